/*
 * Copies a bundled app asset to the output file; the url minus its scheme prefix names the asset.
 */
package com.baidu.haokan.source;

import com.baidu.hao123.framework.utils.FileUtils;

import java.io.File;

public class AssetSource implements Fetcher {
    @Override
    public boolean fetch(String url, File outputFile, String md5) {
        FileUtils.copyAsset(url.substring("assets://".length()), outputFile);
        return true;
    }
}
