/*
 * Shows the images of a note one per page, each with its tags drawn over it and a " n/total "
 * counter. For each item, bind parses the stored width and height strings and loads the image
 * limited to the screen size. It then clears the tag layer and adds the item's tags, placed
 * relative to those dimensions. A tag whose source type is 2 opens TFProductActivity with that
 * tag's id. Other tags do nothing when tapped.
 */
package com.zenteno.cbdmall.module.photoChoose.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.ScreenUtils;
import com.zenteno.cbdmall.module.imageTag.TagImageView;
import com.zenteno.cbdmall.module.imageTag.TagInfoBean;
import com.zenteno.cbdmall.module.photoChoose.bean.ReleaseImageBean;
import com.zenteno.cbdmall.module.photoChoose.bean.ReleaseTagBean;
import com.zenteno.cbdmall.product.TFProductActivity;

import java.util.List;

public class NoteViewAdapter extends RecyclerView.Adapter {

    private List<ReleaseImageBean> mData;
    private Context mContext;

    public NoteViewAdapter(Context context, List<ReleaseImageBean> data) {
        mData = data;
        mContext = context;
    }

    private OnItemClickListener onItemClickListener;
    // 定义OnItemClickListener接口中的onItemClick方法

    public interface OnItemClickListener {
        void onItemClick(View v, int position, ReleaseImageBean data);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    // 创建ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_images, parent, false);
        ViewHolder1 viewHolder = new ViewHolder1(view);
        return viewHolder;
    }

    // 绑定ViewHolder

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder1 holder1 = (ViewHolder1) holder;
        // The media sizes are stored as strings, and parseInt throws if they are null or not whole
        // numbers.
        final int WIDTH = Integer.parseInt(mData.get(position).getMEDIA_WIDTH());
        final int HEIGHT = Integer.parseInt(mData.get(position).getMEDIA_HEIGHT());


        // The load is capped at screen width and height, so large uploads are downscaled before
        // they are shown.
        GlideApp.with(mContext)
                .load(mData.get(position).getMEDIA_URL())
                .override(ScreenUtils.getWidth(mContext), ScreenUtils.getHeight(mContext))
                .into(holder1.imageView);
        // Tags are added only when the list is non-null and non-empty. The tag click handler is
        // set only in that case. A reused holder first drops the tags of the image it showed.
        holder1.tagImageView.removeAllViews();
        if (mData.get(position).getADDED_SOCIAL_MEDIA_TAG_LIST() != null) {
            if (mData.get(position).getADDED_SOCIAL_MEDIA_TAG_LIST().size() > 0) {
                //添加标签
                TagInfoBean tag = new TagInfoBean();
                tag.setCanMove(false);
                tag.setPicWidth(WIDTH);
                tag.setPicHeight(HEIGHT);
                for (int index = 0; index < mData.get(position).getADDED_SOCIAL_MEDIA_TAG_LIST().size(); index++) {
                    ReleaseTagBean temp = mData.get(position).getADDED_SOCIAL_MEDIA_TAG_LIST().get(index);
                    tag.setName(temp.getMESSAGE());
                    // The stored position is divided by the image's own width and height, so the
                    // tag is placed relative to the picture's size rather than by its raw value.
                    tag.setX(temp.getPOSITION_X() / WIDTH);
                    tag.setY(temp.getPOSITION_Y() / HEIGHT);
                    tag.setWidth(WIDTH);
                    tag.setHeight(HEIGHT);
                    tag.setSourceType(temp.getSOURCE_TYPE());//2是商品
                    // The source id is stored as a string and parsed back to an int when the tag
                    // is tapped.
                    tag.setNotesTagId(temp.getSOURCE_ID() + "");
                    holder1.tagImageView.addTag(tag);
                }
                //标签详情
                holder1.tagImageView.setClickTagListener(new TagImageView.ClickTagListener() {
                    @Override
                    public void click(TagInfoBean tag) {
                        // Only source type 2 leads anywhere. Taps on tags of any other type are
                        // ignored.
                        if (tag.getSourceType() == 2) {
                            //goodsId
                            jumpToDetials(Integer.parseInt(tag.getNotesTagId()));
                        }
                    }
                });
            }
        }

        // The counter is 1-based and padded with spaces. For example, position 0 of 3 items shows
        // " 1/3 ".
        holder1.tvCount.setText(" " + (position + 1) + "/" + mData.size() + " ");

        // The check runs at bind time, so the listener must be set before the rows are bound.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new MyOnClickListener(position, mData.get(position)));
        }

    }

    // 创建ViewHolder类
    class ViewHolder1 extends RecyclerView.ViewHolder {
        ImageView imageView;
        TagImageView tagImageView;
        TextView tvCount;


        public ViewHolder1(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.image);
            tagImageView = view.findViewById(R.id.tag_content);
            tvCount = view.findViewById(R.id.tv_count);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Passes the position and item from the row's last bind to the listener.
     */
    private class MyOnClickListener implements View.OnClickListener {
        int position;
        ReleaseImageBean data;

        public MyOnClickListener(int position, ReleaseImageBean data) {
            this.position = position;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v, position, data);
        }
    }

    /**
     * Opens the product page with the id passed as a String extra named "id". It is started from
     * the context given to the constructor.
     */
    private void jumpToDetials(int id) {
        Intent intent = new Intent(mContext, TFProductActivity.class);
        intent.putExtra("id", String.valueOf(id));
        mContext.startActivity(intent);
    }
}
