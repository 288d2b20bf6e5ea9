/*
 * Supplies the update screen's pager with one fragment per TabInfo, choosing the fragment class
 * from the tab id and giving each fragment its TabInfo as an argument. As the pager works, the
 * adapter tracks two fragments. The first is the today fragment, caught in getItem and
 * instantiateItem so that dispatchUpdate can forward update batches to it. The second is the
 * primary fragment reported through setPrimaryItem. Page count, titles and order all follow
 * tabList.
 */
package com.baidu.drama.app.dramaupdate.tabs

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.baidu.drama.app.dramaupdate.model.UpdateBatch
import com.baidu.drama.app.dramaupdate.pages.LastWeekFragment
import com.baidu.drama.app.dramaupdate.pages.NextWeekFragment
import com.baidu.drama.app.dramaupdate.pages.UpdateTodayFragment
import com.baidu.drama.app.popular.entity.TabInfo

@SuppressLint("WrongConstant")
class UpdateTabAdapter(fm: FragmentManager, private val tabList: List<TabInfo>) :
        FragmentStatePagerAdapter(fm, 0) {
    /**
     * Set when the pager instantiates the "today" fragment, whether built by getItem or restored.
     * Until then it is null and dispatchUpdate drops the batch. A later rebuild replaces it with
     * the newest instance.
     */
    private var todayFragment: UpdateTodayFragment? = null

    /**
     * Null until the pager first calls setPrimaryItem, and also whenever the primary object is not
     * a Fragment.
     */
    private var currentFragment: Fragment? = null

    fun getCurrentFragment(): Fragment? = currentFragment

    override fun getPageTitle(position: Int): CharSequence? {
        return getTabTitle(position)
    }

    override fun getItem(position: Int): Fragment {
        // Any tab id other than the three listed gets a LastWeekFragment.
        val fragment = when (tabList[position].tabId) {
            "lastweek" -> LastWeekFragment()
            "today" -> UpdateTodayFragment().also { todayFragment = it }
            "nextweek" -> NextWeekFragment()
            else -> LastWeekFragment()
        }
        val arg = Bundle()
        // Each fragment receives its own TabInfo under the key "tab".
        arg.putParcelable("tab", tabList[position])
        fragment.arguments = arg
        return fragment
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The base class calls getItem only when it holds no fragment for the position, live or
        // restored, so checking the returned object here also catches restored today fragments.
        val obj = super.instantiateItem(container, position)
        if (obj is UpdateTodayFragment) todayFragment = obj
        return obj
    }

    // Keeps the fragment passed in as the current one.
    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        currentFragment = obj as? Fragment
    }

    fun dispatchUpdate(updateTimeLineEntity: UpdateBatch) {
        todayFragment?.showTimeLine(updateTimeLineEntity)
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside tabList.
     */
    fun getTabTitle(position: Int): String? {
        return tabList[position].tabName
    }

    override fun getCount(): Int {
        return tabList.size
    }
}
