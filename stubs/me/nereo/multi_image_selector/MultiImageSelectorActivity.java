/*
 * Stand-in for the picker screen of the MultiImageSelector fork the app was written against (no
 * registry serves it). Written for this project: an invisible activity that asks the system picker
 * for an image, copies it into the app's cache and returns the copy.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import me.nereo.multi_image_selector.bean.Image;

/**
 * Result: RESULT_OK with an ArrayList of one {@link Image} (path = the copy in
 * getCacheDir()/multi_image_selector, name = its file name, uri = null) under
 * {@link #EXTRA_RESULT}; RESULT_CANCELED if nothing was picked or the copy failed.
 * Must be declared in the app's manifest (a translucent theme suits it).
 */
public class MultiImageSelectorActivity extends Activity {

    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_CROP_NAME = "crop_name";

    private static final String TAG = "MultiImageSelector";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // the picker is already open
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
            } catch (ActivityNotFoundException e2) {
                Log.w(TAG, "no image picker: " + e2);
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        final Uri uri = data != null ? data.getData() : null;
        if (resultCode != RESULT_OK || uri == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final String name = fileName(uri);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File copy = copyToCache(uri, name);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (copy == null) {
                            setResult(RESULT_CANCELED);
                        } else {
                            ArrayList<Image> images = new ArrayList<>();
                            images.add(new Image(null, copy.getAbsolutePath(), copy.getName()));
                            Intent result = new Intent();
                            result.putParcelableArrayListExtra(EXTRA_RESULT, images);
                            setResult(RESULT_OK, result);
                        }
                        finish();
                    }
                });
            }
        }, TAG).start();
    }

    /** The requested output name, else the picked document's name, else a generated one. */
    private String fileName(Uri uri) {
        String name = getIntent().getStringExtra(EXTRA_CROP_NAME);
        if (name == null || name.trim().isEmpty()) {
            name = null;
            try {
                Cursor cursor = getContentResolver().query(uri,
                        new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            name = cursor.getString(0);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "no display name for " + uri + ": " + e);
            }
        }
        if (name == null || name.trim().isEmpty()) {
            name = "image_" + System.currentTimeMillis() + ".jpg";
        }
        return new File(name).getName();
    }

    private File copyToCache(Uri uri, String name) {
        File dir = new File(getCacheDir(), "multi_image_selector");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            return file;
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "copy of " + uri + " failed: " + e);
            file.delete();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }
}
