/*
 * Shows a month-and-day reading loaded from a bundled JSON asset. It starts with today's date and
 * reloads whenever the user picks another date. onCreate wires the views and text zoom, builds the
 * month/day picker, then calls initData, which passes today's month and day to loadData; onDateSet
 * passes a picked date to the same loadData. loadData updates the date button and heading and
 * starts a LoadDataTask: onPreExecute hides the old content, doInBackground reads and parses the
 * asset, and onPostExecute shows either the web content or a no-data message. The text size is
 * kept in mConfig as an index into content_text_size_values and is reapplied through mCallback.
 */
package net.cybelia.star.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

import net.cybelia.star.R;
import net.cybelia.star.bmob.BirthdayPassword;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JsonUtils;

public class BirthdayPasswordActivity extends DiscoverBaseActivity implements
		View.OnClickListener, OnDateSetListener {
	private WebView mWebContent;
	private ImageButton mBtnBack;
	private ImageButton mBtnTextSize;
	private View mProgress;
	private TextView mTextTitle;
	private TextView mTextEmpty;
	private TextView mTextBirthdayPasswordTitle;
	private Button mBtnDate;
	private TimePickerDialog mTimePickerDialog;
	/**
	 * Zoom percentages from resources; the index stored in mConfig selects one, so that index must
	 * lie within this array's length.
	 */
	private int[] mContentTextSizeValues;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_birthday_password);

		mProgress = findViewById(R.id.progress);
		mWebContent = (WebView) findViewById(R.id.webContent);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);
		mBtnDate = (Button) findViewById(R.id.btnDate);
		mBtnTextSize = (ImageButton) findViewById(R.id.btnTextSize);
		mTextBirthdayPasswordTitle = (TextView) findViewById(R.id.textBirthdayPasswordTitle);

		mBtnBack.setOnClickListener(this);
		mBtnDate.setOnClickListener(this);
		mBtnTextSize.setOnClickListener(this);

		mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
		int index = mConfig.getContentTextSizeIndex();
		// setTextZoom takes a percentage, so the chosen entry scales the page text relative to
		// 100.
		mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);

		// The picker is built here, before any click can reach onClick, which still checks it for
		// null.
		initTimePickerDialog();

		mTextTitle.setText(mTitle);

		initData();
	}

	private void initData() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12; on 5 March MONTH is 2 and
		// loadData receives (3, 5).
		loadData(calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	private void loadData(int month, int day) {
		// Order matters: doInBackground reads params[0] as the month and params[1] as the day.
		Integer[] params = new Integer[]{month, day};
		// The same text, e.g. "3" + month label + "5" + day label, labels the button and prefixes
		// the heading.
		String title = month + getString(R.string.month_label) + day
				+ getString(R.string.day_label);
		mBtnDate.setText(title);

		mTextBirthdayPasswordTitle.setText(title
				+ getString(R.string.birthday_password_title));

		new LoadDataTask().execute(params);
	}

	@Override
	public void onClick(View view) {
		// Clicks are matched by identity against the stored view fields.
		if (mBtnBack == view) {
			finish();
		} else if (mBtnDate == view) {
			if (mTimePickerDialog != null) {
				mTimePickerDialog.show(mFragmentManager, "month_day");
			}
		} else if (mBtnTextSize == view) {
			displayContentTextSizeOptionsDialog(mCallback);
		}
	}

	private class LoadDataTask extends
			AbstractAsyncTask<Integer, BirthdayPassword> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}

			mTextEmpty.setVisibility(View.GONE);
			mWebContent.setVisibility(View.GONE);
			// pageUp(true) jumps to the top, so the next result does not open at the previous
			// scroll position.
			mWebContent.pageUp(true);
		}

		@Override
		protected BirthdayPassword doInBackground(Integer... params) {
			// Both month and day are needed; with fewer than two params the result is null and the
			// no-data message appears.
			if (params == null || params.length <= 1) {
				return null;
			}
			int month = params[0];
			int day = params[1];

			// %s prints the numbers unpadded, so (3, 5) reads birthday_password_3_5.json.
			String url = String.format("file:///android_asset/birthday_password/birthday_password_%s_%s.json",
					new Object[] { month, day });
			String content = readAsset(url);

			// A null or empty read yields null, which onPostExecute shows as no data.
			if (TextUtils.isEmpty(content)) {
				return null;
			}

			BirthdayPassword data = JsonUtils.getInstance().toObject(content,
					BirthdayPassword.class);
			if (data != null) {
				// Translation is applied to the parsed object before it is returned, so getResult
				// in onPostExecute gives the translated text.
				data.translate(BirthdayPasswordActivity.this.getBaseContext());
			}
			return data;
		}

		@Override
		protected void onPostExecute(BirthdayPassword result) {
			super.onPostExecute(result);

			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
			// Null here covers bad params, an empty read and a failed parse alike.
			if (result != null) {
				String data = result.getResult();
				loadWeb(mWebContent, data);

				mTextEmpty.setVisibility(View.GONE);
				mWebContent.setVisibility(View.VISIBLE);

				//加载原生广告
				loadNativeAD();
			} else {
				mTextEmpty.setVisibility(View.VISIBLE);
				mWebContent.setVisibility(View.GONE);
				mTextEmpty.setText(R.string.no_data);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		//释放原生广告资源
		destroyNativeAD();
	}

	private Callback mCallback = new Callback() {
		@Override
		public void callback() {
			// Reads the index again from mConfig, so the zoom follows whatever index the text-size
			// dialog left there.
			int tempInt = mConfig.getContentTextSizeIndex();
			mWebContent.getSettings().setTextZoom(mContentTextSizeValues[tempInt]);
		}
	};

	private void initTimePickerDialog() {
		// Type.MONTH_DAY limits the picker to month and day; setCallBack(this) routes the
		// confirmed date to onDateSet.
		mTimePickerDialog = new TimePickerDialog.Builder(getBaseContext())
				.setTitleString(getString(R.string.picker_date_title))
				.setType(Type.MONTH_DAY).setCyclic(false).setCallBack(this)
				.build();
	}

	/**
	 * Dialog's OK Button click event
	 * 
	 * @param dialog
	 * @param millseconds
	 */
	@Override
	public void onDateSet(TimePickerDialog dialog, long millseconds) {
		// Only the month and day are taken from the picked time, so the year inside millseconds
		// never changes which asset loads.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millseconds);
		loadData(calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH));
	}
}
