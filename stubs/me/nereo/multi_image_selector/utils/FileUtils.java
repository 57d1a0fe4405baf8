/*
 * Stand-in for the file helpers of the MultiImageSelector fork the app was written against (no
 * registry serves it). Written for this project over androidx FileProvider.
 */
package me.nereo.multi_image_selector.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUtils {

    /** The authority of the app's FileProvider (net.cybelia.star.content.MyFileProvider). */
    private static final String AUTHORITY = "net.cybelia.star.fileprovider";

    public static String getAuthority() {
        return AUTHORITY;
    }

    /**
     * A content uri for file that other apps can be granted. The file must lie under one of the
     * provider's configured paths.
     */
    public static Uri fromFile(Context context, File file) {
        return FileProvider.getUriForFile(context, AUTHORITY, file);
    }
}
