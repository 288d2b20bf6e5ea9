/*
 * Shows a campaign bubble on the detail page whose state follows an ActivitiesManager task. At
 * construction the view inflates its layout and wires clicks. Unless the manager reports the task
 * as terminal, it also registers a listener, and every task update from that listener passes
 * through updateState. updateState hides the bubble for the ended states, and for the active
 * states it stores the task and fills in the image and text. The close button hides the bubble and
 * marks the task closed. Tapping the background acts only on a completed task with a scheme: it
 * opens the scheme, closes the task and notifies mListener.
 */
package com.baidu.drama.app.detail.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidu.drama.app.detail.activities.ActivitiesManager
import com.baidu.drama.app.detail.activities.entitiy.ActivitiesTaskData
import com.baidu.drama.app.detail.activities.entitiy.ActivitiesTaskStatus
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.mv.drama.R
import com.facebook.drawee.view.SimpleDraweeView

/**
 * 详情页活动气泡view
 */
class OperateActivitiesView: RelativeLayout, View.OnClickListener {
    private var bgImage: SimpleDraweeView? = null
    private var closeImage: SimpleDraweeView? = null
    private var activityText: TextView? = null
    /**
     * Holds the last task that made the bubble visible; onClick reads its status and scheme.
     */
    private var taskEntity: ActivitiesTaskData? = null
    private var statusListener: ActivitiesManager.ActivitiesListener? = null
    /**
     * Notified after a completed task's scheme has been launched.
     */
    var mListener: BottomInteractContainerLayout.InteractListener? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * 初始化
     */
    private fun init() {
        val inflater = LayoutInflater.from(context)
        inflateLayout(inflater)
        initViews()
    }

    private fun inflateLayout(inflater: LayoutInflater) = inflater.inflate(R.layout.view_operate_activities, this)

    private fun initViews() {
        bgImage = findViewById(R.id.activities_bg)

        closeImage = findViewById(R.id.activities_close)

        activityText = findViewById(R.id.activities_text)

        bgImage?.setOnClickListener(this)
        closeImage?.setOnClickListener(this)

        registerListener()
    }

    private fun registerListener() {
        // Once the task is terminal no listener is registered, so only direct updateState calls
        // can change the bubble.
        if (ActivitiesManager.instance.isTaskTerminal()) {
            return
        }

        statusListener = object : ActivitiesManager.ActivitiesListener {
            override fun onTaskUpdated(task: ActivitiesTaskData?) {
                setFinishstate(task)
            }
            // Messages are ignored; only task updates change the bubble.
            override fun onMessage(message: String?) {

            }
        }
        ActivitiesManager.instance.addListener(statusListener)
    }

    fun updateState(taskEntity: ActivitiesTaskData?) {
        val state = taskEntity?.taskStatus
        // A null task or status leaves the bubble exactly as it was.
        if (state != null) {
            when(state) {
                // INVISIBLE hides the bubble but keeps its layout space. The stored taskEntity is
                // not cleared here.
                ActivitiesTaskStatus.NONE, ActivitiesTaskStatus.CLOSE, ActivitiesTaskStatus.FINISH -> visibility = View.INVISIBLE
                ActivitiesTaskStatus.INIT, ActivitiesTaskStatus.PENDING, ActivitiesTaskStatus.TASK_COMPLETE-> {
                    this.taskEntity = taskEntity
                    visibility = View.VISIBLE
                    // The background image is loaded from the task's episodeId, resized to 58x58
                    // dip.
                    DraweeImageLoader.with(context).load(this.taskEntity?.episodeId)
                            .resizeDip(58, 58)
                            .into(bgImage)

                    activityText?.text = this.taskEntity?.text
                }
                else -> {
                }
            }
        }
    }
    fun setFinishstate(taskEntity: ActivitiesTaskData?) {
        updateState(taskEntity)
    }

    override fun onClick(v: View?) {
        // Closing only hides the bubble and marks the task closed. It launches nothing and does
        // not notify mListener.
        if (v == closeImage) {
            visibility = View.INVISIBLE
            ActivitiesManager.instance.markClosed()
        } else if (v == bgImage) {
            // Taps on the bubble before the task is complete, or without a scheme, do nothing.
            if (taskEntity?.taskStatus == ActivitiesTaskStatus.TASK_COMPLETE) {
                    if (!TextUtils.isEmpty(taskEntity?.scheme)) {
                            try {
                                val intent = Intent()
                                intent.data = Uri.parse(taskEntity?.scheme)
                                // NEW_TASK lets the intent start from the view's context even when
                                // it is not an Activity.
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                context.startActivity(intent)
                                // close() and onInteractReady run only if startActivity did not
                                // throw. Any exception from parsing or launching is swallowed.
                                ActivitiesManager.instance.close()
                                mListener?.onInteractReady()
                            } catch (e: Exception) {
                            }
                        }
            }
        }
    }
}
