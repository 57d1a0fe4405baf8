/*
 * Collects a name, description, amount and method from the launch extras and pays through BP.pay,
 * then reports the outcome to the launching activity. The result is set to RESULT_CANCELED at
 * start and changed to RESULT_OK only in succeed, so any other exit reads as cancelled. mPaying
 * and the disabled button keep a second payment from starting while one is pending. Every callback
 * except orderId clears them again.
 */
package net.cybelia.star.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import c.b.BP;
import c.b.PListener;

import net.cybelia.star.R;
import net.cybelia.star.constant.Constants;

/**
 * 支付（打赏）：显示名称、说明和金额，通过 Bmob 支付插件付款。
 * The result goes back to the caller of {@link #open}: RESULT_OK once paid, RESULT_CANCELED
 * otherwise.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mBtnBack;
    private Button mBtnPay;

    private String mName;
    private String mDescription;
    private boolean mAlipay;
    private double mMoney;

    /**
     * This is true from the moment BP.pay is called until fail, succeed or unknow runs.
     */
    private boolean mPaying = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        TextView textTitle = findViewById(R.id.textTitle);
        mBtnBack = findViewById(R.id.btnBack);
        TextView textName = findViewById(R.id.textName);
        TextView textDescription = findViewById(R.id.textDescription);
        TextView textMoney = findViewById(R.id.textMoney);
        mBtnPay = findViewById(R.id.btnPay);

        Intent intent = getIntent();
        mName = intent.getStringExtra("extra_title");
        mDescription = intent.getStringExtra("extra_description");
        // A missing method extra means Alipay, and a missing amount means 0, which pay() rejects.
        mAlipay = intent.getBooleanExtra("extra_alipay", true);
        mMoney = intent.getDoubleExtra("extra_money", 0d);

        textTitle.setText(R.string.pay_label);
        textName.setText(mName);
        textDescription.setText(mDescription);
        textMoney.setText(getString(R.string.rmb_format, String.valueOf(mMoney)));
        mBtnPay.setText(mAlipay ? R.string.alipay_pay_label : R.string.weixin_pay_label);

        mBtnBack.setOnClickListener(this);
        mBtnPay.setOnClickListener(this);

        // Setting this first means back, failure and unknown outcomes all return RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnPay == v) {
            pay();
        }
    }

    private void pay() {
        // Taps during a pending payment are ignored.
        if (mPaying) {
            return;
        }
        // Zero or negative amounts fail locally without reaching the payment plugin.
        if (mMoney <= 0) {
            toast(R.string.pay_failure);
            return;
        }
        mPaying = true;
        mBtnPay.setEnabled(false);
        BP.pay(mName, mDescription, mMoney, mAlipay, new PListener() {
            @Override
            public void fail(int code, String reason) {
                payFinished();
                // Only codes -2 and 6001 get the cancel message. Every other code gets the generic
                // failure.
                if (code == -2 || code == 6001) {
                    toast(R.string.user_cancel_pay);
                } else {
                    toast(R.string.pay_failure);
                }
            }

            @Override
            public void succeed() {
                payFinished();
                toast(R.string.pay_success);
                // The result is set before finish so the caller receives RESULT_OK.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void orderId(String orderId) {
            }

            @Override
            public void unknow() {
                // An unknown outcome re-enables paying and leaves the result as cancelled.
                payFinished();
                toast(R.string.pay_unknown_failure);
            }
        });
    }

    private void payFinished() {
        mPaying = false;
        mBtnPay.setEnabled(true);
    }

    /**
     * Starts the payment screen for a result with request code Constants.REQUEST_PAY (5000).
     *
     * @param alipay true for Alipay, false for WeChat
     */
    public static void open(Activity activity, String name, String description, boolean alipay, double money) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("extra_title", name);
        intent.putExtra("extra_description", description);
        intent.putExtra("extra_alipay", alipay);
        intent.putExtra("extra_money", money);
        // The caller receives the outcome in onActivityResult under Constants.REQUEST_PAY.
        activity.startActivityForResult(intent, Constants.REQUEST_PAY);
    }
}
