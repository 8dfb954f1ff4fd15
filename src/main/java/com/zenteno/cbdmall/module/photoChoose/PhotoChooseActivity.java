/*
 * Hosts a two-tab screen for picking images, either from the album or by taking a photo, and shows
 * one tab's fragment at a time in fl_content. initView builds the fragment list and then the tabs,
 * and the first tab's fragment is shown at once. Choosing a tab calls switchFragment, which hides
 * the current fragment and adds or shows the chosen one, keeping track of it in mContent. When the
 * album fragment reports a selection, the right-hand title text shows the count, and tapping it
 * opens ImageTagActivity with that list. doBusiness asks for external-storage write access if it
 * is not yet granted, and a refusal is reported with a toast.
 */
package com.zenteno.cbdmall.module.photoChoose;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.base.BaseActivity;
import com.zenteno.cbdmall.base.BaseFragment;
import com.zenteno.cbdmall.module.photoChoose.bean.ImageBean;

import java.util.ArrayList;
import java.util.List;

public class PhotoChooseActivity extends BaseActivity {

    /**
     * onRequestPermissionsResult matches this code to recognise the reply to the storage request.
     */
    private final static int PERMISSION_REQUEST_CODE = 0;

    @BindView(R.id.iv_back) ImageView ivBack;
    @BindView(R.id.tv_right) TextView tvSelectNumber;
    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.fl_content) FrameLayout flContent;
    @BindView(R.id.tabLayout) TabLayout tabLayout;

    /**
     * Holds the fragment now shown. It is null until initTab shows the first tab, so that first
     * switch has nothing to hide.
     */
    private Fragment mContent;
    /**
     * Kept in tab order: index 0 is the album fragment and index 1 the camera fragment.
     * getFragment relies on this to turn a tab position into a fragment.
     */
    private List<BaseFragment> mFragment;

    /**
     * On API 23 (M) and later the new screen opens with a clip-reveal from the view's top-left
     * corner, using view.getRight() and view.getBottom() as the reveal width and height. On older
     * versions it starts with no options, so there the view is not read.
     */
    public static void start(Context context, View view) {
        Intent intent =  new Intent(context, PhotoChooseActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            ActivityOptions activityOptions = ActivityOptions.makeClipRevealAnimation(view, 0, 0, view.getRight(), view.getBottom());
            context.startActivity(intent, activityOptions.toBundle());
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_photo_choose;
    }

    @Override
    public void doBusiness(Context mContext) {
        checkPermission();
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        tvTitle.setText(R.string.all);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initFragments();
        initTab();
    }

    public void initFragments(){
        mFragment = new ArrayList<>();
        AlbumFragment albumFragment = AlbumFragment.getInstance();
        // Each selection rewrites the count and sets a new click listener that holds the latest
        // list. A tap therefore always opens ImageTagActivity with the most recent selection.
        albumFragment.setOnImageSelectListener(new AlbumFragment.OnImageSelectListener() {
            @Override
            public void onImageSelect(final List<ImageBean> selectionImgs) {
                // For example, three selected images give the text "已选择3个".
                tvSelectNumber.setText("已选择"+selectionImgs.size()+"个");
                tvSelectNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageTagActivity.start(PhotoChooseActivity.this, selectionImgs, false, false);
                    }
                });
            }
        });
        mFragment.add(albumFragment);
        mFragment.add(TakePhotoFragment.getInstance());
    }

    /**
     * TabLayout selects the first tab it is given, but this happens before the listener below is
     * registered. That selection therefore never reaches switchFragment, so the explicit switch
     * shows the album fragment.
     */
    public void initTab(){
        tabLayout.addTab(tabLayout.newTab().setText("相册"));
        tabLayout.addTab(tabLayout.newTab().setText("拍照"));
        switchFragment(mContent, getFragment(0));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position is used directly as the index into mFragment. For example,
                // tapping the second tab (position 1) shows the camera fragment.
                switchFragment(mContent, getFragment(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**获取对应Fragment*/
    public BaseFragment getFragment(int position){
        // Only positions 0 and 1 exist; any other index throws IndexOutOfBoundsException.
        return mFragment.get(position);
    }

    /**
     * Does nothing when from and to are the same fragment. Otherwise mContent is updated first,
     * from is hidden when present, and to is added into fl_content on its first use and only shown
     * after that. Each fragment is added once and stays alive while hidden, and each call commits
     * a single transaction.
     */
    public void switchFragment(Fragment from, Fragment to) {
        if (from != to) {
            mContent = to;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (!to.isAdded()) { // 先判断是否被add过
                if (from != null){
                    ft.hide(from);
                }// 隐藏当前的fragment
                if (to != null){
                    ft.add(R.id.fl_content, to).commit(); // 添加to
                }
            } else {
                if (from != null){
                    ft.hide(from);
                }// 隐藏当前的fragment
                if (to != null){
                    ft.show(to).commit(); // 显示to
                }
            }
        }
    }

    private void checkPermission() {
        // The request is made only when the permission is missing, and the answer arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grant array, as on a cancelled request, counts as a refusal and gets
                // the same toast as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    ToastUtils.showToast(getActivity(), "权限已拒绝");
                }
                break;
        }
    }

}
