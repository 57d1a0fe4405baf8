/*
 * Builds the fixed list of six share targets for the share dialog. Each target pairs a numeric id
 * with a label from the string resources and a drawable. The ids are consecutive from 0, so list
 * order, id and grid position all agree.
 */
package net.cybelia.star.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.data.ShareItem;

/**
 * Targets of the share dialog.
 */
public class ShareUtils {

    /**
     * @return the share targets in grid order; ids as routed by ShareFragment: 0 WeChat friend,
     * 1 WeChat moments, 2 Weibo, 3 Qzone, 4 QQ, 5 copy
     */
    public static List<ShareItem> getShares(Context context) {
        // A new list is built on every call, so a caller may reorder or trim it without affecting
        // later calls. Labels are resolved through context at call time, so they follow the
        // current locale.
        List<ShareItem> shares = new ArrayList<>();
        shares.add(new ShareItem(0, context.getString(R.string.util_share_weixin), R.drawable.util_share_weixin));
        shares.add(new ShareItem(1, context.getString(R.string.util_share_moments), R.drawable.util_share_moments));
        shares.add(new ShareItem(2, context.getString(R.string.util_share_weibo), R.drawable.util_share_weibo));
        shares.add(new ShareItem(3, context.getString(R.string.util_share_qzone), R.drawable.util_share_qzone));
        shares.add(new ShareItem(4, context.getString(R.string.util_share_qq), R.drawable.util_share_qq));
        shares.add(new ShareItem(5, context.getString(R.string.util_share_copy), R.drawable.util_share_copy));
        return shares;
    }
}
