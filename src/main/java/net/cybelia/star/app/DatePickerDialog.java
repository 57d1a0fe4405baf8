/*
 * Shows a popup with year, month and day spinners and reports the chosen numbers to a Callback
 * when the search button is pressed. The constructor inflates the layout, fills each spinner from
 * integer resource arrays turned into labelled strings by getArray, and preselects today's date.
 * showAsDropDown displays the popup under an anchor. onClick reads the three selections, passes
 * them on and closes the popup. Spinners hidden by the isXxxNeed flags keep their adapters and
 * selections, so onClick still reports a value for them.
 */
package net.cybelia.star.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Spinner;

import java.util.Calendar;

import net.cybelia.star.R;

public class DatePickerDialog implements View.OnClickListener {
	private Context mContext;
	private PopupWindow mPopupWindow;
	private Callback mCallback;
	private Spinner mSpinnerYear;
	private Spinner mSpinnerMonth;
	private Spinner mSpinnerDay;
	private Button mBtnSearch;
	
	private IntArrayAdapter mYearAdapter;
	private IntArrayAdapter mMonthAdapter;
	private IntArrayAdapter mDayAdapter;

	public DatePickerDialog(Context context, Callback callback,
			boolean isYearNeed, boolean isMonthNeed, boolean isDayNeed) {
		mContext = context;
		mCallback = callback;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent; the PopupWindow created at the end of the constructor supplies
		// the size instead.
		View layout = inflater.inflate(R.layout.date_picker_layout, null);
		mSpinnerYear = (Spinner) layout.findViewById(R.id.spinnerYear);
		mSpinnerMonth = (Spinner) layout.findViewById(R.id.spinnerMonth);
		mSpinnerDay = (Spinner) layout.findViewById(R.id.spinnerDay);
		mBtnSearch = (Button) layout.findViewById(R.id.btnSearch);
		mBtnSearch.setOnClickListener(this);

		mSpinnerYear.setVisibility(isYearNeed ? View.VISIBLE : View.GONE);
		mSpinnerMonth.setVisibility(isMonthNeed ? View.VISIBLE : View.GONE);
		mSpinnerDay.setVisibility(isDayNeed ? View.VISIBLE : View.GONE);

		Resources res = context.getResources();
		String year_label = res.getString(R.string.year_label);
		String month_label = res.getString(R.string.month_label);
		String day_label = res.getString(R.string.day_label);

		int[] yearValues = res.getIntArray(R.array.year_values);
		int[] monthValues = res.getIntArray(R.array.month_values);
		int[] dayValues = res.getIntArray(R.array.date_values);
		// Each label array lines up index for index with its int array, so a spinner position can
		// be turned back into a number by its adapter.
		String[] yearArray = getArray(yearValues, year_label);
		String[] monthArray = getArray(monthValues, month_label);
		String[] dayArray = getArray(dayValues, day_label);

		mYearAdapter = new IntArrayAdapter(context, yearArray, yearValues);
		mMonthAdapter = new IntArrayAdapter(context, monthArray, dayValues);
		mDayAdapter = new IntArrayAdapter(context, dayArray, dayValues);
		mSpinnerYear.setAdapter(mYearAdapter);
		mSpinnerMonth.setAdapter(mMonthAdapter);
		mSpinnerDay.setAdapter(mDayAdapter);

		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		int year = now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH) + 1;
		int day = now.get(Calendar.DAY_OF_MONTH);
		
		// Assumes the year array counts up by one from its first entry, so the offset from
		// yearValues[0] is the spinner index; for example first entry 1950 and year 2024 give
		// position 74, and a year before the first entry falls back to 0.
		int yearPostion = year - yearValues[0]; // 年代
		if(yearPostion < 0) yearPostion = 0;
		// Calendar.MONTH counts from zero, so the +1 above and the -1 here cancel: March gives
		// MONTH 2, month 3, position 2.
		int monthPostion = month - 1; // 月份
		if(monthPostion < 0) monthPostion = 0;
		// Day 15 selects position 14, the fifteenth entry.
		int dayPostion = day - 1; // 日子
		if(dayPostion < 0) dayPostion = 0;
		
		mSpinnerYear.setSelection(yearPostion);
		mSpinnerMonth.setSelection(monthPostion);
		mSpinnerDay.setSelection(dayPostion);

		mPopupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// A non-null background lets the popup react to touches outside it and to the back key.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.date_picker_anim_style);
	}

	public void showAsDropDown(View anchor) {
		// Offset 10 pixels to the right and by the popmenu_yoff dimension downward from the
		// anchor.
		mPopupWindow.showAsDropDown(anchor, 10, mContext.getResources()
				.getDimensionPixelSize(R.dimen.popmenu_yoff));
		// 使其聚集
		mPopupWindow.setFocusable(true);
		// 设置允许在外点击消失
		mPopupWindow.setOutsideTouchable(true);
		// 刷新状态
		mPopupWindow.update();
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	/**
	 * Turns each number into text with the suffix appended, for example {1, 2} with the month
	 * label gives "1" and "2" each followed by that label. A null array gives null, an empty array
	 * an empty result.
	 */
	public static String[] getArray(int[] array, String suffixes) {
		if (array != null) {
			String[] s = new String[array.length];
			for (int i = 0; i < array.length; i++) {
				s[i] = String.valueOf(array[i]) + suffixes;
			}
			return s;
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		// Clicks on any other view, or with no callback set, are ignored and leave the popup open.
		if (v == mBtnSearch && mCallback != null) {
			int year = mYearAdapter.getValue(mSpinnerYear
					.getSelectedItemPosition());
			int month = mMonthAdapter.getValue(mSpinnerMonth
					.getSelectedItemPosition());
			int day = mDayAdapter.getValue(mSpinnerDay.getSelectedItemPosition());
			// The callback runs before the popup is dismissed.
			mCallback.callback(year, month ,day);
			dismiss();
		}
	}
	
	/**
	 * Receives the numbers the adapters hold at the selected positions, not the label strings.
	 */
	public interface Callback {
		void callback(int year, int month, int day);
	}
}
