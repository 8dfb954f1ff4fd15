/*
 * Lists TagLocationBean entries, one row each, with a name line and a location line. A tap on a
 * row reports its position and bean to OnItemClickListener. Only rows bound after the listener is
 * set respond to taps.
 */
package com.zenteno.cbdmall.module.photoChoose.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.module.photoChoose.bean.TagLocationBean;

import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter {
    private List<TagLocationBean> mTabData;
    private Context mContext;

    public LocationAdapter(Context context, List<TagLocationBean> data) {
        mTabData = data;
        mContext = context;
    }

    private OnItemClickListener onItemClickListener;

    // 定义OnItemClickListener接口中的onItemClick方法
    public interface OnItemClickListener {
        void onItemClick(View v, int position, TagLocationBean data);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    // 创建ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_release_location, parent, false);
        ViewHolder1 viewHolder = new ViewHolder1(view);
        return viewHolder;
    }

    // 绑定ViewHolder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder1 holder1 = (ViewHolder1) holder;
        // Both texts are copied straight from the bean on every bind, so a recycled row always
        // shows the current item.
        holder1.tvLocation.setText(mTabData.get(position).getLOCATION());
        holder1.tvName.setText(mTabData.get(position).getNAME());


        // With no listener set, this row gets no click handler.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new MyOnClickListener(position, mTabData.get(position)));
        }
    }

    // 创建ViewHolder类
    class ViewHolder1 extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvLocation;
        public ViewHolder1(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvLocation = (TextView) view.findViewById(R.id.tv_location);

        }
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null, because its size is read directly
        // here.
        return mTabData.size();
    }

    /**
     * Reports the position and item as of the last bind, unchanged, to the listener.
     */
    private class MyOnClickListener implements View.OnClickListener {
        int position;
        TagLocationBean data;

        public MyOnClickListener(int position, TagLocationBean data) {
            this.position = position;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v, position, data);
        }
    }

}
