/*
 * Works as an Android InputFilter. It weighs the text that stays outside the edited range and
 * trims the incoming text to the room that is left.
 */
package net.cybelia.star.text;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Caps input at a weighted length: characters beyond Latin-1 (Chinese, full-width forms...) count
 * 2, others 1. Input that would pass the limit is cut at the last character that still fits.
 */
public class LimitLengthFilter implements InputFilter {

    private final int mMaxLength;

    public LimitLengthFilter(int maxLength) {
        mMaxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The room left is the limit minus the weight of the text kept on both sides of the
        // replaced range dstart..dend. Example: limit 10, dest "abcd" and an insertion at the end
        // give keep 6.
        int keep = mMaxLength - (weight(dest, 0, dstart) + weight(dest, dend, dest.length()));
        // When nothing fits, the empty string rejects the whole insertion; an edit that only
        // deletes still goes through.
        if (keep <= 0) {
            return "";
        }
        int used = 0;
        int i = start;
        // The loop walks by code point, so a surrogate pair is weighed once and is never split.
        while (i < end) {
            int cp = Character.codePointAt(source, i);
            int count = Character.charCount(cp);
            used += weight(cp);
            if (used > keep) {
                // The text is cut just before the character that overflows. Inserting 你好世界 with
                // keep 6 reaches 8 on the fourth character and returns 你好世.
                return source.subSequence(start, i);
            }
            i += count;
        }
        // everything fits: keep the input as it is
        return null;
    }

    private static int weight(CharSequence text, int from, int to) {
        int sum = 0;
        int i = from;
        while (i < to) {
            int cp = Character.codePointAt(text, i);
            sum += weight(cp);
            i += Character.charCount(cp);
        }
        return sum;
    }

    private static int weight(int codePoint) {
        // 0xFF is the last Latin-1 code point, so é counts 1 and 中 counts 2.
        return codePoint > 0xFF ? 2 : 1;
    }
}
