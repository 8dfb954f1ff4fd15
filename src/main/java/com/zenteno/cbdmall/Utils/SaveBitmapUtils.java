/*
 * Gets a bitmap for the ImageView's drawable, writes it as a JPEG into the app's external pictures
 * folder and registers that file in MediaStore, with a toast for success or failure. The bitmap is
 * returned whether or not the save worked. It is null only when there is no drawable or the
 * drawable has no size.
 */
package com.zenteno.cbdmall.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the picture an ImageView shows as a JPEG in the pictures folder and adds it to the
 * device's images; returns the bitmap (null when the view shows nothing).
 */
public class SaveBitmapUtils {

    public static Bitmap getBitmap(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // Drawables with no intrinsic size, such as a plain color, give no size for a bitmap.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // The drawable's own bitmap object is used and returned, not a copy.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Other drawables are drawn once into a new ARGB bitmap of their intrinsic size.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        Context context = imageView.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Null when external storage is not available; the bitmap is then returned with no file
        // and no toast.
        if (dir == null) {
            return bitmap;
        }
        // The millisecond time in the name keeps each save in a separate file.
        File file = new File(dir, "save_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // DATE_ADDED is in seconds, hence the division.
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            ToastUtils.showToast(context, "图片已保存");
        } catch (IOException | RuntimeException e) {
            ToastUtils.showToast(context, "图片保存失败");
        }
        return bitmap;
    }
}
