/*
 * Screen that shows a title bar above a JokeFragment. open() puts the title and an image flag into
 * the launch Intent. onCreate reads both back, sets the title and puts the fragment into the
 * content container. The back button finishes the screen.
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
import net.cybelia.star.fragment.JokeFragment;

public class JokeActivity extends DiscoverBaseActivity implements View.OnClickListener {
	private TextView mTextTitle;
	private ImageButton mBtnBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joke);

		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mBtnBack.setOnClickListener(this);

		// The extra keys read here must match the ones open() writes. A missing image flag reads
		// as false.
		Intent intent = getIntent();
		if (intent != null) {
			String title = intent.getStringExtra("extra_title");
			boolean withImage = intent.getBooleanExtra("extra_with_image", false);
			mTextTitle.setText(title);
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			JokeFragment fragment = new JokeFragment();
			fragment.setArguments(withImage);
			ft.replace(R.id.content, fragment);
			ft.commit();
		}

	}

	@Override
	public void onClick(View view) {
		if (view == mBtnBack) {
			finish();
		}
	}

	/**
	 * Writes both extras under the keys onCreate reads, then starts the screen from the given
	 * context.
	 */
	public static final void open(Context context, String title, boolean withImage) {
		Intent intent = new Intent(context, JokeActivity.class);
		intent.putExtra("extra_title", title);
		intent.putExtra("extra_with_image", withImage);
		context.startActivity(intent);
	}
}
