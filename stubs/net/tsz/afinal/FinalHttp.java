/* Stand-in for afinal's FinalHttp (afinal is not served): downloads a URL to a file on a worker thread. */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;

public class FinalHttp {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(target);
                Throwable error = null;
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Throwable failure = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack == null) {
                            return;
                        }
                        if (failure == null) {
                            callBack.onSuccess(file);
                        } else {
                            callBack.onFailure(failure, failure.toString());
                        }
                    }
                });
            }
        }).start();
    }
}
