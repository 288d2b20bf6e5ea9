/*
 * Supplies the pages of a tab pager from a PopularTabPage: each position's TabInfo becomes a
 * fragment from TabFragmentFactory, and every page gets the same RecycledViewPool and callback.
 * Title, tab id and red count lookups read the same list and return "" or 0 when the list is unset
 * or the position is past its end. To rebuild the pages after setTabList, call
 * setDataChanged(true) and then notifyDataSetChanged. While the flag is set, every existing
 * fragment is reported as gone. setPrimaryItem records the fragment currently shown.
 */
package com.baidu.drama.app.popular.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.drama.app.popular.callback.PopularCallback;
import com.baidu.drama.app.popular.entity.PopularTabPage;
import com.baidu.drama.app.popular.entity.TabInfo;
import com.baidu.drama.app.popular.fragment.TabFragmentFactory;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private int currentPosition;
    private PopularTabPage tabList;
    private Fragment currentFragment;
    private boolean dataChanged = false;
    private PopularCallback listener;
    /**
     * One pool shared by every fragment this adapter creates, so item views of the same type can
     * be reused across tabs.
     */
    RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

    public TabPagerAdapter(FragmentManager fm, PopularCallback listener) {
        super(fm);
        this.listener = listener;
    }

    public void setTabList(PopularTabPage tabList) {
        this.tabList = tabList;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null when there is no list, the position is past its end or the entry is null;
        // with 3 tabs, position 3 gives null.
        if (tabList == null
                || tabList.getTabs() == null
                || tabList.getTabs().size() <= position
                || tabList.getTabs().get(position) == null) {
            return null;
        }
        TabInfo info = tabList.getTabs().get(position);
        return TabFragmentFactory.INSTANCE.createFragment(info, position, recycledViewPool, listener);
    }

    @Override
    public int getCount() {
        if (tabList != null) {
            // Page count follows the list, but the pager only sees a new list after
            // notifyDataSetChanged.
            return tabList.getTabs().size();
        }
        return 0;
    }

    public Fragment getCurrentFragment() {

        return currentFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (tabList != null && tabList.getTabs().size() > position) {
            return tabList.getTabs().get(position).getTabName();
        }
        return "";
    }

    @Override
    public int getItemPosition(Object object) {
        if (dataChanged) {
            // POSITION_NONE makes the pager destroy this fragment and call getItem again for its
            // position.
            return POSITION_NONE;
        }

        return super.getItemPosition(object);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Cleared only after super, because the pager calls getItemPosition during
        // super.notifyDataSetChanged and must still see the flag then; later calls keep their
        // fragments.
        dataChanged = false;
    }

    public String getTabId(int position) {
        if (tabList != null && tabList.getTabs().size() > position) {
            return tabList.getTabs().get(position).getTabId();
        }
        return "";
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    public int getRedCount(int position) {
        if (tabList != null && tabList.getTabs().size() > position) {
            return tabList.getTabs().get(position).getRedCount();
        }

        return 0;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Updated on each setPrimaryItem call, so getCurrentFragment returns the page most
        // recently made primary, or null before the first call.
        this.currentFragment = fragment;
        // 记录当前页面所在的下标
        this.currentPosition = position;
        super.setPrimaryItem(container, position, object);
    }


    @Override
    public Parcelable saveState() {
        return super.saveState();
    }


    @Override
    public void restoreState(Parcelable parcelable, ClassLoader loader) {
        super.restoreState(parcelable, loader);
    }
}
