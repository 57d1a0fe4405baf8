/*
 * Hosts a two-step password reset flow in the R.id.content container. The launching intent's
 * action picks the first step: the email action shows email input, and any other action, including
 * none, shows mobile input. nextStepByMobile and nextStepByEmail replace that step with the
 * matching reset fragment, hand it the entered value and change the title. The two static open
 * methods set the action that onCreate checks.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import net.cybelia.star.R;
import net.cybelia.star.fragment.InputEmailFragment;
import net.cybelia.star.fragment.InputMobileFragment;
import net.cybelia.star.fragment.ResetPasswordByEmailFragment;
import net.cybelia.star.fragment.ResetPasswordByMobileFragment;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Only the email action is compared explicitly. The mobile action reaches the mobile step
     * through the else branch.
     */
    private static final String ACTION_RESET_PASSWORD_BY_MOBILE =
            "net.cybelia.star.action.ACTION_RESET_PASSWORD_BY_MOBILE";
    private static final String ACTION_RESET_PASSWORD_BY_EMAIL =
            "net.cybelia.star.action.ACTION_RESET_PASSWORD_BY_EMAIL";
    private TextView mTextTitle;
    private ImageButton mBtnBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mTextTitle.setText(R.string.forget_password_label);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnBack.setOnClickListener(this);
        Intent intent = getIntent();
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        // The constant is on the left so a null action simply fails the check.
        if (ACTION_RESET_PASSWORD_BY_EMAIL.equals(action)) {
            InputEmailFragment emailFragment = new InputEmailFragment();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // replace keeps only one step in the container. The transaction is not added to the
            // back stack.
            fragmentTransaction.replace(R.id.content, emailFragment);
            fragmentTransaction.commit();
        } else {
            InputMobileFragment mobileFragment = new InputMobileFragment();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content, mobileFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        }
    }

    public void nextStepByMobile(String mobile) {
        mTextTitle.setText(R.string.find_password_label);
        ResetPasswordByMobileFragment mobileFragment = new ResetPasswordByMobileFragment();
        // The number entered on the first step is given to the reset fragment before the
        // transaction commits.
        mobileFragment.setMobile(mobile);
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content, mobileFragment);
        fragmentTransaction.commit();
    }

    public void nextStepByEmail(String email) {
        mTextTitle.setText(R.string.find_password_label);
        ResetPasswordByEmailFragment resetPasswordByEmailFragment = new ResetPasswordByEmailFragment();
        // Same hand-off as the mobile path, with the entered email.
        resetPasswordByEmailFragment.setEmail(email);
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content, resetPasswordByEmailFragment);
        fragmentTransaction.commit();
    }

    public static void openResetPasswordByMobile(Context context) {
        Intent intent = new Intent(context, ResetPasswordActivity.class);
        intent.setAction(ACTION_RESET_PASSWORD_BY_MOBILE);
        context.startActivity(intent);
    }

    public static void openResetPasswordByEmail(Context context) {
        Intent intent = new Intent(context, ResetPasswordActivity.class);
        intent.setAction(ACTION_RESET_PASSWORD_BY_EMAIL);
        context.startActivity(intent);
    }
}
