/*
 * Puts remote images into ImageViews through Glide, as a static image or an animated GIF. Both
 * kinds of request share one set of options: a placeholder, an error drawable and a fallback
 * drawable. Each overload without resource ids forwards to the overload that takes them. A null
 * context or view makes a call do nothing. A request against an already destroyed activity is
 * logged instead of crashing.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import net.cybelia.star.R;

/**
 * Loads images into ImageViews with Glide. A null url shows the default image without any network
 * access. The view's scale type is left alone and no cross-fade is used (CircleImageView accepts
 * neither).
 */
public class GlideDisplayUtils {

    private static final String TAG = "GlideDisplayUtils";

    /**
     * Uses ic_image_default and ic_image_loading.
     */
    public static void display(Context context, ImageView imageView, String url) {
        display(context, imageView, url, R.drawable.ic_image_default, R.drawable.ic_image_loading);
    }

    /**
     * @param defaultResId     shown when url is null or the load fails
     * @param placeholderResId shown while loading
     */
    public static void display(Context context, ImageView imageView, String url, int defaultResId,
                               int placeholderResId) {
        // Returning early keeps Glide.with from being handed a null context. The view is left
        // exactly as it was.
        if (context == null || imageView == null) {
            return;
        }
        try {
            Glide.with(context)
                    .load(url)
                    .apply(options(defaultResId, placeholderResId))
                    .into(imageView);
        } catch (IllegalArgumentException e) {
            // the activity behind context is already destroyed
            LogUtils.i(TAG, "display: " + e.getMessage());
        }
    }

    /**
     * Animated GIF; uses ic_image_default and ic_image_loading.
     */
    public static void displayAsGif(Context context, ImageView imageView, String url) {
        displayAsGif(context, imageView, url, R.drawable.ic_image_default, R.drawable.ic_image_loading);
    }

    /**
     * Same checks and error handling as display. asGif is called before load because it fixes the
     * type the request decodes into.
     */
    public static void displayAsGif(Context context, ImageView imageView, String url, int defaultResId,
                                    int placeholderResId) {
        if (context == null || imageView == null) {
            return;
        }
        try {
            Glide.with(context)
                    .asGif()
                    .load(url)
                    .apply(options(defaultResId, placeholderResId))
                    .into(imageView);
        } catch (IllegalArgumentException e) {
            LogUtils.i(TAG, "displayAsGif: " + e.getMessage());
        }
    }

    /**
     * The placeholder covers the loading time, error covers a failed load, and fallback covers a
     * null url, for which Glide starts no request. dontAnimate removes Glide's default transition.
     */
    private static RequestOptions options(int defaultResId, int placeholderResId) {
        return new RequestOptions()
                .placeholder(placeholderResId)
                .error(defaultResId)
                .fallback(defaultResId)
                .dontAnimate();
    }
}
