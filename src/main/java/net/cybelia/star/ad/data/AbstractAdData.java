/*
 * Holds the four values shared by every ad entry, and can be handed between components through
 * Serializable. The constructor sets the values; only translate changes them later, replacing the
 * name and description with TranslateUtils results.
 */
package net.cybelia.star.ad.data;

import android.content.Context;

import java.io.Serializable;

import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.TranslateUtils;

/**
 * Base of every ad entry: image (icon or picture URL), name, description and the URL a click
 * opens.
 */
public abstract class AbstractAdData implements Serializable, ITranslate {

    /**
     * A fixed version keeps serialized entries readable as long as the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private String mImage;
    private String mName;
    private String mDesc;
    private String mUrl;

    protected AbstractAdData(String image, String name, String desc, String url) {
        mImage = image;
        mName = name;
        mDesc = desc;
        mUrl = url;
    }

    public String getImage() {
        return mImage;
    }

    public String getName() {
        return mName;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Translates the name and the description in place.
     */
    @Override
    public void translate(Context context) {
        mName = TranslateUtils.translate(context, mName);
        mDesc = TranslateUtils.translate(context, mDesc);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [image=" + mImage + ", name=" + mName + ", desc="
                + mDesc + ", url=" + mUrl + "]";
    }
}
