/*
 * Binds each AppraiseImageBean of the caller's list to one square image cell. Photos load from
 * their file path through Glide, and the add tile shows a fixed drawable. An optional
 * OnItemClickListener receives each tap with the current position and item.
 */
package com.zenteno.cbdmall.module.comment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.ScreenUtils;
import com.zenteno.cbdmall.module.comment.bean.AppraiseImageBean;

import java.io.File;
import java.util.List;

/**
 * The review's photo grid: square cells a quarter of the screen wide, the local photo for type 0
 * and the add tile for type 1. The list is the caller's, so the caller notifies after changes.
 */
public class AppraiseImageAdapter extends RecyclerView.Adapter<AppraiseImageAdapter.ViewHolder> {

    private final Context mContext;
    private final List<AppraiseImageBean> mData;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, AppraiseImageBean item);
    }

    public AppraiseImageAdapter(Context context, List<AppraiseImageBean> data) {
        mContext = context;
        mData = data;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used: every cell shares one layout and differs only in what
        // onBindViewHolder puts in it.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_appraise_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The side is recomputed on every bind from the screen width, so a 1080 px screen gives
        // 270 px cells.
        int side = ScreenUtils.getWidth(mContext) / 4;
        ViewGroup.LayoutParams params = holder.iv.getLayoutParams();
        params.width = side;
        params.height = side;
        holder.iv.setLayoutParams(params);
        AppraiseImageBean item = mData.get(position);
        if (item.getType() == 0) {
            // override decodes the photo at cell size instead of full size.
            GlideApp.with(mContext).load(new File(item.getPath())).override(side, side).into(holder.iv);
        } else {
            // Clearing first cancels a photo request still running for a recycled holder, so a
            // late photo can't cover the add tile.
            GlideApp.with(mContext).clear(holder.iv);
            holder.iv.setImageResource(R.drawable.add_gray);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not at bind time, so it stays right after
                // items are inserted or removed. NO_POSITION, a holder on its way out, is ignored.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, pos, mData.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iv;

        ViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
        }
    }
}
