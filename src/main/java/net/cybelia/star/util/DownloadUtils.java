/*
 * Downloads a URL asynchronously with one shared OkHttp client and stores the response body
 * through SaveUtils. OkHttp reports the result on a background thread. Both outcomes are reposted
 * through a main-looper Handler, so the caller's Callback runs on the main thread. getInstance
 * creates the single instance on first use. Helpers derive a file name from a URL's last path
 * segment and place it under the image root.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadUtils {

    private static DownloadUtils mInstance;
    private OkHttpClient mOkHttpClient;
    private Handler mDelivery;
    private Context mContext;

    private DownloadUtils(Context context) {
        mContext = context;
        mOkHttpClient = new OkHttpClient();
        mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * The Context from the first call is kept for the life of the instance, and later arguments
     * are ignored.
     */
    public static DownloadUtils getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DownloadUtils.class) {
                if (mInstance == null) {
                    mInstance = new DownloadUtils(context);
                }
            }
        }
        return mInstance;
    }

    public interface Callback {
        void onFailure(IOException e);
        void onResponse(boolean response);
    }

    public final void download(String url, final File folderTo, final Callback
            callback) {
        Request request = new Request.Builder().url(url).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailureCallback(e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean isSuccess = false;
                // isSuccess stays false for a non-success status, a missing body or stream, or a
                // failure reported by SaveUtils. In those cases the caller gets onResponse(false),
                // not onFailure.
                if (response != null && response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        InputStream inputStream = responseBody.byteStream();
                        if (inputStream != null) {
                            isSuccess = SaveUtils.writeInputStreamToFile(mContext, inputStream,
                                    folderTo, true);
                        }
                    }
                }
                sendResponseCallback(isSuccess, callback);
            }
        });
    }

    private void sendFailureCallback(final IOException e, final Callback
            callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                // A null callback is allowed; the post still happens, but nothing runs.
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    private void sendResponseCallback(final boolean response, final Callback
            callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        });
    }

    public String getFilePathByUrl(String url) {
        return getFilePathByFileName(getNameByUrl(url));
    }

    /**
     * Creates the image root directory if it is missing, before building the path.
     */
    public String getFilePathByFileName(String fileName) {
        File folderTo = NormalUtils.getImageRoot();
        if (!folderTo.exists()) {
            folderTo.mkdirs();
        }
        return new File(folderTo, fileName).getAbsolutePath();
    }

    public String getNameByUrl(String url) {
        String result = null;
        if (url != null) {
            int position = url.lastIndexOf("/");
            if (position != -1) {
                // The pre-increment skips the slash: a/b/c.png gives c.png, and a URL ending in a
                // slash gives an empty name. Null or a string with no slash gives null.
                result = url.substring(++position, url.length());
            }
        }
        return result;
    }
}
