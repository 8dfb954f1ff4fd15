/*
 * Fills a vertical list with topics fetched from the server and reports the tapped one to the
 * listener before closing. The no-topic button reports null instead. The request starts right
 * after the adapter is set, and a loading dialog stays up until either callback runs.
 */
package com.zenteno.cbdmall.module.photoChoose;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.module.photoChoose.adapter.TagAdapter;
import com.zenteno.cbdmall.module.photoChoose.bean.TagBean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the topic a note joins, from the topics "SocialTopicFilter" lists; "不参与话题" hands back
 * null.
 */
public class FullScreenTagDialogFragment extends PublishDialogFragment {

    public interface OnCheckedListener {
        void onChecked(TagBean tagBean);
    }

    private OnCheckedListener onCheckedListener;
    /**
     * Starts empty and is filled in place by loadTopics, followed by notifyDataSetChanged on the
     * adapter built from it.
     */
    private final List<TagBean> topics = new ArrayList<>();
    private TagAdapter adapter;

    public void setOnCheckedListener(OnCheckedListener onCheckedListener) {
        this.onCheckedListener = onCheckedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_topic, container, false);
        bindTitle(view, "参与话题");
        view.findViewById(R.id.tv_no_topic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked(null);
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        adapter = new TagAdapter(getActivity(), topics);
        adapter.setOnItemClickListener(new TagAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, TagBean data) {
                checked(data);
            }
        });
        recyclerView.setAdapter(adapter);
        loadTopics();
        return view;
    }

    private void loadTopics() {
        LoadingDialog.make(getActivity()).show();
        // Asks for page index 1 only, with an empty filter object, so only that first page of
        // topics is ever listed.
        HttpClient.getInstance(getActivity()).requestAsynWithPageIndex("SocialTopicFilter", 1, new JSONObject(), new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                LoadingDialog.cancel();
                com.alibaba.fastjson.JSONObject reply = JSON.parseObject(result);
                // A reply counts as good only when CODE is the string 200 and DATA is present;
                // otherwise the ERROR text is shown as a toast and the list stays as it was.
                if ("200".equals(reply.getString("CODE")) && reply.getJSONArray("DATA") != null) {
                    topics.addAll(JSON.parseArray(reply.getString("DATA"), TagBean.class));
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToast(getActivity(), reply.getString("ERROR"));
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LoadingDialog.cancel();
                ToastUtils.showToast(getActivity(), errorMsg);
            }
        });
    }

    /**
     * A null tagBean means no topic, so the listener has to accept null.
     */
    private void checked(TagBean tagBean) {
        if (onCheckedListener != null) {
            onCheckedListener.onChecked(tagBean);
        }
        dismiss();
    }
}
