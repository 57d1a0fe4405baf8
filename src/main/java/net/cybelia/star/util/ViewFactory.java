/*
 * Creates a fresh ImageView for each carousel page. The view fills its parent, stretches the image
 * to its bounds, and hands the URL to GlideDisplayUtils together with a default drawable and a
 * loading drawable.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.cybelia.star.R;

/**
 * Builds views for the ad carousel.
 */
public class ViewFactory {

    /**
     * @return a new full-size ImageView loading imageUrl (a view can have only one parent, so
     * every call makes a new one)
     */
    public static ImageView getImageView(Context context, String imageUrl) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_XY ignores the image's aspect ratio, so an image distorts unless its shape already
        // matches the page.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        GlideDisplayUtils.display(context, imageView, imageUrl, R.drawable.ic_big_default,
                R.drawable.ic_big_loading);
        return imageView;
    }
}
