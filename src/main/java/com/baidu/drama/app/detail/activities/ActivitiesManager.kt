/*
 * Keeps a single activity watch task, parsed from JSON, and drives it through its statuses: INIT,
 * PENDING while polling, then TASK_COMPLETE, or CLOSE followed by close. Callers set the task with
 * updateTaskFromJson, then call startPolling. The Handler ticks every 2000 ms and, once more than
 * 30000 ms have passed, sends the finish request. The server response updates the task and
 * notifies weakly held listeners. Failures reach listeners and a toast as a message.
 */
package com.baidu.drama.app.detail.activities

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.util.Pair
import com.baidu.drama.app.detail.activities.entitiy.ActivitiesTaskData
import com.baidu.drama.app.detail.activities.entitiy.ActivitiesTaskStatus
import com.baidu.drama.app.webview.WebViewActivity
import com.baidu.drama.infrastructure.utils.DeviceVersionUtils
import com.baidu.hao123.framework.BaseApplication
import com.baidu.hao123.framework.widget.ToastUtil
import com.baidu.mv.drama.R
import common.network.mvideo.ApiClient
import common.network.mvideo.ApiRequest
import common.network.mvideo.ResultListener
import kotlin.LazyThreadSafetyMode
import org.json.JSONObject
import java.lang.ref.WeakReference

class ActivitiesManager {

    var activitiesTask: ActivitiesTaskData? = null
        private set

    /**
     * elapsedRealtime at which polling began. It is 0 when not polling.
     */
    private var mStartTime: Long = 0
    /**
     * Weak references do not keep listeners alive. Cleared references are skipped but stay in the
     * list until clearListeners.
     */
    private val listeners = ArrayList<WeakReference<ActivitiesListener>>()

    /**
     * Every message re-posts itself until the 30000 ms limit passes. With ticks 2000 ms apart, the
     * finish request fires at about 32000 ms.
     */
    val handler: Handler = Handler(Handler.Callback { message ->
        if (SystemClock.elapsedRealtime() - mStartTime > 30000) {
            stopPolling()
            requestFinishTask()
        } else {
            handler.sendEmptyMessageDelayed(1, 2000)
        }
        true
    })

    companion object {
        // Created once, on first access, under a lock.
        val instance: ActivitiesManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED)
        { ActivitiesManager() }
    }

    /**
     * Empty input, or JSON that fails to parse, leaves the current task unchanged because the
     * constructor throws before assignment.
     */
    fun updateTaskFromJson(activitiesTaskJson: String?) {
        try {
            if (TextUtils.isEmpty(activitiesTaskJson)) {
                return
            }
            val jsonObj = JSONObject(activitiesTaskJson)
            // The token value becomes dramaId, which buildFinishRequest sends back as token.
            val drama_id = jsonObj.optString("token")
            val episode_id = jsonObj.optString("img")
            val text = jsonObj.optString("text")
            val request_id = jsonObj.optString("ver", "")
            val launchUrl = jsonObj.optString("url")

            activitiesTask = ActivitiesTaskData()
            activitiesTask?.run {
                dramaId = drama_id
                episodeId = episode_id
                this.text = text
                requestId = request_id
                url = launchUrl
                taskStatus = if (DeviceVersionUtils.compareVersions(requestId, "1.4.5.12") >= 1) ActivitiesTaskStatus.NO_SUPPORT else ActivitiesTaskStatus.INIT
            }
        } catch (e: Exception) {
        }
    }

    fun requestFinishTask() {
        val request = buildFinishRequest()
        ApiClient.getInstance().send(request, object : ResultListener {
            override fun onSuccess(response: JSONObject) {
                var message = ""
                try {
                    message = response.optString("errmsg")
                    // Matches only a numeric 0, so a string "0" takes the error-message path.
                    if (response.opt("errno") == 0) {
                        response.optJSONObject("data")?.let { data ->
                            instance.activitiesTask?.run {
                                episodeId = data.optString("image_url")
                                text = data.optString("message")
                                scheme = data.optString("scheme")
                                // If markClosed ran while the request was in flight, the task is
                                // closed instead of completed. The return leaves onSuccess.
                                if (taskStatus == ActivitiesTaskStatus.CLOSE) {
                                    close()
                                    return
                                }
                                taskStatus = ActivitiesTaskStatus.TASK_COMPLETE
                                notifyListeners(this)
                            }
                        }
                        return
                    }
                    // A nonzero errno shows errmsg even when it is empty.
                    notifyMessage(message)
                    return
                } catch (e: Exception) {
                }
                // Reached only after an exception. The fallback string is used when no errmsg was
                // read.
                if (TextUtils.isEmpty(message)) {
                    notifyMessage(BaseApplication.getInstance().getResources().getString(R.string.activities_request_fail))
                } else {
                    notifyMessage(message)
                }
            }

            override fun onFailure(ex: Exception) {
                notifyMessage(BaseApplication.getInstance().getResources().getString(R.string.activities_request_fail))
            }
        })
    }

    private fun buildFinishRequest(): ApiRequest {
        return object : ApiRequest {

            override fun getPath(): String {
                return "activity/watchTaskFinish"
            }

            override fun getParameters(): List<Pair<String, String>> {
                val parameters = arrayListOf<Pair<String, String>>()
                // Reads the current task's dramaId each time parameters are built.
                parameters.add(Pair.create("token", activitiesTask?.dramaId))
                return parameters
            }
        }
    }

    private fun notifyListeners(activitiesTask: ActivitiesTaskData?) {
        listeners.forEach { weakRef ->
            weakRef.get()?.onTaskUpdated(activitiesTask)
        }
    }

    /**
     * The toast shows even with no listeners registered.
     */
    private fun notifyMessage(message: String) {
        listeners.forEach { weakRef ->
            weakRef.get()?.onMessage(message)
        }
        ToastUtil.showText(message)
    }

    /**
     * No listener is added while the task is missing or terminal. Adding the same listener twice
     * notifies it twice.
     */
    fun addListener(listener: ActivitiesListener?) {
        if (isTaskTerminal()) {
            return
        }
        listener?.run {
            listeners.add(WeakReference(this))
        }
    }

    /**
     * Only an INIT task starts polling. It becomes PENDING before the later checks, even if those
     * checks then return.
     */
    fun startPolling() {
        if (activitiesTask?.taskStatus != ActivitiesTaskStatus.INIT) {
            return
        }
        activitiesTask?.taskStatus = ActivitiesTaskStatus.PENDING
        if (handler.hasMessages(1)) {
            return
        }
        if (activitiesTask == null || activitiesTask?.dramaId == null) {
            return
        }

        mStartTime = SystemClock.elapsedRealtime()
        handler.sendEmptyMessageDelayed(1, 2000)
    }

    /**
     * Returns a PENDING task to INIT so polling can restart. Other statuses are kept.
     */
    fun stopPolling() {
        mStartTime = 0
        handler.removeMessages(1)
        if (activitiesTask?.taskStatus == ActivitiesTaskStatus.PENDING) {
            activitiesTask?.taskStatus = ActivitiesTaskStatus.INIT
        }
    }

    /**
     * Listeners get one last update before being cleared.
     */
    fun close() {
        stopPolling()
        activitiesTask?.finish()
        notifyListeners(activitiesTask)
        clearListeners()
    }

    fun clearListeners() {
        listeners.clear()
    }

    /**
     * Takes effect when the finish response arrives, making requestFinishTask call close.
     */
    fun markClosed() {
        instance.activitiesTask?.taskStatus = ActivitiesTaskStatus.CLOSE
        notifyListeners(activitiesTask)
    }

    /**
     * A missing task counts as terminal.
     */
    fun isTaskTerminal(): Boolean {
        return activitiesTask?.run {
            taskStatus == ActivitiesTaskStatus.NONE || taskStatus == ActivitiesTaskStatus.FINISH || taskStatus == ActivitiesTaskStatus.NO_SUPPORT
        } ?: true
    }

    /**
     * Acts only on NO_SUPPORT. It opens a non-empty url, then closes the task either way.
     */
    fun openUnsupportedPage(context: Context) {
        activitiesTask?.run {
            if (taskStatus == ActivitiesTaskStatus.NO_SUPPORT) {
                if (!TextUtils.isEmpty(url)) {
                    WebViewActivity.openUrl(context, url, "")
                }
                close()
            }
        }
    }

    interface ActivitiesListener {
        fun onTaskUpdated(task: ActivitiesTaskData?)
        fun onMessage(message: String?)
    }
}
