/*
 * Queries MediaStore for JPEG and PNG images, newest added first, on a new thread per call. The
 * folder list goes to the callback on that thread, so callers must post back to the UI thread
 * themselves. load builds the all-images folder and a bucket map in one pass over the cursor; each
 * image gets a separate ImageBean in each of the two folders it lands in.
 */
package com.zenteno.cbdmall.module.photoChoose;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zenteno.cbdmall.module.photoChoose.bean.FolderBean;
import com.zenteno.cbdmall.module.photoChoose.bean.ImageBean;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the device's images from MediaStore on a worker thread, newest first, into folders:
 * folder 0 holds all images, then one folder per album (bucket). Images whose file is gone are
 * left out. The callback runs on that worker thread.
 */
public class ImageModel {

    public interface DataCallback {
        void onSuccess(ArrayList<FolderBean> folders);
    }

    public static void loadImageForSDCard(final Context context, final DataCallback callback) {
        // The thread keeps only the application context, not the one passed in.
        final Context app = context.getApplicationContext();
        new Thread() {
            @Override
            public void run() {
                callback.onSuccess(load(app));
            }
        }.start();
    }

    private static ArrayList<FolderBean> load(Context context) {
        FolderBean all = new FolderBean("全部图片");
        // LinkedHashMap keeps buckets in first-seen order, so with newest-first rows the album of
        // the newest image comes right after the all-images folder.
        Map<String, FolderBean> buckets = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path, or whose path is no longer a regular file, are skipped before
                // they reach any folder.
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                // A null bucket name is grouped under the empty string.
                String bucket = cursor.getString(1) == null ? "" : cursor.getString(1);
                all.getImages().add(new ImageBean(path));
                FolderBean folder = buckets.get(bucket);
                if (folder == null) {
                    folder = new FolderBean(bucket);
                    buckets.put(bucket, folder);
                }
                folder.getImages().add(new ImageBean(path));
            }
            cursor.close();
        }
        ArrayList<FolderBean> folders = new ArrayList<>();
        folders.add(all);
        folders.addAll(buckets.values());
        return folders;
    }
}
