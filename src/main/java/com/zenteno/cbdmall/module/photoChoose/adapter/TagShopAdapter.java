/*
 * Lists TagShopBean entries in a RecyclerView with item_tag_shop rows; each row shows STORE_NAME
 * as the name, SLOGON_TEXT as the description and SLOGON_PIC loaded through Glide. The
 * constructor's list is used directly for counts and binding. A listener set through
 * setOnItemClickListener before rows are bound receives the clicked view, the position and the
 * bean.
 */
package com.zenteno.cbdmall.module.photoChoose.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.module.photoChoose.bean.TagShopBean;

import java.util.List;

public class TagShopAdapter extends RecyclerView.Adapter {
    private Context mContext;

    private List<TagShopBean> mData;


    public TagShopAdapter(Context context, List<TagShopBean> mTabData) {
        this.mData = mTabData;
        this.mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewDemo = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag_shop, parent, false);

        return new ViewHolder1(viewDemo);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder1 holder1 = (ViewHolder1) holder;
        // The name and description come from different bean fields than in the product list: the
        // slogan text fills tvDesc and the store name fills tvName.
        holder1.tvDesc.setText(mData.get(position).getSLOGON_TEXT());
        holder1.tvName.setText(mData.get(position).getSTORE_NAME());
        // The slogan picture is resized to a square of MallUtil.dp2px(mContext, 38) on each side
        // before it is set on the image view.
        GlideApp.with(mContext).load(mData.get(position).getSLOGON_PIC()).override(MallUtil.dp2px(mContext, 38), MallUtil.dp2px(mContext, 38)).into(holder1.iv);
        // Rows bound before a listener exists stay without a click handler until they are bound
        // again.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new MyOnClickListener(position, mData.get(position)));
        }

    }

    /**
     * Keeps the position and bean captured at bind time and forwards them on click.
     */
    private class MyOnClickListener implements View.OnClickListener {

        TagShopBean data;
        int position;

        public MyOnClickListener(int position, TagShopBean data) {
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
        return mData.size();
    }

    class ViewHolder1 extends RecyclerView.ViewHolder {


        TextView tvName;
        TextView tvDesc;
        ImageView iv;

        public ViewHolder1(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvDesc = view.findViewById(R.id.tv_desc);
            iv = view.findViewById(R.id.iv);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, TagShopBean data);
    }
}
