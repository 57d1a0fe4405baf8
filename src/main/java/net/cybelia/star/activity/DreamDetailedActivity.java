/*
 * Shows the title and lines of one dream entry fetched by id. Other screens start it through
 * startDreamyDetailed, which puts the id in the intent; onCreate reads it and runs a background
 * task that queries JuheUtils, translates the result and hands it to the UI thread. The dream
 * group is hidden while loading and shown only when data arrives; otherwise a no-data message
 * appears.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.data.DreamDetail;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JuheUtils;

public class DreamDetailedActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent key for the dream id; startDreamyDetailed writes it and onCreate reads it.
	 */
	public static final String EXTRA_ID = "extra_id";
	
	private View mProgress;
	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private TextView mTextEmpty;
	private TextView mTextDreamTitle;
	private TextView mTextDreamContent;
	private View mGroupDream;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_dream_detailed);
		mProgress = findViewById(R.id.progress);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);
		mTextDreamTitle = (TextView) findViewById(R.id.textDreamTitle);
		mTextDreamContent = (TextView) findViewById(R.id.textDreamContent);
		mGroupDream = findViewById(R.id.groupDream);
		
		mBtnBack.setOnClickListener(this);
		
		mTextTitle.setText(R.string.news_detailed);
		
		Intent intent = getIntent();
		if (intent != null) {
			// The extra may be absent, in which case a null id is passed on to the query.
			String id = intent.getStringExtra(EXTRA_ID);
			loadData(id);
		} else {
			finish();
		}
	}
	
	private void loadData(String id) {
		new LoadDataTask().execute(id);
	}

	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			finish();
		}
	}
	
	/**
	 * Preferred entry point, since it guarantees the id is stored under EXTRA_ID.
	 */
	public static void startDreamyDetailed(Context context, String id) {
		Intent intent = new Intent(context, DreamDetailedActivity.class);
		intent.putExtra(EXTRA_ID, id);
		context.startActivity(intent);
	}
	
	private class LoadDataTask extends AbstractAsyncTask<String, DreamDetail> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
			// Both the empty text and the dream group are hidden here, which is why the failure
			// branch below only needs to reveal the empty text.
			mTextEmpty.setVisibility(View.GONE);
			mGroupDream.setVisibility(View.GONE);
		}

		@Override
		protected DreamDetail doInBackground(String... params) {
			DreamDetail data = null;
			if (params != null && params.length > 0) {
				String id = params[0];
				// The query and the translation both run here, off the UI thread.
				data = JuheUtils.queryDreamDetail(id);
				if (data != null) {
					// The DreamDetail is translated in place before it is returned, so the UI
					// receives text already in the target language.
					data.translate(getBaseContext());
				}
			}
			return data;
		}
		
		@Override
		protected void onPostExecute(DreamDetail data) {
			super.onPostExecute(data);
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
			// The group becomes visible even if getResult is null, leaving the title and content
			// views as they were.
			if (data != null) {
				mGroupDream.setVisibility(View.VISIBLE);
				
				DreamDetail.DreamResult result = data.getResult();
				if (result != null) {
					mTextDreamTitle.setText(result.getTitle());
					
					String[] list = result.getList();
					// Every entry is followed by a newline, so the list ["a", "b"] becomes
					// "a\nb\n"; a null or empty list yields an empty string.
					StringBuffer buffer = new StringBuffer();
					if (list != null && list.length > 0) {
						for (String dream : list) {
							buffer.append(dream).append("\n");
						}
					}
					mTextDreamContent.setText(buffer.toString());
				}
				
				mTextEmpty.setVisibility(View.GONE);
				mTextEmpty.setText("");
			} else {
				mTextEmpty.setVisibility(View.VISIBLE);
				// The dream group is still hidden from onPreExecute, so only the message is shown.
				mTextEmpty.setText(R.string.no_data);
			}
		}
	}
	
}
