/*
 * Shows the signed-in user's social profile: the portrait, the nickname as the title, three counts
 * with a description, and a three-tab pager of note lists. doBusiness builds the pager first, then
 * loads the portrait from UserInfo and starts two asynchronous requests. The SocialProfileFilter
 * reply fills the count and description views. The FavoriteCount reply stores a count bean that
 * showTag uses to show or hide a small tag bar above the pages. currentPosition and
 * personNoteCountBean are shared by the page listener and the FavoriteCount callback, so whichever
 * of them runs last decides what the tag bar shows.
 */
package com.zenteno.cbdmall.main;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.Utils.Topbar;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.base.BaseActivity;
import com.zenteno.cbdmall.base.BaseFragment;
import com.zenteno.cbdmall.login.bean.PersonNoteBean;
import com.zenteno.cbdmall.module.photoChoose.bean.PersonNoteCountBean;
import com.zenteno.cbdmall.user.UserInfoActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotePersonalActivity extends BaseActivity {
    @BindView(R.id.topbar)
    Topbar topbar;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_gz)
    TextView tvGz;
    @BindView(R.id.ll_gz)
    LinearLayout llGz;
    @BindView(R.id.tv_fs)
    TextView tvFs;
    @BindView(R.id.ll_fs)
    LinearLayout llFs;
    @BindView(R.id.tv_hz)
    TextView tvHz;
    @BindView(R.id.ll_hz)
    LinearLayout llHz;
    @BindView(R.id.tv_person_info)
    TextView tvPersonInfo;
    @BindView(R.id.rl_setting)
    RelativeLayout rlSetting;
    @BindView(R.id.iv_sex)
    ImageView ivSex;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.tv_info)
    TextView tvInfo;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    /**
     * Page fragments in tab order, rebuilt each time initFragments runs.
     */
    private List<BaseFragment> mFragment;
    NoteFragmentsAdapter mFragmentPagerAdapter;
    /**
     * Index of the selected page; starts at 0 and is updated by onPageSelected, so a late
     * FavoriteCount reply tags the page that is on screen.
     */
    private int currentPosition;
    private TextView tvTag1, tvTag2;
    private LinearLayout llTopTag;
    /**
     * Stays null until FavoriteCount returns a DATA object; while it is null, showTag hides the
     * tag bar.
     */
    PersonNoteCountBean personNoteCountBean;

    /**
     * Opens this screen with no extras; the user shown always comes from UserInfo.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, NotePersonalActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_note_mine;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // The left topbar button closes the screen.
        topbar.setTitle(UserInfo.instance().getNickName());
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        // The tag bar and its two labels have no binding annotation, so they are looked up here;
        // showTag needs them before any reply can arrive.
        llTopTag = (LinearLayout) findViewById(R.id.ll_view_top_tab);
        tvTag1 = (TextView) findViewById(R.id.tv_tag1);
        tvTag2 = (TextView) findViewById(R.id.tv_tag2);
    }

    @Override
    public void doBusiness(Context mContext) {
        // The adapter and page listener are set up first so that currentPosition and the tag bar
        // state are in place before either asynchronous reply calls showTag.
        initFragmentAdapter();
        setUserInfo();
        getPersonalData();
        getPersonalCount();
    }

    private void setUserInfo() {
        // Builds the portrait URL through MallUtil.qnUrl with the arguments 76 and 76; Glide crops
        // it to a circle and shows icon_myself until the image loads.
        String url = MallUtil.qnUrl(UserInfo.instance().getPortrait(), 76, 76);
        GlideApp.with(this)
                .load(url)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .placeholder(getResources().getDrawable(R.drawable.icon_myself))
                .into(ivIcon);
        UserInfo.instance().getGender();

    }

    @OnClick({R.id.iv_icon, R.id.ll_gz, R.id.ll_fs, R.id.ll_hz, R.id.tv_person_info, R.id.rl_setting, R.id.tv_location, R.id.tv_info})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_icon:
                ToastUtils.showToast(getApplicationContext(), "icon");
                break;
            case R.id.tv_person_info:
                startActivity(new Intent(getApplicationContext(), UserInfoActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
        }
    }

    /**
     * Builds the three pages in tab order: own notes (type 0, USER_ID only), then two type 1 pages
     * that differ only by FOR_LIKE, which is 0 for the second tab and 1 for the third. Each page
     * gets its parameters as a JSON string that NoteShowFragment parses back. A JSONException only
     * prints a trace, and the page is still created with whatever keys were already added.
     */
    public List<BaseFragment> initFragments() {
        mFragment = new ArrayList<>();
        JSONObject jsonObjectNote = new JSONObject();
        JSONObject jsonObjectFavorite = new JSONObject();
        JSONObject jsonObjectLike = new JSONObject();
        try {
            jsonObjectNote.put("USER_ID", UserInfo.instance().getUserId());
            jsonObjectFavorite.put("USER_ID", UserInfo.instance().getUserId());
            jsonObjectFavorite.put("FOR_LIKE", 0);
            jsonObjectLike.put("USER_ID", UserInfo.instance().getUserId());
            jsonObjectLike.put("FOR_LIKE", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mFragment.add(NoteShowFragment.getInstance(0, jsonObjectNote.toString()));
        mFragment.add(NoteShowFragment.getInstance(1, jsonObjectFavorite.toString()));
        mFragment.add(NoteShowFragment.getInstance(1, jsonObjectLike.toString()));
        return mFragment;
    }

    public void initFragmentAdapter() {
        // Titles must stay in the same order as the fragments from initFragments, because index i
        // of both describes tab i.
        String[] titles = {"笔记", "收藏", "赞过"};
        mFragmentPagerAdapter = new NoteFragmentsAdapter(getSupportFragmentManager(), initFragments(), getActivity(), titles);
        viewPager.setAdapter(mFragmentPagerAdapter);
        // currentPosition is 0 on first entry, so the first page is shown.
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Remember the page for the FavoriteCount callback, then redraw the tag bar; if
                // the counts have not arrived yet, showTag just hides it.
                currentPosition = position;
                showTag(position, personNoteCountBean);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE://静止
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING://滑动
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING://移动完毕
                        break;
                }
            }
        });
        // A limit of 3 with only three pages keeps every page alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(3);
        // Tabs are built from the adapter's pages, so this call must come after setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Page 0 shows SELF_NOTE_COUNT and page 1 shows FAVORITE_NOTE_COUNT in tvTag1, with tvTag2
     * hidden; page 2 and a null bean both hide the whole bar. Example: page 1 with
     * FAVORITE_NOTE_COUNT 12 sets the text to " 笔记 12 ". Positions outside 0 to 2 leave the bar as
     * it was.
     */
    private void showTag(int position, PersonNoteCountBean personNoteCountBean) {
        if (null == personNoteCountBean) {
            llTopTag.setVisibility(View.GONE);
            return;
        }
        switch (position) {
            case 0://发布
                llTopTag.setVisibility(View.VISIBLE);
                tvTag1.setVisibility(View.VISIBLE);
                tvTag1.setText(" 笔记 " + personNoteCountBean.getSELF_NOTE_COUNT() + " ");
                tvTag2.setVisibility(View.GONE);
                break;
            case 1:
                llTopTag.setVisibility(View.VISIBLE);
                tvTag1.setVisibility(View.VISIBLE);
                tvTag1.setText(" 笔记 " + personNoteCountBean.getFAVORITE_NOTE_COUNT() + " ");
                tvTag2.setVisibility(View.GONE);
                break;
            case 2:
                llTopTag.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Requests SocialProfileFilter for the current user and fills tvGz, tvFs, tvHz and tvInfo from
     * the first DATA element. A missing or empty DATA array leaves the views unchanged. A CODE
     * other than "200" shows the ERROR text as a toast, and a failed request shows its message.
     * Both paths close the loading dialog.
     */
    private void getPersonalData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("USER_ID", UserInfo.instance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance(this).
                requestAsyn("SocialProfileFilter", 1, jsonObject, new HttpClient.ReqCallBack() {
                    @Override
                    public void onReqSuccess(String s) {
                        LoadingDialog.cancel();
                        // getString turns both the number 200 and the text "200" into "200", so
                        // either form passes.
                        if (JSON.parseObject(s).getString("CODE").equals(String.valueOf(200))) {
                            //解析外层结构
                            JSONArray datas = JSON.parseObject(s).getJSONArray("DATA");
                            if (null != datas && 0 < datas.size()) {
                                List<PersonNoteBean> personNoteBeans = JSON.parseArray(String.valueOf(datas), PersonNoteBean.class);
                                // Only the first profile in the array is used.
                                PersonNoteBean personNoteBean = personNoteBeans.get(0);
                                // Prefixing "" turns each count into a String, so setText shows it
                                // as text.
                                tvGz.setText("" + personNoteBean.getNOTE_FOLLOWED_NUMER());
                                tvFs.setText("" + personNoteBean.getSOCIAL_FAN_NUMBER());
                                tvHz.setText("" + personNoteBean.getNOTE_LIKED_NUMBER());
                                tvInfo.setText(personNoteBean.getDESCRIPTION());
                            }
                        } else {
                            ToastUtils.showToast(getActivity(), JSON.parseObject(s).getString("ERROR"));
                        }
                        Log.e("SocialProfileFilter s", s);
                    }

                    @Override
                    public void onReqFailed(String s) {
                        LoadingDialog.cancel();
                        ToastUtils.showToast(getActivity(), s);
                        Log.e("SocialProfileFilter e", s);
                    }
                });

    }

    /**
     * Requests FavoriteCount for the current user, stores the DATA object as personNoteCountBean,
     * then redraws the tag bar for whatever page is selected when the reply lands. A missing DATA
     * keeps the previous bean. Errors are reported the same way as in getPersonalData.
     */
    private void getPersonalCount() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("USER_ID", UserInfo.instance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance(this).
                requestAsyn("FavoriteCount", 1, jsonObject, new HttpClient.ReqCallBack() {
                    @Override
                    public void onReqSuccess(String s) {
                        LoadingDialog.cancel();
                        if (JSON.parseObject(s).getString("CODE").equals(String.valueOf(200))) {
                            //解析外层结构
                            if (null != JSON.parseObject(s).get("DATA")) {
                                // Kept in a field so later page switches can reuse the counts
                                // without another request.
                                personNoteCountBean = JSON.parseObject(s).getObject("DATA", PersonNoteCountBean.class);
                                showTag(currentPosition, personNoteCountBean);
                            }
                        } else {
                            ToastUtils.showToast(getActivity(), JSON.parseObject(s).getString("ERROR"));
                        }
                        Log.e("FavoriteCount s", s);
                    }

                    @Override
                    public void onReqFailed(String s) {
                        LoadingDialog.cancel();
                        ToastUtils.showToast(getActivity(), s);
                        Log.e("FavoriteCount e", s);
                    }
                });

    }

}
