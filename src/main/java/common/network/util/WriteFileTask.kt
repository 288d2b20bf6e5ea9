/*
 * AsyncTask that writes params[0] as UTF-8 text into the File in params[1] off the main thread,
 * replacing its contents; errors are swallowed and the result is always null.
 */
package common.network.util

import android.os.AsyncTask
import java.io.File

class WriteFileTask : AsyncTask<Any, Any, Any>() {

    public override fun doInBackground(vararg params: Any?): Any? {
        return writeFile(*params)
    }

    protected fun writeFile(vararg params: Any?): Void? {
        try {
            // Wrong types or fewer than two params throw here and are caught below.
            val content = params[0] as String
            val file = params[1] as File
            file.writeText(content, Charsets.UTF_8)
        } catch (e: Exception) {
            // write failures are ignored
        }
        return null
    }
}
