/*
 * Backs a picture grid in which the user picks up to mMaxCount local images. Every cell is a
 * square one quarter of the screen width. setSelect adds or removes one image from mSelectList,
 * keeping pick order, flips the image's selected flag and then rebinds every cell. Each cell's
 * badge number comes from its place in mSelectList, matched by path, while its badge background
 * comes from the image's own flag. setSelectList replaces the selection list as a whole, and
 * getSelectList hands out the live list.
 */
package com.zenteno.cbdmall.module.photoChoose.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.ScreenUtils;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.module.photoChoose.bean.ImageBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<ImageBean> mImages;
    /**
     * The order of this list is the order of picks, and the badge numbers follow it.
     */
    private List<ImageBean> mSelectList = new ArrayList<>();
    private int mMaxCount;

    public ImageAdapter(Context context, int maxCount, List<ImageBean> images) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mMaxCount = maxCount;
        mImages = images;
        // Sets each image's width and height to the screen width. These are the caller's own bean
        // objects, so the caller sees the change.
        for (int index = 0; index < images.size(); index++) {
            mImages.get(index).setWidth(ScreenUtils.getWidth(mContext));
            mImages.get(index).setHeight(ScreenUtils.getWidth(mContext));
        }

    }

    private OnItemClickListener onItemClickListener;

    // 定义OnItemClickListener接口中的onItemClick方法
    public interface OnItemClickListener {
        void onItemClick(View v, int position, ImageBean data);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        TextView tvSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            tvSelect = itemView.findViewById(R.id.tv_select);
        }
    }

    private OnSelectListener onSelectListener;

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        void getSelectList(List<ImageBean> images);
    }


    @NonNull
    @Override
    public ImageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.adapter_images_item, parent, false);
        ImageAdapter.ViewHolder viewHolder = new ImageAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        String url = mImages.get(position).getPath();
        // An image with a null or empty path returns here, before any view of the cell is touched.
        if (holder == null || url == null || url.equals(""))
            return;
        final ImageBean imageBean = mImages.get(position);

        ViewGroup.LayoutParams layoutParams = holder.ivImage.getLayoutParams();
        // The cell is a square a quarter of the screen wide. For example, a 1080px screen gives
        // 270px, so four cells fill a row.
        layoutParams.width = ScreenUtils.getWidth(mContext) / 4;
        layoutParams.height = ScreenUtils.getWidth(mContext) / 4;
        holder.ivImage.setLayoutParams(layoutParams);

        GlideApp.with(mContext)
                .load(new File(imageBean.getPath()))
                .override(ScreenUtils.getWidth(mContext) / 4, ScreenUtils.getWidth(mContext) / 4)
                .placeholder(holder.ivImage.getDrawable())
                .into(holder.ivImage);

        // The badge number is this image's 1-based place in the selection list, matched by path,
        // so the first pick shows "1"; an image not in the list shows none.
        holder.tvSelect.setSelected(false);
        holder.tvSelect.setText("");
        if (mSelectList != null && mSelectList.size() > 0) {
            for (int index = 0; index < mSelectList.size(); index++) {
                if (mSelectList.get(index).getPath().equals(imageBean.getPath())) {
                    holder.tvSelect.setSelected(true);
                    holder.tvSelect.setText((index + 1) + "");
                }
            }
        }

        // The background follows the bean's flag, not the list. The two agree as long as changes
        // go through setSelect.
        if (imageBean.getSelected()) {
            holder.tvSelect.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_photo_check));
        } else {
            holder.tvSelect.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_photo_uncheck));
        }

        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new MyOnClickListener(position, mImages.get(position)));
        }
    }

    @Override
    public int getItemCount() {
        return mImages == null ? 0 : mImages.size();
    }

    /**
     * size > mMaxCount - 1 means the selection is already full. For example, with a maximum of 9
     * and 9 picked, tapping a tenth image shows the toast. Tapping one of the nine still passes,
     * so it can be deselected. contains and remove use ImageBean's equals.
     */
    public void setSelect(int position) {
        ImageBean imageBean = mImages.get(position);
        if (mSelectList.size() > mMaxCount - 1 && !mSelectList.contains(imageBean)) {
            ToastUtils.showToast(mContext, "已达到选择上限");
            return;
        }
        if (imageBean.getSelected() && mSelectList.contains(imageBean)) {
            mSelectList.remove(imageBean);
        } else {
            mSelectList.add(imageBean);
        }
        // The flag is flipped after the list change, so it ends up true exactly when the image was
        // just added.
        imageBean.setSelected(!imageBean.getSelected());

        // Every cell is rebound because removing one pick renumbers the others. For example,
        // removing pick 1 of 3 turns badges 2 and 3 into 1 and 2.
        notifyDataSetChanged();
    }

    public List<ImageBean> getSelectList() {
        // This is the adapter's own list, not a copy, so changes made by the caller show up in
        // later binds.
        return mSelectList;
    }

    public void setSelectList(List<ImageBean> list) {
        // Only the list is replaced. The beans' selected flags are left as they are, and the
        // backgrounds still follow those flags.
        mSelectList = list;
        notifyDataSetChanged();
    }

    private class MyOnClickListener implements View.OnClickListener {
        int position;
        ImageBean data;

        public MyOnClickListener(int position, ImageBean data) {
            this.position = position;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v, position, data);
        }
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        if (holder != null) {
            // Clears the Glide request of a recycled cell, so a load that finishes late cannot
            // draw into the cell after it is reused for another image.
            GlideApp.with(mContext).clear(holder.ivImage);
        }
        super.onViewRecycled(holder);
    }
}
