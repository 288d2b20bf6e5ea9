package com.baidu.haokan.loader;

/**
 * A downloadable library package: its url, the expected md5 of the package (may be empty), and
 * the directory name it is unpacked into, made from the url's file name and a hash of the whole
 * url so that another url never reuses a package.
 */
public class SoInfo {
    public String url;
    public String md5;
    public String dirName;

    public SoInfo(String url) {
        this.url = url;
        this.dirName = dirNameOf(url);
    }

    private static String dirNameOf(String url) {
        if (url == null) {
            return "";
        }
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return name + "_" + Integer.toHexString(url.hashCode());
    }
}
