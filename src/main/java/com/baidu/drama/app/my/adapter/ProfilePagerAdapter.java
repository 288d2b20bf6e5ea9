/*
 * Supplies the fragments and titles for a tabbed profile pager, reading both from a MyPageInfo.
 * setTabData stores the tab list and records whether the set of tabs changed. getItemPosition then
 * reports every page as gone until notifyDataSetChanged clears that flag, so setTabData has to run
 * before notifyDataSetChanged. getItem creates each tab's fragment once through
 * MyTabFragmentFactory and caches it by position. The isMine and logger values reach a fragment
 * only when it is first created, so setMine and setPageLogger must be called before the pager
 * first asks for that page.
 */
package com.baidu.drama.app.my.adapter;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.my.entity.MyPageInfo;
import com.baidu.drama.app.my.profile.MyTabFragmentFactory;
import com.baidu.drama.app.popular.callback.PopularCallback;
import com.baidu.drama.infrastructure.fragment.FeedFragment;

public class ProfilePagerAdapter extends FragmentPagerAdapter {

    private MyPageInfo tabData;
    private PopularCallback feedListener;
    /**
     * Fragments keyed by pager position. Entries are added on the first request for a position and
     * are not removed anywhere in this class.
     */
    private SparseArray<Fragment> fragmentCache = new SparseArray<>();
    private boolean isMine;
    private boolean dataChanged = false;
    private PageInfoProvider pageLogger;
    /**
     * Static, so it is shared by every adapter instance. setPrimaryItem overwrites it whenever the
     * pager changes its primary page.
     */
    public static int currentPosition = 0;

    public ProfilePagerAdapter(FragmentManager fm, PopularCallback callback) {
        super(fm);
        this.feedListener = callback;
    }

    public void setTabData(MyPageInfo pageInfo) {
        if (tabData != null) {
            // On the first call tabData is null and dataChanged stays false. Later calls store
            // whether the new data's tabs differ.
            dataChanged = !tabData.isSameTabs(pageInfo);
        }

        tabData = pageInfo;
    }

    public void setMine(boolean mine) {
        this.isMine = mine;
    }

    public void setPageLogger(PageInfoProvider pageLogger) {
        this.pageLogger = pageLogger;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null when the tab data, the tab list, the entry at this position or its tab id
        // is missing. For example, position 3 with three tabs fails the size check. getTabConfigs
        // is indexed with the same position as getTabs.
        if (tabData != null
                && tabData.getTabs() != null
                && tabData.getTabs().size() > position
                && tabData.getTabs().get(position) != null
                && tabData.getTabs().get(position).getTabId() != null) {

            // The Bundle is built on every call, but it only reaches the factory when this
            // position has no cached fragment yet.
            Bundle bundle = new Bundle();
            bundle.putParcelable("tab", tabData.getTabs().get(position));
            bundle.putInt("position", position);
            bundle.putString("uk", tabData.getUserKey());
            bundle.putParcelable("tab_config", tabData.getTabConfigs().get(position));
            bundle.putBoolean("isMine", isMine);

            if (pageLogger != null) {
                bundle.putString("prepage", pageLogger.getPrepage());
                bundle.putString("presubpage", pageLogger.getPresubpage());
            }

            if (fragmentCache.get(position) == null) {
                FeedFragment fragment =
                        MyTabFragmentFactory.createTabFragment(tabData.getTabs().get(position).getTabId(), bundle, feedListener);
                fragmentCache.append(position, fragment);
            }

            return fragmentCache.get(position);
        }

        return null;
    }

    @Override
    public int getCount() {
        // Reports zero pages until setTabData has been given data.
        return tabData != null ? tabData.getTabs().size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Gives an empty title for a position past the end of the tab list.
        return (tabData != null && tabData.getTabs().size() > position) ? tabData.getTabs().get(position).getTabName() : "";
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentPosition = position;
    }

    @Override
    public int getItemPosition(Object object) {
        // While dataChanged is set, every item reports POSITION_NONE. notifyDataSetChanged clears
        // the flag after the superclass call.
        return dataChanged ? POSITION_NONE : super.getItemPosition(object);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The superclass queries getItemPosition for each page while it runs. Clearing the flag
        // only afterwards lets those queries still see POSITION_NONE.
        dataChanged = false;
    }
}
