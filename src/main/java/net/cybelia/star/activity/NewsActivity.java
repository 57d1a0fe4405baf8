/*
 * Shows a NewsFragment under a title given by the caller. open puts the title in the extra_title
 * extra, and onCreate reads it into the title bar and places a new NewsFragment in R.id.content;
 * the back button finishes the activity.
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
import net.cybelia.star.fragment.NewsFragment;

public class NewsActivity extends BaseActivity implements View.OnClickListener {
    public static final void open(Context context, String title) {
        Intent intent = new Intent(context, NewsActivity.class);
        intent.putExtra("extra_title", title);
        context.startActivity(intent);
    }

    private TextView mTextTitle;// 标题
    private ImageButton mBtnBack;// 返回按钮
    private String mTitle = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnBack.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // Expects the extra_title extra, which open always adds.
            mTitle = bundle.getString("extra_title");

            mTextTitle.setText(mTitle);

            // replace puts a new NewsFragment into R.id.content on every onCreate.
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.replace(R.id.content, new NewsFragment());// 替换新闻Fragment
            transaction.commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            this.finish();
        }
    }
}
