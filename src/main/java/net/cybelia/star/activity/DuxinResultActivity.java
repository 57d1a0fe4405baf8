/*
 * Shows the drawable id passed in the "result" extra under a fixed title, with a back button that
 * closes the screen.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import net.cybelia.star.R;

/**
 * 读心神器结果
 */
public class DuxinResultActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImagePattern;
    private TextView mTextTitle;
    private ImageButton mBtnBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duxin_result);
        mImagePattern = (ImageView) findViewById(R.id.imagePattern);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnBack.setOnClickListener(this);
        mTextTitle.setText(R.string.duxin_title);
        Intent data = getIntent();
        if (data != null) {
            // Falls back to 0 when the extra is missing.
            int pattern = data.getIntExtra("result", 0);
            mImagePattern.setImageResource(pattern);
        }
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        }
    }

    /**
     * Starts this screen with the drawable id. The "result" key must match the one read in
     * onCreate.
     */
    public static void open(Context context, int pattern) {
        Intent intent = new Intent(context, DuxinResultActivity.class);
        intent.putExtra("result", pattern);
        context.startActivity(intent);
    }
}
