/*
 * Binds one drama card in a popular feed list, taking either a PopularContinueItem directly or the
 * first drama of a DramaGroupEntity, and stores it in item. The click, menu and unsubscribe paths
 * all act on that drama. bind fills the cover, title tags, episode count, update text, red tip and
 * watch labels, and reports a display event for the card. A tap on the card opens the drama
 * through FeedClickHandler. The menu icon opens an action sheet whose one entry cancels the
 * subscription; on success the row is removed from the feed and EventBus events are posted.
 */
package com.baidu.drama.app.popular.template.card

import android.graphics.drawable.Animatable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.baidu.drama.app.detail.config.DetailParam
import com.baidu.drama.app.dramadetail.view.DramaTagTextView
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.feed.framework.FeedItem
import com.baidu.drama.app.feed.framework.FeedViewHolder
import com.baidu.drama.app.my.model.MyState
import com.baidu.drama.app.popular.entity.PopularContinueItem
import com.baidu.drama.app.popular.entity.template.DramaGroupEntity
import com.baidu.drama.app.popular.feed.FeedClickHandler
import com.baidu.drama.app.popular.feedcache.GrLocalType
import com.baidu.drama.app.popular.tabcolor.SubscribeHelper
import com.baidu.drama.app.popular.ubc.DisplayReporter
import com.baidu.drama.app.popular.ubc.PopularUbcLogger
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.drama.infrastructure.image.ImageCallback
import com.baidu.hao123.framework.widget.ToastUtil
import com.baidu.mv.drama.R
import com.pridatec.dialog.ActionSheetDialog
import com.facebook.drawee.view.SimpleDraweeView
import org.greenrobot.eventbus.EventBus

class DramaItemHolder(mFeedAction: FeedAction,
                      mRoot: View
): FeedViewHolder(mRoot) {

    private val mContext = itemView.context
    private val coverImage = itemView.findViewById<SimpleDraweeView>(R.id.tpl_scroll_img)
    private var titleTag = itemView.findViewById<DramaTagTextView>(R.id.drama_label_title)
    private var redTip = itemView.findViewById<ImageView>(R.id.red_tips)
    private var dramaNum = itemView.findViewById<TextView>(R.id.drama_num)
    private var updateFrequency = itemView.findViewById<TextView>(R.id.update_frequency)
    private var watchEpisode = itemView.findViewById<TextView>(R.id.drama_watch_episode)
    private var watchProgress = itemView.findViewById<TextView>(R.id.drama_watch_progress)
    private var splitLine = itemView.findViewById<View>(R.id.drama_line_split)
    private var menuIcon = itemView.findViewById<ImageView>(R.id.iv_menu)
    /**
     * Holds the drama from the last successful bind. openDetail, the menu callback and
     * requestDelete read it when they run, so they act on whatever was bound most recently.
     */
    var item: PopularContinueItem? = null
        private set
    /**
     * Adapter position from the last bind; it is passed to FeedClickHandler when the card is
     * tapped.
     */
    private var position = 0
    val feedAction = mFeedAction

    init {
        itemView.setOnClickListener {
            openDetail()
            // openDetail runs first. The DetailParam event is posted only when a log provider
            // exists and its subpage is not "subscribe", even if openDetail returned without
            // opening anything.
            if (feedAction.logProvider != null && "subscribe" != feedAction.logProvider.subpage) {
                EventBus.getDefault().post(DetailParam(9))
            }

        }
    }

    override fun bind(model: FeedItem, position: Int) {
        this.position = position
        val drama: PopularContinueItem
        val ignoreWatchRecord: Boolean
        // A PopularContinueItem keeps its own labels. For a DramaGroupEntity only the first drama
        // is shown, and ignoreWatchRecord is set so updateTag uses feedLabels instead.
        if (model is PopularContinueItem) {
            drama = model
            ignoreWatchRecord = false
        } else if (model is DramaGroupEntity) {
            // An empty group returns here, so item and every view keep the values from the
            // previous bind.
            if (model.dramaList.size <= 0) {
                return
            }
            // The slot count is updated only for the row at position 0.
            if (position == 0) {
                PopularUbcLogger.updateSlotCount(model)
            }
            drama = model.dramaList.get(0) as PopularContinueItem
            ignoreWatchRecord = true
        } else {
            return
        }

        this.item = drama
        // item is already assigned at this point, so a drama without dramaInfo is still the one
        // clicks act on, while no view is refreshed.
        val dramaInfo = drama.dramaInfo ?: return
        val url = dramaInfo.posterVertical

        // The cover is requested at 72x96 dip. When an image is set, endHotSlot is logged for the
        // current subpage; load failures are ignored.
        DraweeImageLoader.with(itemView.context)
                .load(url)
                .resizeDip(72, 96)
                .setControllerListener(object : ImageCallback<com.facebook.imagepipeline.image.ImageInfo> {
                    override fun onImageSet(image: com.facebook.imagepipeline.image.ImageInfo?, animatable: Animatable?) {
                        PopularUbcLogger.endHotSlot(feedAction.logProvider.subpage)
                    }

                    override fun onFailure(throwable: Throwable?) {}
                })
                .into(coverImage)

        updateTag(ignoreWatchRecord)

        dramaNum?.text = dramaInfo.episodeCountStr
        // The update text and the split line are shown or hidden together; a null or empty text
        // hides both.
        if (!TextUtils.isEmpty(dramaInfo.updateTimeText)) {
            updateFrequency?.visibility = View.VISIBLE
            updateFrequency?.text = dramaInfo.updateTimeText
            splitLine?.visibility = View.VISIBLE
        } else {
            updateFrequency?.visibility = View.GONE
            splitLine?.visibility = View.GONE
        }

        if (this.item?.isRed == true) {
            redTip?.visibility = View.VISIBLE
        } else {
            redTip?.visibility = View.GONE
        }

        // This single-card report always uses column "0", while the pair holder reports columns 0
        // and 1.
        val number = "0"

        val map = mutableMapOf<String, Any>()
        map.put("column", number)
        val ubcBuilderCard = DisplayReporter.getReportByPage(feedAction.logProvider.page, feedAction.logProvider.subpage, true)
        ubcBuilderCard.addDramaReport(item?.dramaInfo, position, map, GrLocalType.FEED_LOC)

        // The watched episode is shown only when there is a playable watch record with a non-empty
        // episodeOrderStr. Otherwise the label shows the no_watch_info string and the progress
        // view is hidden. Either way the episode label is made visible here.
        if (item?.hasPlayableWatchInfo() == true && !TextUtils.isEmpty(item?.watchInfo?.episodeOrderStr)) {
            watchEpisode?.visibility = View.VISIBLE
            watchEpisode?.text = item?.watchInfo?.episodeOrderStr
            watchProgress?.visibility = View.VISIBLE
        } else {
            watchEpisode?.visibility = View.VISIBLE
            watchEpisode?.text = mContext?.resources?.getString(R.string.no_watch_info)
            watchProgress?.visibility = View.GONE
        }

        // The progress text is set in both cases, falling back to an empty string.
        watchProgress?.text = item?.watchInfo?.playProgressInfo?.progressText ?: ""

        // When dramaType equals 2, the episode label is hidden whatever the branch above chose.
        if (item?.dramaInfo?.dramaType == 2){
            watchEpisode?.visibility = View.GONE
        }

        // The listener is replaced on each bind and captures this bind's title and position.
        menuIcon?.setOnClickListener {
            showActionSheet(dramaInfo.title, position)
        }
    }

    private fun updateTag(ignoreWatchRecord: Boolean) {
        val dramaInfo = item?.dramaInfo ?: return
        if (ignoreWatchRecord) {
            // group
            titleTag?.bindTags(dramaInfo.feedLabels, dramaInfo.title)
        } else {
            titleTag?.bindTags(dramaInfo.labels, dramaInfo.title)
        }
    }

    /**
     * Returns without action when there is neither a watch record nor any episode. The watch
     * record is used only if hasPlayableWatchInfo is true. Otherwise the first episode is opened;
     * for example, an item with an unplayable record and episodes [e1, e2] opens e1.
     */
    private fun openDetail() {
        // 如果已看信息为空, 则不处理
        if (item?.watchInfo == null && (item?.episodes?.size ?: 0) <= 0) {
            return
        }
        var watchInfo = if (item?.hasPlayableWatchInfo() == true) item?.watchInfo else null
        if (watchInfo == null) {
            val feedItems = item?.episodes ?: return
            watchInfo = feedItems.getOrNull(0) ?: return
        }
        FeedClickHandler.openFeedItem(itemView.context, position, watchInfo, item, feedAction)
    }

    /**
     * Builds an action sheet titled with the drama name and a single abandon_drama entry, which
     * logs the follow cancellation and then calls requestDelete. The sheet can be dismissed with
     * back or by tapping outside.
     */
    private  fun showActionSheet(name:String?, position: Int) {
        val dialog = ActionSheetDialog(mContext).build()
                .setTitle(name)
        dialog.addItem(mContext?.getString(R.string.abandon_drama), ActionSheetDialog.OnItemClickListener { _ ->
            PopularUbcLogger.logDramaFollowCancel(feedAction.logProvider, item?.dramaInfo?.dramaId)
            requestDelete(position) })
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .show()

    }

    /**
     * Toggles the current item's subscription. On success the row at the position captured in bind
     * is removed, MyState(true) is posted, and a second DetailParam event follows only if the item
     * carried the red tip. On failure the returned message is shown as a toast.
     */
    private fun requestDelete(position: Int) {
        SubscribeHelper.toggleSubscribe(item?.dramaInfo?.subscribeInfo, object : SubscribeHelper.SubscribeCallback {
            override fun onSuccess(msg: String) {
                feedAction.removeItem(position)
                EventBus.getDefault().post(MyState(true))
                if (item?.isRed == true) {
                    EventBus.getDefault().post(DetailParam(5, "subscribe",false))
                }
            }

            override fun onFailure(errno: Int, errmsg: String) {
                ToastUtil.showText(errmsg)
            }

        })
    }

}
