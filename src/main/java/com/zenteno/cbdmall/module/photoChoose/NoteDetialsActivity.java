/*
 * Shows one note's details, picked by an int id from the launching intent, in a NoteDetialsView
 * made in code and added to llMain. initView builds that view and its listeners, and doBusiness
 * then passes the note id as request params and starts the load, so initView has to come first.
 * The topbar title follows the view's scroll position. When the view asks for a comment, a bottom
 * sheet opens, and its text is posted with the SocialChatAdd request; on success the returned
 * comment replaces one in the view at the given position.
 */
package com.zenteno.cbdmall.module.photoChoose;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.Utils.Topbar;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.base.BaseActivity;
import com.zenteno.cbdmall.login.TFLoginActivity;
import com.zenteno.cbdmall.main.CommentBean;
import com.zenteno.cbdmall.main.NoteConcernBean;
import com.zenteno.cbdmall.views.NoteDetialsView;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteDetialsActivity extends BaseActivity {
    @BindView(R.id.topbar)
    Topbar topbar;
    @BindView(R.id.ll_main)
    LinearLayout llMain;
    private int id;
    NoteDetialsView noteDetialsView;

    /**
     * Use this so the note id travels as the "id" extra.
     */
    public static void start(Context context, int id) {
        Intent intent = new Intent(context, NoteDetialsActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_note_detials;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        if (getIntent() != null) {
            // A missing extra gives 0, which is still sent as NOTE_ID.
            id = getIntent().getIntExtra("id", 0);
        }
        noteDetialsView = new NoteDetialsView(getActivity());
        noteDetialsView.setOnScrollPositionChangeListener(new NoteDetialsView.OnScrollPositionChangeListener() {
            @Override
            public void onPositionChange(int position, String name) {
                topbar.setTitle(name);
            }
        });
        noteDetialsView.setOnCommentAddListener(new NoteDetialsView.OnCommentAddListener() {
            @Override
            public void addComment(NoteConcernBean bean, int position) {
                showCommentDialog(bean, position);
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        noteDetialsView.setLayoutParams(layoutParams);
        llMain.addView(noteDetialsView);
    }

    @Override
    public void doBusiness(Context mContext) {
        /**
         * NOTE_ID
         * NEED_DETAIL
         */
        JSONObject object = new JSONObject();
        try {
            object.put("NOTE_ID", id);
            object.put("NEED_DETAIL", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        noteDetialsView.setParams(1, object);
        noteDetialsView.loadData();
    }

    BottomSheetDialog dialog;

    private void showCommentDialog(NoteConcernBean bean, int position) {

        // A new dialog each time, kept in the field so the click handler and onDestroy reach the
        // latest one.
        dialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_comment, null);
        TextView tvCommit = view.findViewById(R.id.tv_commit);
        ImageView ivIcon = view.findViewById(R.id.iv_user_icon);
        EditText etComment = view.findViewById(R.id.et_comment);
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text keeps the sheet open with a hint; any other text closes it below.
                if (TextUtils.isEmpty(etComment.getText().toString())) {
                    ToastUtils.showToast(NoteDetialsActivity.this, "请输入评论内容");
                    return;
                }
                if (UserInfo.instance().isLogin()) {
                    addComment(NoteDetialsActivity.this, bean, etComment.getText().toString(), position);
                } else {
                    // Without login nothing is sent: the login screen opens and the sheet is
                    // closed, dropping what was typed.
                    Intent intent = new Intent(NoteDetialsActivity.this, TFLoginActivity.class);
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(true);

        dialog.show();
        // The keyboard toggle is posted 100 ms later on this thread's looper, after show() has
        // been called.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput();
            }
        }, 100);
    }

    InputMethodManager inputMethodManager;

    private void showSoftInput() {

        // Kept in a field; hideSoftInput does nothing until this has run once.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    private void hideSoftInput() {
        if (inputMethodManager != null) {

            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    private void addComment(Context context, NoteConcernBean bean, String content, int position) {
        //评论
        try {
            JSONObject jsonObject = new JSONObject();
            // The payload joins the current user as sender with the note bean's author as
            // receiver, and SOURCE_ID is the bean's id.
            jsonObject.put("FROM_USER_ID", UserInfo.instance().getUserId());
            jsonObject.put("TO_USER_ID", bean.getUSER_ID());
            jsonObject.put("SOURCE_ID", bean.getID());
            jsonObject.put("SOURCE_TYPE", 2);
            jsonObject.put("CHAT_TYPE", 1);
            jsonObject.put("TEXT_CONTENT", content);
            jsonObject.put("FROM_NICK_NAME", UserInfo.instance().getNickName());
            jsonObject.put("FROM_PORTRAIT", UserInfo.instance().getPortrait());
            jsonObject.put("TO_NICK_NAME", bean.getWRITTER_NICK_NAME());
            jsonObject.put("TO_PORTRAIT", bean.getWRITTER_PORTRAIT());
            Log.e("addF param", jsonObject.toString());
            HttpClient.getInstance(context).requestAsyn("SocialChatAdd", 1, jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String s) {
                    Log.e("SocialChatAdd s", s);
                    // Only a CODE of "200" with a non-null DATA changes the view; any other reply
                    // is ignored.
                    if (JSON.parseObject(s).getString("CODE").equals(String.valueOf(200))) {
                        if (JSON.parseObject(s).get("DATA") == null) {
                            return;
                        }

                        // DATA is turned back into a string and parsed as a CommentBean, which
                        // replaces the comment at the position the view gave to addComment.
                        CommentBean commentBean = JSON.parseObject(String.valueOf(JSON.parseObject(s).get("DATA")), CommentBean.class);
                        noteDetialsView.replaceLastComment(position, commentBean);
                    }
                }

                @Override
                public void onReqFailed(String s) {
                    // Failures are only logged; the view keeps what it showed.
                    Log.e("SocialChatAdd e", s);

                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a sheet that is still showing, so its window does not outlive the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
