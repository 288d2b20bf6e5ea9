/*
 * Serves a caller-supplied list of emoji page fragments to a ViewPager through
 * FragmentPagerAdapter. The page count is the list size, and each position returns the fragment at
 * that index.
 */
package com.pridatec.emoji;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 表情页面的Fragment分页适配器
 */
public class EmojiPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public EmojiPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {

        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Adds nothing to the superclass, which detaches the fragment rather than destroying it.
        super.destroyItem(container, position, object);
    }

}
