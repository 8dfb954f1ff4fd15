/*
 * Shows a paged list of comments on one source, either the top-level comments or the replies under
 * one comment, and a bottom sheet for posting a reply. The two start methods put the parameters
 * into the intent. initView reads them back and wires pull-to-refresh and load-more to
 * getListData, and doBusiness loads page 1. getListData sends SocialChatFilter with the page
 * counter, and parseData appends the DATA array to mData, creating the adapter on the first
 * non-empty page. When the adapter reports a reply tap, showCommentDialog collects text, and
 * addComment sends SocialChatAdd and then inserts the new reply into mData or uses it to update
 * the tapped row.
 */
package com.zenteno.cbdmall.module.photoChoose;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.Utils.Topbar;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.base.BaseActivity;
import com.zenteno.cbdmall.login.TFLoginActivity;
import com.zenteno.cbdmall.main.CommentBean;
import com.zenteno.cbdmall.main.TopicChatBean;
import com.zenteno.cbdmall.module.photoChoose.adapter.CommentMainAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentMainActivity extends BaseActivity {

    private Topbar topbar;

    /**
     * SOURCE_ID for the top-level list; it stays 0 unless the first start method supplied it.
     */
    private int id;
    private int PARENT_ID;
    private int SOURCE_TYPE;
    private int INCLUDE_CHILDREN;
    /**
     * One-based page index sent with each list request; only getListData and its callbacks change
     * it.
     */
    private int page = 1;
    /**
     * True lists the replies under commentBean, false the comments on id. getListData unboxes it,
     * so it relies on the isChild extra that both start methods put.
     */
    private Boolean isChild;
    private SmartRefreshLayout listRefresh;
    private RecyclerView recyclerView;
    /**
     * Backing list that the adapter is built on. It is only cleared and appended in place, so the
     * adapter keeps seeing the same instance.
     */
    private List<CommentBean> mData = new ArrayList<>();

    private CommentMainAdapter commentMainAdapter;
    /**
     * Parent comment in a reply list. Its SOURCE_ID and ID drive the query, and on refresh it is
     * shown as the first row.
     */
    private CommentBean commentBean;
    BottomSheetDialog dialog;
    InputMethodManager inputMethodManager;
    LinearLayoutManager linearLayoutManager;

    public static void start(Context context, int id, int PARENT_ID, int SOURCE_TYPE, int INCLUDE_CHILDREN, boolean isChild) {
        Intent intent = new Intent(context, CommentMainActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("PARENT_ID", PARENT_ID);
        intent.putExtra("SOURCE_TYPE", SOURCE_TYPE);
        intent.putExtra("INCLUDE_CHILDREN", INCLUDE_CHILDREN);
        intent.putExtra("isChild", isChild);
        context.startActivity(intent);
    }


    /**
     * No id extra is passed, so id stays 0. With isChild true the query takes its source and
     * parent from commentBean instead.
     */
    public static void start(Context context, CommentBean commentBean, boolean isChild, int INCLUDE_CHILDREN) {
        Intent intent = new Intent(context, CommentMainActivity.class);
        intent.putExtra("INCLUDE_CHILDREN", INCLUDE_CHILDREN);
        intent.putExtra("isChild", isChild);
        intent.putExtra("commentBean", commentBean);
        context.startActivity(intent);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_comment_main;
    }


    @Override
    public void initView(View view) {
        super.initView(view);
        if (getIntent() != null) {
            if (getIntent().hasExtra("id")) {
                id = getIntent().getIntExtra("id", 0);
            }
            // PARENT_ID and SOURCE_TYPE are read only when the INCLUDE_CHILDREN extra is present.
            // getIntExtra falls back to 0 when their own keys are absent, as happens with the
            // second start method.
            if (getIntent().hasExtra("INCLUDE_CHILDREN")) {
                PARENT_ID = getIntent().getIntExtra("PARENT_ID", 0);
            }
            if (getIntent().hasExtra("INCLUDE_CHILDREN")) {
                SOURCE_TYPE = getIntent().getIntExtra("SOURCE_TYPE", 0);
            }
            if (getIntent().hasExtra("INCLUDE_CHILDREN")) {
                INCLUDE_CHILDREN = getIntent().getIntExtra("INCLUDE_CHILDREN", 0);
            }
            if (getIntent().hasExtra("isChild")) {
                isChild = getIntent().getBooleanExtra("isChild", false);
            }
            if (getIntent().hasExtra("commentBean")) {
                commentBean = getIntent().getParcelableExtra("commentBean");
            }
        }

        topbar = (Topbar) findViewById(R.id.top_bar);
        topbar.setTitle("评论列表");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        listRefresh = (SmartRefreshLayout) findViewById(R.id.list_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);


        initRecycleView();
        listRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                getListData(CommentMainActivity.this, true);
            }
        });
        listRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                getListData(CommentMainActivity.this, false);
            }
        });

    }

    private void initRecycleView() {
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }

    @Override
    public void doBusiness(Context mContext) {
        // The first load is a refresh, so it starts from page 1 with an empty list.
        getListData(this, true);
    }

    private void getListData(Context mContext, boolean isRefresh) {
        // Refresh resets to page 1 and empties mData, and the list shows it at once. Load-more
        // increments page before the request is sent, and a failed one takes it back.
        if (isRefresh) {
            page = 1;
            if (mData != null && mData.size() > 0) {
                mData.clear();
                if (commentMainAdapter != null) {
                    commentMainAdapter.notifyDataSetChanged();
                }
            }
        } else {
            ++page;
        }
        JSONObject param = new JSONObject();
        try {
            // For replies the filter is the parent's source plus its ID as PARENT_ID; for top
            // level it is id alone. SOURCE_TYPE is sent as 2 in both cases, whatever the intent
            // held.
            if (isChild) {
                param.put("SOURCE_ID", commentBean.getSOURCE_ID());
                param.put("SOURCE_TYPE", 2);
                param.put("PARENT_ID", commentBean.getID());
            } else {
                param.put("SOURCE_ID", id);
                param.put("SOURCE_TYPE", 2);
            }

            Log.e("hhhhh==", param.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // page is read after the increment above, so load-more asks for the next page: after page
        // 1 has loaded, a load-more sends 2.
        HttpClient.getInstance(mContext).requestAsynWithPageIndex("SocialChatFilter", page, param, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                // Both indicators are stopped whichever gesture started the request.
                listRefresh.finishLoadMore();
                listRefresh.finishRefresh();
                Log.e("SocialChatFilter ss", result);
                // Success means CODE equals the string "200". Any other code takes back a
                // load-more page and shows ERROR as a toast.
                if (JSON.parseObject(result).getString("CODE").equals(String.valueOf(200))) {
                    parseData(result, isRefresh);
                } else {
                    if (!isRefresh) {
                        --page;
                    }
                    ToastUtils.showToast(mContext, JSON.parseObject(result).getString("ERROR"));
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("SocialChatFilter ee", errorMsg);
                if (!isRefresh) {
                    --page;
                }
                ToastUtils.showToast(mContext, errorMsg);
                listRefresh.finishLoadMore();
                listRefresh.finishRefresh();
            }
        });
    }

    private void parseData(String result, Boolean isRefresh) {
        // An absent or empty DATA array changes nothing here. After a load-more the page counter
        // stays advanced, and after a refresh the list stays empty from the earlier clear.
        if (JSON.parseObject(result).getJSONArray("DATA") != null && JSON.parseObject(result).getJSONArray("DATA").size() > 0) {
            List<CommentBean> tempList = JSON.parseArray(String.valueOf(JSON.parseObject(result).getJSONArray("DATA")), CommentBean.class);
            // On the first page of a reply list, the parent comment is put at index 0, marked as
            // the list top and with its reply preview cleared, so replies start at index 1.
            if (isChild && isRefresh) {
                if (commentBean != null) {
                    commentBean.setListTop(true);
                    commentBean.setTOP_CHILD_CHAT(null);
                    tempList.add(0, commentBean);
                }
            }
            mData.addAll(tempList);
            // The adapter is created only once, on the first page that has data, over mData
            // itself; every later page only notifies it.
            if (isRefresh || commentMainAdapter == null) {
                if (commentMainAdapter == null) {
                    commentMainAdapter = new CommentMainAdapter(this, mData);
                    recyclerView.setAdapter(commentMainAdapter);
                } else {
                    commentMainAdapter.notifyDataSetChanged();
                }
            } else {
                commentMainAdapter.notifyDataSetChanged();
            }

            // Registered again after every non-empty page. A tap passes the tapped comment and its
            // row position on to the dialog.
            commentMainAdapter.setAddCommentListener(new CommentMainAdapter.AddCommentListener() {
                @Override
                public void addComment(int position, CommentBean commentBean) {
                    showCommentDialog(CommentMainActivity.this, commentBean, position);
                }
            });
        }

    }

    private void showCommentDialog(Context context, final CommentBean commentBean, final int position) {
        // A new sheet is built on each call, and the dialog field holds the latest one, which is
        // the one the commit button dismisses.
        dialog = new BottomSheetDialog(context);
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_comment, null);
        TextView tvCommit = dialogLayout.findViewById(R.id.tv_commit);
        ImageView ivUserIcon = dialogLayout.findViewById(R.id.iv_user_icon);
        final EditText etComment = dialogLayout.findViewById(R.id.et_comment);
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text keeps the sheet open and shows a prompt. Otherwise the sheet closes,
                // and either the reply is sent or, when nobody is logged in, the login screen
                // opens and the text is dropped.
                if (!TextUtils.isEmpty(etComment.getText().toString())) {
                    if (UserInfo.instance().isLogin()) {
                        addComment(context, commentBean, etComment.getText().toString(), position);
                    } else {
                        Intent intent = new Intent(context, TFLoginActivity.class);
                        startActivity(intent);
                    }
                    dialog.dismiss();
                } else {
                    ToastUtils.showToast(context, "请输入评论内容");
                }
            }
        });
        dialog.setContentView(dialogLayout);

        dialog.setCancelable(true);
        dialog.show();
        // The keyboard is requested 100 ms after show(), so the sheet is already on screen when it
        // is asked for.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                showSoftInput();
            }
        }, 100);


    }

    /**
     * 显示输入法
     */
    private void showSoftInput() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard rather than forcing it open, so the result depends on
        // whether the keyboard is already showing.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 隐藏输入法
     */
    private void hideSoftInput() {
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Posts a reply addressed to the tapped comment's author and linked to that comment by
     * PREV_CHAT_ID, with the current user's id, nickname and portrait as the sender.
     */
    private void addComment(Context context, CommentBean commentBean, String userCommit, final int position) {
        try {
            JSONObject param = new JSONObject();
            param.put("FROM_USER_ID", UserInfo.instance().getUserId());
            param.put("TO_USER_ID", commentBean.getFROM_USER_ID());
            param.put("SOURCE_ID", commentBean.getSOURCE_ID());
            param.put("SOURCE_TYPE", 2);
            param.put("CHAT_TYPE", 1);
            param.put("TEXT_CONTENT", userCommit);
            param.put("FROM_NICK_NAME", UserInfo.instance().getNickName());
            param.put("FROM_PORTRAIT", UserInfo.instance().getPortrait());
            param.put("TO_NICK_NAME", commentBean.getFROM_NICK_NAME());
            param.put("TO_PORTRAIT", commentBean.getFROM_PORTRAIT());
            param.put("PREV_CHAT_ID", commentBean.getID());

            Log.e("addF param", param.toString());

            HttpClient.getInstance(context).requestAsyn("SocialChatAdd", 1, param, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    Log.e("SocialChatAdd s", result);
                    if (JSON.parseObject(result).getString("CODE").equals(String.valueOf(200))) {
                        if (JSON.parseObject(result).get("DATA") != null) {
                            CommentBean reply = JSON.parseObject(String.valueOf(JSON.parseObject(result).get("DATA")), CommentBean.class);
                            TopicChatBean childComment = new TopicChatBean();
                            // In a reply list the new reply goes to index 1, just under the parent
                            // at index 0, and the whole list redraws. In a top-level list the
                            // tapped row instead takes the reply as its preview and its reply
                            // count goes up by one, for example from 3 to 4. Only that row is then
                            // rebound, with the REFRESH_CHILD payload.
                            if(isChild){
                                mData.add(1,reply);
                                commentMainAdapter.notifyDataSetChanged();
                            }else{
                                childComment.setCREATE_USER(reply.getCREATE_USER());
                                childComment.setTEXT_CONTENT(reply.getTEXT_CONTENT());
                                if (commentMainAdapter != null) {
                                    mData.get(position).setTOP_CHILD_CHAT(childComment);
                                    mData.get(position).setCHILDREN_CHAT_TOTAL(mData.get(position).getCHILDREN_CHAT_TOTAL() + 1);
                                    commentMainAdapter.notifyItemChanged(position, "REFRESH_CHILD");
                                }
                            }
                        }
                    } else {
                        ToastUtils.showToast(context, JSON.parseObject(result).getString("ERROR"));
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    Log.e("SocialChatAdd e", errorMsg);
                    ToastUtils.showToast(context, errorMsg);
                }
            });
        } catch (Exception e) {

        }
    }
}
