/*
 * add draws a 40 by 30 JPEG into the app's pictures folder and records it through insert, which
 * appends a row of id, path, folder name, MIME type and date to an in-memory list. query turns
 * that list into a MatrixCursor. Ids count up from 1 in the order images were added, and query
 * walks the list backwards, so the latest image comes first. The provider is reached through the
 * content resolver only once install has registered it, and add is called on the instance install
 * returns.
 */
package com.zenteno.cbdmall;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store for a test (Robolectric has none): a provider for the "media"
 * authority whose images are JPEG files written to the app's pictures folder. Queries list them
 * newest first, or the one the Uri's id names.
 */
public class DeviceImages extends ContentProvider {

    /**
     * The order of these names is the order of each row's values as insert builds them; query
     * relies on that order to match requested columns.
     */
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED};
    /**
     * Index i holds the image whose id is i + 1.
     */
    private final List<Object[]> rows = new ArrayList<>();

    /** Registers the store; put images with add. */
    public static DeviceImages install() {
        // Registering under the media authority routes resolver calls on MediaStore image Uris to
        // this one instance.
        return Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
    }

    /** Writes a small JPEG of the colour into the pictures folder and adds it; returns its Uri. */
    public Uri add(Context context, String name, int color) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The folder is created first, because writing the file fails without it.
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A colour of 0 is drawn gray instead, since JPEG keeps no alpha channel.
        bitmap.eraseColor(color == 0 ? Color.GRAY : color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The date is the image's position, 1 for the first, so later images have larger dates.
        values.put(MediaStore.Images.Media.DATE_ADDED, rows.size() + 1);
        return insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        boolean one = !uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        for (int i = rows.size() - 1; i >= 0; i--) {
            Object[] row = rows.get(i);
            // For an item Uri only the row whose id equals the Uri's last segment is kept; the
            // collection Uri with 2 appended returns just the second image.
            if (one && (long) row[0] != ContentUris.parseId(uri)) {
                continue;
            }
            Object[] out = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                // A requested column that is not among COLUMNS is left null.
                for (int k = 0; k < COLUMNS.length; k++) {
                    if (COLUMNS[k].equals(columns[c])) {
                        out[c] = row[k];
                    }
                }
            }
            cursor.addRow(out);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = rows.size() + 1;
        String path = values.getAsString(MediaStore.Images.Media.DATA);
        // The bucket is the parent folder's name, so every image from add shares one bucket.
        rows.add(new Object[]{id, path, new File(path).getParentFile().getName(),
                values.getAsString(MediaStore.Images.Media.MIME_TYPE), values.getAsLong(MediaStore.Images.Media.DATE_ADDED)});
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
