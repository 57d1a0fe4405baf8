/*
 * Downloads files through FinalHttp into the directory from NormalUtils.getImageRoot. Each file is
 * named after the last path segment of its URL or after a name the caller gives, and isDownload
 * tells whether a URL's file already exists there.
 */
package net.cybelia.star.download;

import java.io.File;

import net.cybelia.star.util.NormalUtils;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class DownloadManager {
    
    public static final void download(String url, AjaxCallBack<File> callback) {
        String savePath = getFilePathByUrl(url);
        FinalHttp http = new FinalHttp();
        http.download(url, savePath, callback);
    }
    
    public static final void download(String fileName, String url, AjaxCallBack<File> callback) {
        String savePath = getFilePathByFileName(fileName);
        FinalHttp http = new FinalHttp();
        http.download(url, savePath, callback);
    }
    
    /**
     * Checks only that a file named after the URL exists, not its size or content.
     */
    public static boolean isDownload(String url) {
        String savePath = getFilePathByUrl(url);
        File file = new File(savePath);
        if(file.exists()) {
            return true;
        }
        return false;
    }
    
    public static String getFilePathByUrl(String url) {
        return getFilePathByFileName(getNameByUrl(url));
    }
    
    public static String getFilePathByFileName(String fileName) {
        File root = NormalUtils.getImageRoot();
        // Creates the root directory on first use so the returned path can be written to.
        if(!root.exists()) {
            root.mkdirs();
        }
        File file = new File(root, fileName);
        return file.getAbsolutePath();
    }
    
    public static String getNameByUrl(String url) {
        String name = null;
        if(url != null) {
            int index = url.lastIndexOf("/");
            if(index != -1) {
                name = url.substring(index + 1, url.length());
            }
        }
        return name;
    }

}
