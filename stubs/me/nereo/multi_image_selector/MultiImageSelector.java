/*
 * Stand-in for the MultiImageSelector fork the app was written against (no registry serves it).
 * Written for this project: it lets the system picker choose the image (see
 * MultiImageSelectorActivity).
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

/**
 * MultiImageSelector.create().single().cropImage(name).showCamera(true).start(activity, code);
 * the result comes to onActivityResult with an ArrayList of bean.Image under
 * {@link MultiImageSelectorActivity#EXTRA_RESULT}.
 */
public class MultiImageSelector {

    private String mCropName;

    private MultiImageSelector() {
    }

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    /** Picks one image (the only mode of this stand-in). */
    public MultiImageSelector single() {
        return this;
    }

    /** The file name the picked image is stored under. */
    public MultiImageSelector cropImage(String outputName) {
        mCropName = outputName;
        return this;
    }

    /** Accepted for the callers; the system picker decides whether it offers the camera. */
    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_CROP_NAME, mCropName);
        activity.startActivityForResult(intent, requestCode);
    }
}
