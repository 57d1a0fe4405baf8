/*
 * Lets the signed-in user change their password using two password fields, each with a show/hide
 * toggle, and a submit button. onClick sends each of the four tappable views to one of: finishing,
 * one of the two visibility toggles, or updatePassword. updatePassword calls validate first and
 * contacts Bmob's current-user password update only when validation passes. The callback shows a
 * toast and closes the screen on success. On error code 211 it logs out, posts
 * "event_update_user_data" on EventBus and opens the login screen. The static open method starts
 * this screen.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.ypy.eventbus.EventBus;

import net.cybelia.star.R;
import net.cybelia.star.app.CustomDialog;
import net.cybelia.star.util.ErrorUtils;
import net.cybelia.star.util.UserUtils;

public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton mBtnBack;
    private Button mBtnUpdatePassword;
    private EditText mEditOldPassword;
    private EditText mEditNewPassword;
    private ImageButton mImgBtnOldVisible;
    private ImageButton mImgBtnNewVisible;
    private TextView mTextTitle;

    /**
     * Each flag records whether its field currently shows plain text. Both start false, matching
     * masked fields, and the matching switch method flips the flag before applying it.
     */
    private boolean mOldPasswordVisible = false;
    private boolean mNewPasswordVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mTextTitle.setText(R.string.update_password);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnBack.setOnClickListener(this);
        mEditOldPassword = (EditText) findViewById(R.id.editOldPassword);
        mImgBtnOldVisible = (ImageButton) findViewById(R.id.imgBtnOldVisible);
        mEditNewPassword = (EditText) findViewById(R.id.editNewPassword);
        mImgBtnNewVisible = (ImageButton) findViewById(R.id.imgBtnNewVisible);
        mBtnUpdatePassword = (Button) findViewById(R.id.btnUpdatePassword);
        mImgBtnOldVisible.setOnClickListener(this);
        mImgBtnNewVisible.setOnClickListener(this);
        mBtnUpdatePassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mImgBtnOldVisible) {
            switchOldPasswordVisible();
        } else if (v == mImgBtnNewVisible) {
            switchNewPasswordVisible();
        } else if (v == mBtnUpdatePassword) {
            updatePassword();
        }
    }

    /**
     * Flips the new-password flag, then applies the matching transformation and icon.
     * HideReturnsTransformationMethod shows the characters and PasswordTransformationMethod masks
     * them.
     */
    private void switchNewPasswordVisible() {
        mNewPasswordVisible = !mNewPasswordVisible;
        if (mNewPasswordVisible) {
            mEditNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mImgBtnNewVisible.setImageResource(R.drawable.ic_password_visible);
        } else {
            mEditNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mImgBtnNewVisible.setImageResource(R.drawable.ic_password_invisible);
        }
        // Moves the cursor to the end after the swap, so for an 8-character entry the selection is
        // set to index 8.
        int index = mEditNewPassword.getText().length();
        mEditNewPassword.setSelection(index);
    }

    /**
     * Same toggle as switchNewPasswordVisible, applied to the old-password field, its flag and its
     * icon.
     */
    private void switchOldPasswordVisible() {
        mOldPasswordVisible = !mOldPasswordVisible;
        if (mOldPasswordVisible) {
            mEditOldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mImgBtnOldVisible.setImageResource(R.drawable.ic_password_visible);
        } else {
            mEditOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mImgBtnOldVisible.setImageResource(R.drawable.ic_password_invisible);
        }
        int index = mEditOldPassword.getText().length();
        mEditOldPassword.setSelection(index);
    }

    private void updatePassword() {
        if (validate()) {
            String oldPassword = mEditOldPassword.getText().toString();
            String newPassword = mEditNewPassword.getText().toString();
            // The progress dialog is final so the anonymous listener can dismiss it when the
            // server answers, on both success and failure.
            final CustomDialog dialog = new CustomDialog(this, R.string.updating);
            dialog.show();
            BmobUser.updateCurrentUserPassword(oldPassword, newPassword, new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if (e == null) {
                        toast(R.string.update_success);
                        finish();
                    } else {
                        int error = e.getErrorCode();
                        // ErrorUtils maps the Bmob error code to a string resource. A result of 0
                        // means no mapping exists, so the generic failure text is used instead.
                        int label = ErrorUtils.getError(getBaseContext(), error);
                        if (label == 0) {
                            label = R.string.update_failure;
                        }
                        // Code 211 logs the user out, tells subscribers the user data changed, and
                        // opens the login screen in place of this one. Code 210 instead marks the
                        // old-password field with the error. Every failure path still ends with a
                        // toast.
                        if (error == 211) {
                            BmobUser.logOut();
                            EventBus.getDefault().post("event_update_user_data");
                            LoginActivity.open(UpdatePasswordActivity.this);
                            finish();
                        } else if (error == 210) {
                            displayInputError(mEditOldPassword, label);
                        }
                        toast(label);
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one field shows an error
     * at a time: old format, old length at least 6, new format, new length 6 to 16, then old and
     * new must differ. For example, old "abcdef" with new "abcdef" passes every length check but
     * is rejected by the last one, which shows a toast rather than a field error.
     */
    private boolean validate() {
        String oldPassword = mEditOldPassword.getText().toString();
        String newPassword = mEditNewPassword.getText().toString();
        if (!UserUtils.isPassword(oldPassword)) {
            displayInputError(mEditOldPassword, R.string.password_format_error_label);
            return false;
        } else if (oldPassword.length() < 6) {
            displayInputError(mEditOldPassword, R.string.password_error_label);
            return false;
        } else if (!UserUtils.isPassword(newPassword)) {
            displayInputError(mEditNewPassword, R.string.password_format_error_label);
            return false;
        } else if (newPassword.length() < 6 || newPassword.length() > 16) {
            displayInputError(mEditNewPassword, R.string.password_error_label);
            return false;
        } else if (oldPassword.equals(newPassword)){
            toast(R.string.old_new_password_equal_failure);
            return false;
        }
        return true;
    }

    /**
     * Starts this screen from any Context with a plain explicit intent and no extras.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, UpdatePasswordActivity.class);
        context.startActivity(intent);
    }
}
