/*
 * Shows the per-category totals from the questionnaire, then three fixed explanation items, then
 * loads an ad once that content is in place. The score array arrives as an int array extra under
 * the same key that open writes.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cybelia.star.R;

public class QizhiResultActivity extends BaseActivity implements View.OnClickListener {

	/** allData **/
	private int[] mAllData;
	/** GroupConstellation **/
	private LinearLayout mGroupConstellation;
	/** TextTitle **/
	private TextView mTextTitle;
	/** BtnBack **/
	private ImageButton mBtnBack;
	/** TextEmpty **/
	private TextView mTextEmpty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qizhi_result);

		mGroupConstellation = (LinearLayout) findViewById(R.id.groupConstellation);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);

		mBtnBack.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra leaves mAllData null, so initData shows the no-data text instead.
			mAllData = intent.getIntArrayExtra("extra_data");
			mTextTitle.setText(R.string.test_result);
			initData();
		} else {
			finish();
		}
	}

	/**
	 * initData
	 **/
	private void initData() {
		if (mAllData != null) {
			StringBuilder valueBuilder = new StringBuilder();
			// Slots 1 to 4 are shown, each formatted with its own label; slot 0 is never
			// displayed. An array with fewer than five entries skips the result item but still
			// shows the explanation items.
			if (mAllData.length > 4) {
				valueBuilder.append(
						getString(R.string.result_format, getString(R.string.qizhi_danzhi), String.valueOf(mAllData[1])))
						.append(getString(R.string.result_format, getString(R.string.qizhi_duoxue),
								String.valueOf(mAllData[2])))
						.append(getString(R.string.result_format, getString(R.string.qizhi_nianye),
								String.valueOf(mAllData[3])))
						.append(getString(R.string.result_format, getString(R.string.qizhi_yiyu),
								String.valueOf(mAllData[4])));

				// result
				View resultItem = createLuckVerticalItem(mGroupConstellation, getString(R.string.you_result),
						valueBuilder.toString(), false);
				mGroupConstellation.addView(resultItem);
			}

			// way
			View wayItem = createLuckVerticalItem(mGroupConstellation, getString(R.string.test_way),
					getString(R.string.test_way_message1), false);
			mGroupConstellation.addView(wayItem);

			// way2
			View way2Item = createLuckHorizontalSingleItem(mGroupConstellation, null,
					getString(R.string.test_way_message2), false);
			mGroupConstellation.addView(way2Item);

			// way 3
			View way3Item = createLuckHorizontalSingleItem(mGroupConstellation, null,
					getString(R.string.test_way_message3), false);
			mGroupConstellation.addView(way3Item);

			mTextEmpty.setVisibility(View.GONE);
			mGroupConstellation.setVisibility(View.VISIBLE);

			// Requested only on the content path, while onDestroy releases the ad either way.
			loadNativeAD();
		} else {
			mTextEmpty.setVisibility(View.VISIBLE);
			mGroupConstellation.setVisibility(View.GONE);
			mTextEmpty.setText(R.string.no_data);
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
	 * open
	 * 
	 * @param context
	 * @param data
	 **/
	public static void open(Context context, int[] data) {
		// search in QizhiActivity builds the array with five slots, and initData reads slots 1 to
		// 4.
		Intent intent = new Intent(context, QizhiResultActivity.class);
		intent.putExtra("extra_data", data);
		context.startActivity(intent);
	}
}
