/*
 * Registers a new account. The fields are checked locally, then the username and the nickname pass
 * through text censorship one after the other, and only then is a User built and sent with the
 * Bmob sign-up call. Each stage runs inside the previous stage's callback, so saveUser() is
 * reached only when validation and both censorship results succeed. Any failure marks the
 * offending field through displayInputError or shows a toast. On success the user is logged out
 * again, an update event is posted on EventBus and the screen closes.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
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
import cn.bmob.v3.listener.SaveListener;

import com.ypy.eventbus.EventBus;

import net.cybelia.star.R;
import net.cybelia.star.app.CustomDialog;
import net.cybelia.star.bmob.User;
import net.cybelia.star.censor.BaiduContentCensor;
import net.cybelia.star.text.LimitLengthFilter;
import net.cybelia.star.util.ErrorUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.UserUtils;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private ImageButton mBtnVisible;
	private Button mBtnSignUp;
	private EditText mEditUser;
	private EditText mEditPassword;
	private EditText mEditNickName;
	private EditText mEditMobile;
	private CheckBox mCheckAgreePrivacyServices;
	private TextView mTextPrivacyServices;

	/**
	 * 是否可见密码
	 */
	private boolean mPasswordVisible = false;

	/**
	 * 是否开启内容安全审核，默认开启
	 */
	private boolean mContentCensor = true;
	/**
	 * Gates every use of the mobile field: its visibility, its validation, the value set on the
	 * User and where error 209 is shown.
	 */
	private boolean mDisplayMobile = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mEditUser = (EditText) findViewById(R.id.editUser);
		mEditPassword = (EditText) findViewById(R.id.editPassword);
		mBtnVisible = (ImageButton) findViewById(R.id.imgBtnVisible);

		mEditNickName = (EditText) findViewById(R.id.editNickName);
		mEditMobile = (EditText) findViewById(R.id.editMobile);

		mBtnSignUp = (Button) findViewById(R.id.btnSignUp);
		mCheckAgreePrivacyServices = (CheckBox) findViewById(R.id.checkAgreePrivacyServices);
		mTextPrivacyServices = (TextView) findViewById(R.id.textPrivacyServices);

		mTextTitle.setText(R.string.sign_up_label);
		mEditMobile.setVisibility(mDisplayMobile ? View.VISIBLE : View.GONE);

		mBtnBack.setOnClickListener(this);
		mBtnVisible.setOnClickListener(this);
		mBtnSignUp.setOnClickListener(this);

		// The content_censor config parameter can turn censorship off; true is the default when
		// the parameter is absent.
		mContentCensor = NormalUtils.getConfigParams("content_censor", true);

		// Nickname input is limited while typing by LimitLengthFilter with a limit of 32.
		InputFilter[] filters = new InputFilter[] {
				new LimitLengthFilter(32)
		};
		mEditNickName.setFilters(filters);
		addPrivacyServicesLinks(mTextPrivacyServices, R.string.agree_privacy_services_format);
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		} else if (v == mBtnVisible) {
			switchPasswordVisible();
		} else if (v == mBtnSignUp) {
			signUp();
		}
	}

	private void switchPasswordVisible() {
		mPasswordVisible = !mPasswordVisible;
		if (mPasswordVisible) {
			mEditPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			mBtnVisible.setImageResource(R.drawable.ic_password_visible);
		} else {
			mEditPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			mBtnVisible.setImageResource(R.drawable.ic_password_invisible);
		}
		// Changing the transformation method can move the cursor, so it is put back after the last
		// character.
		int length = mEditPassword.getText().length();
		mEditPassword.setSelection(length);
	}

	/**
	 * 注册用户
	 */
	private void signUp() {
		if (validate()) {
			String user = mEditUser.getText().toString();
			// The username check passes the flag read in onCreate; the nickname check inside the
			// callback reads the same field again.
			boolean enable = mContentCensor;
			NormalUtils.textCensorConclusion(enable, user, new BaiduContentCensor.ResultCallback<Boolean>() {

				@Override
				public void callback(Boolean result) {
					// 审核通过，继续审核昵称
					if (result) {
						String nickName = mEditNickName.getText().toString();
						NormalUtils.textCensorConclusion(mContentCensor, nickName, new BaiduContentCensor.ResultCallback<Boolean>() {

							@Override
							public void callback(Boolean result) {
								// Only when both checks pass is saveUser called; a rejected
								// nickname marks that field.
								if (result) {
									saveUser();
								} else {
									displayInputError(mEditNickName, R.string.content_censor_conclusion_error);
								}
							}
						});
					} else {
						displayInputError(mEditUser, R.string.content_censor_conclusion_error);
					}
				}
			});
		}
	}

	/**
	 * 提交注册用户
	 */
	private void saveUser() {
		String user = mEditUser.getText().toString();
		String password = mEditPassword.getText().toString();
		String nickName = mEditNickName.getText().toString();
		String mobile = mEditMobile.getText().toString();
		String channel = NormalUtils.getChannel(getBaseContext());
		// An empty channel is sent as "unknown", so the field is never blank.
		if (TextUtils.isEmpty(channel)) {
			channel = "unknown";
		}
		User userSignUp = new User();
		userSignUp.setUsername(user);
		userSignUp.setPassword(password);
		userSignUp.setNickname(nickName);
		if (mDisplayMobile) {
			userSignUp.setMobilePhoneNumber(mobile);
		}
		userSignUp.setChannel(channel);

		// The progress dialog is dismissed in the callback on both success and failure.
		CustomDialog dialog = new CustomDialog(this, R.string.signing_up);
		dialog.show();
		userSignUp.signUp(new SaveListener<User>() {

			@Override
			public void done(User savedUser, BmobException ex) {
				if (ex == null) {
					toast(R.string.sign_up_success);
					// The new account is signed out after creation, so the user must sign in
					// separately; the posted event tells listeners to refresh user data.
					BmobUser.logOut();

					// 更新用户信息
					EventBus.getDefault().post("event_update_user_data");
					finish();
				} else {
					int code = ex.getErrorCode();
					int msgError = ErrorUtils.getError(getBaseContext(), code);
					// ErrorUtils returns 0 when it has no message for the code, and the generic
					// sign-up failure text is used instead.
					if (msgError == 0) {
						msgError = R.string.sign_up_failure;
					}
					// Code 202 is shown on the username field and 209 on the mobile field, but
					// only when that field is displayed; any other code becomes a toast.
					if (code == 202) {
						displayInputError(mEditUser, msgError);
					} else if (code == 209) {
						if (mDisplayMobile) {
							displayInputError(mEditMobile, msgError);
						}
					} else {
						toast(msgError);
					}
				}
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * @return
	 * 		验证输入框是否正确
	 */
	private boolean validate() {
		String user = mEditUser.getText().toString();
		String password = mEditPassword.getText().toString();
		String nickName = mEditNickName.getText().toString();
		String mobile = mEditMobile.getText().toString();
		// Checks run in order and stop at the first failure, so only one error shows at a time.
		// For example, a password that passes isPassword but has 5 characters gets
		// password_error_label.
		if (!UserUtils.isUserName(user)) {
			displayInputError(mEditUser, R.string.username_error_label);
			return false;
		}
		if (!UserUtils.isPassword(password)) {
			displayInputError(mEditPassword, R.string.password_format_error_label);
			return false;
		}
		// Length must be 6 to 16 characters inclusive.
		if (password.length() < 6 || password.length() > 16) {
			displayInputError(mEditPassword, R.string.password_error_label);
			return false;
		}
		if (nickName.length() < 1) {
			displayInputError(mEditNickName, R.string.empty_error_label);
			return false;
		}
		if (mDisplayMobile) {
			if (mobile.length() < 1) {
				displayInputError(mEditMobile, R.string.empty_error_label);
				return false;
			}
			if (!UserUtils.isMobile(mobile)) {
				displayInputError(mEditMobile, R.string.mobile_format_error_label);
				return false;
			}
		}
		// The agreement box is checked last; the message names both the services agreement and the
		// privacy policy.
		if (!mCheckAgreePrivacyServices.isChecked()) {
			String msg = getString(R.string.check_privacy_services_format, //
					getString(R.string.services_agreement), //
					getString(R.string.privacy_policy) //
			);
			toast(msg);
			return false;
		}
		return true;
	}

	/**
	 * Entry point so callers start the sign-up screen without building the Intent themselves.
	 */
	public static void open(Context context) {
		Intent intent = new Intent(context, SignUpActivity.class);
		context.startActivity(intent);
	}

}
