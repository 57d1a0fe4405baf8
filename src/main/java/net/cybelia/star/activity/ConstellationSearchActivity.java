/*
 * Lets the user pick a birthday on either the solar or the lunar calendar, shows the sign derived
 * from the solar date, and on save stores the sign and both dates. mSolarBirthday and
 * mLunarBirthday are kept in step. A change made in one picker is converted into the other
 * calendar and pushed into the other picker with update, and then initData refreshes both labels
 * and mConstellationId. Lunar dates are held as epoch millis whose calendar fields carry the lunar
 * year, month and day, so they are formatted like ordinary dates. The initial solar date comes
 * from the saved config, falling back to the current time.
 */
package net.cybelia.star.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

import net.cybelia.star.R;
import net.cybelia.star.data.Constellation;
import net.cybelia.star.util.ConstellationUtils;
import net.cybelia.star.util.FestivalUtils;

/*
 * 星座查询
 */
public class ConstellationSearchActivity extends DiscoverBaseActivity implements OnClickListener, OnDateSetListener {

	private ImageButton mBtnBack;
	private Button mBtnSolarBirthday;
	private Button mBtnLunarBirthday;
	private TextView mTextYourConstellation;
	private Button mBtnSave;

	private TextView mTextTitle;

	/** 出生日期 */
	private long mSolarBirthday = 0;
	/**
	 * Millis whose Calendar year, month and day fields hold lunar values produced by solarToLunar,
	 * not a real instant.
	 */
	private long mLunarBirthday = 0;
	/** 阳历及阴历日期选择窗口 */
	private TimePickerDialog mSolarPickerDialog;
	private TimePickerDialog mLunarPickerDialog;
	/** 当前用户所选择的星座id */
	private int mConstellationId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constellation_search);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mBtnSolarBirthday = (Button) findViewById(R.id.btnSolarBirthday);
		mBtnLunarBirthday = (Button) findViewById(R.id.btnLunarBirthday);
		mTextYourConstellation = (TextView) findViewById(R.id.textYourConstellation);
		mBtnSave = (Button) findViewById(R.id.btnSave);

		mTextTitle.setText(mTitle);

		mBtnBack.setOnClickListener(this);
		mBtnSolarBirthday.setOnClickListener(this);
		mBtnLunarBirthday.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);

		// A stored value of 0 means no birthday was saved, so the current time is used as the
		// default.
		mSolarBirthday = mConfig.getSolarBirthday();
		if (mSolarBirthday == 0) {
			mSolarBirthday = System.currentTimeMillis();
		}
		// Must be derived before initTimePickerDialog, because the lunar picker uses it as its
		// starting value.
		mLunarBirthday = solarToLunar(mSolarBirthday);
		initTimePickerDialog();
		initData();
	}

	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			finish();
		} else if (v == mBtnSolarBirthday) {
			if (mSolarPickerDialog != null) {
				// Both dialogs are shown with the same tag through the shared fragment manager.
				mSolarPickerDialog.show(mFragmentManager, "year_month_day");
			}
		} else if (v == mBtnLunarBirthday) {
			if (mLunarPickerDialog != null) {
				mLunarPickerDialog.show(mFragmentManager, "year_month_day");
			}
		} else if (v == mBtnSave) {
			// A negative id blocks saving and shows a failure toast, and the page stays open.
			if (mConstellationId < 0) {
				toast(R.string.save_failure);
			} else {
				// The sign is switched first, then both dates are stored, and only then is the
				// page closed.
				switchConstellation(mConstellationId);

				// 保存日期
				saveBirthday();
				// 关闭页面
				finish();
			}
		}
	}

	private void saveBirthday() {
		 mConfig.setSolarBirthday(mSolarBirthday);
		 mConfig.setLunarBirthday(mLunarBirthday);
	}

	private void initTimePickerDialog() {
		// The lower bound is 1930-01-01 00:00 local time; the millisecond field is not set, so it
		// keeps the current milliseconds.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, 1930);
		c.set(Calendar.MONTH, Calendar.JANUARY);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);

		long minDate = c.getTimeInMillis();
		long maxDate = System.currentTimeMillis();

		// The lunar picker's bounds are the solar bounds converted, so both pickers cover the same
		// span of days.
		long minLunarDate = solarToLunar(minDate);
		long maxLunarDate = solarToLunar(maxDate);

		mSolarPickerDialog = new TimePickerDialog.Builder(getBaseContext())//
				.setTitleString(getString(R.string.picker_date_title))//
				.setType(Type.YEAR_MONTH_DAY)//
				.setCyclic(false)//
				.setMinMilliseconds(minDate)//
				.setMaxMilliseconds(maxDate)//
				.setCurrentMilliseconds(mSolarBirthday)//
				.setCallBack(ConstellationSearchActivity.this)//
				.build();//

		mLunarPickerDialog = new TimePickerDialog.Builder(getBaseContext())//
				.setTitleString(getString(R.string.picker_date_title))//
				.setType(Type.YEAR_MONTH_DAY)//
				.setCyclic(false)//
				.setMinMilliseconds(minLunarDate)//
				.setMaxMilliseconds(maxLunarDate)//
				.setCurrentMilliseconds(mLunarBirthday)//
				.setCallBack(ConstellationSearchActivity.this)//
				.build();//
	}

	@Override
	public void onDateSet(TimePickerDialog timePickerView, long millis) {
		// Both dialogs share this callback, and comparing references tells which calendar the user
		// edited.
		if (mSolarPickerDialog == timePickerView) {
			mSolarBirthday = millis;

			// 更新阴历选择窗口
			mLunarBirthday = solarToLunar(millis);
			// Updating the other picker makes it open on the matching date the next time it is
			// shown.
			mLunarPickerDialog.update(mLunarBirthday);
			initData();
		} else if (mLunarPickerDialog == timePickerView) {
			mLunarBirthday = millis;

			// 更新阳历选择窗口
			mSolarBirthday = lunarToSolar(millis);
			mSolarPickerDialog.update(mSolarBirthday);
			initData();
		}
	}

	private void initData() {
		Calendar solarDate = Calendar.getInstance();
		solarDate.setTimeInMillis(mSolarBirthday);
		Calendar lunarDate = Calendar.getInstance();
		lunarDate.setTimeInMillis(mLunarBirthday);

		// Calendar.MONTH is zero-based, so 1 is added: March 21 gives month 3 and day 21. Only the
		// solar date decides the sign.
		int month = solarDate.get(Calendar.MONTH) + 1;
		int day = solarDate.get(Calendar.DAY_OF_MONTH);
		Constellation constellation = ConstellationUtils.getConstellationByDate(this, month, day);
		if (constellation != null) {
			mConstellationId = constellation.getDataId();
			String text = getString(R.string.your_constellation_format, constellation.getName());
			mTextYourConstellation.setText(text);
		}

		// Both buttons use the same pattern, so the lunar button shows the lunar numbers as if
		// they were a plain date.
		String solarTimeString = DateFormat.format(getString(R.string.date_format3), mSolarBirthday).toString();
		mBtnSolarBirthday.setText(solarTimeString);
		String lunarTimeString = DateFormat.format(getString(R.string.date_format3), mLunarBirthday).toString();
		mBtnLunarBirthday.setText(lunarTimeString);
	}

	/**
	 * Extracts the 1-based solar fields, converts them, and packs the lunar fields back into a
	 * Calendar. For example, lunar month 8 and day 15 become Calendar.MONTH 7 and DAY_OF_MONTH 15.
	 * The time-of-day fields keep the current clock time from getInstance.
	 */
	private long solarToLunar(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);

		FestivalUtils.Lunar lunar = FestivalUtils.solarToLunar(year, month, day);
		Calendar lunarDate = Calendar.getInstance();
		lunarDate.set(Calendar.YEAR, lunar.lunarYear);
		lunarDate.set(Calendar.MONTH, (lunar.lunarMonth - 1));
		lunarDate.set(Calendar.DAY_OF_MONTH, lunar.lunarDay);
		return lunarDate.getTimeInMillis();
	}

	/**
	 * Reverse of solarToLunar; it expects millis whose fields hold lunar values, such as those the
	 * lunar picker reports, and returns a real solar date.
	 */
	private long lunarToSolar(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);

		FestivalUtils.Solar solar = FestivalUtils.lunarToSolar(year, month, day);
		Calendar solarDate = Calendar.getInstance();
		solarDate.set(Calendar.YEAR, solar.solarYear);
		solarDate.set(Calendar.MONTH, (solar.solarMonth - 1));
		solarDate.set(Calendar.DAY_OF_MONTH, solar.solarDay);
		return solarDate.getTimeInMillis();
	}
}
