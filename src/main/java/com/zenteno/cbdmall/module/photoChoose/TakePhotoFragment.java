/*
 * Tapping the take view builds a new JPEG file under the app's external pictures folder and keeps
 * it in photoFile. It then asks a camera app, through ACTION_IMAGE_CAPTURE, to write into that
 * file by way of a FileProvider content URI. The result comes back in onActivityResult, which
 * passes the file's absolute path to ImageTagActivity.start with true. photoFile is the only state
 * shared between the two steps, so the result is always read from the file of the most recent tap.
 */
package com.zenteno.cbdmall.module.photoChoose;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.base.BaseFragment;

import java.io.File;

/**
 * The camera tab of the photo picker: "拍照" has the camera app take a picture into a file of the
 * app's pictures folder (handed over through the FileProvider); the picture then goes to the tag
 * screen.
 */
public class TakePhotoFragment extends BaseFragment {

    /**
     * Request code that onActivityResult matches, so that it acts only on this capture's result.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Must match the authority the app's FileProvider is declared with, or getUriForFile throws
     * IllegalArgumentException.
     */
    private static final String AUTHORITY = "com.zenteno.cbdmall.provider";
    /**
     * The capture's target file: takePhoto sets it and onActivityResult reads it.
     */
    private File photoFile;

    public static TakePhotoFragment getInstance() {
        TakePhotoFragment fragment = new TakePhotoFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_take_photo;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        view.findViewById(R.id.tv_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
    }

    @Override
    public void doBusiness(Context context) {
    }

    @Override
    public void fetchData() {
    }

    private void takePhoto() {
        File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // dir is null when external storage is unavailable, and mkdirs creates the folder when it
        // is missing. If both fail, the capture stops with a toast.
        if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
            ToastUtils.showToast(getActivity(), "无法保存照片");
            return;
        }
        // The millisecond timestamp gives each capture its own name, e.g. IMG_<millis>.jpg.
        photoFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), AUTHORITY, photoFile));
        // Lets the camera app write the full-size picture through the content URI it was given.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            // Throws ActivityNotFoundException when no app handles the capture intent, which shows
            // a toast instead of crashing.
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(getActivity(), "没有可用的相机");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or one that left the file empty, opens nothing; length() is also 0
        // for a file that was never created.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK
                && photoFile != null && photoFile.length() > 0) {
            ImageTagActivity.start(getActivity(), photoFile.getAbsolutePath(), true);
        }
    }
}
