/*
 * Binds a text-only card: the content collapses to four lines, footer praise goes through a
 * DynamicPraiseController, and a tap launches the entity's scheme.
 */
package com.baidu.drama.app.dynamics.card

import android.os.Bundle
import android.view.View
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.dynamics.callback.DynamicPraiseController
import com.baidu.drama.app.dynamics.entity.DynamicEntity
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.scheme.launcher.SchemeLauncher

class DynamicTextHolder(mFeedAction: FeedAction, mRoot: View)
    : DynamicBaseViewHolder(mFeedAction, mRoot) {

    init {
        contentViewValue?.setMaxLineInShrink(4)
        footer?.mInteractHandleProxy = DynamicPraiseController(mRoot.context, footer?.mPraiseController, footer?.mInteractCallBack)
    }

    override fun onItemClick(pageInfo: PageInfoProvider?, dynamicEntity: DynamicEntity?, position: Int, fromComment: Boolean) {
        val extras = Bundle()
        // fromComment is added only for taps from the comment area, so its absence means a normal
        // tap.
        if (fromComment) {
            extras.putBoolean("fromComment", true)
        }
        SchemeLauncher.launchSchemeWithExtras(mRoot.context, entityValue?.cmd, extras)
    }
}
