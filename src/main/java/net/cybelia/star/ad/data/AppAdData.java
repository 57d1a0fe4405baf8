/*
 * Concrete entry for a third-party app; it only passes its four values to the base classes.
 */
package net.cybelia.star.ad.data;

/**
 * A third-party app from the online app list; the image is its icon URL.
 */
public class AppAdData extends AbstractAdAppData {

    private static final long serialVersionUID = 1L;

    public AppAdData(String image, String name, String desc, String url) {
        super(image, name, desc, url);
    }
}
