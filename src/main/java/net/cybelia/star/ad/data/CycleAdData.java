/*
 * Concrete entry for a carousel slide, built by CycleAdsUtils from the bundled XML; it adds no
 * fields.
 */
package net.cybelia.star.ad.data;

/**
 * One slide of the home carousel; the image is the picture URL.
 */
public class CycleAdData extends AbstractAdAppData {

    private static final long serialVersionUID = 1L;

    public CycleAdData(String image, String name, String desc, String url) {
        super(image, name, desc, url);
    }
}
