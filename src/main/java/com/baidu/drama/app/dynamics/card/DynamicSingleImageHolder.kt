/*
 * Adapts the video card holder to a single-image card whose cover spans the screen width minus 17
 * dp on each side, at a fixed 191 dp height.
 */
package com.baidu.drama.app.dynamics.card

import android.view.View
import android.widget.RelativeLayout
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.feed.framework.FeedItem
import com.baidu.drama.infrastructure.utils.DisplayUtils

class DynamicSingleImageHolder(mFeedAction: FeedAction, mRoot: View)
    : DynamicVideoViewHolder(mFeedAction, mRoot) {
    override val coverWidth: Int
        get() = DisplayUtils.getScreenWidth(mRoot.context) - DisplayUtils.dip2px(mRoot.context, 17f) * 2

    override val coverHeight: Int
        get() = DisplayUtils.dip2px(mRoot.context, 191f)

    override fun bind(item: FeedItem?, position: Int) {
        super.bind(item, position)
        // This runs after the base bind, so these sizes win. A new RelativeLayout.LayoutParams
        // carries no rules or margins, giving 978 x 573 px at 1080 px and density 3.
        coverViewValue?.layoutParams = RelativeLayout.LayoutParams(coverWidth, coverHeight)
    }
}
