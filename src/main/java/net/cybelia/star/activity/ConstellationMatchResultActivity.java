/*
 * Shows the compatibility reading for one pair of sign indices passed in the launching Intent.
 * open() packs the two indices as extras. onCreate reads them back, using -1 when an extra is
 * missing, and starts LoadDataTask only when both indices are non-negative. The task's background
 * step turns the pair into an asset JSON path, parses it into a ConstellationMatch and calls
 * translate on it. The UI step then rebuilds the result rows in mGroupConstellation, or shows the
 * empty text when nothing came back. The native ad is requested only after a successful result and
 * is released in onDestroy.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.bmob.ConstellationMatch;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JsonUtils;

/**
 * 星座配对结果
 */
public class ConstellationMatchResultActivity extends BaseActivity implements OnClickListener {

	/**
	 * Extra keys shared by open() and onCreate; both sides must use the same key for a value to
	 * arrive.
	 */
	private static final String EXTRA_MAN = "extra_man";
	private static final String EXTRA_WOMAN = "extra_woman";

	private View mProgress;
	private LinearLayout mGroupConstellation;
	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private TextView mTextEmpty;
	/**
	 * Indices into mConstellationOptions, or -1 when the launching Intent lacked the extra.
	 */
	private int mManConstellation;
	private int mWomanConstellation;
	private String[] mConstellationOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constellation_match_result);
		mProgress = findViewById(R.id.progress);
		mGroupConstellation = (LinearLayout) findViewById(R.id.groupConstellation);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);

		mBtnBack.setOnClickListener(this);

		mConstellationOptions = getResources().getStringArray(R.array.constellation_options);

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra yields -1, which makes loadData skip the task, so the views keep
			// their layout state.
			mManConstellation = intent.getIntExtra(EXTRA_MAN, -1);
			mWomanConstellation = intent.getIntExtra(EXTRA_WOMAN, -1);
			mTextTitle.setText(R.string.constellation_match_title);

			loadData();
		} else {
			finish();
		}
	}

	private void loadData() {
		// Both indices must be non-negative: (3, 7) starts a load, while (-1, 7) starts nothing.
		if (mManConstellation >= 0 && mWomanConstellation >= 0) {
			Integer[] params = new Integer[] { mManConstellation, mWomanConstellation };
			new LoadDataTask().execute(params);
		}
	}

	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyNativeAD();
	}

	/**
	 * Static launcher; man and woman are sign indices and are read back in this same order by
	 * onCreate.
	 */
	public static void open(Context context, int man, int woman) {
		Intent intent = new Intent(context, ConstellationMatchResultActivity.class);
		intent.putExtra(EXTRA_MAN, man);
		intent.putExtra(EXTRA_WOMAN, woman);
		context.startActivity(intent);
	}

	/**
	 * 从assets中加载数据
	 */
	private class LoadDataTask extends AbstractAsyncTask<Integer, ConstellationMatch> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
			mTextEmpty.setVisibility(View.GONE);
			mGroupConstellation.setVisibility(View.GONE);
		}

		@Override
		protected ConstellationMatch doInBackground(Integer... params) {
			// Needs at least two params, the first the man's index and the second the woman's; (3,
			// 7) formats to constellation_match_3_7.json.
			if (params != null && params.length > 1) {
				int man = params[0];
				int woman = params[1];

				String url = String.format(
						"file:///android_asset/constellation_match/constellation_match_%s_%s.json", man, woman);
				String jsonString = readAsset(url);
				// An empty or null string falls through to return null, which onPostExecute shows
				// as the no-data state.
				if (!TextUtils.isEmpty(jsonString)) {
					ConstellationMatch match = JsonUtils.getInstance().toObject(jsonString, ConstellationMatch.class);
					if (match != null) {
						// translate runs here on the background thread, before the object reaches
						// the UI step.
						match.translate(getBaseContext());
					}
					return match;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ConstellationMatch data) {
			super.onPostExecute(data);
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}

			// Cleared before either branch so that a second load never stacks rows on top of the
			// old ones.
			mGroupConstellation.removeAllViews();

			if (data != null) {
				// The title uses the man and woman values from the parsed data, not the Intent
				// values, and indexes the options array directly, so these must lie within its
				// range.
				int man = data.getMan();
				int woman = data.getWoman();
				String manName = mConstellationOptions[man];
				String womanName = mConstellationOptions[woman];
				String title = getString(R.string.constellation_match_title_format, manName, womanName);
				mTextTitle.setText(title);

				String matchIndexTitle = getString(R.string.constellation_match_index);
				String matchIndexValue = String.valueOf(data.getMatchIndex());
				// Rows are appended in a fixed order: match index, scale, love rating, time
				// rating, result, love advice, attention.
				View matchIndexItem = createLuckHorizontalSingleItem(mGroupConstellation, matchIndexTitle,
						matchIndexValue, false);
				mGroupConstellation.addView(matchIndexItem);

				String matchScaleTitle = getString(R.string.constellation_match_scale);
				String matchScaleValue = data.getMatchScale();
				View matchScaleItem = createLuckHorizontalSingleItem(mGroupConstellation, matchScaleTitle,
						matchScaleValue, false);
				mGroupConstellation.addView(matchScaleItem);

				String loveIndexTitle = getString(R.string.constellation_match_love_index);
				int loveIndexIndex = data.getLoveIndex();
				// Rating rows take the raw int from the data instead of a string.
				View loveIndexItem = createLuckRatingItem(mGroupConstellation, loveIndexTitle, loveIndexIndex, false);
				mGroupConstellation.addView(loveIndexItem);

				String timeIndexTitle = getString(R.string.constellation_match_time_index);
				int timeIndexIndex = data.getTimeIndex();
				View timeIndexItem = createLuckRatingItem(mGroupConstellation, timeIndexTitle, timeIndexIndex, false);
				mGroupConstellation.addView(timeIndexItem);

				String resultTitle = getString(R.string.constellation_match_result);
				String resultValue = data.getResult();
				View resultItem = createLuckHorizontalSingleItem(mGroupConstellation, resultTitle, resultValue, false);
				mGroupConstellation.addView(resultItem);

				String loveAdviseTitle = getString(R.string.constellation_match_love_advise);
				String loveAdviseValue = data.getLoveAdvise();
				View loveAdviseItem = createLuckVerticalItem(mGroupConstellation, loveAdviseTitle, loveAdviseValue,
						false);
				mGroupConstellation.addView(loveAdviseItem);

				String attentionTitle = getString(R.string.constellation_match_attention);
				String attentionValue = data.getAttention();
				View attentionItem = createLuckVerticalItem(mGroupConstellation, attentionTitle, attentionValue, false);
				mGroupConstellation.addView(attentionItem);

				mTextEmpty.setVisibility(View.GONE);
				mGroupConstellation.setVisibility(View.VISIBLE);

				// The ad is requested only on this success path.
				loadNativeAD();
			} else {
				// A null result hides the list and shows the no-data text.
				mTextEmpty.setVisibility(View.VISIBLE);
				mGroupConstellation.setVisibility(View.GONE);
				mTextEmpty.setText(R.string.no_data);
			}
		}
	}
}
