/*
 * A themed dialog in which each part is made visible only once the Builder has set it. The Builder
 * only collects values. create inflates the layout, reveals the title, message, custom view, list
 * and buttons that were set, and passes clicks to the given listeners with the dialog itself as
 * the DialogInterface. show calls create, shows the dialog and then sets its width, so a dialog
 * made with create alone keeps the width of the theme. Every create builds a new dialog from the
 * same settings.
 */
package net.cybelia.star.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.cybelia.star.R;

/**
 * The app's dialog: optional title, message, custom view, item list and two buttons, built with
 * {@link Builder}. Button 1 is the negative (cancel) button, button 2 the positive one.
 */
public class AlertDialog extends Dialog {

    /**
     * The constructor is private, so dialogs come only from the Builder and always use the
     * AppDialog style.
     */
    private AlertDialog(Context context) {
        super(context, R.style.AppDialog);
    }

    /**
     * Collects the dialog's parts; setters return the builder for chaining, and nothing is built
     * until create or show.
     */
    public static class Builder {
        private Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        private CharSequence[] mItems;
        private DialogInterface.OnClickListener mItemsListener;
        private boolean mSelectMode;
        /**
         * -1 means nothing is checked; create ignores any index outside the item range.
         */
        private int mSelectIndex = -1;
        private CharSequence mButton1Text;
        private DialogInterface.OnClickListener mButton1Listener;
        private CharSequence mButton2Text;
        private DialogInterface.OnClickListener mButton2Listener;
        /**
         * Covers both the back key and touches outside the dialog.
         */
        private boolean mCancelable = true;
        private DialogInterface.OnCancelListener mOnCancelListener;
        /**
         * The click handler reads this from the Builder at click time, so changing it later also
         * affects dialogs already created.
         */
        private boolean mAutoDismiss = true;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Resource ids are turned into strings at once, with the builder's context.
         */
        public Builder setDialogTitle(int resId) {
            return setDialogTitle(mContext.getString(resId));
        }

        public Builder setDialogTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setDialogMessage(int resId) {
            return setDialogMessage(mContext.getString(resId));
        }

        public Builder setDialogMessage(String message) {
            mMessage = message;
            return this;
        }

        /**
         * Custom content shown below the message.
         */
        public Builder setDialogView(View view) {
            mView = view;
            return this;
        }

        /**
         * Items from a string-array resource. A click passes the item index as "which" and closes
         * the dialog.
         */
        public Builder setDialogItems(int arrayResId, DialogInterface.OnClickListener listener) {
            // The items are loaded at once, so a missing resource throws here and not in create.
            mItems = mContext.getResources().getTextArray(arrayResId);
            mItemsListener = listener;
            return this;
        }

        /**
         * true shows the items as a single-choice list, with {@link #setSelectIndex(int)} checked.
         */
        public Builder selectMode(boolean selectMode) {
            mSelectMode = selectMode;
            return this;
        }

        public Builder setSelectIndex(int index) {
            mSelectIndex = index;
            return this;
        }

        public Builder setButton1(int resId, DialogInterface.OnClickListener listener) {
            return setButton1(mContext.getString(resId), listener);
        }

        /**
         * The negative button. A null listener just closes the dialog.
         */
        public Builder setButton1(String text, DialogInterface.OnClickListener listener) {
            mButton1Text = text;
            mButton1Listener = listener;
            return this;
        }

        public Builder setButton2(int resId, DialogInterface.OnClickListener listener) {
            return setButton2(mContext.getString(resId), listener);
        }

        /**
         * The positive button. A null listener just closes the dialog.
         */
        public Builder setButton2(String text, DialogInterface.OnClickListener listener) {
            mButton2Text = text;
            mButton2Listener = listener;
            return this;
        }

        /**
         * false: back and touches outside do not close the dialog.
         */
        public Builder setDialogCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            mOnCancelListener = listener;
            return this;
        }

        /**
         * false: a button with a listener leaves the dialog open; the listener dismisses it.
         * Buttons without a listener always close it.
         */
        public Builder setAutoDismiss(boolean autoDismiss) {
            mAutoDismiss = autoDismiss;
            return this;
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(mContext);
            // Inflated without a parent; setContentView later places it in the dialog window.
            View content = LayoutInflater.from(mContext).inflate(R.layout.app_alert_dialog, null);

            TextView textTitle = (TextView) content.findViewById(R.id.appDialogTitle);
            if (mTitle != null) {
                textTitle.setText(mTitle);
                textTitle.setVisibility(View.VISIBLE);
            }

            if (mMessage != null) {
                TextView textMessage = (TextView) content.findViewById(R.id.appDialogMessage);
                textMessage.setText(mMessage);
                content.findViewById(R.id.appDialogMessageScroll).setVisibility(View.VISIBLE);
            }

            if (mView != null) {
                FrameLayout frame = (FrameLayout) content.findViewById(R.id.appDialogContent);
                // A view that already has a parent, for example from an earlier create with the
                // same builder, is detached first, because a view can have only one parent.
                if (mView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mView.getParent()).removeView(mView);
                }
                frame.addView(mView);
                frame.setVisibility(View.VISIBLE);
            }

            if (mItems != null) {
                ListView list = (ListView) content.findViewById(R.id.appDialogList);
                int itemLayout = mSelectMode ? android.R.layout.simple_list_item_single_choice
                        : android.R.layout.simple_list_item_1;
                list.setAdapter(new ArrayAdapter<CharSequence>(mContext, itemLayout, mItems));
                if (mSelectMode) {
                    list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    // With 3 items, index 2 is checked and scrolled to, while -1 or 3 leaves
                    // nothing checked.
                    if (mSelectIndex >= 0 && mSelectIndex < mItems.length) {
                        list.setItemChecked(mSelectIndex, true);
                        list.setSelection(mSelectIndex);
                    }
                }
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Item clicks always close the dialog, whatever setAutoDismiss says, and
                        // the listener gets the row position as which.
                        dialog.dismiss();
                        if (mItemsListener != null) {
                            mItemsListener.onClick(dialog, position);
                        }
                    }
                });
                list.setVisibility(View.VISIBLE);
            }

            // Button 1 reports BUTTON_NEGATIVE and button 2 BUTTON_POSITIVE as which, so one
            // listener can serve both.
            boolean hasButton1 = setupButton(dialog, (Button) content.findViewById(R.id.appDialogButton1),
                    mButton1Text, mButton1Listener, DialogInterface.BUTTON_NEGATIVE);
            boolean hasButton2 = setupButton(dialog, (Button) content.findViewById(R.id.appDialogButton2),
                    mButton2Text, mButton2Listener, DialogInterface.BUTTON_POSITIVE);
            // The button bar is shown only when at least one button has text.
            if (hasButton1 || hasButton2) {
                content.findViewById(R.id.appDialogButtons).setVisibility(View.VISIBLE);
            }

            dialog.setContentView(content);
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCancelable);
            // The cancel listener fires on back or on a touch outside; a plain dismiss() does not
            // call it.
            if (mOnCancelListener != null) {
                dialog.setOnCancelListener(mOnCancelListener);
            }
            return dialog;
        }

        private boolean setupButton(final AlertDialog dialog, Button button, CharSequence text,
                final DialogInterface.OnClickListener listener, final int which) {
            // A button without text stays hidden and gets no click handler.
            if (text == null) {
                return false;
            }
            button.setText(text);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs first and the dismiss after it, so the listener still sees
                    // the dialog open.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    if (listener == null || mAutoDismiss) {
                        dialog.dismiss();
                    }
                }
            });
            return true;
        }

        /**
         * Creates and shows the dialog, 85% of the screen wide.
         */
        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            Window window = dialog.getWindow();
            // getWindow can return null, and the dialog then keeps the width of its theme.
            if (window != null) {
                DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                // A screen 1080 pixels wide gives (int)(1080 * 0.85f) = 918 pixels, and the height
                // wraps the content.
                window.setLayout((int) (dm.widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }
    }
}
