/*
 * Stand-in for afinal's FinalBitmap (afinal is not served): loads an image URL into an ImageView on
 * a worker thread through the configured Downloader, showing the loading image first and the
 * fail image when the bytes don't decode.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import net.tsz.afinal.bitmap.download.Downloader;
import net.tsz.afinal.bitmap.download.SimpleDownloader;

public class FinalBitmap {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Downloader mDownloader = new SimpleDownloader();
    private int mLoadingImage;
    private int mLoadfailImage;

    public static FinalBitmap create(Context context) {
        return new FinalBitmap();
    }

    public FinalBitmap configDownlader(Downloader downloader) {
        mDownloader = downloader;
        return this;
    }

    public FinalBitmap configLoadingImage(int resId) {
        mLoadingImage = resId;
        return this;
    }

    public FinalBitmap configLoadfailImage(int resId) {
        mLoadfailImage = resId;
        return this;
    }

    public void display(final ImageView imageView, final String url) {
        if (mLoadingImage != 0) {
            imageView.setImageResource(mLoadingImage);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = mDownloader.download(url);
                final Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else if (mLoadfailImage != 0) {
                            imageView.setImageResource(mLoadfailImage);
                        }
                    }
                });
            }
        }).start();
    }
}
