/*
 * Supplies the drama detail tabs: an episode list always, plus a periphery tab when the drama
 * reports one and PeripheryConfig enables it. The setters only store values that getItem later
 * copies into fragment arguments, so they must run before the pager first creates its fragments.
 */
package com.baidu.drama.app.dramadetail.pager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.baidu.drama.app.detail.pages.PeripheryConfig;
import com.baidu.drama.app.dramadetail.DetailPageCallback;
import com.baidu.drama.app.dramadetail.fragments.EpisodeListFragment;
import com.baidu.drama.app.dramadetail.fragments.PeripheryFragment;
import com.baidu.drama.app.dramadetail.model.DramaDetailData;

/**
 * Pager Adapter for drama detail page
 */

public class DetailPagerAdapter extends FragmentPagerAdapter {
    private DramaDetailData dramaData;
    private boolean hasTwoTabs = false;
    private String prePage;
    private String preSubPage;
    private String linkage;
    private DetailPageCallback pageData;
    /**
     * Built-in default titles, replaced by the drama info's tab strings once setDramaData receives
     * drama info.
     */
    private String tabNameFirst = "选集";
    private String tabNameSecond = "花絮";
    private String dramaEntity = "";
    private String dramaId;

    public DetailPagerAdapter(final FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Tab count, titles and drama id are taken only when both the data and its drama info are
     * non-null; otherwise the earlier values remain.
     */
    public void setDramaData(final DramaDetailData data) {
        dramaData = data;
        if (dramaData != null && dramaData.getDramaInfo() != null) {
            hasTwoTabs = dramaData.getDramaInfo().isHasPeriphery();
            tabNameFirst = dramaData.getDramaInfo().getEpisodeTabStr();
            tabNameSecond = dramaData.getDramaInfo().getPeripheryTabStr();
            dramaId = dramaData.getDramaInfo().getDramaId();
        }
    }

    /**
     * set pre info
     * @param preInfo preInfo
     * @param preSubInfo preSubInfo
     */
    public void setPreInfo(String preInfo, String preSubInfo) {
        prePage = preInfo;
        preSubPage = preSubInfo;
    }

    public void setPageData(final DetailPageCallback callback) {
        pageData = callback;
    }

     public void setLinkage(final String linkage) {
       this.linkage = linkage;
     }

    @Override
    public Fragment getItem(final int position) {
        Bundle bundle = new Bundle();
        // Position 0 gets the linkage, entity string and source pages, plus the callback and the
        // full data object. Position 1 gets only the drama id and source pages. Any other position
        // yields null, since getCount never exceeds 2.
        if (position == 0) {
            bundle.putString("key_data_linkage", linkage);
            bundle.putString("drama_entity", dramaEntity);
            bundle.putString("prepage", prePage);
            bundle.putString("presubpage", preSubPage);
            return EpisodeListFragment.newInstance(bundle, pageData, dramaData);

        } else if (position == 1) {
            bundle.putString("drama_id", dramaId);
            bundle.putString("prepage", prePage);
            bundle.putString("presubpage", preSubPage);
            return PeripheryFragment.newInstance(bundle);
        }
        return null;
    }

    @Override
    public int getCount() {
        // Both conditions are required; for example, a drama with periphery while the config is
        // off shows a single tab.
        return (hasTwoTabs && PeripheryConfig.isDramaDetailEnabled()) ? 2 : 1;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        if (position == 0) {
            return tabNameFirst;
        } else if (position == 1 && hasTwoTabs && PeripheryConfig.isDramaDetailEnabled()) {
            return tabNameSecond;
        }
        // Out-of-range positions, or position 1 while the second tab is off, fall back to the
        // first tab's title.
        return tabNameFirst;
    }
}
