/*
 * Shows the settings screen: a title bar whose back button finishes the activity, and a
 * SettingsFragment placed into the content container in onCreate.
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
import net.cybelia.star.fragment.SettingsFragment;

/**
 * 设置界面活动类
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTextTitle;
	private ImageButton mBtnBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);

		mBtnBack.setOnClickListener(this);
		mTextTitle.setText(R.string.settings_label);

		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// replace removes whatever fragment already sits in R.id.content, so only this
		// SettingsFragment is shown there.
		transaction.replace(R.id.content, new SettingsFragment());
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		}
	}

	/**
	 * Entry point so callers start this screen without building the Intent themselves.
	 */
	public static final void open(Context context) {
		Intent intent = new Intent(context, SettingsActivity.class);
		context.startActivity(intent);
	}
}
