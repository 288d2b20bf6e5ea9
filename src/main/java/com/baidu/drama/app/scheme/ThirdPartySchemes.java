/*
 * Fixed set of URI scheme names listed as third-party, filled once when the class loads; lookups
 * in the HashSet are exact and case-sensitive.
 */
package com.baidu.drama.app.scheme;

import java.util.HashSet;

public class ThirdPartySchemes {

    /**
     * Entries are bare scheme names with no "://", the same form Uri.getScheme() returns.
     */
    public static final HashSet<String> knownSchemes;

    static {
        knownSchemes = new HashSet<String>();
        knownSchemes.add("baiduboxapp");
        knownSchemes.add("baiduhaokan");
        knownSchemes.add("baiduboxlite");
        knownSchemes.add("com.baidu.tieba");
        knownSchemes.add("com.baidu.nani");
        knownSchemes.add("iqiyi");
        knownSchemes.add("baidumap");
        knownSchemes.add("samsungapps");
        knownSchemes.add("market");
        knownSchemes.add("bdwenku");
        knownSchemes.add("bdime");
        knownSchemes.add("bdvideo");
        knownSchemes.add("zhidao");
        knownSchemes.add("bdminivideo");
        knownSchemes.add("bdnetdisk");
        knownSchemes.add("askmybaby");
    }
}
