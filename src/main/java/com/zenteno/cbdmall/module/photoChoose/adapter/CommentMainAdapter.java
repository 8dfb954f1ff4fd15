/*
 * Shows a list of comments, one row each, with the author's name, time, text, a round avatar and
 * an optional preview of the top reply. The two-argument bind fills every part of a row. The
 * payload bind only acts on the "REFRESH_CHILD" payload, and then redraws just the reply preview,
 * so one row can change without reloading its text or avatar. A tap on the comment text goes to
 * AddCommentListener. A tap on the "more replies" label opens CommentMainActivity. A tap on the
 * row goes to OnItemClickListener, but only on rows bound after that listener was set.
 */
package com.zenteno.cbdmall.module.photoChoose.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.main.CommentBean;
import com.zenteno.cbdmall.module.photoChoose.CommentMainActivity;

import java.util.List;

public class CommentMainAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list, read by index on every bind, so positions passed to notify calls must
     * match it.
     */
    private List<CommentBean> mData;
    private Context mContext;

    public CommentMainAdapter(Context context, List<CommentBean> data) {
        mData = data;
        mContext = context;
    }

    private OnItemClickListener onItemClickListener;
    private AddCommentListener addCommentListener;

    public interface OnItemClickListener {
        void onItemClick(View v, int position, CommentBean data);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface AddCommentListener {
        void addComment(int position, CommentBean data);
    }

    public void setAddCommentListener(AddCommentListener addCommentListener) {
        this.addCommentListener = addCommentListener;
    }

    // 创建ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_main, parent, false);
        ViewHolder1 viewHolder = new ViewHolder1(view);
        return viewHolder;
    }

    // 绑定ViewHolder

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // An empty payload list means a full rebind. Otherwise only the first payload is examined,
        // and any value other than "REFRESH_CHILD" leaves the row as it was.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            final ViewHolder1 holder1 = (ViewHolder1) holder;
            final CommentBean data = mData.get(position);
            if (payloads.get(0).equals("REFRESH_CHILD")) {
                if (data.getTOP_CHILD_CHAT() != null) {
                    holder1.rlMore.setVisibility(View.VISIBLE);
                    holder1.tvCommentChild.setText(data.getTOP_CHILD_CHAT().getCREATE_USER() + ": " + data.getTOP_CHILD_CHAT().getTEXT_CONTENT());
                    // The label appears only when the reply total is above 1. For example, a total
                    // of 3 reads "查看3条回复 > ", while a total of 0 or 1 hides it.
                    if (data.getCHILDREN_CHAT_TOTAL() > 1) {
                        holder1.tvMore.setVisibility(View.VISIBLE);
                        holder1.tvMore.setText("查看" + data.getCHILDREN_CHAT_TOTAL() + "条回复 > ");
                        //点击查看更多
                        holder1.tvMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommentMainActivity.start(mContext, data, true, 0);
                            }
                        });

                    } else {
                        holder1.tvMore.setVisibility(View.GONE);
                    }
                } else {
                    holder1.rlMore.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder1 holder1 = (ViewHolder1) holder;
        // Declared final so the click handlers created below can use this row's item.
        final CommentBean data = mData.get(position);

        holder1.tvName.setText(data.getFROM_NICK_NAME());
        holder1.tvTime.setText(MallUtil.timeDate(data.getCREATE_DATE(), true));
        holder1.tvContent.setText(data.getTEXT_CONTENT());

        //文本回复
        holder1.tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up when the text is tapped, so one set after binding
                // still takes effect here.
                if (addCommentListener != null) {
                    addCommentListener.addComment(position, data);
                }
            }
        });

        // The avatar is requested at 48dp square and cropped to a circle, so every row shows the
        // same size whatever the source image is.
        GlideApp.with(mContext)
                .load(data.getFROM_PORTRAIT())
                .override(MallUtil.dp2px(mContext, 48), MallUtil.dp2px(mContext, 48))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(holder1.ivIcon);

        // Both branches set visibility, so a recycled row never keeps the reply preview or "more"
        // label of the comment it showed before.
        if (data.getTOP_CHILD_CHAT() != null) {
            holder1.rlMore.setVisibility(View.VISIBLE);
            holder1.tvCommentChild.setText(data.getTOP_CHILD_CHAT().getCREATE_USER() + ": " + data.getTOP_CHILD_CHAT().getTEXT_CONTENT());
            if (data.getCHILDREN_CHAT_TOTAL() > 1) {
                holder1.tvMore.setVisibility(View.VISIBLE);
                holder1.tvMore.setText("查看" + data.getCHILDREN_CHAT_TOTAL() + "条回复 > ");
                //点击查看更多
                holder1.tvMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommentMainActivity.start(mContext, data, true, 0);
                    }
                });

            } else {
                holder1.tvMore.setVisibility(View.GONE);
            }
        } else {
            holder1.rlMore.setVisibility(View.GONE);
        }
        // This check runs at bind time. Rows bound before setOnItemClickListener get no row click
        // until they are bound again.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new MyOnClickListener(position, mData.get(position)));
        }

    }

    // 创建ViewHolder类
    class ViewHolder1 extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvTime;
        TextView tvContent;
        TextView tvLiked;
        TextView tvCommentChild;
        TextView tvMore;

        ImageView ivIcon;
        ImageView ivComment;
        ImageView ivLiked;

        RelativeLayout rlMore;

        public ViewHolder1(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvTime = view.findViewById(R.id.tv_time);
            tvLiked = view.findViewById(R.id.tv_total_like);
            tvContent = view.findViewById(R.id.tv_content);
            tvCommentChild = view.findViewById(R.id.tv_comment_child);
            tvMore = view.findViewById(R.id.tv_comment_more);

            ivIcon = view.findViewById(R.id.iv_icon);
            ivComment = view.findViewById(R.id.iv_comment);
            ivLiked = view.findViewById(R.id.iv_liked);

            rlMore = view.findViewById(R.id.rl_more_comment);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Carries the position and item as they were at the last bind of the row and passes them
     * unchanged to the item listener.
     */
    private class MyOnClickListener implements View.OnClickListener {
        int position;
        CommentBean data;

        public MyOnClickListener(int position, CommentBean data) {
            this.position = position;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v, position, data);
        }
    }
}
