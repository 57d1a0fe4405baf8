/*
 * Writes a bitmap or an input stream to a file through the same helpers: makeParent creates the
 * folder, a buffered stream does the writing, close drops any close error, and scan hands a
 * finished file to the media scanner. Each writer first makes sure the parent folder exists and
 * always closes what it opened. It hands the file to the scanner only when the write succeeded and
 * the caller asked for it.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes bitmaps and streams to files, optionally making them visible in the gallery.
 */
public class SaveUtils {

    /**
     * Compresses bitmap into dest: PNG for a ".png" name, JPEG otherwise. Parent folders are
     * created as needed.
     *
     * @param toAlbum when true the file is handed to the media scanner
     * @return true on success
     */
    public static boolean writeBitmapToFile(Context context, Bitmap bitmap, File dest, boolean toAlbum) {
        if (bitmap == null || dest == null) {
            return false;
        }
        if (!makeParent(dest)) {
            return false;
        }
        // The extension test ignores case: "photo.PNG" is written as PNG, while "photo.webp" still
        // gets JPEG bytes.
        Bitmap.CompressFormat format = dest.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        boolean success = false;
        try {
            out = new BufferedOutputStream(new FileOutputStream(dest));
            // Quality 100 is the highest JPEG setting; PNG is lossless and ignores it.
            success = bitmap.compress(format, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        } finally {
            close(out);
        }
        if (success && toAlbum) {
            scan(context, dest);
        }
        return success;
    }

    /**
     * Copies in to dest and closes in. Parent folders are created as needed.
     *
     * @param toAlbum when true the file is handed to the media scanner
     * @return false for a null stream or on an I/O error
     */
    public static boolean writeInputStreamToFile(Context context, InputStream in, File dest, boolean toAlbum) {
        if (in == null || dest == null) {
            // The stream is closed even on this early return, so the caller never has to close it.
            close(in);
            return false;
        }
        OutputStream out = null;
        boolean success = false;
        try {
            // If the folder cannot be made, success stays false and the delete below runs.
            if (makeParent(dest)) {
                out = new BufferedOutputStream(new FileOutputStream(dest));
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
                success = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
            close(in);
        }
        // A failed copy deletes dest, so no half-written file is left behind.
        if (!success) {
            dest.delete();
        } else if (toAlbum) {
            scan(context, dest);
        }
        return success;
    }

    private static boolean makeParent(File dest) {
        File parent = dest.getParentFile();
        // A bare file name has no parent. The exists test comes first because mkdirs returns false
        // for a folder that already exists.
        return parent == null || parent.exists() || parent.mkdirs();
    }

    private static void scan(Context context, File file) {
        if (context != null) {
            // Uses the application context and passes no MIME type or completion callback, so the
            // scan runs without waiting.
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    new String[]{file.getAbsolutePath()}, null, null);
        }
    }

    /**
     * Errors while closing are dropped, so they never change a writer's result.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
