/*
 * Checks whether a host equals one of a fixed set of names or is a subdomain of one, comparing in
 * lowercase.
 */
package com.baidu.drama.app.scheme;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SchemeHostWhitelist {

    private static Set<String> hosts;

    static {
        hosts = new HashSet<String>();
        hosts.add("alpha.video.example");
        hosts.add("beta.video.example");
        hosts.add("alpha.mirror.example");
    }

    // a null host is not trusted
    public synchronized static boolean isTrustedHost(String host) {
        if (host == null) return false;
        String normalized = host.toLowerCase(Locale.ROOT);
        for (String h : hosts) {
            // Example: "CDN.Alpha.Video.Example" matches through the "." suffix, while
            // "xalpha.video.example" fails because the dot is required.
            if (normalized.equals(h) || normalized.endsWith("." + h))
                return true;
        }
        return false;
    }
}
