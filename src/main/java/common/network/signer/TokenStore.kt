/*
 * Reads the signing library's SoInfo from default SharedPreferences and broadcasts library-load
 * results to java.util.Observable observers as a Boolean.
 */
package common.network.signer

import android.content.Context
import android.preference.PreferenceManager
import android.text.TextUtils
import com.baidu.haokan.loader.SoInfo
import java.util.Observable

class TokenStore(private val context: Context): Observable() {
    fun readSoInfo(): SoInfo? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val file = prefs.getString("dynamic_token_android_file", "")
        val md5 = prefs.getString("dynamic_token_android_md5", "")
        // If either value is empty, for example a file name with no md5, the result is null.
        if (TextUtils.isEmpty(file) || TextUtils.isEmpty(md5)) return null
        val soInfo = SoInfo(file!!)
        soInfo.md5 = md5
        return soInfo
    }

    fun notifyChanged(changed: Boolean) {
        // Required before notifyObservers, which otherwise skips notification.
        setChanged()
        notifyObservers(changed)
    }
}
