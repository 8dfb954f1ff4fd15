/*
 * Shows a NoteDetialsView that fills the fragment's ll_main layout and asks it to load posts for
 * the logged-in user. initView creates and attaches the view. fetchData uses that view, so it must
 * run after initView. It builds JSON parameters with the user id, NEED_DETAIL 1 and INCLUDE_SELF
 * 1, passes them with a first argument of 0, and starts the load.
 */
package com.zenteno.cbdmall.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.base.BaseFragment;
import com.zenteno.cbdmall.views.NoteDetialsView;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 笔记信息关注
 */
public class NoteConcernFragment extends BaseFragment {
    @BindView(R.id.ll_main)
    LinearLayout llMain;
    private NoteDetialsView noteDetialsView;


    /**
     * Returns a new fragment with an empty argument Bundle.
     */
    public static NoteConcernFragment getInstance() {
        Bundle bundle = new Bundle();
        NoteConcernFragment fragment = new NoteConcernFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_note_show;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // Created in code rather than from the layout, and sized to fill ll_main in both
        // directions.
        noteDetialsView = new NoteDetialsView(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        noteDetialsView.setLayoutParams(lp);
        llMain.addView(noteDetialsView);
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void fetchData() {
        JSONObject params = new JSONObject();
        try {
            params.put("USER_ID", UserInfo.instance().getUserId());
            //是否拉取详情信息
            params.put("NEED_DETAIL", 1);
            //是否获取当前用户的帖子
            params.put("INCLUDE_SELF", 1);
        } catch (JSONException e) {
            // If a put fails, the exception is only printed, and the partly filled params still go
            // to the view.
            e.printStackTrace();
        }
        noteDetialsView.setParams(0, params);
        noteDetialsView.loadData();

    }
}
