/*
 * Shows a list of TagBean entries in a RecyclerView, one item_tag row each, with the name prefixed
 * by "# ". The constructor's list drives both getItemCount and binding, and refreshData swaps it
 * and redraws every row. A click listener from setOnItemClickListener is attached to each row at
 * bind time, so it must be set before rows are bound to reach them.
 */
package com.zenteno.cbdmall.module.photoChoose.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.module.photoChoose.bean.TagBean;

import java.util.List;

public class TagAdapter extends RecyclerView.Adapter {
    private Context mContext;

    private List<TagBean> mTabData;


    public TagAdapter(Context context, List<TagBean> mTabData) {
        this.mTabData = mTabData;
        this.mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewDemo = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false);

        return new ViewHolder1(viewDemo);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ViewHolder1) holder).tvTag.setText("# " + mTabData.get(position).getNAME());
        // Rows bound while no listener is set get no click handler; when one exists, the row's
        // position and bean are captured here.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new MyOnClickListener(position, mTabData.get(position)));
        }

    }

    /**
     * Keeps the position and bean captured at bind time, so onClick reports the row as it was when
     * bound instead of reading the list again.
     */
    private class MyOnClickListener implements View.OnClickListener {

        TagBean data;
        int position;

        public MyOnClickListener(int position, TagBean data) {
            this.position = position;
            this.data = data;
        }

        @Override
        public void onClick(View view) {
            onItemClickListener.onItemClick(view, position, data);
        }
    }


    @Override
    public int getItemCount() {
        return mTabData.size();
    }

    class ViewHolder1 extends RecyclerView.ViewHolder {


        TextView tvTag;

        public ViewHolder1(View view) {
            super(view);
            tvTag = view.findViewById(R.id.tv_tag);
        }
    }

    /**
     * Swaps in the caller's list reference itself and then redraws all rows.
     */
    public void refreshData(List<TagBean> data) {
        mTabData = data;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, TagBean data);
    }
}
