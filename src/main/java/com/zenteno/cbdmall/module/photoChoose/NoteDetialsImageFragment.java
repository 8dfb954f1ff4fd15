/*
 * Shows one image, from the "url" argument, in a square whose side is ScreenUtils.getWidth.
 * initView sizes the ImageView and then has Glide load the URL at that same square size;
 * doBusiness and fetchData do nothing.
 */
package com.zenteno.cbdmall.module.photoChoose;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.Unbinder;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.ScreenUtils;
import com.zenteno.cbdmall.base.BaseFragment;

public class NoteDetialsImageFragment extends BaseFragment {
    @BindView(R.id.iv_iamge)
    ImageView ivIamge;
    Unbinder unbinder;
    String url;

    public static NoteDetialsImageFragment getInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        NoteDetialsImageFragment fragment = new NoteDetialsImageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_note_show_image;
    }


    @Override
    public void doBusiness(Context mContext) {

    }

    public void setImageSize(ImageView ivIamge) {
        // Both sides use the same width, so the image area is square whatever the shape of the
        // picture.
        ivIamge.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.getWidth(getActivity()), ScreenUtils.getWidth(getActivity())));
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        setImageSize(ivIamge);
        url = getArguments().getString("url");
        // override asks Glide for the same square size that was just set on the view.
        GlideApp.with(getActivity()).load(url).override(ScreenUtils.getWidth(getActivity()), ScreenUtils.getWidth(getActivity())).into(ivIamge);

    }


    @Override
    public void fetchData() {

    }
}
