package com.zenteno.cbdmall.main;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.zenteno.cbdmall.base.BaseFragment;
import com.zenteno.cbdmall.module.photoChoose.adapter.FragmentsChooseAdapter;

import java.util.List;

/**
 * The pages of a notes ViewPager with their tab titles (titles[i] names fragments[i]), which
 * TabLayout.setupWithViewPager shows.
 */
public class NoteFragmentsAdapter extends FragmentsChooseAdapter {

    private final String[] titles;

    public NoteFragmentsAdapter(FragmentManager fm, List<BaseFragment> fragments, Context context, String[] titles) {
        super(fm, fragments, context);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
