/*
 * Shows a constellation luck preview fragment and turns its content view into an image to share or
 * save. open packs the id and data into extras, and onCreate hands them to PreviewLuckFragment.
 * Both toolbar buttons run CreateImageAsyncTask, which draws the fragment's content into a bitmap
 * in the background and reports the outcome on the main thread. Sharing writes a fixed file name
 * under the external image root with no permission request. Saving first asks for storage
 * permission, then writes a timestamp-named file with the album flag set. Sharing also needs the
 * data extra, because its text supplies the shared name and title.
 */
package net.cybelia.star.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import java.io.File;

import net.cybelia.star.R;
import net.cybelia.star.app.CustomDialog;
import net.cybelia.star.data.ConstellationData;
import net.cybelia.star.fragment.PreviewLuckFragment;
import net.cybelia.star.permission.PermissionAgent;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.SaveUtils;

public class PreviewLuckActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sharing reuses this name each time, so every share overwrites the previous file.
     */
    private static final String PREVIEW_LUCK_IMAGE_NAME = "preview_luck.jpg";

    public static final String[] PERMISSIONS = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final int PERMISSION_REQUEST_CODE = 8;

    private TextView mTextTitle;

    private ImageButton mBtnBack;

    private ImageButton mBtnRight;

    private ImageButton mBtnRight2;

    private int mConstellationId;

    private ConstellationData mData;

    private PreviewLuckFragment mPreviewLuckFragment;

    private PermissionAgent mPermissionAgent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_luck);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnRight = (ImageButton) findViewById(R.id.btnRight);
        mBtnRight2 = (ImageButton) findViewById(R.id.btnRight2);

        mBtnBack.setOnClickListener(this);

        mTextTitle.setText(R.string.preview);

        mBtnRight.setImageResource(R.drawable.ic_actionbar_share);
        mBtnRight.setOnClickListener(this);

        mBtnRight2.setImageResource(R.drawable.ic_actionbar_save);
        mBtnRight2.setOnClickListener(this);

        mPermissionAgent = PermissionAgent.create(this);

        Intent intent = getIntent();
        // The buttons become visible and the fragment is created only when there is an intent;
        // without one, mPreviewLuckFragment stays null.
        if (intent != null) {
            mBtnRight.setVisibility(View.VISIBLE);
            mBtnRight2.setVisibility(View.VISIBLE);

            // The id defaults to 0 when absent; mData may be null, and then sharing ends in a
            // failure toast.
            mConstellationId = intent.getIntExtra("extra_constellation_id", 0);
            mData = (ConstellationData) intent.getSerializableExtra("extra_data");

            FragmentTransaction ft = mFragmentManager.beginTransaction();
            mPreviewLuckFragment = new PreviewLuckFragment();
            mPreviewLuckFragment.setArguments(mConstellationId, mData);
            ft.replace(R.id.content, mPreviewLuckFragment);
            ft.commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnRight == v) {
            // Share path: the file is not sent to the album, and the task shares it afterwards.
            sendOrSaveImage(NormalUtils.getExternalImageRoot(getBaseContext()),
                    PREVIEW_LUCK_IMAGE_NAME, false, true);
        } else if (mBtnRight2 == v) {
            String reason = getString(R.string.reason_permission_read_write_external_storage);
            mPermissionAgent.requestMorePermissions(reason, PERMISSIONS, PERMISSION_REQUEST_CODE)
                    .onHasPermission(new PermissionAgent.Action() {
                        @Override
                        public void call() {
                            File root = NormalUtils.getImageRoot();
                            String imageName = getImageName();
                            // Save path: the file goes to the album and is not shared.
                            sendOrSaveImage(root, imageName, true, false);
                        }
                    });
        }
    }

    private void sendOrSaveImage(File root, String imageName, boolean sendToAlbum, boolean isShare) {
        new CreateImageAsyncTask(this, root, imageName, sendToAlbum, isShare).execute();
    }

    /**
     * A dialog stays up while the image is rendered and written; the result is the file's absolute
     * path, or null on any failure.
     */
    private class CreateImageAsyncTask extends AbstractAsyncTask<Void, String> {

        private Activity mActivity;

        private File mImageRoot;

        private String mImageName;

        private boolean mToAlbum;

        private boolean mToShare;

        private CustomDialog mDialog;

        public CreateImageAsyncTask(Activity activity, File imageRoot, String imageName,
                                    boolean toAlbum, boolean toShare) {
            this.mActivity = activity;
            this.mImageRoot = imageRoot;
            this.mImageName = imageName;
            this.mToAlbum = toAlbum;
            this.mToShare = toShare;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = new CustomDialog(mActivity, R.string.creating_image);
            mDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return createImage(mImageRoot, mImageName, mToAlbum);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mDialog != null) {
                mDialog.dismiss();
            }
            // The album flag is checked before the share flag; saving only reports success or
            // failure, while sharing also needs non-empty data.
            if (mToAlbum) {
                if (result != null) {
                    toast(R.string.save_image_success);
                } else {
                    toast(R.string.save_image_failure);
                }
            } else if (mToShare) {
                if (mData != null && !mData.isEmpty()) {
                    String[] texts = mData.toText(getBaseContext());
                    // toText must return at least two strings, with index 0 the constellation name
                    // and index 1 the title; fewer strings, or a null path, end in the share
                    // failure toast.
                    if (texts != null && texts.length > 1 && result != null) {
                        String constellationName = texts[0];
                        String title = texts[1];
                        shareImage(constellationName, title, result);
                    } else {
                        toast(R.string.share_failure);
                    }
                } else {
                    toast(R.string.share_failure);
                }
            }
        }
    }

    // Renders the fragment's content view into a bitmap and writes it to the given file.
    private String createImage(File root, String imageName, boolean toAlbum) {
        // Nothing is drawn unless the view has a positive width and height and is visible;
        // otherwise null is returned and the caller shows a failure toast.
        final View groupContent = mPreviewLuckFragment.getGroupContent();
        final int width = groupContent.getWidth();
        final int height = groupContent.getHeight();
        final int visibility = groupContent.getVisibility();
        if (width > 0 && height > 0 && visibility == View.VISIBLE) {
            // ARGB_8888 takes four bytes per pixel, so a 1080 by 1920 view needs 8,294,400 bytes,
            // about 8.3 MB.
            Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            groupContent.draw(c);
            File file = new File(root, imageName);
            // The path is returned only when SaveUtils reports a successful write; toAlbum is
            // passed through unchanged.
            if (savePic(b, file, toAlbum)) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    private boolean savePic(Bitmap b, File file, boolean toAlbum) {
        return SaveUtils.writeBitmapToFile(getBaseContext(), b, file, toAlbum);
    }

    private String getImageName() {
        // Fills the resource format with fourteen digits from year down to second, so saves in
        // different seconds get different names, while two saves in the same second get the same
        // name.
        return getString(R.string.save_image_name_format,
                DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()));
    }

    /**
     * The data goes in as a serializable extra and is read back with getSerializableExtra in
     * onCreate.
     */
    public static final void open(Context context, int constellationId, ConstellationData data) {
        Intent intent = new Intent(context, PreviewLuckActivity.class);
        intent.putExtra("extra_constellation_id", constellationId);
        intent.putExtra("extra_data", data);
        context.startActivity(intent);
    }
}
