/*
 * Hosts the notes section: a ViewPager with two tabs, NoteConcernFragment and a NoteShowFragment
 * list, plus a floating button for starting a new note. doBusiness builds the pager and its tabs.
 * initView wires the button, which sends signed-out users to login and signed-in users to photo
 * selection.
 */
package com.zenteno.cbdmall.main;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.base.BaseFragment;
import com.zenteno.cbdmall.login.TFLoginActivity;
import com.zenteno.cbdmall.module.photoChoose.PhotoChooseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NoteFragment extends BaseFragment {
    NoteFragmentsAdapter mFragmentPagerAdapter;
    private List<BaseFragment> mFragment;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.fab)
    FloatingActionButton fab;

    @Override
    public int bindLayout() {
        return R.layout.fragment_note;
    }

    @Override
    public void fetchData() {

    }

    /**
     * Creates the fragment with an empty argument bundle, since it reads no arguments.
     */
    public static NoteFragment getInstance() {
        Bundle bundle = new Bundle();
        NoteFragment fragment = new NoteFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        initEvent();
    }

    private void initEvent() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserInfo.instance().isLogin()) {
                    // Both storage-read and camera permissions must already be granted. If either
                    // is missing, only a toast is shown and no permission request is made here.
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED||
                            ContextCompat.checkSelfPermission(getActivity(),
                                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        //权限没有打开
                        ToastUtils.showToast(getActivity(), "请打开相机相册权限");
                    }else {
                        PhotoChooseActivity.start(getActivity(), view);
                    }
                } else {
                    Intent intent = new Intent(getContext(), TFLoginActivity.class);
                    // makeClipRevealAnimation needs API 23 (M), so older devices start login
                    // without the reveal. The reveal starts at the button's origin, sized by its
                    // right and bottom coordinates.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        startActivity(intent, ActivityOptions.makeClipRevealAnimation(view, 0, 0, view.getRight(), view.getBottom()).toBundle());
                    } else {
                        startActivity(intent);
                    }
                }
            }
        });

    }

    @Override
    public void doBusiness(Context mContext) {
        initFragmentAdapter();
    }

    public List<BaseFragment> initFragments() {
        mFragment = new ArrayList<>();
        mFragment.add(NoteConcernFragment.getInstance());
        // The discovery tab gets 0 and an empty JSON object as text.
        mFragment.add(NoteShowFragment.getInstance(0, new JSONObject().toString()));
        return mFragment;
    }

    public void initFragmentAdapter() {
        // Titles pair with fragments by index, so this order must match initFragments.
        String[] titles = {"关注", "发现"};
        mFragmentPagerAdapter = new NoteFragmentsAdapter(getChildFragmentManager(), initFragments(), getActivity(), titles);
        viewPager.setAdapter(mFragmentPagerAdapter);
        // Opens on index 1, the discovery tab, rather than the first tab.
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                switch (i) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;
                    default:
                        break;
                }
            }
        });
        // The limit of 3 is more than the two pages, so both tab fragments stay alive while
        // switching.
        viewPager.setOffscreenPageLimit(3);
        // The tabs take their labels from the adapter, which receives the titles array.
        tabLayout.setupWithViewPager(viewPager);
    }
}
