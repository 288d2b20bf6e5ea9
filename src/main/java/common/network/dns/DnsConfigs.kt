package common.network.dns

import okhttp3.Dns

/**
 * Where the network layer takes its name resolution from.
 */
object DnsConfigs {

    /**
     * The HTTP DNS account that the NetworkClient instance supplies.
     */
    @JvmStatic
    val httpDnsConfig: HttpDnsConfig
        get() = common.network.NetworkClient.getInstance().httpDnsConfig

    /**
     * The resolver of the OkHttp clients and the player: the system's, since the HTTP DNS
     * account is used by the accelerated engine itself.
     */
    @JvmStatic
    fun getDns(): Dns {
        return Dns.SYSTEM
    }
}
