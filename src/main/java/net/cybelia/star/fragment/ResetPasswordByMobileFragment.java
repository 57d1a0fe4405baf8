/*
 * Resets a password with an SMS code sent to the mobile number taken from the fragment arguments.
 * The send-code button asks Bmob for a code and starts a 120-second MyCount countdown, which keeps
 * that button disabled and shows the seconds left. The update button checks the code and new
 * password through validate, then submits both. On success it cancels the countdown and closes the
 * host ResetPasswordActivity. The countdown is also cancelled when the view is destroyed, so no
 * tick touches a dead view.
 */
package net.cybelia.star.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

import net.cybelia.star.R;
import net.cybelia.star.activity.ResetPasswordActivity;
import net.cybelia.star.util.UserUtils;

public class ResetPasswordByMobileFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 120 * 1000 gives 120000 ms; MyCount ticks once per 1000 ms within it.
     */
    private static final long SMS_CODE_WAIT_TIME = 120 * 1000; // 120s
    private String mMobile;
    private EditText mEditCode;
    private Button mBtnSendCode;
    private EditText mEditNewPassword;
    private ImageButton mImgBtnVisible;
    private Button mBtnUpdatePassword;
    private Context mContext;
    private ResetPasswordActivity mResetPasswordActivity;
    /**
     * The countdown started most recently; onDestroyView and a successful reset cancel it.
     */
    private MyCount mMyCount;
    private boolean mPasswordVisible = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity().getBaseContext();
        View view = inflater.inflate(R.layout.fragment_reset_password_by_mobile, container, false);
        mEditCode = (EditText) view.findViewById(R.id.editCode);
        mBtnSendCode = (Button) view.findViewById(R.id.btnSendCode);
        mEditNewPassword = (EditText) view.findViewById(R.id.editNewPassword);
        mImgBtnVisible = (ImageButton) view.findViewById(R.id.imgBtnVisible);
        mBtnUpdatePassword = (Button) view.findViewById(R.id.btnUpdatePassword);
        mBtnUpdatePassword.setOnClickListener(this);
        mBtnSendCode.setOnClickListener(this);
        mImgBtnVisible.setOnClickListener(this);
        FragmentActivity activity = getActivity();
        // The host is kept only when it is a ResetPasswordActivity; validate's error display and
        // the finish after a successful reset depend on it.
        if (activity != null && activity instanceof ResetPasswordActivity) {
            mResetPasswordActivity = (ResetPasswordActivity) activity;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            mMobile = bundle.getString("extra_mobile");
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMyCount != null) {
            mMyCount.cancel();
        }
    }

    /**
     * Stores the number in the arguments for onCreateView to read, so it must be called before the
     * fragment is added.
     */
    public void setMobile(String mobile) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_mobile", mobile);
        setArguments(bundle);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnUpdatePassword) {
            if (validate()) {
                resetPassword();
            }
        } else if (v == mBtnSendCode) {
            sendCode();
        } else if (v == mImgBtnVisible) {
            switchPasswordVisible();
        }
    }

    private boolean validate() {
        // Without a ResetPasswordActivity host none of these checks run, and validate returns
        // true.
        if (mResetPasswordActivity != null) {
            if (mEditCode.getText().toString().length() < 1) {
                mResetPasswordActivity.displayInputError(mEditCode, R.string.empty_error_label);
                return false;
            }

            String password = mEditNewPassword.getText().toString();
            if (!UserUtils.isPassword(password)) {
                mResetPasswordActivity.displayInputError(mEditNewPassword, R.string.password_format_error_label);
                return false;
            }

            // Beyond the format check, the length must be from 6 to 16: 5 characters fail, 16 pass
            // and 17 fail.
            if (password.length() < 6 || password.length() > 16) {
                mResetPasswordActivity.displayInputError(mEditNewPassword, R.string.password_error_label);
                return false;
            }
        }
        return true;
    }

    private void switchPasswordVisible() {
        mPasswordVisible = !mPasswordVisible;
        if (mPasswordVisible) {
            mEditNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mImgBtnVisible.setImageResource(R.drawable.ic_password_visible);
        } else {
            mEditNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mImgBtnVisible.setImageResource(R.drawable.ic_password_invisible);
        }
        // Changing the transformation method moves the cursor, so it is put back at the end of the
        // text.
        int length = mEditNewPassword.getText().length();
        mEditNewPassword.setSelection(length);
    }

    private void sendCode() {
        // The button is disabled and greyed before any request is sent, so repeated taps cannot
        // ask for more codes.
        mBtnSendCode.setEnabled(false);
        mBtnSendCode.setBackgroundResource(R.drawable.button_gray_selector);
        mBtnSendCode.setTextColor(getResources().getColor(R.color.default_content_text_color));

        if (TextUtils.isEmpty(mMobile)) {
            toast(R.string.mobile_format_error_label);
        } else {
            sendSmsCode(mMobile);
        }
        // 计时器
        mMyCount = new MyCount(SMS_CODE_WAIT_TIME, 1000);
        mMyCount.start();
    }


    private void resetPassword() {
        // Only the code and the new password are sent. After success the timer is cancelled and
        // the activity finished only when the host is a ResetPasswordActivity; otherwise just the
        // toast appears.
        BmobUser.resetPasswordBySMSCode(mEditCode.getText().toString(), mEditNewPassword.getText().toString(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    toast(R.string.update_success);
                    if (mResetPasswordActivity != null) {
                        if (mMyCount != null) {
                            mMyCount.cancel();
                        }
                        mResetPasswordActivity.finish();
                    }
                } else {
                    toast(R.string.update_failure);
                }
            }
        });
    }

    /**
     * 发送短信验证码
     */
    private void sendSmsCode(String phoneNumber) {
        // Either outcome only shows a toast; the send button stays locked until the countdown
        // ends.
        BmobSMS.requestSMSCode(phoneNumber, "sms_code1", new QueryListener<Integer>() {
            @Override
            public void done(Integer smsId, BmobException ex) {
                if (ex == null) {
                    toast(R.string.sms_code_send_success);
                } else {
                    toast(R.string.sms_code_send_failure);
                }
            }
        });
    }

    private class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Puts the send button back to its enabled pink state with the original label once the
            // wait is over.
            mBtnSendCode.setText(R.string.get_sms_code_label);
            mBtnSendCode.setEnabled(true);
            mBtnSendCode.setBackgroundResource(R.drawable.button_pink_selector);
            mBtnSendCode.setTextColor(getResources().getColor(R.color.white));
        }

        @Override
        public void onTick(long time) {
            // getString needs an attached fragment, so ticks that arrive while detached are
            // skipped.
            if (getActivity() != null) {
                // Integer division drops the fraction, so 119500 ms remaining shows as 119.
                String timeString = String.valueOf(time / 1000);
                String countTimeFormat = getString(R.string.sms_code_time_format, timeString);
                mBtnSendCode.setText(countTimeFormat);
            }
        }
    }
}
