/*
 * Stand-in for the Bmob SDK's cn.bmob.v3.datatype.BmobDate: a date kept as its text
 * "yyyy-MM-dd HH:mm:ss" (the form stored in the local store, see cn.bmob.v3.BmobStore).
 */
package cn.bmob.v3.datatype;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.bmob.v3.BmobStore;

public class BmobDate implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String date;

    public BmobDate(Date date) {
        this.date = new SimpleDateFormat(BmobStore.DATE_FORMAT, Locale.US).format(date);
    }

    /** A BmobDate from text in the given SimpleDateFormat pattern, or null if it does not parse. */
    public static BmobDate createBmobDate(String pattern, String date) {
        try {
            return new BmobDate(new SimpleDateFormat(pattern, Locale.US).parse(date));
        } catch (ParseException | RuntimeException e) {
            return null;
        }
    }

    /** The date as "yyyy-MM-dd HH:mm:ss". */
    public String getDate() {
        return date;
    }

    @Override
    public String toString() {
        return date;
    }
}
