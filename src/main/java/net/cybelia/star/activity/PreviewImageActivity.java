/*
 * Shows one image from a URL full screen in a zoomable PhotoView and lets the user close, save or
 * share it. open stores the URL in the "extra_url" extra, and onCreate reads it back and loads it
 * as a GIF or as a still image depending on its suffix. onClick sends save through the storage
 * permission agent and share straight to shareText, and tapping the photo closes the screen.
 */
package net.cybelia.star.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import java.util.Locale;

import net.cybelia.star.R;
import net.cybelia.star.permission.PermissionAgent;
import net.cybelia.star.util.GlideDisplayUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewImageActivity extends BaseActivity implements View.OnClickListener, PhotoViewAttacher.OnPhotoTapListener {

    /**
     * Both storage permissions are asked for together, and only when saving.
     */
    public static final String[] PERMISSIONS = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final int PERMISSION_REQUEST_CODE = 8;

    private PhotoView mImagePhoto;

    private ImageButton mBtnClose;

    private ImageButton mBtnSave;

    private ImageButton mBtnShare;

    private String mImageUrl;

    private PermissionAgent mPermissionAgent;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);

        mImagePhoto = (PhotoView) findViewById(R.id.imagePhoto);
        mBtnSave = (ImageButton) findViewById(R.id.btnSave);
        mBtnShare = (ImageButton) findViewById(R.id.btnShare);
        mBtnClose = (ImageButton) findViewById(R.id.btnClose);
        mBtnClose.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
        mImagePhoto.setOnPhotoTapListener(this);

        mPermissionAgent = PermissionAgent.create(this);

        Intent intent = getIntent();
        if (intent != null) {
            // The extra is absent when open got an empty url, leaving mImageUrl null; that case
            // takes the still-image branch, and save or share then show failure toasts.
            mImageUrl = intent.getStringExtra("extra_url");
            // The suffix match ignores case, so "photo.GIF" also loads as animated, while a URL
            // with a query string after ".gif" does not match.
            if (!TextUtils.isEmpty(mImageUrl) && mImageUrl.toLowerCase(Locale.CHINESE).endsWith(".gif")) {
                GlideDisplayUtils.displayAsGif(getBaseContext(),
                        mImagePhoto,
                        mImageUrl,
                        R.drawable.ic_big_default,
                        R.drawable.ic_big_loading);
            } else {
                GlideDisplayUtils.display(getBaseContext(),
                        mImagePhoto,
                        mImageUrl,
                        R.drawable.ic_big_default,
                        R.drawable.ic_big_loading);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnClose) {
            finish();
        } else if (v == mBtnSave) {
            if (!TextUtils.isEmpty(mImageUrl)) {
                String reason = getString(R.string.reason_permission_read_write_external_storage);
                mPermissionAgent.requestMorePermissions(reason, PERMISSIONS, PERMISSION_REQUEST_CODE)
                        .onHasPermission(new PermissionAgent.Action() {
                            @Override
                            public void call() {
                                // Reached only through the permission agent, whose result arrives
                                // via onRequestPermissionsResult with code 8.
                                saveImageToSdcard(mImageUrl);
                            }
                        });
            } else {
                toast(R.string.save_image_failure);
            }
        } else if (v == mBtnShare) {
            if (!TextUtils.isEmpty(mImageUrl)) {
                // The URL text itself is passed as both arguments, not the image bytes.
                shareText(mImageUrl, mImageUrl);
            } else {
                toast(R.string.share_failure);
            }
        }
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // Only taps on the photo view itself close the screen.
        if (mImagePhoto == view) {
            finish();
        }
    }

    public static final void open(Context context, String url) {
        Intent intent = new Intent(context, PreviewImageActivity.class);
        // An empty or null url adds no extra, so onCreate reads null.
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("extra_url", url);
        }
        context.startActivity(intent);
    }
}
