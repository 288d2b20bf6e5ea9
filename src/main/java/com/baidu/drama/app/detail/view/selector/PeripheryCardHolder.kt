/*
 * Binds one periphery video card. It loads the horizontal poster at a fixed 100×133 dp size and
 * shows the title only when there is one. The card whose episode id equals the controller's last
 * episode id is marked with a border and a play/pause icon. Tapping or double-tapping that icon
 * reports a play/pause click, switches the icon before the player itself changes, and passes fresh
 * pager params to the secondary action linkage. Each bind also reports a video entry with the
 * pager's vertical offset.
 */
package com.baidu.drama.app.detail.view.selector

import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.baidu.drama.Application
import com.baidu.drama.app.detail.config.DetailConfig
import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.entity.PlayerStatus
import com.baidu.drama.app.detail.log.VideoLogReporter
import com.baidu.drama.infrastructure.adapter.listener.GestureHelper
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.mv.drama.R
import com.facebook.drawee.view.SimpleDraweeView

class PeripheryCardHolder(itemView: View) : DetailItemHolder<EpisodeDetail>(itemView) {

    private val coverImage: SimpleDraweeView = findViewById(R.id.periphery_cover)
    private val statusIcon: ImageView = findViewById(R.id.player_status)
    private val titleView: TextView = findViewById(R.id.periphery_title)
    private val borderView: View = findViewById(R.id.card_border)
    private val width: Int = DisplayUtils.dip2px(Application.getInstance(), 100f)
    private val height: Int = DisplayUtils.dip2px(Application.getInstance(), 133f)

    init {
        // Single and double taps both toggle playback and differ only in the double-click flag
        // sent to the report; the third listener slot is left null.
        GestureHelper.attach(statusIcon,
            object: GestureHelper.SingleTapListener {
                override fun onSingleTap(v: View?) {
                    //切换播放状态
                    onStatusIconClick(false)
                }
            },
            object : GestureHelper.DoubleTapListener {
                override fun onDoubleTap(view: View?, e: MotionEvent?) {
                    //切换播放状态
                    onStatusIconClick(true)
                }
            }
            , null)
    }

    override fun bind(model: EpisodeDetail?, position: Int) {
        //封面图
        DraweeImageLoader.with(context).load(model?.watchInfo?.posterHorizontal).resize(width, height).into(coverImage)
        //标题
        if(!TextUtils.isEmpty(model?.watchInfo?.title)) {
            titleView.visibility = View.VISIBLE
            titleView.text = model?.watchInfo?.title
        } else {
            titleView.visibility = View.GONE
        }
        //边框处理
        val lastEpisodeId = detailController?.lastEpisodeId
        val episodeId = model?.watchInfo?.episodeId

        // TextUtils.equals treats two nulls as equal, so a card with no episode id is marked when
        // the controller has no last episode id either.
        if(TextUtils.equals(lastEpisodeId, episodeId)) {
            borderView.visibility = View.VISIBLE
            statusIcon.visibility = View.VISIBLE
        } else {
            borderView.visibility = View.GONE
            statusIcon.visibility = View.GONE
        }

        //播放状态
        val playerStatus = detailController?.playerStatus
        // The icon image is set on every bind, whether the icon is visible or not.
        updatePlayerIcon(playerStatus)
        //统计
        val item = pagerProvider
        // Without a pager provider the offset falls back to 0, and without a controller
        // isFirstJump falls back to false.
        VideoLogReporter.reportVideoEntry(model, logProvider,
            item?.verticalScrollable?.verticalOffset ?: 0,
            detailController?.isFirstJump ?: false, "")
    }

    private fun onStatusIconClick(isDoubleClick: Boolean) {
        val currentStatus = detailController?.playRecord?.playerStatus
        // This reads the play record's status, not the controller's playerStatus used in bind. Any
        // value other than PLAYING, including null, is treated as paused, so the icon switches to
        // pause.
        if(currentStatus == PlayerStatus.PLAYING) {
            VideoLogReporter.reportPlayPauseClick(logProvider, "panel", true, isDoubleClick)
            updatePlayerIcon(PlayerStatus.PAUSE)
        } else {
            VideoLogReporter.reportPlayPauseClick(logProvider, "panel", false,isDoubleClick)
            updatePlayerIcon(PlayerStatus.PLAYING)
        }

        // A new params object is built on each click and is not passed on when there is no
        // linkage.
        val params = DetailConfig.createPagerParams()
        secondaryActionLinkage?.addItemListener(params)
    }

    private fun updatePlayerIcon(status: PlayerStatus?) {
        // Only PLAYING shows the pause icon; PAUSE, any other status and null show the play icon.
        if(status == PlayerStatus.PLAYING) {
            statusIcon.setImageResource(R.drawable.icon_pause)
        } else {
            statusIcon.setImageResource(R.drawable.icon_play)
        }
    }
}
