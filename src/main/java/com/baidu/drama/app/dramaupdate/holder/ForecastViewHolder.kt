/*
 * Binds one forecast card in the drama-update feed. bind casts the feed item to NewDramaItem and
 * keeps it. It then fills the cover, tag, title, update text, category, description and subscribe
 * button from the item's dramaInfo, and logs display and exposure events. The whole card gets one
 * click listener in init. A click logs an event and launches the item's cmd scheme, using whatever
 * item the latest bind stored.
 */
package com.baidu.drama.app.dramaupdate.holder

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.baidu.drama.app.applog.LogEventBuilder
import com.baidu.drama.app.dramadetail.view.DramaTagTextView
import com.baidu.drama.app.dramaupdate.UpdateLogger
import com.baidu.drama.app.dramaupdate.model.NewDramaItem
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.feed.framework.FeedItem
import com.baidu.drama.app.feed.framework.FeedViewHolder
import com.baidu.drama.app.popular.view.SubscribleDramaView
import com.baidu.drama.app.popular.view.TplCategoryTextView
import com.baidu.drama.app.scheme.launcher.SchemeLauncher
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.mv.drama.R
import com.facebook.drawee.view.SimpleDraweeView
import common.log.LogParams

class ForecastViewHolder(private val feedAction: FeedAction, root: View) : FeedViewHolder(root) {
    private val updateInfoColor = Color.parseColor("#43FCBA")
    private val coverView = root.findViewById<SimpleDraweeView>(R.id.drama_cover_view)
    /**
     * Every view except coverView is nullable, and each update uses ?., so a layout without one of
     * these views simply skips that field.
     */
    private val tagView: DramaTagTextView? = root.findViewById(R.id.drama_label)
    private val updateInfoView: TextView? = root.findViewById(R.id.update_info_view)
    private val titleView: TextView? = root.findViewById(R.id.drama_title_view)
    private val typeView: TplCategoryTextView? = root.findViewById(R.id.drama_type_view)
    private val descriptionView: TextView? = root.findViewById(R.id.drama_des_view)
    private val traceView: SubscribleDramaView? = root.findViewById(R.id.drama_trace)
    /**
     * Set by each bind and read by openDetail, because the click listener is installed only once
     * while the holder is rebound to other positions.
     */
    private var item: NewDramaItem? = null

    init {
        itemView.setOnClickListener { openDetail() }
    }

    override fun bind(feedItem: FeedItem?, position: Int) {
        // A FeedItem of another type makes item null, and every later read then yields null
        // instead of throwing.
        item = feedItem as? NewDramaItem
        DraweeImageLoader.with(itemView.context)
            .load(item?.dramaInfo?.posterHorizontal)
            .resizeDip(341, 192).into(coverView)

        tagView?.setDramaTagStart(item?.dramaInfo?.labels)

        titleView?.text = item?.dramaInfo?.title
        updateInfoView?.text = item?.updateText
        traceView?.setLogInfo(feedAction.logProvider, "new_forecast")
        traceView?.setTextColor(R.color.color_btn_gradient_start, R.color.color_btn_gradient_end)
        traceView?.setDramaSubscribeInfo(item?.dramaInfo?.subscribeInfo)

        typeView?.setCategoryData(item?.dramaInfo?.categories)
        updateInfoView?.setTextColor(updateInfoColor)
        // Shows recommendation when it is non-empty and describe otherwise; for example, a
        // recommendation of "" with a describe of "Foo" shows "Foo".
        descriptionView?.text = if (item?.dramaInfo?.recommendation.isNullOrEmpty())
            item?.dramaInfo?.describe else item?.dramaInfo?.recommendation

        // display log, sent once per item
        if (item?.isNotified == false) {
            // The flag lives on the item, not the holder, so rebinding the same item while
            // scrolling sends no second display event. A null item compares unequal to false, so
            // it logs nothing.
            item?.isNotified = true
            LogEventBuilder.create(feedAction.logProvider)
                .asDisplay()
                .withValue("new_forecast")
                .withExtra(LogParams.create().withDramaId(item?.dramaInfo?.dramaId))
                .send("1207")
        }
        // Unlike the display event, exposure logging has no flag check and runs on every bind.
        UpdateLogger.logEndRecommendExposure(
            feedAction.logProvider, item?.dramaInfo,
            position, "new_forecast")
    }

    private fun openDetail() {
        LogEventBuilder.create(feedAction.logProvider)
            .asClick()
            .withValue("new_forecast")
            .withExtra(LogParams.create().withDramaId(item?.dramaInfo?.dramaId))
            .send("1207")
        val extras = Bundle()
        // Hands the current page name from the log provider to the launched screen as prepage.
        extras.putString("prepage", feedAction.logProvider?.page)
        SchemeLauncher.launchSchemeWithExtras(itemView.context, item?.dramaInfo?.cmd, extras)
    }
}
