/*
 * Turns turbonet quality codes into a NetworkLevel for NetworkLevelTracker and, for codes 0 and 3,
 * passes an empty string or the configured cronetIp to the engine's yc.
 */
package common.network.profiler

import android.util.Log
import com.baidu.turbonet.net.NetworkQualityListener
import common.network.client.NetworkClient
import common.network.channel.DispatcherHolder

object NetworkQualityMonitor : NetworkQualityListener(DispatcherHolder.getExecutor()) {

    override fun onNetworkQualityObservation(quality: Int) {
        // Only codes 3 and 4 get their own level; every other code, 0 included, counts as NORMAL.
        val level = when (quality) {
            3 -> NetworkLevel.BAD
            4 -> NetworkLevel.NONE
            else -> NetworkLevel.NORMAL
        }
        NetworkLevelTracker.setLevel(level)


        val engine = NetworkClient.turbonetEngine
        val cronetIp = NetworkClient.globalConfig.cronetIp
        when (quality) {
            0 -> engine?.yc("")
            3 -> engine?.yc(cronetIp)
        }
    }

    override fun yd(s: String?) {
        Log.i("TNQL", s ?: "")
    }
}
