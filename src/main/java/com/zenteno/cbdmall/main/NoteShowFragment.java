/*
 * One pager page that shows a NoteView list loaded with the request parameters given at creation.
 * getInstance stores the page type and a JSON string of parameters in the arguments. initView adds
 * a NoteView that fills llMain and parses those arguments back. fetchData hands them to the view
 * and reloads it, and an event-bus message with the text "refreshNoteList" reloads the list again.
 */
package com.zenteno.cbdmall.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.base.BaseFragment;
import com.zenteno.cbdmall.base.MessageEvent;
import com.zenteno.cbdmall.views.NoteView;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class NoteShowFragment extends BaseFragment {
    @BindView(R.id.ll_main)
    LinearLayout llMain;
    private NoteView noteView;
    private int type;
    /**
     * Starts as an empty object, so a parse failure in initView leaves empty parameters rather
     * than null.
     */
    private JSONObject jsonObject = new JSONObject();

    /**
     * @param type 0：个人笔记，1：收藏/赞列表（由参数中的 FOR_LIKE 区分）
     * @param paramsJson 请求参数的 JSON 字符串
     */
    public static NoteShowFragment getInstance(int type, String paramsJson) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("jsonObject", paramsJson);
        NoteShowFragment fragment = new NoteShowFragment();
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
        noteView = new NoteView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        noteView.setLayoutParams(params);
        llMain.addView(noteView);
        // A missing type argument defaults to 0, the own-notes list.
        type = getArguments().getInt("type", 0);
        String paramsJson = getArguments().getString("jsonObject");
        try {
            jsonObject = new JSONObject(paramsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void fetchData() {
        // Relies on initView having already created noteView and parsed the arguments.
        noteView.setParams(type, jsonObject);
        noteView.refresh();
    }


    @Override
    public void doBusiness(Context mContext) {

    }

    /**
     * 收到 "refreshNoteList" 消息时刷新笔记列表
     *
     * @param messageEvent
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        // Only this message text reloads the list and every other text is ignored; MAIN mode
        // delivers the event on the main thread, where the view can be updated.
        if (messageEvent.getMessage().equals("refreshNoteList")) {
            noteView.refresh();
        }
    }
}
