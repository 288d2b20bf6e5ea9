package com.baidu.haokan.source;

import com.baidu.hao123.framework.utils.FileUtils;

import java.io.File;

public class FileSource implements Fetcher {
    @Override
    public boolean fetch(String url, File outputFile, String md5) {
        // The success flag comes straight from the copy helper.
        return FileUtils.copyFile(url.substring("file://".length()), outputFile.getAbsolutePath());
    }
}
