/*
 * Requests a password-reset email through Bmob for the address passed in the fragment arguments. A
 * single button drives the screen: it sends the request until one succeeds, and after that it
 * closes the activity.
 */
package net.cybelia.star.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import net.cybelia.star.R;

public class ResetPasswordByEmailFragment extends BaseFragment implements View.OnClickListener {
    private String mEmail;
    private Button mBtnUpdatePassword;
    private TextView mTextHint;
    /**
     * Switches the button's role: while false a tap sends the request, and once true a tap
     * finishes the activity.
     */
    private boolean mResetPasswordSuccess = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password_by_email, container, false);
        mTextHint = (TextView) view.findViewById(R.id.textHint);
        mBtnUpdatePassword = (Button) view.findViewById(R.id.btnUpdatePassword);
        mBtnUpdatePassword.setOnClickListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mEmail = bundle.getString("extra_email");
        }
        return view;
    }

    /**
     * Stores the address in the arguments, which onCreateView reads. It has to be called before
     * the fragment is added, because setArguments cannot be used once the fragment's state is
     * saved.
     */
    public void setEmail(String email) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_email", email);
        setArguments(bundle);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnUpdatePassword) {
            if (mResetPasswordSuccess) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            } else {
                resetPasswordByEmail();
            }
        }
    }

    private void resetPasswordByEmail() {
        BmobUser.resetPasswordByEmail(mEmail, new UpdateListener() {
            @Override
            public void done(BmobException e) {
                // The user may have left the screen before the reply came.
                if (!isAdded()) {
                    return;
                }
                if (e == null) {
                    // On success the hint shows the address, and the button is relabelled ok so
                    // the next tap closes the screen. On failure the flag stays false, so the next
                    // tap tries again.
                    mTextHint.setText(getString(R.string.reset_password_by_email_success, mEmail));
                    mResetPasswordSuccess = true;
                    mBtnUpdatePassword.setText(R.string.ok);
                } else {
                    mTextHint.setText(R.string.reset_password_by_email_failure);
                }
            }
        });
    }
}
