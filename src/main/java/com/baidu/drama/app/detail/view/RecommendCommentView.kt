/*
 * Shows the user's star rating row for a recommended drama on the detail page, either as an empty
 * prompt or as the rating already given. The constructor inflates the row and wires two inputs.
 * Star changes go through a login check before they are submitted, and a row tap submits without a
 * score under one condition. submitScore launches the entity's command scheme and sets
 * needsRefresh. The next onResume then fetches the remark once and rebinds. bindEntity uses
 * duration to choose the state: 0 gives the editable prompt, any other value gives the read-only
 * existing score.
 */
package com.baidu.drama.app.detail.view

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.entity.DetailPageItem
import com.baidu.drama.app.detail.loader.RemarkLoader
import com.baidu.drama.app.detail.log.DetailLogReporter
import com.baidu.drama.app.login.LoginCallback
import com.baidu.drama.app.login.LoginFlow
import com.baidu.drama.app.login.UserEntity
import com.baidu.drama.app.scheme.launcher.SchemeLauncher
import com.baidu.mv.drama.R

/**
 * 推荐剧的评论信息View
 */
class RecommendCommentView : LinearLayout {

    /**
     * Null until bindEntity receives a usable entity. submitScore, the click logs and onResume all
     * read it.
     */
    private var commentEntity: DetailPageItem.PlayInfo? = null
    private var contentText: TextView? = null
    private var timeText: TextView? = null
    private var editIcon: ImageView? = null
    private var starLevel: StarLinearLayout? = null
    /**
     * Set by submitScore and cleared by onResume, so a refetch happens only after a score flow was
     * started.
     */
    private var needsRefresh: Boolean = false
    private var logProvider: PageInfoProvider? = null

    private var commentLoader: RemarkLoader? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_drama_recommend_comment_view, this)
        this.contentText = view.findViewById(R.id.star_content) as TextView?
        this.starLevel = view.findViewById(R.id.star_level) as StarLinearLayout?
        this.timeText = view.findViewById(R.id.star_time) as TextView?
        this.editIcon = view.findViewById(R.id.star_edit_icon) as ImageView?

        starLevel?.setChangeListener { score ->
            val user = UserEntity.get()
            // Logged-in users submit at once. Otherwise the score is submitted only after login
            // succeeds, and a cancelled login drops it.
            if (user.isLoginWithOutRefreshLoginInfo) {
                submitScore(score)
            } else {
                LoginFlow.startLogin(context, object : LoginCallback {
                    override fun onSuccess() {
                        submitScore(score)
                    }

                    override fun onCancel() {
                    }
                })
            }
        }
        // 点击事件逻辑星级评论逻辑
        setOnClickListener {
            val entityReal = this.commentEntity
            // A row tap submits only when duration is exactly 1. A score of 0 means no starNum
            // parameter is added to the scheme.
            if (entityReal != null && entityReal.getDuration() == 1) {
                submitScore(0f)
            }
        }
    }

    /**
     * 发射点击事件日志
     */
    fun logClick() {
        val entityReal = this.commentEntity
        // A missing entity counts as duration 0, which is reported as not an edit.
        val isEdit = (entityReal?.getDuration() ?: 0) > 0
        DetailLogReporter.reportScoreFromDetail(
                logProvider, this.commentEntity?.getDramaId(), isEdit)
    }

    /**
     * 处理星级评分逻辑
     */
    private fun submitScore(score: Float) {
        val entityReal = this.commentEntity
        if (entityReal != null) {
            val cmd = entityReal.getCmd()

            if (cmd != null) {
                // Set before the scheme is launched, so the onResume that follows the return
                // refetches the remark.
                needsRefresh = true;

                var bundle = Bundle()
                if (score > 0) {
                    // For example, a score of 4f gives "?starNum=4.0", because Float concatenation
                    // keeps the decimal.
                    bundle.putString("userParameter", "?starNum=" + score)
                }
                SchemeLauncher.launchSchemeWithExtras(context, cmd, bundle)
            }
        }
        // The score log is reported even when there is no entity or no command and nothing was
        // launched.
        val entity = this.commentEntity
        val isEdit = (entity?.getDuration() ?: 0) > 0
        DetailLogReporter.reportScore(
                logProvider, this.commentEntity?.getDramaId(), isEdit)
    }

    /**
     * 绑定数据
     */
    fun bindEntity(entity: DetailPageItem.PlayInfo?) {
        // The row is hidden without a source or when position is 0. commentEntity then keeps its
        // previous value.
        if (entity == null || entity.getSource() == null || entity.getPosition() == 0) {
            setVisibility(View.GONE);
            return;
        }
        commentEntity = entity
        setVisibility(View.VISIBLE)
        // Duration 0 is the not-yet-rated state: prompt text, no edit icon, empty time, zero
        // stars, editable.
        if (entity.getDuration() == 0) {
            contentText?.setText(context.resources.getText(R.string.click_star_comment));
            editIcon?.setVisibility(View.GONE);
            timeText?.setText("");
            starLevel?.setScore(0f);
            starLevel?.setIsCanEdit(true);
        } else {
            contentText?.setText(context.resources.getText(R.string.my_star_comment));
            editIcon?.setVisibility(View.VISIBLE);
            timeText?.setText(commentEntity?.getSource()?.remarkTime);
            // A missing starNum shows as zero stars. In this state the stars cannot be edited.
            starLevel?.setScore(commentEntity?.getSource()?.starNum?.toFloat() ?: 0f);
            starLevel?.setIsCanEdit(false);
        }

    }

    /**
     * 获取评论数据
     */
    fun onResume() {
        if (!needsRefresh) return;

        if (commentLoader === null) {
            commentLoader = RemarkLoader();
        }
        // The request runs even if commentEntity is null, in which case a null drama id is passed.
        commentLoader?.requestRemark(commentEntity?.getDramaId(),
                object : RemarkLoader.RemarkCallback {
                    override fun onSuccess(info: DetailPageItem.PlayInfo?) {
                        // A null result is ignored and the current display stays as it is.
                        val newInfo = info ?: return;
                        // The fields are copied into the existing entity, so the object held here
                        // is updated in place before it is rebound.
                        commentEntity?.source = newInfo.source
                        commentEntity?.position = newInfo.position
                        commentEntity?.duration = newInfo.duration
                        bindEntity(commentEntity);
                    }

                    override fun onFail(errorMessage: String) {

                    }
                });
        // Cleared right after the request is issued, whatever the callback outcome, so a failed
        // fetch is not retried on later resumes.
        needsRefresh = false;
    }

    fun setLogProvider(logProvider: PageInfoProvider?) {
        this.logProvider = logProvider
    }

}
