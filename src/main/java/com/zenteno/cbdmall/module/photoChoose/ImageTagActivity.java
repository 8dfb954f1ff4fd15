/*
 * Shows the chosen photos one per page in a ViewPager so tags can be added to each, then hands the
 * list on to NoteReleaseActivity. The three static launchers put different extras on the Intent,
 * and doBusiness reads them back to pick one of three modes: one fresh photo by path, a list of
 * picked images to tag, or an existing list to edit. Each mode builds ImageTagFragment pages whose
 * listeners write tags back into the shared mSelectImgs list. The Next button stamps every bean
 * with a screen-width size before forwarding that same list.
 */
package com.zenteno.cbdmall.module.photoChoose;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.ScreenUtils;
import com.zenteno.cbdmall.base.BaseActivity;
import com.zenteno.cbdmall.base.BaseFragment;
import com.zenteno.cbdmall.module.photoChoose.adapter.FragmentsChooseAdapter;
import com.zenteno.cbdmall.module.photoChoose.bean.ImageBean;
import com.zenteno.cbdmall.module.photoChoose.bean.ImageTagBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明 图片标签页
 */
public class ImageTagActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.tv)
    TextView tv;

    private LinearLayout llTag;
    private List<BaseFragment> fragments;
    private FragmentsChooseAdapter mFragmentPagerAdapter;
    /**
     * Holds the beans that Next forwards. The tag listeners write into this list, and doBusiness
     * may replace it with the list unpacked from the Intent.
     */
    private List<ImageBean> mSelectImgs = new ArrayList<>();
    private String path;
    private boolean takePhoto;
    /**
     * Kept in step with the selected page by each of the three page listeners.
     */
    private int currentPoisiton;
    /**
     * Set only from the edit extra. When true, Next routes to the edit entry of
     * NoteReleaseActivity before isAddMore is checked.
     */
    private boolean edit;

    /**
     * Launches add mode: doBusiness finds edit but no takePhoto, and with edit false it tags the
     * selectImgs list. The cast requires the caller to pass an ArrayList of Parcelable beans, or
     * it throws ClassCastException.
     */
    public static void start(Context mContext, List<ImageBean> mSelectImgs, boolean isAddMore, boolean edit) {
        Intent intent = new Intent(mContext, ImageTagActivity.class);
        intent.putExtra("isAddMore", isAddMore);
        intent.putExtra("edit", edit);
        intent.putParcelableArrayListExtra("selectImgs", (ArrayList<? extends Parcelable>) mSelectImgs);
        mContext.startActivity(intent);
    }

    /**
     * Launches single-photo mode. doBusiness tests only whether the takePhoto key exists, so the
     * key's presence, not its value, selects this mode.
     */
    public static void start(Context mContext, String path, boolean takePhoto) {
        Intent intent = new Intent(mContext, ImageTagActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("takePhoto", takePhoto);
        mContext.startActivity(intent);
    }

    /**
     * Launches edit mode with the list under its own editImageList key. doBusiness reads that key
     * only when edit is true.
     */
    public static void edit(Context mContext, List<ImageBean> imageBeans, boolean edit) {
        Intent intent = new Intent(mContext, ImageTagActivity.class);
        intent.putParcelableArrayListExtra("editImageList", (ArrayList<? extends Parcelable>) imageBeans);
        intent.putExtra("edit", edit);
        mContext.startActivity(intent);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_image_tag;
    }

    @Override
    public void doBusiness(Context mContext) {
        if (getIntent() != null) {
            // The checks run in this order, so an Intent carrying takePhoto goes to single-photo
            // mode even if it also has edit.
            if (getIntent().hasExtra("takePhoto")) {
                path = getIntent().getStringExtra("path");
                initFragmentAdapter(path);
            } else if (getIntent().hasExtra("edit")) {
                edit = getIntent().getBooleanExtra("edit", false);
                if (!edit) {//添加
                    if (getIntent().hasExtra("selectImgs")) {
                        mSelectImgs = getIntent().getParcelableArrayListExtra("selectImgs");
                        Log.e("mSelectImgs==",mSelectImgs.toString());
                        // The counter starts at page one over the list size, e.g. 1/3 for three
                        // images. onPageSelected updates it afterwards.
                        tvTitle.setText(1 + "/" + mSelectImgs.size());
                        initFragmentAdapter(mSelectImgs);
                    }
                    // Read after the pages are built, because it matters only when Next is
                    // clicked.
                    if (getIntent().hasExtra("isAddMore")) {
                        isAddMore = getIntent().getBooleanExtra("isAddMore", false);
                    }
                } else {//编辑
                    if (getIntent().hasExtra("editImageList")) {
                        mSelectImgs = getIntent().getParcelableArrayListExtra("editImageList");
                        tvTitle.setText(1 + "/" + mSelectImgs.size());
                        // The edit overload passes each whole bean to its fragment rather than
                        // only its path.
                        initFragmentAdapter(true, mSelectImgs);
                    }
                }
            }
        }
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        tvRight.setText("下一步");
        llTag = findViewById(R.id.ll_tag);
        llTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * 初始化Fragment
     */
    public List<BaseFragment> initFragment(String path) {
        // In single-photo mode the listener replaces the whole list with one bean. "Next" then
        // sends the photo with its latest tags.
        fragments = new ArrayList<>();
        // The photo goes on even when no tag is added; a tag replaces it with a tagged copy.
        mSelectImgs.add(new ImageBean(path));
        ImageTagFragment imageTagFragment = ImageTagFragment.getInstance(path, true);
        imageTagFragment.setOnTagChangeListener(new ImageTagFragment.OnTagChangeListener() {
            @Override
            public void onTagAdd(String path, List<ImageTagBean> imageTagBeans) {
                // The callback's path and tag list go into a new bean. Tags reported later
                // therefore replace earlier ones rather than being added to them.
                ImageBean imageBean = new ImageBean();
                imageBean.setPath(path);
                imageBean.setImageTagBeans(imageTagBeans);
                if (mSelectImgs != null) {
                    mSelectImgs.clear();
                    mSelectImgs.add(imageBean);
                }

            }
        });
        fragments.add(imageTagFragment);
        return fragments;
    }

    /**
     * 初始化Fragment
     */
    public List<BaseFragment> initFragments(List<ImageBean> mSelectImgs) {
        // Builds one page per bean in list order, so page index i and list index i name the same
        // image.
        fragments = new ArrayList<>();
        for (int i = 0; i < mSelectImgs.size(); i++) {
            ImageTagFragment imageTagFragment = ImageTagFragment.getInstance(mSelectImgs.get(i).getPath(), false);
            // Copied to an effectively final local so each listener keeps its own page's index.
            int index = i;
            imageTagFragment.setOnTagChangeListener(new ImageTagFragment.OnTagChangeListener() {
                @Override
                public void onTagAdd(String path, List<ImageTagBean> imageTagBeans) {
                    Log.e("taglog imageTagBeans=", imageTagBeans.toString());
                    Log.e("taglog path=", path);
                    // The reported path must still match the bean at that index, or the tags are
                    // dropped. ImageTagActivity.this is needed because the parameter shadows the
                    // field. After doBusiness both refer to the same list.
                    if (path.equals(ImageTagActivity.this.mSelectImgs.get(index).getPath())) {
                        // The new tag list replaces the bean's previous one instead of merging
                        // with it.
                        ImageTagActivity.this.mSelectImgs.get(index).setImageTagBeans(imageTagBeans);
                    }
                }
            });
            fragments.add(imageTagFragment);
        }
        return fragments;
    }

    /**
     * 初始化Fragment  编辑时
     */
    public List<BaseFragment> initFragments(Boolean edit, List<ImageBean> mSelectImgs) {
        // Uses the same index-to-page scheme as the add-mode overload. This overload is chosen by
        // its parameter list.
        fragments = new ArrayList<>();
        for (int i = 0; i < mSelectImgs.size(); i++) {
            ImageTagFragment imageTagFragment = ImageTagFragment.getInstance(mSelectImgs.get(i), true);
            int index = i;
            imageTagFragment.setOnTagChangeListener(new ImageTagFragment.OnTagChangeListener() {
                @Override
                public void onTagAdd(String path, List<ImageTagBean> imageTagBeans) {
                    Log.e("taglog imageTagBeans=", imageTagBeans.toString());
                    if (path.equals(ImageTagActivity.this.mSelectImgs.get(index).getPath())) {
                        ImageTagActivity.this.mSelectImgs.get(index).setImageTagBeans(imageTagBeans);
                    }
                    Log.e("taglog mSelectImgs", ImageTagActivity.this.mSelectImgs.toString());
                }
            });
            fragments.add(imageTagFragment);
        }
        return fragments;
    }

    private void setViewPager(ViewPager viewPager) {
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.width = ScreenUtils.getWidth(getActivity());
        params.height = ScreenUtils.getWidth(getActivity());
        viewPager.setLayoutParams(params);
    }

    /**
     * Wires the add-mode pages into the pager and keeps the title counter in step with the current
     * page.
     */
    public void initFragmentAdapter(final List<ImageBean> mSelectImgs) {
        mFragmentPagerAdapter = new FragmentsChooseAdapter(getSupportFragmentManager(), initFragments(mSelectImgs),
                this);
        viewPager.setAdapter(mFragmentPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPoisiton = position;
                // The counter is position plus one over the list size, e.g. the third of five
                // pages shows 3/5. It reads the field, which here is the same list that was passed
                // in.
                tvTitle.setText((position + 1) + "/" + ImageTagActivity.this.mSelectImgs.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                }
            }
        });
        // Keeps three pages on each side of the current one alive instead of the ViewPager default
        // of one, so nearby fragments are not rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Single-photo variant. It has only one page, so its listener tracks the position but never
     * updates the title.
     */
    public void initFragmentAdapter(String path) {
        mFragmentPagerAdapter = new FragmentsChooseAdapter(getSupportFragmentManager(), initFragment(path),
                this);
        viewPager.setAdapter(mFragmentPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPoisiton = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                }
            }
        });
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Edit-mode variant. The boolean argument only selects the edit initFragments overload.
     */
    public void initFragmentAdapter(boolean edit, final List<ImageBean> mSelectImgs) {
        mFragmentPagerAdapter = new FragmentsChooseAdapter(getSupportFragmentManager(), initFragments(true, mSelectImgs),
                this);
        viewPager.setAdapter(mFragmentPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPoisiton = position;
                tvTitle.setText((position + 1) + "/" + ImageTagActivity.this.mSelectImgs.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                }
            }
        });
        viewPager.setOffscreenPageLimit(3);
    }

    @OnClick({R.id.iv_back, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                // Every bean gets the screen width as both its width and height before it is
                // forwarded.
                for (int i = 0; i < mSelectImgs.size(); i++) {
                    mSelectImgs.get(i).setWidth(MallUtil.screenWidth(getActivity()));
                    mSelectImgs.get(i).setHeight(MallUtil.screenWidth(getActivity()));
                }
                // Edit takes priority over add-more. With neither set, a new note is started with
                // the list.
                if (edit) {
                    NoteReleaseActivity.editImage(getActivity(), mSelectImgs, true);
                } else if (isAddMore) {
                    NoteReleaseActivity.addMoreImage(getActivity(), mSelectImgs);
                } else {
                    NoteReleaseActivity.start(getActivity(), mSelectImgs);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Set only in add mode, from the isAddMore extra. It stays false in the other two modes.
     */
    private boolean isAddMore;

}
