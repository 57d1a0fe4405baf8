/*
 * Shows short toasts that use a custom inflated layout instead of the default toast view. The
 * resource-id overload resolves its string and passes it to the string overload. That overload
 * builds the view, places it near the bottom of the screen and shows it, with getDeviceHeight
 * supplying the screen height for the offset.
 */
package net.cybelia.star.app;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import net.cybelia.star.R;

public class ToastUtils {
    public static void toast(Context context, int resID) {
        String content = context.getString(resID);
        toast(context, content);
    }

    public static void toast(Context context, String content) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent because the toast, not a view hierarchy, holds this view; the
        // layout must contain a TextView with id text1 for the cast and setText below to succeed.
        View view = inflater.inflate(R.layout.toast_layout, null);

        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        // The y offset lifts the toast one eighth of the screen height above the bottom edge, so a
        // display 1920 pixels high puts it 240 pixels up.
        toast.setGravity(Gravity.BOTTOM, 0, getDeviceHeight(context) / 8);

        TextView textView = (TextView) view.findViewById(R.id.text1);
        textView.setText(content);

        toast.show();
    }

    public static int getDeviceHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        // Fills outMetrics from the default display, and heightPixels is taken from that result.
        wm.getDefaultDisplay().getMetrics(outMetrics);

        return outMetrics.heightPixels;
    }
}
