/*
 * Holds one process-wide network client implementation that supplies configuration, common
 * headers, signing rules, HttpDns settings and cookies. setInstance must run before getInstance,
 * which throws otherwise.
 */
package common.network;

import android.util.Pair;

import common.network.client.GlobalConfig;
import common.network.dns.HttpDnsConfig;
import common.network.signer.Sender;

import java.util.List;

import okhttp3.CookieJar;

/**
 * 网络客户端
 */
public abstract class NetworkClient {
    private static NetworkClient instance;

    public static void setInstance(NetworkClient instance) {
        // Plain assignment: a later call replaces the client for every caller, and passing null
        // makes getInstance throw again.
        NetworkClient.instance = instance;
    }

    public static NetworkClient getInstance() {
        if (instance == null) {
            throw new IllegalStateException("网络库未初始化");
        }
        return instance;
    }

    /**
     * 获取网络客户端配置参数
     *
     * @return GlobalConfig
     */
    abstract public GlobalConfig getClientConfig();

    /**
     * 获取公共请求头列表
     *
     * @return List<Pair < String, String>>
     */
    abstract public List<Pair<String, String>> getCommonHeaders();

    /**
     * 获取网络签名规则
     *
     * @return Sender
     */
    abstract public Sender getSender();

    /**
     * 获取HttpDns配置
     *
     * @return HttpDnsConfig
     */
    abstract public HttpDnsConfig getHttpDnsConfig();

    /**
     * 获取CookieJar
     *
     * @return CookieJar
     */
    abstract public CookieJar getCookieJar();
}
