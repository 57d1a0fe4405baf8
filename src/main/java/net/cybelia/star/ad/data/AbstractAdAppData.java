/*
 * Empty base for the ad entries of the ad managers; it adds nothing and only passes the four
 * values up to AbstractAdData.
 */
package net.cybelia.star.ad.data;

/**
 * Ad entry of the ad managers (native ad, carousel). Same fields as {@link AbstractAdData}, which
 * it extends so that both families are one hierarchy.
 */
public abstract class AbstractAdAppData extends AbstractAdData {

    private static final long serialVersionUID = 1L;

    protected AbstractAdAppData(String image, String name, String desc, String url) {
        super(image, name, desc, url);
    }
}
