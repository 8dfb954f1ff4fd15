/*
 * Shows the device's images in a four-column grid once ImageModel has read them, and lets the user
 * pick up to 9 through ImageAdapter. The next button's label tracks the count, and pressing it
 * passes a copy of the selection to ImageTagActivity and closes the dialog.
 */
package com.zenteno.cbdmall.module.photoChoose;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.module.photoChoose.adapter.ImageAdapter;
import com.zenteno.cbdmall.module.photoChoose.bean.FolderBean;
import com.zenteno.cbdmall.module.photoChoose.bean.ImageBean;

import java.util.ArrayList;

/**
 * Adds more pictures to a note being written: the device's images in a grid, up to 9 picked in
 * order; "下一步" takes them to the tag screen, which hands them back to the note (isAddMore).
 */
public class FullScreenAlbumDialogFragment extends PublishDialogFragment {

    private ImageAdapter adapter;

    public static FullScreenAlbumDialogFragment getInstance() {
        return new FullScreenAlbumDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_album, container, false);
        bindTitle(view, "添加图片");
        final TextView tvNext = view.findViewById(R.id.tv_right);
        tvNext.setText("下一步");
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adapter stays null until the image load has posted its result, so a tap before
                // then is treated like an empty selection.
                if (adapter == null || adapter.getSelectList().isEmpty()) {
                    ToastUtils.showToast(getActivity(), "请选择图片");
                    return;
                }
                // A new list is passed, so later changes to the adapter's selection do not reach
                // it.
                ImageTagActivity.start(getActivity(), new ArrayList<>(adapter.getSelectList()), true, false);
                dismiss();
            }
        });
        final RecyclerView recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        ImageModel.loadImageForSDCard(getActivity(), new ImageModel.DataCallback() {
            @Override
            public void onSuccess(final ArrayList<FolderBean> folders) {
                // ImageModel calls back on its worker thread, so building the adapter is posted to
                // the UI thread; the isAdded check drops the result if the dialog closed
                // meanwhile.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        // Index 0 is always present, because ImageModel puts the all-images folder
                        // first even when the query finds nothing; the grid then just stays empty.
                        adapter = new ImageAdapter(getActivity(), 9, folders.get(0).getImages());
                        adapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position, ImageBean data) {
                                adapter.setSelect(position);
                                // With 3 picked the label reads 下一步(3); with none it goes back to
                                // the bare label.
                                tvNext.setText(adapter.getSelectList().isEmpty() ? "下一步" : "下一步(" + adapter.getSelectList().size() + ")");
                            }
                        });
                        recyclerView.setAdapter(adapter);
                    }
                });
            }
        });
        return view;
    }
}
