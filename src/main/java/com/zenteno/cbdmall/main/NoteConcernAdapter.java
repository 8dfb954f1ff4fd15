/*
 * Shows a list of NoteConcernBean posts as RecyclerView rows. Each row has a cover image, text,
 * author name, round author portrait, like count and a liked or unliked icon. onCreateViewHolder
 * inflates the row layout into a ViewHolder1. onBindViewHolder sizes the cover from the screen
 * width and the bean's cover dimensions, then fills every view from the bean at that position. A
 * row click reaches the OnItemClickListener with the position and bean, but only for rows bound
 * after setOnItemClickListener was called.
 */
package com.zenteno.cbdmall.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.ScreenUtils;

import java.util.List;

public class NoteConcernAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied; it must stay non-null, since getItemCount calls size on it on
     * every layout pass.
     */
    private List<NoteConcernBean> mData;
    private Context mContext;

    public NoteConcernAdapter(Context mContext, List<NoteConcernBean> mData) {
        this.mData = mData;
        this.mContext = mContext;
    }

    /**
     * Null until setOnItemClickListener runs; onBindViewHolder checks it at bind time, so rows
     * already on screen get no click handler until they are bound again.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_concern, parent, false);
        return new ViewHolder1(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder1 holder1 = (ViewHolder1) holder;
        // The cover width is half the screen width minus 6dp, e.g. a 1080px screen where 6dp is
        // 18px gives 540 - 18 = 522px.
        int width = ScreenUtils.getWidth(mContext) / 2 - MallUtil.dp2px(mContext, 6);
        int height = width;
        // If either cover dimension is 0 the cover stays square; otherwise the height keeps the
        // cover's aspect ratio, e.g. an 800x1200 cover at width 522 gives 1200 / 800 * 522 =
        // 783px, truncated to int.
        if (mData.get(position).getCOVER_WIDTH() != 0 &&
                mData.get(position).getCOVER_HEIGHT() != 0) {
            height = (int) ((float) mData.get(position).getCOVER_HEIGHT() / mData.get(position).getCOVER_WIDTH() * width);
        }
        // The size is set before loading, so the row takes its final size at once and matches the
        // size that override asks Glide for below.
        ViewGroup.LayoutParams lp = holder1.iv.getLayoutParams();
        lp.height = height;
        lp.width = width;
        holder1.iv.setLayoutParams(lp);
        holder1.tv.setText(mData.get(position).getTEXT_CONTENT());
        holder1.tvName.setText(mData.get(position).getWRITTER_NICK_NAME());
        // Appending an empty string turns the int like count into text.
        holder1.tvConcernNum.setText(mData.get(position).getTOTAL_LIKED() + "");
        //图片
        GlideApp.with(mContext).load(mData.get(position).getCOVER_URL()).override(width,height).into(holder1.iv);
        // The placeholder shows while the portrait loads; CircleCrop renders it round at 20dp
        // square.
        GlideApp.with(mContext).load(mData.get(position).getWRITTER_PORTRAIT()).placeholder(R.drawable.person_icon)
                .override(MallUtil.dp2px(mContext, 20), MallUtil.dp2px(mContext, 20))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(holder1.ivIcon);
        // Only a value of exactly 1 shows the checked icon; 0 or any other value shows the
        // unchecked one.
        if (mData.get(position).getIS_LIKED() == 1) {
            GlideApp.with(mContext).load(R.drawable.concern_check).override(MallUtil.dp2px(mContext, 20), MallUtil.dp2px(mContext, 20)).into(holder1.ivConcern);
        } else {
            GlideApp.with(mContext).load(R.drawable.concern_uncheck).override(MallUtil.dp2px(mContext, 20), MallUtil.dp2px(mContext, 20)).into(holder1.ivConcern);
        }
        int adapterPosition = holder.getAdapterPosition();
        if (onItemClickListener != null) {
            // The listener captures the bound position and the bean at the holder's adapter
            // position at bind time.
            holder.itemView.setOnClickListener(new MyOnClickListener(position, mData.get(adapterPosition)));
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder1 extends RecyclerView.ViewHolder {

        ImageView iv;
        TextView tv;
        ImageView ivIcon;
        TextView tvName;
        ImageView ivConcern;
        TextView tvConcernNum;

        public ViewHolder1(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.tv);
            iv = (ImageView) view.findViewById(R.id.iv);
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvConcernNum = (TextView) view.findViewById(R.id.tv_concern_number);
            ivConcern = (ImageView) view.findViewById(R.id.iv_concern);
        }
    }

    /**
     * Keeps the position and bean from bind time and forwards them on click to the adapter's
     * OnItemClickListener.
     */
    private class MyOnClickListener implements View.OnClickListener {
        int position;
        NoteConcernBean data;

        public MyOnClickListener(int position, NoteConcernBean data) {
            this.position = position;
            this.data = data;
        }

        @Override
        public void onClick(View view) {
            onItemClickListener.onItemClick(view, position, data);
        }
    }

    //条目点击事件
    public interface OnItemClickListener {
        void onItemClick(View view, int position, NoteConcernBean data);
    }

}
