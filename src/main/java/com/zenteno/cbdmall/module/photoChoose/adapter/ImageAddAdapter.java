/*
 * Shows a strip of picked images followed by an add tile, each a square a quarter of the screen
 * wide. An item of type 0 loads its local file path. Any other type shows the gray add drawable
 * and ignores its path. A tap reports the item's position and bean to OnItemClickListener, leaving
 * the caller to act on the type. The listener has to be set before rows are bound.
 */
package com.zenteno.cbdmall.module.photoChoose.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.RoundImageView;
import com.zenteno.cbdmall.Utils.ScreenUtils;
import com.zenteno.cbdmall.module.photoChoose.bean.ImageAddBean;

import java.io.File;
import java.util.List;

public class ImageAddAdapter extends RecyclerView.Adapter {
    private List<ImageAddBean> mTabData;
    private Context mContext;

    public ImageAddAdapter(Context context, List<ImageAddBean> data) {
        mTabData = data;
        mContext = context;
    }

    private OnItemClickListener onItemClickListener;

    // 定义OnItemClickListener接口中的onItemClick方法
    public interface OnItemClickListener {
        void onItemClick(View v, int position, ImageAddBean data);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    // 创建ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_image, parent, false);
        ViewHolder1 viewHolder = new ViewHolder1(view);
        return viewHolder;
    }

    // 绑定ViewHolder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder1 holder1 = (ViewHolder1) holder;
        // New square params are applied on every bind. For example, a 1080px screen gives a 270px
        // tile.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.getWidth(mContext) / 4, ScreenUtils.getWidth(mContext) / 4);
        holder1.relativeLayout.setLayoutParams(layoutParams);
        // Type 0 needs a non-null path, since it is wrapped in a File. Every other type is drawn
        // as the add tile.
        if (mTabData.get(position).getType() == 0) {
            GlideApp.with(mContext)
                    .load(new File(mTabData.get(position).getPath()))
                    .override(ScreenUtils.getWidth(mContext) / 4, ScreenUtils.getWidth(mContext) / 4)
                    .into(holder1.imageView);
        } else {
            GlideApp.with(mContext)
                    .load(R.drawable.add_gray)
                    .override(ScreenUtils.getWidth(mContext) / 4, ScreenUtils.getWidth(mContext) / 4)
                    .into(holder1.imageView);
        }
        // Checked at bind time, so rows bound before the listener is set stay unclickable until
        // they are rebound.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new MyOnClickListener(position, mTabData.get(position)));
        }
    }

    // 创建ViewHolder类
    class ViewHolder1 extends RecyclerView.ViewHolder {
        RoundImageView imageView;
        RelativeLayout relativeLayout;

        public ViewHolder1(View view) {
            super(view);
            imageView = (RoundImageView) view.findViewById(R.id.iv);
            relativeLayout = view.findViewById(R.id.rl);


        }
    }

    @Override
    public int getItemCount() {
        return mTabData.size();
    }

    /**
     * Passes on the position and item captured when the row was last bound.
     */
    private class MyOnClickListener implements View.OnClickListener {
        int position;
        ImageAddBean data;

        public MyOnClickListener(int position, ImageAddBean data) {
            this.position = position;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v, position, data);
        }
    }

}
