/*
 * Feeds a RecyclerView from a list, with the item views and view types supplied by a
 * BaseRecyclerListener. The listener picks a type for each element and builds a view for that
 * type, and that view must also be a View. The adapter then pushes each element, its position and
 * the list size into the view through setInfo. Item clicks and long presses are passed back to the
 * listener. The list is shared by binding and the click handlers, so it must not change without a
 * notify call.
 */
package com.zenteno.cbdmall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BaseRecyclerAdapter<R> extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseRecyclerViewHolder> {

    private List<R> contentList;
    private BaseRecyclerListener<R> baseRecyclerListener;

    public BaseRecyclerAdapter(BaseRecyclerListener<R> baseRecyclerListener) {
        this.baseRecyclerListener = baseRecyclerListener;
    }

    /**
     * Keeps the given reference, not a copy. Null is allowed and gives zero rows through
     * getItemCount. The notify call redraws every row.
     */
    public void setContentList(List<R> contentList) {
        this.contentList = contentList;
        notifyDataSetChanged();
    }

    /**
     * The first batch becomes the backing list itself, so later appends also grow the caller's
     * list.
     */
    public void addContentList(List<R> contentList) {
        if (this.contentList == null){
            this.contentList = contentList;
        }else {
            this.contentList.addAll(contentList);
        }
        notifyDataSetChanged();
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder casts this object to View, so initiateView must return a View that also
        // implements BaseRecyclerItem, or a ClassCastException follows.
        BaseRecyclerItem<R> item = baseRecyclerListener.initiateView(parent.getContext(), viewType);
        return new BaseRecyclerViewHolder((View) item);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {

        Log.i("position", position + "ItemCount:" + getItemCount());
        // The current size is passed on each bind; with 5 elements the last row gets position 4
        // and totalLength 5.
        holder.item.setInfo(contentList.get(position), position, contentList.size());

    }

    @Override
    public int getItemViewType(int position) {
        // This int comes back unchanged as itemType in initiateView, so both listener methods must
        // agree on the values.
        return baseRecyclerListener.initiateType(contentList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return contentList == null ? 0 : contentList.size();
    }


    class BaseRecyclerViewHolder<T> extends RecyclerView.ViewHolder {
        BaseRecyclerItem<T> item;

        BaseRecyclerViewHolder(View itemView) {
            super(itemView);
            this.item = (BaseRecyclerItem<T>) itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("******totalLength", contentList.size() + "");
                    Log.i("******currentIndex", getAdapterPosition() + "");
                    // getAdapterPosition is -1 (RecyclerView.NO_POSITION) after the item is
                    // removed or before layout settles, and contentList.get(-1) would throw.
                    if (getAdapterPosition() < 0){
                        Log.i("******loading","加载中");
                    }else {
                        baseRecyclerListener.onItemClick(contentList.get(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Ignored like a click while the holder has no position (-1).
                    if (getAdapterPosition() >= 0) {
                        baseRecyclerListener.onItemLongClick(contentList.get(getAdapterPosition()), getAdapterPosition());
                    }
                    // Returning true consumes the long press, so no click fires after it.
                    return true;
                }
            });
        }
    }

    public interface BaseRecyclerItem<T> {
        void setInfo(T object, int position, int totalLength);
    }

    public interface BaseRecyclerListener<T> {

        BaseRecyclerItem<T> initiateView(Context context, int itemType);

        int initiateType(T object, int position);

        void onItemClick(T object, int position);

        void onItemLongClick(T object, int position);
    }

}
