/*
 * Entry for an own app that adds an int drawable id to the base values and passes null as the
 * image, because its icon is a resource and not a URL.
 */
package net.cybelia.star.ad.data;

/**
 * One of the developer's own apps, read from an XML resource. Its icon is a drawable id; it has no
 * image URL.
 */
public class MyAppAdData extends AbstractAdAppData {

    private static final long serialVersionUID = 1L;

    private int mIcon;

    public MyAppAdData(String name, String desc, int icon, String url) {
        super(null, name, desc, url);
        mIcon = icon;
    }

    /**
     * @return the drawable id of the icon, 0 when none was found
     */
    public int getIcon() {
        return mIcon;
    }

    @Override
    public String toString() {
        return super.toString() + " icon=" + mIcon;
    }
}
