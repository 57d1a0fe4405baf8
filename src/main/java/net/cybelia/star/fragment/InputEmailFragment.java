/*
 * Takes an email address for a password reset: the button checks the field for emptiness and then
 * for format, shows errors through ResetPasswordActivity, and on success hides the keyboard and
 * passes the address on to the activity's email step.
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

public class InputEmailFragment extends BaseFragment implements View.OnClickListener {
    private EditText mEditEmail;
    private Button mBtnForgetPassword;

    /**
     * Set only when the host activity is a ResetPasswordActivity; otherwise validate skips every
     * check and returns true.
     */
    private ResetPasswordActivity mResetPasswordActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_email, container, false);
        mEditEmail = (EditText) view.findViewById(R.id.editEmail);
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
            String inputEmail = mEditEmail.getText().toString();
            if (inputEmail.length() < 1) {
                mResetPasswordActivity.displayInputError(mEditEmail, R.string.empty_error_label);
                result = false;
            } else if (!UserUtils.isEmail(inputEmail)) {
                mResetPasswordActivity.displayInputError(mEditEmail, R.string.email_format_error_label);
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
                String inputEmail = mEditEmail.getText().toString();
                mResetPasswordActivity.nextStepByEmail(inputEmail);
            }
        }
    }
}
