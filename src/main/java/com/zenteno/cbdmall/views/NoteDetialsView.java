/*
 * Shows a vertical, paged list of notes inside a load-more layout whose pull-to-refresh is turned
 * off, so loadData is the way to reload from page 1. setParams must come first: it picks the
 * request name and supplies the JSON filter that each page request sends. Each successful page is
 * parsed, its media tags are grouped per image, the notes are appended to mData, and the list of
 * loaded note IDs is rebuilt for the next load-more. Like, follow and comment changes are applied
 * to mData only after the server answers, and scroll and comment events go out through the two
 * listener interfaces.
 */
package com.zenteno.cbdmall.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.MyRecycleView;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.main.CommentBean;
import com.zenteno.cbdmall.main.NoteConcernBean;
import com.zenteno.cbdmall.main.NoteDetialsAdapter;
import com.zenteno.cbdmall.module.photoChoose.bean.ReleaseImageBean;
import com.zenteno.cbdmall.module.photoChoose.bean.ReleaseTagBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记详情
 */
public class NoteDetialsView extends LinearLayout {
    private Context mContext;
    private SmartRefreshLayout listRefresh;
    private MyRecycleView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private NoteDetialsAdapter mAdapter;
    /**
     * Page index last requested; 0 until the first load sets it to 1.
     */
    private int page;
    private String url;
    /**
     * The list handed to the adapter itself; it is cleared and appended to in place and never
     * replaced, so every change must be followed by a notify call.
     */
    private List<NoteConcernBean> mData = new ArrayList<>();
    private int type;
    /**
     * Request body for every page; setParams replaces it with the caller's object, so the edits
     * made on load-more change that same object.
     */
    private JSONObject jsonObject = new JSONObject();
    /**
     * IDs of every note in mData, in list order, rebuilt after each page and sent with load-more
     * requests.
     */
    private List<Integer> mIdList = new ArrayList<>();
    private OnScrollPositionChangeListener onScrollPositionChangeListener;
    private OnCommentAddListener onCommentAddListener;

    public NoteDetialsView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public NoteDetialsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public void setOnScrollPositionChangeListener(OnScrollPositionChangeListener onScrollPositionChangeListener) {
        this.onScrollPositionChangeListener = onScrollPositionChangeListener;
    }

    public void setOnCommentAddListener(OnCommentAddListener onCommentAddListener) {
        this.onCommentAddListener = onCommentAddListener;
    }

    private void initView(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_noteview, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        recyclerView = view.findViewById(R.id.recycleView);
        listRefresh = view.findViewById(R.id.refresh_layout);
        initRecycleView();

        //refresh
        listRefresh.setEnableRefresh(false);
        listRefresh.setHeaderHeight(50);
        listRefresh.setFooterHeight(40);
        // Pull-to-refresh is disabled above, so this runs only if refreshing is enabled or
        // triggered again; loadData takes the same refresh path directly.
        listRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getListData(true);
            }
        });
        listRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getListData(false);
            }
        });

        addView(view);
    }

    private void initRecycleView(){
        linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /*
    获取列表数据
     */
    private void getListData(final boolean isRefresh) {
        // Refresh restarts at page 1 and empties mData before the request. Load-more advances the
        // page before sending, and steps back if the request then fails.
        if (isRefresh) {
            page = 1;
            if (mData != null && mData.size() > 0) {
                mData.clear();
            }
        } else {
            page += 1;
            // 排除已加载的items
            if (mIdList != null && mIdList.size() > 0){
                try{
                    // From the second page on, the request drops NOTE_ID and lists every loaded
                    // note ID to exclude instead. NOTE_ID is not put back, so it stays absent for
                    // later requests, refresh included, until setParams supplies a new object.
                    jsonObject.remove("NOTE_ID");
                    jsonObject.put("EXCLUDE_ID_LIST", mIdList);
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }

        Log.e("jsonObj", jsonObject.toString());
        // The page number is sent separately from jsonObject; both callbacks end the load-more and
        // refresh animations whatever the outcome.
        HttpClient.getInstance(mContext).requestAsynWithPageIndex(url, page, jsonObject, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                listRefresh.finishLoadMore();
                listRefresh.finishRefresh();
                Log.e("FriendNoteFilter ss", result);
                // Only a CODE of 200 counts as success; any other code undoes a load-more's page
                // step and shows the ERROR text. Example: on page 3, a load-more asks for page 4
                // and falls back to 3 on failure.
                if (JSON.parseObject(result).getString("CODE").equals(String.valueOf(200))) {
                    parseProductData(result, isRefresh);
                } else {
                    if (!isRefresh) page -= 1;
                    ToastUtils.showToast(mContext, JSON.parseObject(result).getString("ERROR"));
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("FriendNoteFilter ee", errorMsg);
                if (!isRefresh) page -= 1;
                ToastUtils.showToast(mContext, errorMsg);
                listRefresh.finishLoadMore();
                listRefresh.finishRefresh();
            }
        });
    }

    /**
     * Gives each image of each note its own tag list: for every media entry, the tags whose
     * MEDIA_ID equals that entry's ID go into ADDED_SOCIAL_MEDIA_TAG_LIST. Example: images 11 and
     * 12 with tags on 11, 11 and 12 get two tags and one; a tag matching no image ends up in no
     * list. Both lists must be non-null, and the notes are changed in place and returned.
     */
    private List<NoteConcernBean> getNewData(List<NoteConcernBean> dataList){
        for (int index = 0; index < dataList.size(); index++) {
            List<ReleaseImageBean> social_media_list = dataList.get(index).getSOCIAL_MEDIA_LIST();
            List<ReleaseTagBean> social_media_tag_list = dataList.get(index).getSOCIAL_MEDIA_TAG_LIST();
            for (int i = 0; i < social_media_list.size(); i++) {
                List<ReleaseTagBean> item = new ArrayList<>();
                for (int j = 0; j < social_media_tag_list.size(); j++) {
                    if (social_media_tag_list.get(j).getMEDIA_ID() == social_media_list.get(i).getID()) {
                        item.add(social_media_tag_list.get(j));
                    }
                }
                social_media_list.get(i).setADDED_SOCIAL_MEDIA_TAG_LIST(item);
            }
            dataList.get(index).setSOCIAL_MEDIA_LIST(social_media_list);
        }
        return dataList;
    }

    /*
    解析响应数据
     */
    private void parseProductData(String result, boolean isFresh) {
        // A missing or empty DATA array leaves mData, the ID list and the adapter untouched.
        if (JSON.parseObject(result).getJSONArray("DATA") != null && JSON.parseObject(result).getJSONArray("DATA").size() > 0) {
            List<NoteConcernBean> dataList = JSON.parseArray(JSON.parseObject(result).getJSONArray("DATA").toString(), NoteConcernBean.class);


            dataList = getNewData(dataList);

            mData.addAll(dataList);

            // Rebuilt from all of mData rather than from the new page alone, so after a refresh it
            // holds only the refreshed notes. Example: 10 notes, then 10 more, give 20 IDs for the
            // next load-more.
            mIdList.clear();
            for (int i = 0; i < mData.size(); i++) {
                mIdList.add(mData.get(i).getID());
            }

            // The adapter is created with mData by the first page that has notes, a refresh's or
            // a load-more's. This field is never reassigned, so later pages are appended to that
            // same list and announced with notifyDataSetChanged.
            if (isFresh || mAdapter == null) {
                if (mAdapter == null) {
                    mAdapter = new NoteDetialsAdapter(mContext, mData);
                    recyclerView.setAdapter(mAdapter);
                } else mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.notifyDataSetChanged();
            }

            // 滚动图片监听
            recyclerView.setOnScrollPositionChangeListener(new MyRecycleView.OnScrollPositionChangeListener() {
                @Override
                public void firstShowPosition(int position) {
                    if (onScrollPositionChangeListener != null) {
                        onScrollPositionChangeListener.onPositionChange(position, mData.get(position).getWRITTER_NICK_NAME());
                    }
                }
            });

            // 点赞等
            mAdapter.setAddFavouriteListener(new NoteDetialsAdapter.AddFavouriteListener() {
                @Override
                public void addFavourite(int position ,int sourceId, int sourceType, String followUserId) {
                    addFavorite(position, sourceId, sourceType, followUserId);
                }
            });

            //评论
            mAdapter.setAddCommentListener(new NoteDetialsAdapter.AddCommentListener() {
                @Override
                public void addComment(int position, NoteConcernBean bean) {
                    if (onCommentAddListener != null) {
                        onCommentAddListener.addComment(bean, position);
                    }
                }
            });
        }
    }

    /**
     * Type 0 selects FriendNoteFilter and 1 selects NoteFilter; any other value throws
     * ArrayIndexOutOfBoundsException. Must be called before loadData, since the request name
     * starts out null.
     */
    public void setParams(int type, JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        String[] strings = {"FriendNoteFilter", "NoteFilter"};
        url = strings[type];
    }


    /**
     * Used for both the first load and later reloads.
     */
    public void loadData() {
        getListData(true);
    }

    /**
     * Sends the like or follow change, then mirrors it locally only when the server returns CODE
     * 200. A failed request is just logged, and any exception while building or handling it is
     * swallowed. The position is the index captured when the item was tapped and must still point
     * at the same note in mData.
     */
    private void addFavorite(final int position, final int sourceId, final int sourceType, final String followUserId) {
        try{
            JSONObject param = new JSONObject();
            param.put("USER_ID", UserInfo.instance().getUserId());
            param.put("SOURCE_ID", sourceId);
            param.put("SOURCE_TYPE", sourceType);
            param.put("FOLLOWED_USER_ID", followUserId);

            Log.e("addF param", param.toString());

            HttpClient.getInstance(mContext).requestAsyn("FavoriteModify", 1, param, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    Log.e("FavoriteModify s", result);
                    if (JSON.parseObject(result).getString("CODE").equals(String.valueOf(200))) {
                        // Source type 9 toggles the note's like: IS_LIKED 0 with TOTAL_LIKED 4
                        // becomes 1 and 5, and the reverse subtracts one. The string given to
                        // notifyItemChanged is a payload the adapter can use for a partial rebind.
                        if (sourceType == 9) {
                            if (mData.get(position).getIS_LIKED() == 0) {
                                mData.get(position).setIS_LIKED(1);
                                mData.get(position).setTOTAL_LIKED(mData.get(position).getTOTAL_LIKED() + 1);
                            } else {
                                mData.get(position).setIS_LIKED(0);
                                mData.get(position).setTOTAL_LIKED(mData.get(position).getTOTAL_LIKED() - 1);
                            }

                            mAdapter.notifyItemChanged(position, "ADD_ZAN_NOTE");
                        } else if (sourceType == 5) {
                            if (mData.get(position).getIS_FOLLOWED() == 0) {
                                mData.get(position).setIS_FOLLOWED(1);
                                mData.get(position).setTOTAL_FOLLOWED(mData.get(position).getTOTAL_FOLLOWED() + 1);
                            } else {
                                mData.get(position).setIS_FOLLOWED(0);
                                mData.get(position).setTOTAL_FOLLOWED(mData.get(position).getTOTAL_FOLLOWED() - 1);
                            }

                            mAdapter.notifyItemChanged(position, "ADD_FOLLOW_NOTE");
                        } else if (sourceType == 8) {
                            if (mData.get(position).getIS_WRITTER_FOLLOWED() == 0) {
                                mAdapter.setUserFollowed(true, followUserId);
                            } else {
                                mAdapter.setUserFollowed(false, followUserId);
                            }
                        }

                    }
                }
                @Override
                public void onReqFailed(String errorMsg) {
                    Log.e("FavoriteModify e", errorMsg);
                }
            });
        }catch (Exception ignored){}
    }

    // 当评论有新添加
    public void replaceLastComment(int position, CommentBean bean){
        // Does nothing until the first page has created the adapter. The new comment goes to the
        // front of the note's LAST_COMMENT list, or starts a one-item list. TOTAL_COMMENT_COUNT
        // rises by one either way, e.g. 7 becomes 8.
        if (mAdapter != null) {
            if (mData.get(position).getLAST_COMMENT() != null && mData.get(position).getLAST_COMMENT().size() > 0) {
                List<CommentBean> last_comment = mData.get(position).getLAST_COMMENT();
                last_comment.add(0, bean);
                mData.get(position).setLAST_COMMENT(last_comment);
                mData.get(position).setTOTAL_COMMENT_COUNT(mData.get(position).getTOTAL_COMMENT_COUNT() + 1);

            } else {
                List<CommentBean> last_comment = new ArrayList<>();
                last_comment.add(bean);
                mData.get(position).setLAST_COMMENT(last_comment);
                mData.get(position).setTOTAL_COMMENT_COUNT(mData.get(position).getTOTAL_COMMENT_COUNT() + 1);
            }
            mAdapter.notifyItemChanged(position, "ADD_LAST_COMMENT");
        }


    }

    // 滚动图片监听
    public interface OnScrollPositionChangeListener{
        void onPositionChange(int position, String userName);
    }

    // 增加评论监听
    public interface OnCommentAddListener{
        void addComment(NoteConcernBean bean, int position);
    }
}
