/*
 * Loads the images of the first folder on the device and shows them in a four-column grid, with a
 * square preview of one image above it. The current selection is reported to an optional listener.
 * fetchData starts the load through ImageModel. The callback copies the first folder's images and,
 * when there are any, initImageList builds the grid on the UI thread and previews the first image.
 * Tapping a cell passes its position to the adapter's setSelect, previews that image and hands the
 * adapter's selection list to the listener. Long-pressing the preview passes the view to
 * SaveBitmapUtils.getBitmap.
 */
package com.zenteno.cbdmall.module.photoChoose;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.hyphenate.helpdesk.easeui.photoview.PhotoView;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.SaveBitmapUtils;
import com.zenteno.cbdmall.Utils.ScreenUtils;
import com.zenteno.cbdmall.base.BaseFragment;
import com.zenteno.cbdmall.module.photoChoose.adapter.ImageAdapter;
import com.zenteno.cbdmall.module.photoChoose.bean.FolderBean;
import com.zenteno.cbdmall.module.photoChoose.bean.ImageBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends BaseFragment {

    @BindView(R.id.recycleView)
    RecyclerView recycleView;

    @BindView(R.id.iv_last)
    PhotoView ivLast;

    ImageAdapter mAdapter;
    /**
     * Selection cap handed to ImageAdapter when the grid is built; this class assigns it only
     * here.
     */
    private int mMaxCount = 9;
    GridLayoutManager mLayoutManager;
    /**
     * Optional: while it is null, taps still update the grid and the preview but report nothing.
     */
    private OnImageSelectListener onImageSelectListener;

    public void setOnImageSelectListener(OnImageSelectListener onImageSelectListener) {
        this.onImageSelectListener = onImageSelectListener;
    }

    /**
     * The arguments bundle stays empty, so the fragment takes no parameters from its creator.
     */
    public static AlbumFragment getInstance() {
        Bundle bundle = new Bundle();
        AlbumFragment fragment = new AlbumFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_album;
    }


    @Override
    public void initView(View view) {
        super.initView(view);
        // Width and height both take the same ScreenUtils.getWidth value, so the preview is always
        // square and as wide as that value.
        ViewGroup.LayoutParams layoutParams = ivLast.getLayoutParams();
        layoutParams.width = ScreenUtils.getWidth(getActivity());
        layoutParams.height = ScreenUtils.getWidth(getActivity());
        ivLast.setLayoutParams(layoutParams);
        ivLast.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SaveBitmapUtils.getBitmap(ivLast);
                // Returning true consumes the long press, so it does not also count as a click.
                return true;
            }
        });
    }

    @Override
    public void fetchData() {
        // The one load: each successful load builds a new layout manager and adapter, so a
        // second one would drop the picks made meanwhile.
        loadImageForSDCard();
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    private void loadImageForSDCard() {
        ImageModel.loadImageForSDCard(getActivity(), new ImageModel.DataCallback() {
            @Override
            public void onSuccess(ArrayList<FolderBean> folders) {
                Log.e("folders=1=", folders.toString());
                ArrayList<ImageBean> imageList = new ArrayList<>();
                // Only the first folder is used. An empty folder list, or an empty first folder,
                // leaves the grid with no adapter and the preview blank.
                if (folders.size() > 0) {
                    for (ImageBean imageBean : folders.get(0).getImages()) {
                        imageList.add(imageBean);
                    }
                    if (imageList.size() > 0) {
                        initImageList(imageList);
                    }
                }
            }
        });
    }

    private void initImageList(final ArrayList<ImageBean> images) {
        // View changes must run on the UI thread, so the callback's work is posted there; a page
        // left before the load ends shows nothing.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                // The caller only passes a non-empty list, so index 0 exists and the first image
                // becomes the initial preview.
                GlideApp.with(getActivity()).load(new File(images.get(0).getPath())).into(ivLast);
                mLayoutManager = new GridLayoutManager(getActivity(), 4);
                recycleView.setLayoutManager(mLayoutManager);
                ((DefaultItemAnimator) recycleView.getItemAnimator()).setSupportsChangeAnimations(false);
                mAdapter = new ImageAdapter(getActivity(), mMaxCount, images);
                mAdapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int pos, ImageBean image) {
                        mAdapter.setSelect(pos);
                        GlideApp.with(getActivity()).load(new File(image.getPath())).into(ivLast);
                        if (onImageSelectListener != null) {
                            // Sends the adapter's whole current selection rather than just the
                            // tapped image, so the listener can replace its copy on each tap.
                            onImageSelectListener.onImageSelect(mAdapter.getSelectList());
                        }
                    }
                });
                recycleView.setAdapter(mAdapter);
            }
        });
    }

    public interface OnImageSelectListener {
        void onImageSelect(List<ImageBean> imageList);
    }


}
