/*
 * Builds a fixed-layout wait dialog. The constructor inflates the layout and sets the message from
 * a string resource. It blocks only outside-touch cancelling, so back still dismisses the dialog.
 */
package net.cybelia.star.app;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import net.cybelia.star.R;

/**
 * Modal "please wait" dialog: a spinner and a message. Touches outside do not close it; back does.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int messageResId) {
        super(context, R.style.AppDialog);
        setContentView(R.layout.app_custom_dialog);
        ((TextView) findViewById(R.id.appDialogMessage)).setText(messageResId);
        setCanceledOnTouchOutside(false);
    }
}
