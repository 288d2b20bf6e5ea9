/*
 * Records the timing of each HTTP call into a local SQLite table named flow. onCallStart queues an
 * insert of a new row keyed by this process's session time and the call's sequence, holding the
 * request URL and body bytes. logEvent queues an update that writes one timestamp into the column
 * named by the event. Both run on one single-thread executor in the order they are submitted, so
 * an update queued after its insert finds the row.
 */
package common.network.profiler

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.baidu.xray.agent.instrument.Instrumented
import com.baidu.xray.agent.instrument.XraySqliteInstrument
import common.network.client.NetworkClient
import okhttp3.Call
import okio.Buffer
import java.util.concurrent.Executors

@Instrumented
object FlowRecorder {

    /**
     * Opened when the object is first used; DbHelper reads NetworkClient.globalConfig.context, so
     * that config must be set before this point.
     */
    private val database = DbHelper().writableDatabase
    /**
     * Session key shared by inserts and update filters, which keeps rows from separate process
     * runs apart.
     */
    private val startTime = System.currentTimeMillis()
    /**
     * One worker thread keeps database writes off the caller's thread and runs them strictly in
     * submission order.
     */
    private val executor = Executors.newSingleThreadExecutor()

    fun onCallStart(sequence: Int, callStart: Long, call: Call?) {
        executor.execute(InsertFlowTask(call, sequence, callStart))
    }

    fun logEvent(sequence: Int, event: String, time: Long) {
        executor.execute(UpdateFlowTask(event, time, sequence))
    }

    @Instrumented
    private class InsertFlowTask(
        private val call: Call?,
        private val sequence: Int,
        private val callStart: Long
    ) : Runnable {
        override fun run() {
            val requestBuffer = Buffer()
            // Copies the request body bytes into the buffer; if the call, request or body is null
            // the buffer stays empty and an empty byte array is stored.
            call?.request()?.newBuilder()?.build()?.body()?.writeTo(requestBuffer)

            val values = ContentValues(5)
            values.put("session", startTime)
            values.put("sequence", sequence)
            values.put("callStart", callStart)
            values.put("request_url", call?.request()?.url()?.toString())
            values.put("request_body", requestBuffer.readByteArray())

            XraySqliteInstrument.insert(database, "flow", null, values)
        }
    }

    @Instrumented
    private class UpdateFlowTask(
        private val event: String,
        private val time: Long,
        private val sequence: Int
    ) : Runnable {
        override fun run() {
            val values = ContentValues(1)
            // The event string is used directly as the column name, so "dnsEnd" fills the dnsEnd
            // column and must match a column created in onCreate.
            values.put(event, time)

            // Matches one row by session and sequence; if no such row exists, the update changes
            // nothing.
            XraySqliteInstrument.update(
                database,
                "flow",
                values,
                "session = ? AND sequence = ?",
                arrayOf(startTime.toString(), sequence.toString())
            )
        }
    }

    @Instrumented
    private class DbHelper : SQLiteOpenHelper(NetworkClient.globalConfig.context, "http-tracer.db", null, 1) {

        override fun onCreate(db: SQLiteDatabase?) {
            // Runs only when the database has no schema yet; there is one column per traced event,
            // and the key is (sequence, session).
            db?.let {
                XraySqliteInstrument.execSQL(
                    it,
                    "CREATE TABLE flow(" +
                            "session INTEGER NOT NULL," +
                            "sequence INTEGER NOT NULL," +
                            "callStart INTEGER," +
                            "dnsStart INTEGER," +
                            "dnsEnd INTEGER," +
                            "connectStart INTEGER," +
                            "secureConnectStart INTEGER," +
                            "secureConnectEnd INTEGER," +
                            "connectEnd INTEGER," +
                            "connectFailed INTEGER," +
                            "connectionAcquired INTEGER," +
                            "requestHeadersStart INTEGER," +
                            "requestHeadersEnd INTEGER," +
                            "requestBodyStart INTEGER," +
                            "requestBodyEnd INTEGER," +
                            "responseHeadersStart INTEGER," +
                            "responseHeadersEnd INTEGER," +
                            "responseBodyStart INTEGER," +
                            "responseBodyEnd INTEGER," +
                            "connectionReleased INTEGER," +
                            "callEnd INTEGER," +
                            "callFailed INTEGER," +
                            "request_url TEXT," +
                            "request_body BLOB," +
                            "response_body BLOB," +
                            "PRIMARY KEY(sequence, session))"
                )
            }
        }

        /**
         * Schema version is 1, and an upgrade changes nothing.
         */
        override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        }
    }
}
