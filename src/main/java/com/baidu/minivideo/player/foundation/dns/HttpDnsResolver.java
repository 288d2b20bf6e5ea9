/*
 * Resolves the host of a media url for CyberPlayerManager through DnsConfigs.getDns() and returns
 * the addresses as strings. An empty url, a url without a host, or a lookup that throws gives
 * null. A null lookup result gives an empty list, and null entries are skipped.
 */
package com.baidu.minivideo.player.foundation.dns;

import android.net.Uri;
import android.text.TextUtils;

import com.baidu.cyberplayer.sdk.CyberPlayerManager;

import common.network.dns.DnsConfigs;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class HttpDnsResolver implements CyberPlayerManager.HttpDNS {

    @Override
    public List<String> getIpList(String url) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        try {
            List<InetAddress> addresses = DnsConfigs.getDns().lookup(host);
            List<String> ipList = new ArrayList<>();
            if (addresses != null) {
                for (InetAddress address : addresses) {
                    if (address != null) {
                        ipList.add(address.getHostAddress());
                    }
                }
            }
            return ipList;
        } catch (Exception e) {
            return null;
        }
    }
}
