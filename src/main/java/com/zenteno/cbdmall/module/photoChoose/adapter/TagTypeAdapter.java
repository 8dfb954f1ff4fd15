/*
 * Lists TagTypeBean entries with item_tag_type rows, each showing NAME over a background picture
 * from PIC_URL that Glide loads into a RoundImageView. The list given to the constructor drives
 * both getItemCount and binding. A listener set before binding gets the clicked view, the position
 * and the bean for each row.
 */
package com.zenteno.cbdmall.module.photoChoose.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.RoundImageView;
import com.zenteno.cbdmall.module.photoChoose.bean.TagTypeBean;

import java.util.List;

public class TagTypeAdapter extends RecyclerView.Adapter {
    private Context mContext;

    private List<TagTypeBean> mTabData;


    public TagTypeAdapter(Context context, List<TagTypeBean> mTabData) {
        this.mTabData = mTabData;
        this.mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewDemo = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag_type, parent, false);

        return new ViewHolder1(viewDemo);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder1 holder1 = (ViewHolder1) holder;
        // The bean is read once and reused for the text and the image, while the click listener
        // below looks it up again at the same position.
        TagTypeBean bean = mTabData.get(position);
        holder1.tvName.setText(bean.getNAME());
        // Unlike the other tag lists, the image size here is a fixed 90 by 60 passed straight to
        // Glide, with no dp conversion.
        GlideApp.with(mContext).load(bean.getPIC_URL()).override(90,60).into(holder1.ivBg);
        // No click handler is attached when the listener is unset at bind time.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new MyOnClickListener(position, mTabData.get(position)));
        }

    }

    private class MyOnClickListener implements View.OnClickListener {

        TagTypeBean data;
        int position;

        public MyOnClickListener(int position, TagTypeBean data) {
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

    /**
     * Caches the name text, the view_d view and the round background image once per inflated row.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {


        TextView tvName;
        View viewD;
        RoundImageView ivBg;

        public ViewHolder1(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            viewD = view.findViewById(R.id.view_d);
            ivBg = view.findViewById(R.id.iv_bg);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, TagTypeBean data);
    }
}
