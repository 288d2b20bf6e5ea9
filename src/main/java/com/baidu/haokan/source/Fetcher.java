package com.baidu.haokan.source;

import java.io.File;

/**
 * Brings the file at url to outputFile; with a non-empty md5 the result must have that md5.
 */
public interface Fetcher {
    boolean fetch(String url, File outputFile, String md5);
}
