/*
 * Maps a horoscope row title to a style. It finds the first category with a keyword that occurs in
 * the title, then reads that category's colour and dot icon from arrays indexed in step with
 * KEYWORDS. The row type decides how much of the category shows: rating rows also colour the
 * value, vertical rows get the dot icon, and the other types only colour the title.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.content.ContextCompat;

import net.cybelia.star.R;
import net.cybelia.star.data.ConstellationData.ConstellationItem;
import net.cybelia.star.data.ConstellationStyle;

/**
 * Colours, text size and icon of horoscope rows, chosen by the row's title: overall, love,
 * work/study, money, health and lucky items each have their own colour and dot icon.
 */
public class StyleUtils {

    /**
     * Title words of each category (Simplified and Traditional), matched as substrings in this
     * order.
     */
    private static final String[][] KEYWORDS = {
            {"综合", "綜合", "整体", "整體"},
            {"爱情", "愛情", "恋爱", "戀愛", "感情", "桃花"},
            {"事业", "事業", "工作", "学业", "學業"},
            {"财", "財"},
            {"健康"},
            {"幸运", "幸運"},
    };
    /**
     * Indexed by category, so its order must match KEYWORDS and ICONS. Adding a category means
     * adding an entry to all three arrays.
     */
    private static final int[] COLORS = {
            R.color.util_style_overall_color,
            R.color.util_style_love_color,
            R.color.util_style_work_color,
            R.color.util_style_money_color,
            R.color.util_style_health_color,
            R.color.util_style_lucky_color,
    };
    private static final int[] ICONS = {
            R.drawable.util_style_dot_overall,
            R.drawable.util_style_dot_love,
            R.drawable.util_style_dot_work,
            R.drawable.util_style_dot_money,
            R.drawable.util_style_dot_health,
            R.drawable.util_style_dot_lucky,
    };

    /**
     * @param type  0 rating, 1 vertical, 2 horizontal
     * @param key   the row title; may be null
     * @param style false to leave the row unstyled
     * @return the style, or null when style is false or the title matches no category
     */
    public static ConstellationStyle getConstellationStyle(Context context, int type, String key, boolean style) {
        if (!style || key == null || context == null) {
            return null;
        }
        int category = getCategory(key);
        if (category < 0) {
            return null;
        }
        Resources res = context.getResources();
        int keyColor = ContextCompat.getColor(context, COLORS[category]);
        // For example, a rating row whose title contains 爱情 uses the love colour for both title
        // and value. Rows of the other types use the shared value colour instead.
        int valueColor = type == ConstellationItem.TYPE_RATING ? keyColor : ContextCompat.getColor(context, R.color.util_style_value_color);
        float valueSize = res.getDimension(R.dimen.util_style_text_size);
        // 0 stands for no icon. Only vertical rows carry one.
        int keyIcon = type == ConstellationItem.TYPE_VERTICAL ? ICONS[category] : 0;
        return new ConstellationStyle(keyColor, valueColor, valueSize, keyIcon);
    }

    /**
     * Returns the index of the first category with a matching keyword, or -1. Categories are tried
     * in order, so a title that holds words of two categories takes the earlier one. For example,
     * a title containing both 综合 and 健康 is overall (0), not health (4).
     */
    private static int getCategory(String key) {
        for (int i = 0; i < KEYWORDS.length; i++) {
            for (String word : KEYWORDS[i]) {
                if (key.contains(word)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
