/*
 * Runs the SMS password reset screen. The user asks for a verification code sent to a mobile
 * number supplied through setMobile, then enters the code and a new password twice. The number
 * travels in the fragment arguments and is read back in onCreateView, so setMobile must be called
 * before the view is created. A click on the send button requests the code through BmobSMS and
 * starts a 120-second MyCount countdown that keeps the button disabled and shows the seconds left.
 * A click on the update button runs validate and then resetPassword, which finishes the hosting
 * ResetPasswordActivity on success.
 */
package net.cybelia.star.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

import net.cybelia.star.R;
import net.cybelia.star.activity.ResetPasswordActivity;
import net.cybelia.star.app.ToastUtils;
import net.cybelia.star.util.UserUtils;

public class FindPasswordFragment extends Fragment implements View.OnClickListener{
	
	private static final long MINUTE = 60 * 1000;
	private static final long SECOND = 1000;
	
	/**
	 * Wait between code requests: with SECOND = 1000 this is 120000 ms, passed to MyCount together
	 * with a one-second tick.
	 */
	private static final long SMS_CODE_WAIT_TIME = 120 * SECOND;
	
	/**
	 * Argument key shared by setMobile, which writes it, and onCreateView, which reads it.
	 */
	private static final String EXTRA_MOBILE = "extra_mobile";
	
	private EditText mEditCode;
	private Button mBtnSendCode;
	private EditText mEditNewPassword;
	private Button mBtnUpdatePassword;
	private String mMobile;
	
	/**
	 * Countdown for the send-code button; it is replaced on each send click and cancelled in
	 * onDestroyView and after a successful reset.
	 */
	private MyCount mMyCount;
	/**
	 * Set only when the hosting activity is a ResetPasswordActivity; while it is null, validate
	 * runs no checks and resetPassword does not close the screen.
	 */
	private ResetPasswordActivity mResetPasswordActivity;
	
	/**
	 * Visibility flags for the two password fields; both start hidden.
	 */
	private boolean mPasswordVisable = false;
	private boolean mPasswordVisableRepeat = false;
	private ImageButton mImgBtnVisible;
	private EditText mEditNewPasswordRepeat;
	private ImageButton mBtnVisibleRepeat;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_find_password, container, false);
		mEditCode = (EditText) view.findViewById(R.id.editCode);
		mBtnSendCode = (Button) view.findViewById(R.id.btnSendCode);
		
		mEditNewPassword = (EditText) view.findViewById(R.id.editNewPassword);
		mImgBtnVisible = (ImageButton) view.findViewById(R.id.imgBtnVisible);
		mEditNewPasswordRepeat = (EditText) view.findViewById(R.id.editNewPasswordRepeat);
		mBtnVisibleRepeat = (ImageButton) view.findViewById(R.id.imgBtnVisibleRepeat);
		mBtnUpdatePassword = (Button) view.findViewById(R.id.btnUpdatePassword);
		
		mBtnUpdatePassword.setOnClickListener(this);
		mBtnSendCode.setOnClickListener(this);
		mImgBtnVisible.setOnClickListener(this);
		mBtnVisibleRepeat.setOnClickListener(this);
				
		// The cast is guarded, so the fragment still inflates inside any other activity.
		Activity activity = getActivity();
		if (activity != null && activity instanceof ResetPasswordActivity) {
			mResetPasswordActivity = (ResetPasswordActivity) activity;
		}
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			mMobile = getArguments().getString(EXTRA_MOBILE);
		}
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		if (mMyCount != null) {
			mMyCount.cancel();
		}
		super.onDestroyView();
	}
		
	/**
	 * Replaces the whole argument bundle; call it before the fragment's state is saved, since
	 * setArguments is rejected after that.
	 */
	public void setMobile(String mobile){
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_MOBILE, mobile);
		setArguments(bundle);
	}
	
	/**
	 * Checks fields in a fixed order and stops at the first failure, so only one error shows at a
	 * time. The code must not be empty, the new password must pass UserUtils.isPassword and have
	 * at least 6 characters, the repeat must pass the same two checks, and then both must match.
	 * For example, a five-character password that isPassword accepts is flagged on the first
	 * password field with the length message.
	 */
	private boolean validate() {
		boolean result = false;
		
		if (mResetPasswordActivity != null) {
			String code = mEditCode.getText().toString();
			if (code.length() < 1) {
				mResetPasswordActivity.displayInputError(mEditCode, R.string.empty_error_label);
				return result;
			}
			
			String password = mEditNewPassword.getText().toString();
			String passwordRepeat = mEditNewPasswordRepeat.getText().toString();
			if(!UserUtils.isPassword(password)) {
				mResetPasswordActivity.displayInputError(mEditNewPassword,
						R.string.password_format_error_label);
				return result;
			}
						
			if (password.length() < 6) {
				mResetPasswordActivity.displayInputError(mEditNewPassword,R.string.password_error_label);
				return result;
			}
			
			if(!UserUtils.isPassword(passwordRepeat)) {
				mResetPasswordActivity.displayInputError(mEditNewPasswordRepeat,
						R.string.password_format_error_label);
				return result;
			}
						
			if (passwordRepeat.length() < 6) {
				mResetPasswordActivity.displayInputError(mEditNewPasswordRepeat,R.string.password_error_label);
				return result;
			}
			// A mismatch is reported by toast rather than being marked on either field.
			if(!password.equals(passwordRepeat)) {
				ToastUtils.toast(getActivity(), R.string.repeat_password_equal_failure);
				return result;
			}
		}
		
		return true;
	}
	
	@Override
	public void onClick(View v) {
		if(v == mBtnUpdatePassword){
			if(validate()){
				resetPassword();
			}
		}
		else if(v == mBtnSendCode){
			// The button is disabled before the number is checked, and the countdown below starts
			// even when the number is empty, so the button stays locked for the full wait in both
			// cases.
			mBtnSendCode.setEnabled(false);
			mBtnSendCode.setBackgroundResource(R.drawable.button_gray_selector);
			mBtnSendCode.setTextColor(getResources().getColor(R.color.black));
			if(TextUtils.isEmpty(mMobile)){
				ToastUtils.toast(getActivity(), R.string.mobile_format_error_label);
			}
			else{
				sendSmsCode(mMobile);
			}
			
			// A new timer is created on every send click; the button stays disabled until
			// onFinish, so another click cannot normally start a second timer before this one
			// ends.
			mMyCount = new MyCount(SMS_CODE_WAIT_TIME, SECOND);
			mMyCount.start();
		}else if(v == mImgBtnVisible) {
			// Flips the flag: HideReturnsTransformationMethod shows plain text, and
			// PasswordTransformationMethod masks it.
			mPasswordVisable = !mPasswordVisable ? true : false;
			if(mPasswordVisable) {
				mEditNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				mImgBtnVisible.setImageResource(R.drawable.ic_password_visible);
			}else {
				mEditNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				mImgBtnVisible.setImageResource(R.drawable.ic_password_invisible);
			}
			// Puts the cursor back at the end of the text after the display change.
			int index = mEditNewPassword.getText().length();
			mEditNewPassword.setSelection(index);
		}else if(v == mBtnVisibleRepeat) {
			mPasswordVisableRepeat = !mPasswordVisableRepeat ? true : false;
			if(mPasswordVisableRepeat) {
				mEditNewPasswordRepeat.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				mBtnVisibleRepeat.setImageResource(R.drawable.ic_password_visible);
			}else {
				mEditNewPasswordRepeat.setTransformationMethod(PasswordTransformationMethod.getInstance());
				mBtnVisibleRepeat.setImageResource(R.drawable.ic_password_invisible);
			}
			int index = mEditNewPasswordRepeat.getText().length();
			mEditNewPasswordRepeat.setSelection(index);			
		}
	}
	
	/**
	 * Sends the entered code and new password to BmobUser.resetPasswordBySMSCode; the reply
	 * arrives later in done, where a null exception means success.
	 */
	private void resetPassword(){
		String smsCode = mEditCode.getText().toString();
		String newPassword = mEditNewPassword.getText().toString();
		BmobUser.resetPasswordBySMSCode(smsCode, newPassword, new UpdateListener() {
			
			@Override
			public void done(BmobException e) {
				// The user may have left the screen before the reply came.
				if(!isAdded()){
					return;
				}
				if(e==null){
					ToastUtils.toast(getActivity(), R.string.update_successful);
					// The screen is closed only when hosted by ResetPasswordActivity, and the
					// timer is cancelled first so its ticks stop updating the button.
					if(mResetPasswordActivity != null){
						if(mMyCount != null){
							mMyCount.cancel();
						}
						mResetPasswordActivity.finish();
					}
					
				}else{
					ToastUtils.toast(getActivity(),R.string.update_failure);
				}
			}
		});
	}
	
	/**
	 * Shows the whole seconds left on the send-code button once per tick and restores its enabled
	 * pink look when the wait ends.
	 */
	private class MyCount extends CountDownTimer{

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mBtnSendCode.setText(R.string.get_sms_code_lable);
			mBtnSendCode.setEnabled(true);
			mBtnSendCode.setBackgroundResource(R.drawable.button_pink_selector);
			mBtnSendCode.setTextColor(getResources().getColor(R.color.white));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Activity activity = getActivity();
			// getString needs an attached fragment, so ticks after detachment are skipped; the
			// division truncates, so 119500 ms left shows as 119.
			if(activity != null) {
				String smsCodeTime = getString(R.string.sms_code_time_format, 
						String.valueOf(millisUntilFinished/SECOND));
				mBtnSendCode.setText(smsCodeTime);
			}
		}
		
	}
	
	/**
	 * Requests an SMS code for the number with the named template; the callback only toasts the
	 * outcome, and isAdded keeps it from toasting once the fragment has left its activity.
	 */
	private void sendSmsCode(String mobile){
		String template = "sms_code1";
		BmobSMS.requestSMSCode(mobile, template, new QueryListener<Integer>() {
			@Override
			public void done(Integer smsId, BmobException e) {
				if(!isAdded()){
					return;
				}
				if(e == null){
					ToastUtils.toast(getActivity(), R.string.sms_code_send_successful);
				}else{
					ToastUtils.toast(getActivity(), R.string.sms_code_send_failure);
				}
			}
		});
	}

}
