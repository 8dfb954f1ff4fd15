/*
 * Shows a list of NoteConcernBean notes as full-width cards with the author's avatar and name, a
 * follow button, a picture strip that pages horizontally, the first linked product, the text, the
 * counters and the latest comment. Taps on like, collect and follow change no data here. They pass
 * the position, the note ID, a numeric type and the author ID to AddFavouriteListener. The host
 * can then update the bean and call notifyItemChanged with one of the payload strings handled
 * below. The payload overload of onBindViewHolder then refreshes only the matching widgets, and
 * setUserFollowed does this itself for every note by one author.
 */
package com.zenteno.cbdmall.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.ScreenUtils;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.base.BaseFragment;
import com.zenteno.cbdmall.module.photoChoose.CommentMainActivity;
import com.zenteno.cbdmall.module.photoChoose.NoteDetialsImageFragment;
import com.zenteno.cbdmall.module.photoChoose.adapter.FragmentsChooseAdapter;
import com.zenteno.cbdmall.module.photoChoose.adapter.NoteViewAdapter;
import com.zenteno.cbdmall.product.TFProductActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The list passed to the constructor is kept as given, so setUserFollowed's changes reach the
 * caller's list, and the caller's changes show up after a notify call.
 */
public class NoteDetialsAdapter extends RecyclerView.Adapter {
    private List<NoteConcernBean> mData;
    private Context mContext;
    /**
     * This field uses NoteConcernAdapter's listener interface, not the OnItemClickListener
     * declared below, so callers must pass that type.
     */
    private NoteConcernAdapter.OnItemClickListener onItemClickListener;
    /**
     * A new adapter is created on each bind that has media, so this field only refers to the one
     * created most recently.
     */
    private NoteViewAdapter noteViewAdapter;
    private AddFavouriteListener addFavouriteListener;
    private AddCommentListener addCommentListener;

    FragmentsChooseAdapter mFragmentPagerAdapter;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, NoteConcernBean data);
    }

    /**
     * Receives taps on the like icon (type 9), the collect icon (type 5) and the follow-author
     * button (type 8). Each call carries the position captured at bind time, the note ID and the
     * author's user ID.
     */
    public interface AddFavouriteListener {
        void addFavourite(int position, int id, int type, String userId);
    }

    /**
     * Called when the add-comment row is tapped, with the bound position and the whole bean.
     */
    public interface AddCommentListener {
        void addComment(int position, NoteConcernBean data);
    }

    public NoteDetialsAdapter(Context context, List<NoteConcernBean> data) {
        mData = data;
        mContext = context;
    }

    public void setOnItemClickListener(NoteConcernAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setAddFavouriteListener(AddFavouriteListener addFavouriteListener) {
        this.addFavouriteListener = addFavouriteListener;
    }

    public void setAddCommentListener(AddCommentListener addCommentListener) {
        this.addCommentListener = addCommentListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_detials, parent, false);
        return new ViewHolder1(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position, @NonNull List payloads) {
        // With no payloads, a full rebind runs. Otherwise only the first payload string is
        // checked. If several payloads were queued for the item before layout, the later ones are
        // not looked at, and a string that matches no branch updates nothing.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            final ViewHolder1 holder1 = (ViewHolder1) holder;
            final NoteConcernBean noteConcernBean = mData.get(position);
            // Reads IS_LIKED and TOTAL_LIKED from the bean, so the bean must already hold the new
            // values before notifyItemChanged is called.
            if (payloads.get(0).equals("ADD_ZAN_NOTE")) {
                if (noteConcernBean.getIS_LIKED() == 1) {
                    GlideApp.with(mContext).load(R.drawable.concern_check).override(MallUtil.dp2px(mContext, 24), MallUtil.dp2px(mContext, 24)).into(holder1.ivLike);
                } else {
                    GlideApp.with(mContext).load(R.drawable.concern_uncheck).override(MallUtil.dp2px(mContext, 24), MallUtil.dp2px(mContext, 24)).into(holder1.ivLike);
                }
                holder1.tvLikeNumber.setText(noteConcernBean.getTOTAL_LIKED() + "");
            } else if (payloads.get(0).equals("ADD_LAST_COMMENT")) {
                // The click listener is set again here. A recycled holder whose last note had no
                // comment never had one bound, and it must open this note's comments. The comment
                // count is refreshed only when a comment exists.
                if (noteConcernBean.getLAST_COMMENT() != null && noteConcernBean.getLAST_COMMENT().size() > 0) {
                    holder1.llComment.setVisibility(View.VISIBLE);
                    holder1.tvLastComment.setText(noteConcernBean.getLAST_COMMENT().get(0).getCREATE_USER() + ": " + noteConcernBean.getLAST_COMMENT().get(0).getTEXT_CONTENT());
                    holder1.llComment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommentMainActivity.start(mContext, noteConcernBean.getID(), 0, 2, 0, false);
                        }
                    });
                    holder1.tvCommentNumber.setText(noteConcernBean.getTOTAL_COMMENT_COUNT() + "");
                } else {
                    holder1.llComment.setVisibility(View.GONE);
                }
            } else if (payloads.get(0).equals("ADD_FOLLOW_NOTE")) {
                // Same pattern as the like branch, but for the collect icon and TOTAL_FOLLOWED.
                if (noteConcernBean.getIS_FOLLOWED() == 1) {
                    GlideApp.with(mContext).load(R.drawable.note_folled).override(MallUtil.dp2px(mContext, 24), MallUtil.dp2px(mContext, 24)).into(holder1.ivCollect);
                } else {
                    GlideApp.with(mContext).load(R.drawable.note_collect).override(MallUtil.dp2px(mContext, 24), MallUtil.dp2px(mContext, 24)).into(holder1.ivCollect);
                }
                holder1.tvCollectNumber.setText(noteConcernBean.getTOTAL_FOLLOWED() + "");
            } else if (payloads.get(0).equals("IS_WRITTER_FOLLOWED")) {
                // Repeats the full-bind follow logic so that setUserFollowed can update the button
                // without reloading images. The user ID goes through String.valueOf before
                // comparison, so IDs are compared as text.
                if (String.valueOf(noteConcernBean.getUSER_ID()).equals(UserInfo.instance().getUserId())) {
                    holder1.tvConcern.setVisibility(View.GONE);
                } else {
                    holder1.tvConcern.setVisibility(View.VISIBLE);
                    if (noteConcernBean.getIS_WRITTER_FOLLOWED() == 1) {
                        holder1.tvConcern.setText("已关注");
                    } else {
                        holder1.tvConcern.setText("关注");
                    }
                    holder1.tvConcern.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (addFavouriteListener != null) {
                                addFavouriteListener.addFavourite(position, noteConcernBean.getID(), 8, noteConcernBean.getUSER_ID());
                            }
                        }
                    });
                }

            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Every widget's content, visibility and listeners are reset from this bean, because a
        // recycled holder would otherwise show the previous note's state.
        ViewHolder1 holder1 = (ViewHolder1) holder;
        final NoteConcernBean noteConcernBean = mData.get(position);
        holder1.tvName.setText(noteConcernBean.getWRITTER_NICK_NAME());
        GlideApp.with(mContext).load(noteConcernBean.getWRITTER_PORTRAIT()).placeholder(R.drawable.person_icon).override(MallUtil.dp2px(mContext, 35), MallUtil.dp2px(mContext, 35)).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder1.ivIcon);
        // This avatar is the signed-in user's portrait from UserInfo, not the author's.
        GlideApp.with(mContext).load(UserInfo.instance().getPortrait()).placeholder(R.drawable.person_icon).override(MallUtil.dp2px(mContext, 27), MallUtil.dp2px(mContext, 27)).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder1.ivMineIcon);

        if (noteConcernBean.getIS_LIKED() == 1) {
            GlideApp.with(mContext).load(R.drawable.concern_check).override(MallUtil.dp2px(mContext, 24), MallUtil.dp2px(mContext, 24)).into(holder1.ivLike);
        } else {
            GlideApp.with(mContext).load(R.drawable.concern_uncheck).override(MallUtil.dp2px(mContext, 24), MallUtil.dp2px(mContext, 24)).into(holder1.ivLike);
        }
        // Each click listener captures the position and bean as they were at bind time, and the
        // host receives them unchanged.
        holder1.ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addFavouriteListener != null) {
                    addFavouriteListener.addFavourite(position, noteConcernBean.getID(), 9, noteConcernBean.getUSER_ID());
                }
            }
        });

        if (noteConcernBean.getIS_FOLLOWED() == 1) {
            GlideApp.with(mContext).load(R.drawable.note_folled).override(MallUtil.dp2px(mContext, 24), MallUtil.dp2px(mContext, 24)).into(holder1.ivCollect);
        } else {
            GlideApp.with(mContext).load(R.drawable.note_collect).override(MallUtil.dp2px(mContext, 24), MallUtil.dp2px(mContext, 24)).into(holder1.ivCollect);
        }
        holder1.ivCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addFavouriteListener != null) {
                    addFavouriteListener.addFavourite(position, noteConcernBean.getID(), 5, noteConcernBean.getUSER_ID());
                }
            }
        });

        // The follow button is hidden on the signed-in user's own notes. For example, USER_ID "42"
        // and getUserId() "42" give GONE. Otherwise the label shows "已关注" when IS_WRITTER_FOLLOWED
        // is 1 and "关注" otherwise.
        if (String.valueOf(noteConcernBean.getUSER_ID()).equals(UserInfo.instance().getUserId())) {
            holder1.tvConcern.setVisibility(View.GONE);
        } else {
            holder1.tvConcern.setVisibility(View.VISIBLE);
            if (noteConcernBean.getIS_WRITTER_FOLLOWED() == 1) {
                holder1.tvConcern.setText("已关注");
            } else {
                holder1.tvConcern.setText("关注");

            }
            holder1.tvConcern.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addFavouriteListener != null) {
                        addFavouriteListener.addFavourite(position, noteConcernBean.getID(), 8, noteConcernBean.getUSER_ID());
                    }
                }
            });
        }

        // Only the first product in PRODUCT_LIST is shown, and the rest are ignored. A null or
        // empty list hides the whole product block.
        if (noteConcernBean.getPRODUCT_LIST() != null && noteConcernBean.getPRODUCT_LIST().size() > 0) {
            ProductBean productBean = noteConcernBean.getPRODUCT_LIST().get(0);
            holder1.rlProduct.setVisibility(View.VISIBLE);
            holder1.tvProductName.setText(productBean.getNAME());
            holder1.tvBuyNumber.setText("已有" + productBean.getSALE_QTY() + "人种草");
            holder1.tvPrice.setText("¥ " + productBean.getSALE_PRICE());
            holder1.tvDiscount.setText(productBean.getPRICE() + "");
            // The strike-through flag is OR-ed into the existing paint flags, so other flags are
            // kept. Rebinding the same view does not stack the effect, because OR-ing a flag that
            // is already set changes nothing.
            holder1.tvDiscount.getPaint().setFlags(holder1.tvDiscount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//中划线
            holder1.tvBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the product ID from mData at tap time, using the position captured at
                    // bind time.
                    jumpToDetials(mData.get(position).getPRODUCT_LIST().get(0).getID());
                }
            });
            GlideApp.with(mContext).load(productBean.getCOVER()).override(MallUtil.dp2px(mContext, 78), MallUtil.dp2px(mContext, 78)).into(holder1.ivProductIcon);
        } else {
            holder1.rlProduct.setVisibility(View.GONE);
        }

        holder1.tvDesc.setText(noteConcernBean.getTEXT_CONTENT());
        holder1.tvTopic.setText(" #" + noteConcernBean.getSOCIAL_TOPIC_NAME());
        holder1.tvLikeNumber.setText(noteConcernBean.getTOTAL_LIKED() + "");
        holder1.tvShareNumber.setText(noteConcernBean.getTOTAL_SHARED() + "");
        holder1.tvCollectNumber.setText(noteConcernBean.getTOTAL_FOLLOWED() + "");
        holder1.tvCommentNumber.setText(noteConcernBean.getTOTAL_COMMENT_COUNT() + "");

        // Copies the media entries into a fresh list for a new NoteViewAdapter, so each bind gets
        // its own inner adapter.
        List pictureList = new ArrayList<>();
        // Runs on every bind, including binds of recycled holders, so it replaces the layout
        // manager and snap helper each time.
        setRecycleview(holder1.recyclerView);
        if (noteConcernBean.getSOCIAL_MEDIA_LIST() != null && noteConcernBean.getSOCIAL_MEDIA_LIST().size() > 0) {
            holder1.recyclerView.setVisibility(View.VISIBLE);
            for (int i = 0; i < noteConcernBean.getSOCIAL_MEDIA_LIST().size(); i++) {
                pictureList.add(noteConcernBean.getSOCIAL_MEDIA_LIST().get(i));
            }
            noteViewAdapter = new NoteViewAdapter(mContext, pictureList);
            holder1.recyclerView.setAdapter(noteViewAdapter);
        } else {
            holder1.recyclerView.setVisibility(View.GONE);
        }
        holder1.ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the total comment count is 0, a toast is shown instead of opening the
                // comment screen.
                if (noteConcernBean.getTOTAL_COMMENT_COUNT() == 0) {
                    ToastUtils.showToast(mContext, "暂无更多评论");
                } else {
                    CommentMainActivity.start(mContext, noteConcernBean.getID(), 0, 2, 0, false);
                }
            }
        });
        // The first LAST_COMMENT entry is shown as "creator: text". A null or empty list hides the
        // row.
        if (noteConcernBean.getLAST_COMMENT() != null && noteConcernBean.getLAST_COMMENT().size() > 0) {
            holder1.llComment.setVisibility(View.VISIBLE);
            holder1.tvLastComment.setText(noteConcernBean.getLAST_COMMENT().get(0).getCREATE_USER() + ": " + noteConcernBean.getLAST_COMMENT().get(0).getTEXT_CONTENT());
            holder1.llComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentMainActivity.start(mContext, noteConcernBean.getID(), 0, 2, 0, false);
                }
            });
        } else {
            holder1.llComment.setVisibility(View.GONE);
        }

        holder1.rlAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addCommentListener != null) {
                    addCommentListener.addComment(position, noteConcernBean);
                }
            }
        });
        // Formats CREATE_DATE as month and day followed by 24-hour time with seconds.
        holder1.tvTime.setText(MallUtil.timeDateWithFormat(noteConcernBean.getCREATE_DATE(), "MM月dd日 HH:mm:ss"));

        // The row bean is looked up with getAdapterPosition, while the position reported to the
        // listener is the bind argument.
        final int pos = holder.getAdapterPosition();

        // The item click is wired only if a listener was set before this bind. Setting one later
        // affects only items bound after that.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new MyOnClickListener(position, mData.get(pos)));
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Wraps each picture string in a NoteDetialsImageFragment, keeping the order. An empty list
     * gives an empty result.
     */
    public List<BaseFragment> initFragments(List<String> pictureList) {
        List<BaseFragment> fragmentList = new ArrayList<>();
        for (int i = 0; i < pictureList.size(); i++) {
            fragmentList.add(NoteDetialsImageFragment.getInstance(pictureList.get(i)));
        }
        return fragmentList;
    }

    private void setRecycleview(RecyclerView view) {
        // Makes the picture strip a square as wide as the screen. Together with the horizontal
        // manager and the snap helper, each picture snaps into place one page at a time.
        view.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getWidth(mContext), ScreenUtils.getWidth(mContext)));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        view.setLayoutManager(linearLayoutManager);
        // PagerSnapHelper.attachToRecyclerView throws IllegalStateException if the view already
        // has a fling listener. A recycled holder still has the one installed by the previous
        // bind's helper, so it is cleared first.
        view.setOnFlingListener(null);
        PagerSnapHelper mPagerSnapHelper = new PagerSnapHelper();
        mPagerSnapHelper.attachToRecyclerView(view);
    }

    /**
     * Stores the position and bean at bind time and passes both to onItemClickListener when
     * tapped. It is created only when that listener is non-null, so onClick calls it without a
     * null check.
     */
    private class MyOnClickListener implements View.OnClickListener {
        int position;
        NoteConcernBean data;

        public MyOnClickListener(int position, NoteConcernBean data) {
            this.position = position;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v, position, data);
        }
    }

    /**
     * Updates every note by the given author and refreshes each one with the IS_WRITTER_FOLLOWED
     * payload. For example, if notes 0 and 2 share userId "7", calling with true sets both flags
     * to 1 and issues two partial refreshes, leaving note 1 untouched.
     */
    public void setUserFollowed(boolean followed, String userId) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getUSER_ID().equals(userId)) {
                mData.get(i).setIS_WRITTER_FOLLOWED(followed ? 1 : 0);
                notifyItemChanged(i, "IS_WRITTER_FOLLOWED");
            }
        }
    }

    /**
     * Looks up all child views once per inflated item layout, so binding never searches the view
     * tree.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivIcon;
        TextView tvConcern;
        RelativeLayout rlProduct;
        ImageView ivProductIcon;
        TextView tvProductName;
        TextView tvBuyNumber;
        TextView tvPrice;
        TextView tvDiscount;
        TextView tvBuy;
        TextView tvDesc;
        TextView tvTopic;
        ImageView ivMineIcon;
        ImageView ivShare;
        TextView tvShareNumber;
        TextView tvCommentNumber;
        ImageView ivComment;
        TextView tvCollectNumber;
        ImageView ivCollect;
        TextView tvLikeNumber;
        ImageView ivLike;
        TextView tvLastComment;
        TextView tvShowComment;
        TextView tvTime;
        RelativeLayout rlAddComment;
        LinearLayout llComment;
        RecyclerView recyclerView;

        public ViewHolder1(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_username);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvConcern = itemView.findViewById(R.id.tv_concern);
            rlProduct = itemView.findViewById(R.id.rl_product);
            ivProductIcon = itemView.findViewById(R.id.iv_product_icon);
            tvProductName = itemView.findViewById(R.id.tv_product_name);
            tvBuyNumber = itemView.findViewById(R.id.tv_buynumber);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvDiscount = itemView.findViewById(R.id.tv_discount);
            tvBuy = itemView.findViewById(R.id.tv_buy);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvTopic = itemView.findViewById(R.id.tv_topic);
            ivMineIcon = itemView.findViewById(R.id.iv_mine_icon);
            ivShare = itemView.findViewById(R.id.iv_share);
            tvShareNumber = itemView.findViewById(R.id.tv_share_number);
            tvCommentNumber = itemView.findViewById(R.id.tv_comment_number);
            ivComment = itemView.findViewById(R.id.iv_comment);
            tvCollectNumber = itemView.findViewById(R.id.tv_collect_number);
            ivCollect = itemView.findViewById(R.id.iv_collect);
            tvLikeNumber = itemView.findViewById(R.id.tv_like_number);
            ivLike = itemView.findViewById(R.id.iv_like);
            tvLastComment = itemView.findViewById(R.id.tv_last_comment);
            tvShowComment = itemView.findViewById(R.id.tv_show_comment);
            tvTime = itemView.findViewById(R.id.tv_time);
            rlAddComment = itemView.findViewById(R.id.rl_add_comment);
            llComment = itemView.findViewById(R.id.ll_comment);
            recyclerView = itemView.findViewById(R.id.recycleView);

        }
    }

    /**
     * Opens the product page with the numeric ID passed as a string under the "id" extra.
     */
    private void jumpToDetials(int id) {
        Intent intent = new Intent(mContext, TFProductActivity.class);
        intent.putExtra("id", String.valueOf(id));
        mContext.startActivity(intent);
    }
}
