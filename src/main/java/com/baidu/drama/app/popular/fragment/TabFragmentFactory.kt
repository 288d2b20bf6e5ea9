/*
 * Maps a tab's `tabId` to its fragment. "subscribe" goes to `SubscribeTabFragment`, "hot" to a
 * `HotTabFragment` built here, and every other id to `PopularTabFragment.newInstance`. The shared
 * view pool and callback are passed to each.
 */
package com.baidu.drama.app.popular.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.baidu.drama.app.popular.callback.PopularCallback
import com.baidu.drama.app.popular.entity.TabInfo

object TabFragmentFactory {

    fun createFragment(tabInfo: TabInfo,
                       position: Int,
                       recycledViewPool: RecyclerView.RecycledViewPool,
                       listener: PopularCallback): Fragment {
        // The `return` inside the first two branches exits directly; only the `else` value flows
        // through the `when` expression.
        return when (tabInfo.tabId) {
            "subscribe" -> {
                return SubscribeTabFragment.createSubscribeFragment(tabInfo, position, listener)
            }
            "hot" -> {
                return createHotFragment(tabInfo, position, recycledViewPool, listener)
            }
            else -> {
                PopularTabFragment.newInstance(tabInfo, position, recycledViewPool, listener)
            }
        }
    }

    private fun createHotFragment(info: TabInfo,
                                  position: Int,
                                  pool: RecyclerView.RecycledViewPool,
                                  listener: PopularCallback): Fragment {
        // The bundle keys "tab" and "position" are the ones the hot fragment's arguments carry.
        // The pool and listener are set on the instance instead.
        val args = Bundle()
        args.putParcelable("tab", info)
        args.putInt("position", position)

        val fragment = HotTabFragment()
        fragment.arguments = args
        fragment.setRecycledViewPool(pool)
        fragment.setListener(listener)
        return fragment
    }

}
