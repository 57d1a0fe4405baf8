/*
 * Signs a user in with an account name and password through Bmob, and links to sign-up and
 * password reset. onCreate wires the views, fills in the last successful account name from mConfig
 * and sends clicks to onClick. A login tap runs validate, which must pass before login shows a
 * progress dialog and calls BmobUser.loginByAccount. On success the account is saved back to
 * mConfig, the string event "event_update_user_data" is posted on the default EventBus, and the
 * screen closes.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;

import com.ypy.eventbus.EventBus;

import net.cybelia.star.R;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.app.CustomDialog;
import net.cybelia.star.bmob.User;
import net.cybelia.star.util.UserUtils;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private EditText mEditUser;
    private EditText mEditPassword;
    private ImageButton mBtnVisible;
    private Button mBtnLogin;
    private Button mBtnSignUp;
    private Button mBtnForgetPassword;
    private CheckBox mCheckAgreePrivacyServices;
    private TextView mTextPrivacyServices;

    private boolean mPasswordVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mTextTitle = findViewById(R.id.textTitle);
        mBtnBack = findViewById(R.id.btnBack);
        mEditUser = findViewById(R.id.editUser);
        mEditPassword = findViewById(R.id.editPassword);
        mBtnVisible = findViewById(R.id.imgBtnVisible);
        mBtnLogin = findViewById(R.id.btnLogin);
        mBtnSignUp = findViewById(R.id.btnSignUp);
        mBtnForgetPassword = findViewById(R.id.btnForgetPassword);
        mCheckAgreePrivacyServices = findViewById(R.id.checkAgreePrivacyServices);
        mTextPrivacyServices = findViewById(R.id.textPrivacyServices);

        addUnderlineForButton(mBtnSignUp);
        addUnderlineForButton(mBtnForgetPassword);

        mBtnBack.setOnClickListener(this);
        mBtnVisible.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mBtnSignUp.setOnClickListener(this);
        mBtnForgetPassword.setOnClickListener(this);

        mTextTitle.setText(R.string.login_label);

        // The name from the last successful login is restored and fully selected, so typing a new
        // name replaces it instead of appending to it.
        String loginName = mConfig.getLoginName();
        if (!TextUtils.isEmpty(loginName)) {
            mEditUser.setText(loginName);
            mEditUser.setSelection(0, loginName.length());
        }

        addPrivacyServicesLinks(mTextPrivacyServices, R.string.agree_privacy_services_format);
    }

    /**
     * 给按钮文字添加下划线
     * @param button 按钮
     */
    private void addUnderlineForButton(Button button) {
        TextPaint textPaint = button.getPaint();
        // setFlags replaces every existing paint flag with just the underline flag, which also
        // clears anti-aliasing, so the next line turns anti-aliasing back on.
        textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textPaint.setAntiAlias(true);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored fields; clicks from any other view are
        // ignored.
        if (v == mBtnBack) {
            finish();
        } else if (v == mBtnVisible) {
            switchPasswordVisible();
        } else if (v == mBtnLogin) {
            login();
        } else if (v == mBtnSignUp) {
            SignUpActivity.open(this);
        } else if (v == mBtnForgetPassword) {
            displayResetPassword();
        }
    }

    /**
     * 登录
     */
    private void login() {
        // Nothing is sent and no dialog appears unless validate passes; on a failed check, the
        // error that validate shows is the only feedback.
        if (validate()) {
            final String account = mEditUser.getText().toString();
            String password = mEditPassword.getText().toString();
            final CustomDialog dialog = new CustomDialog(this, R.string.logging_in);
            dialog.show();
            // A login counts as successful only when the exception is null and a non-null User is
            // returned; anything else shows the failure toast.
            BmobUser.loginByAccount(account, password, new LogInListener<User>() {
                @Override
                public void done(User user, BmobException e) {
                    if (e == null && user != null) {
                        // Saving the account here is what lets onCreate fill it in next time; the
                        // password is not stored.
                        mConfig.setLoginName(account);
                        toast(R.string.login_success);
                        // Subscribers to this string event on the default bus are notified before
                        // the screen finishes.
                        EventBus.getDefault().post("event_update_user_data");
                        finish();
                    } else {
                        toast(R.string.login_failure);
                    }
                    // The dialog is dismissed on both success and failure, so the progress
                    // indicator does not outlive the request.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * 切换密码是否可见
     */
    private void switchPasswordVisible() {
        mPasswordVisible = !mPasswordVisible;
        if (mPasswordVisible) {
            mEditPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mBtnVisible.setImageResource(R.drawable.ic_password_visible);
        } else {
            mEditPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mBtnVisible.setImageResource(R.drawable.ic_password_invisible);
        }
        // After the transformation is switched, the cursor goes after the last character, so
        // typing continues at the end of the password.
        int length = mEditPassword.getText().length();
        mEditPassword.setSelection(length);
    }

    /**
     * 找回密码
     */
    private void displayResetPassword() {
        new AlertDialog.Builder(this)
                .setDialogTitle(R.string.forget_password)
                .setDialogItems(R.array.reset_password_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Indexes 0 and 1 follow the order of entries in
                        // R.array.reset_password_options: the first opens reset by mobile, the
                        // second opens reset by email, and any other index does nothing.
                        if (which == 0) {
                            ResetPasswordActivity.openResetPasswordByMobile(LoginActivity.this);
                        } else if (which == 1) {
                            ResetPasswordActivity.openResetPasswordByEmail(LoginActivity.this);
                        }
                    }
                })
                .show();
    }

    /**
     * 验证输入信息
     * @return 返回信息是否可行
     */
    private boolean validate() {
        // Checks run in order and stop at the first failure, which is shown on its field, or as a
        // toast for the agreement box. The account passes if it is a valid user name, mobile
        // number or email. The password must pass isPassword and also be at least 6 characters, so
        // a 5-character "abc12" is rejected at the length check even if isPassword accepts it.
        String userName = mEditUser.getText().toString();
        String password = mEditPassword.getText().toString();
        if (!(UserUtils.isUserName(userName) || UserUtils.isMobile(userName)
                || UserUtils.isEmail(userName))) {
            displayInputError(mEditUser, R.string.username_error_label);
            return false;
        }
        if (!UserUtils.isPassword(password)) {
            displayInputError(mEditPassword, R.string.password_format_error_label);
            return false;
        }
        if (password.length() < 6) {
            displayInputError(mEditPassword, R.string.password_error_label);
            return false;
        }
        if (!mCheckAgreePrivacyServices.isChecked()) {
            // The toast is built from a format string with the service agreement and privacy
            // policy names filled in.
            String servicesAgreement = getString(R.string.services_agreement);
            String privacyPolicy = getString(R.string.privacy_policy);
            toast(getString(R.string.check_privacy_services_format, servicesAgreement, privacyPolicy));
            return false;
        }
        return true;
    }

    /**
     * 打开登录界面
     * @param context 上下文
     */
    public static void open(Context context) {
        // Starts this screen with a plain Intent that carries no extras; onCreate reads everything
        // it needs from its views and mConfig.
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }
}
