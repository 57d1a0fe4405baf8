/*
 * Takes a mobile number for a password reset: the button checks the field for emptiness and then
 * for format, shows errors through ResetPasswordActivity, and on success hides the keyboard and
 * passes the number on to the activity's mobile step.
 */
package net.cybelia.star.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import net.cybelia.star.R;
import net.cybelia.star.activity.ResetPasswordActivity;
import net.cybelia.star.util.UserUtils;

public class InputMobileFragment extends BaseFragment implements View.OnClickListener {
    private EditText mEditMobile;
    private Button mBtnForgetPassword;

    /**
     * Set only when the host activity is a ResetPasswordActivity; otherwise validate skips every
     * check and returns true.
     */
    private ResetPasswordActivity mResetPasswordActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_mobile, container, false);
        mEditMobile = (EditText) view.findViewById(R.id.editMobile);
        mBtnForgetPassword = (Button) view.findViewById(R.id.btnForgetPassword);
        mBtnForgetPassword.setOnClickListener(this);
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof ResetPasswordActivity) {
            mResetPasswordActivity = (ResetPasswordActivity) activity;
        }
        return view;
    }

    /**
     * Emptiness is checked before format, so empty input shows only the empty error; the first
     * failing check shows one error and returns false.
     */
    private boolean validate() {
        boolean result = true;
        if (mResetPasswordActivity != null) {
            String inputMobile = mEditMobile.getText().toString();
            if (inputMobile.length() < 1) {
                mResetPasswordActivity.displayInputError(mEditMobile, R.string.empty_error_label);
                result = false;
            } else if (!UserUtils.isMobile(inputMobile)) {
                mResetPasswordActivity.displayInputError(mEditMobile, R.string.mobile_format_error_label);
                result = false;
            }
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        // Only the reset button is handled; the text is read again after validation.
        if (v == mBtnForgetPassword) {
            if (validate()) {
                mResetPasswordActivity.hiddenInputMethod();
                String inputMobile = mEditMobile.getText().toString();
                mResetPasswordActivity.nextStepByMobile(inputMobile);
            }
        }
    }
}
