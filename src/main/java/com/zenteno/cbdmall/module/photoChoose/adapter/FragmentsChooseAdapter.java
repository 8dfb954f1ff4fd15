/*
 * Serves a ViewPager straight from the list it is given: page i is fragments.get(i), and the page
 * count is the list's size.
 */
package com.zenteno.cbdmall.module.photoChoose.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenteno.cbdmall.base.BaseFragment;

import java.util.List;

/**
 * A ViewPager's pages: one fragment of the list per page, in list order.
 */
public class FragmentsChooseAdapter extends FragmentPagerAdapter {

    /**
     * The list is kept as passed in, not copied, so the caller's list order is the page order.
     */
    protected final List<BaseFragment> fragments;
    protected final Context context;

    public FragmentsChooseAdapter(FragmentManager fm, List<BaseFragment> fragments, Context context) {
        super(fm);
        this.fragments = fragments;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
