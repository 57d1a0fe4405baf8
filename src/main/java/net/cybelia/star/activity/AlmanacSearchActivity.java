/*
 * Shows one day's almanac entry and lets the user step between days, pick a date, and share or
 * save a picture of the entry. A date change goes through loadData, which looks the day up in the
 * local LitePal table first and falls back to a Bmob cloud query only when the device is online. A
 * cloud result is stored locally, then the entry is translated and handed to displayAlmanac, while
 * a miss at any stage ends in noData. mAlmanacCalendar is the shared current date that the
 * buttons, swipe gestures, date picker and today check all read or move, and mData keeps the last
 * shown entry for the share text. Sharing and saving draw the visible almanac group into a bitmap
 * and write it to an image file.
 */
package net.cybelia.star.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.app.CustomDialog;
import net.cybelia.star.bmob.Almanac;
import net.cybelia.star.litepal.LocalAlmanac;
import net.cybelia.star.permission.PermissionAgent;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.SaveUtils;

import org.litepal.LitePal;

/**
 * Acts as its own click, date-picker and touch listener, so onClick, onDateSet and onTouch tell
 * their sources apart by comparing the incoming view against the stored fields.
 */
public class AlmanacSearchActivity extends DiscoverBaseActivity implements
        View.OnClickListener, OnDateSetListener, View.OnTouchListener {
    /**
     * Fixed file name for the share picture, so each share writes over the previous preview file
     * in the external image root.
     */
    private static final String PREVIEW_ALMANAC_IMAGE_NAME = "preview_almanac.jpg";

    /**
     * Minimum horizontal travel, in the pixel units MotionEvent.getX reports, for a fling to
     * change the day; shorter flings leave the date as it is.
     */
    private static final float MIN_FLING_DISTANCE = 100F;

    // 定义需要权限
    public static final String[] PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };
    /**
     * Request code passed to PermissionAgent together with PERMISSIONS when the save button asks
     * for storage access.
     */
    public static final int PERMISSION_REQUEST_CODE = 8;

    /**
     * Loading indicator; every use checks it for null before changing its visibility.
     */
    private View mProgress;
    private LinearLayout mGroupAlmanac;
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private ImageButton mBtnRight;
    private ImageButton mBtnRight2;
    private TextView mTextDate;
    private ImageButton mBtnPrevious;
    private ImageButton mBtnNext;
    private TextView mBtnToday;
    private TextView mTextEmpty;

    private TextView mTextWeek;
    private TextView mTextChongxiao;
    private TextView mTextChongfang;
    private TextView mTextWeekOfYear;
    private TextView mTextDay;
    private TextView mTextNongliDate;
    private TextView mTextTianganMonth;
    private TextView mTextTianganDay;

    private TextView mTextYi;
    private TextView mTextJi;

    private TextView mTextZhengchong;
    private TextView mTextXingxiu;

    private TextView mTextTaishen;
    private TextView mTextJishen;
    private TextView mTextPengzu;
    private TextView mTextWuxing;
    private TextView mTextXiongshen;

    private Button mBtnDate;
    private ScrollView mScrollView;

    /**
     * Date currently shown; the navigation methods move it and loadData reads year, month and day
     * from it, so it must be set before any load starts.
     */
    private Calendar mAlmanacCalendar;
    /**
     * Picker bounds set by initTimePickerDialog; the previous and next day checks use the same two
     * values, so the buttons and swipes stop where the picker does.
     */
    private Calendar mMinCalendar;
    private Calendar mMaxCalendar;
    private GestureDetector mGestureDetector;

    private TimePickerDialog mTimePickerDialog;

    private PermissionAgent mPermissionAgent;

    /**
     * Last entry handed to displayAlmanac, null after a display with no data; the share step
     * builds its text from it.
     */
    private Almanac mData;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_almanac_search);

        mProgress = findViewById(R.id.progress);
        mGroupAlmanac = (LinearLayout) findViewById(R.id.groupAlmanac);

        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnRight = (ImageButton) findViewById(R.id.btnRight);
        mBtnRight2 = (ImageButton) findViewById(R.id.btnRight2);
        mTextDate = (TextView) findViewById(R.id.textDate);
        mBtnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
        mBtnNext = (ImageButton) findViewById(R.id.btnNext);
        mBtnToday = (TextView) findViewById(R.id.btnToday);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);

        mTextWeek = (TextView) findViewById(R.id.textWeek);
        mTextChongxiao = (TextView) findViewById(R.id.textChongxiao);
        mTextChongfang = (TextView) findViewById(R.id.textChongfang);
        mTextWeekOfYear = (TextView) findViewById(R.id.textWeekOfYear);
        mTextDay = (TextView) findViewById(R.id.textDay);
        mTextNongliDate = (TextView) findViewById(R.id.textNongliDate);
        mTextTianganMonth = (TextView) findViewById(R.id.textTianganMonth);
        mTextTianganDay = (TextView) findViewById(R.id.textTianganDay);

        mTextYi = (TextView) findViewById(R.id.textYi);
        mTextJi = (TextView) findViewById(R.id.textJi);

        mTextZhengchong = (TextView) findViewById(R.id.textZhengchong);
        mTextXingxiu = (TextView) findViewById(R.id.textXingxiu);

        mTextTaishen = (TextView) findViewById(R.id.textTaishen);
        mTextJishen = (TextView) findViewById(R.id.textJishen);
        mTextPengzu = (TextView) findViewById(R.id.textPengzu);
        mTextWuxing = (TextView) findViewById(R.id.textWuxing);
        mTextXiongshen = (TextView) findViewById(R.id.textXiongshen);
        mBtnDate = (Button) findViewById(R.id.btnDate);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);

        // Each view registered here needs a matching branch in onClick, or its clicks do nothing.
        mBtnBack.setOnClickListener(this);
        mBtnDate.setOnClickListener(this);
        mBtnPrevious.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        mTextDate.setOnClickListener(this);
        mBtnToday.setOnClickListener(this);

        mTextYi.setOnClickListener(this);
        mTextJi.setOnClickListener(this);

        mTextTaishen.setOnClickListener(this);
        mTextWuxing.setOnClickListener(this);
        mTextPengzu.setOnClickListener(this);
        mTextJishen.setOnClickListener(this);

        mTextXiongshen.setOnClickListener(this);
        mTextChongxiao.setOnClickListener(this);
        mTextChongfang.setOnClickListener(this);
        mTextZhengchong.setOnClickListener(this);
        mTextXingxiu.setOnClickListener(this);

        // Touches on the almanac group feed the gesture detector, which turns horizontal flings
        // into day steps.
        mGroupAlmanac.setOnTouchListener(this);

        mBtnRight.setImageResource(R.drawable.ic_actionbar_share);
        mBtnRight.setOnClickListener(this);
        mBtnRight2.setImageResource(R.drawable.ic_actionbar_save);
        mBtnRight2.setOnClickListener(this);
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight2.setVisibility(View.VISIBLE);

        mTextTitle.setText(mTitle);

        mPermissionAgent = PermissionAgent.create(this);

        mGestureDetector = new GestureDetector(this, mOnGestureListener);

        // The date starts at now. initTimePickerDialog runs before loadTodayData so the first
        // updateTimePickerDialog call finds a dialog to sync instead of skipping it.
        mAlmanacCalendar = Calendar.getInstance();
        final long currentTimeMillis = System.currentTimeMillis();
        mAlmanacCalendar.setTimeInMillis(currentTimeMillis);
        initTimePickerDialog();
        loadTodayData();

    }

    /**
     * Resets the date to now, moves the picker to match, then loads; used at start-up and by the
     * today button.
     */
    private void loadTodayData() {
        final long currentTimeMillis = System.currentTimeMillis();
        mAlmanacCalendar.setTimeInMillis(currentTimeMillis);
        updateTimePickerDialog();
        loadData();
    }

    /**
     * Calendar.MONTH counts from zero, so one is added: March comes out of the calendar as 2 and
     * is passed on as 3, the value both the local and the cloud lookup match against.
     */
    private void loadData() {
        final int year = mAlmanacCalendar.get(Calendar.YEAR);
        final int month = mAlmanacCalendar.get(Calendar.MONTH) + 1;
        final int day = mAlmanacCalendar.get(Calendar.DAY_OF_MONTH);
        new LoadDataTask(year, month, day).execute();
    }

    /**
     * Looks the date up in the local table, then decides in onPostExecute whether to query the
     * cloud, translate the hit or show the empty state. It keeps its own copy of year, month and
     * day, so a later change to mAlmanacCalendar does not change which day this task loads.
     */
    private class LoadDataTask extends AbstractAsyncTask<Void, Almanac> {
        private int mYear;
        private int mMonth;
        private int mDay;

        public LoadDataTask(int year, int month, int day) {
            mYear = year;
            mMonth = month;
            mDay = day;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            // Hides the previous entry so its content is not left on screen while the new date
            // loads.
            mGroupAlmanac.setVisibility(View.GONE);

            final String dateFormat = getString(R.string.date_format3);

            // A throwaway Almanac carrying only the requested year, month and day is formatted
            // through getCalendar, so the header changes to the new date before any data arrives.
            Almanac almanac = new Almanac();
            almanac.setYear(mYear);
            almanac.setMonth(mMonth);
            almanac.setDay(mDay);
            final CharSequence formatDate = DateFormat.format(dateFormat,
                    almanac.getCalendar());
            mBtnDate.setText(formatDate);
            mTextDate.setText(formatDate);

            // Hides the today button when the shown date is already today; isToday reads
            // mAlmanacCalendar, not this task's fields.
            final boolean isToday = isToday();
            mBtnToday.setVisibility(isToday ? View.GONE : View.VISIBLE);

            mTextEmpty.setVisibility(View.GONE);
        }

        @Override
        protected Almanac doInBackground(Void... params) {
            // The lookup runs in doInBackground; null means no local row exists for the date.
            return loadAlmanacFromDatabase(mYear, mMonth, mDay);
        }

        @Override
        protected void onPostExecute(Almanac result) {
            super.onPostExecute(result);
            Context context = getBaseContext();
            // 检测网络
            boolean connected = NetworkUtils.isConnected(context);
            // A local miss goes to the cloud only when NetworkUtils reports a connection, and
            // offline it goes straight to the empty state. A local hit skips the network and is
            // translated directly.
            if (result == null) {
                if (connected) {
                    // 联网获取
                    loadAlmanacFromBmob(mYear, mMonth, mDay);
                } else {
                    // 无网，无历法数据
                    noData();
                }
            } else {
                // 翻译
                translateAlmanac(result);
            }
        }

    }

    /**
     * Takes the newest local row for the date by updatedAt, so if several rows were stored for one
     * day the latest wins; the where values are passed as strings, the form LitePal's where takes.
     * Returns null when no row matches.
     */
    private Almanac loadAlmanacFromDatabase(int year, int month, int day) {
        Almanac almanac = null;
        final LocalAlmanac localAlmanac = LitePal
                .where("year = ? and month = ? and day = ?",
                        String.valueOf(year), String.valueOf(month),
                        String.valueOf(day)).order("updatedAt desc").limit(1)
                .findFirst(LocalAlmanac.class);
        if (localAlmanac != null) {
            almanac = localAlmanac.toAlmanac();
        }
        return almanac;
    }

    /**
     * 联网获取历法
     * 
     * @param year
     * @param month
     * @param day
     */
    private void loadAlmanacFromBmob(int year, int month, int day) {
        // Mirrors the local lookup: equal year, month and day, newest updatedAt first (the minus
        // sign orders descending), and at most one result.
        BmobQuery<Almanac> query = new BmobQuery<Almanac>();
        query.addWhereEqualTo("year", year);
        query.addWhereEqualTo("month", month);
        query.addWhereEqualTo("day", day);
        query.order("-updatedAt");
        query.setLimit(1);
        query.findObjects(new FindListener<Almanac>() {
            @Override
            public void done(List<Almanac> results, BmobException e) {
                // Both an error and an empty result list lead to the empty state, as does a null
                // first element.
                if (e == null && !NormalUtils.isEmpty(results)) {
                    Almanac almanac = results.get(0);
                    if (almanac != null) {
                        // 保存本地
                        insertAlmanac(almanac);
                        // 翻译
                        translateAlmanac(almanac);
                    } else {
                        // 无历法数据
                        noData();
                    }
                } else {
                    // 获取失败，无历法数据
                    noData();
                }
            }
        });
    }

    /**
     * 历法保存本地
     * 
     * @param almanac
     */
    private void insertAlmanac(Almanac almanac) {
        // The single entry is wrapped in a list because saveAll takes a collection; LocalAlmanac's
        // constructor converts the cloud object into a local row.
        List<LocalAlmanac> localAlmanacs = new ArrayList<LocalAlmanac>();
        localAlmanacs.add(new LocalAlmanac(almanac));
        LitePal.saveAll(localAlmanacs);
    }

    /**
     * 翻译历法
     * 
     * @param almanac
     */
    private void translateAlmanac(Almanac almanac) {
        new TranslateAlmanacTask(almanac).execute();
    }

    /**
     * Calls Almanac.translate with the base context in doInBackground, then passes the result to
     * displayAlmanac in onPostExecute. Its mData field belongs to the task and is separate from
     * the activity's mData, which only displayAlmanac sets.
     */
    private class TranslateAlmanacTask extends
            AbstractAsyncTask<Void, Almanac> {

        private Almanac mData;

        public TranslateAlmanacTask(Almanac data) {
            mData = data;
        }

        @Override
        protected Almanac doInBackground(Void... params) {
            // A null entry passes through untranslated, and displayAlmanac then shows the empty
            // state.
            if (mData != null) {
                mData.translate(getBaseContext());
            }
            return mData;
        }

        @Override
        protected void onPostExecute(Almanac result) {
            super.onPostExecute(result);
            displayAlmanac(result);
        }
    }

    /**
     * 展示历法
     * 
     * @param data
     */
    private void displayAlmanac(Almanac data) {
        // Stored before the null check, so a null result also clears the entry the share step
        // would use.
        mData = data;
        Context context = getBaseContext();
        // A null entry or a null base context both fall through to noData.
        if (data != null && context != null) {
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }

            // Scrolls back to the top so each new day starts at its header.
            mScrollView.fullScroll(ScrollView.FOCUS_UP);
            Resources res = context.getResources();
            final Calendar calendar = data.getCalendar();
            // DAY_OF_WEEK runs from Calendar.SUNDAY (1) to Calendar.SATURDAY (7), so weeks[week -
            // 1] maps Sunday to element 0; the length check skips the label when the array has
            // fewer elements than the day number.
            final int week = calendar.get(Calendar.DAY_OF_WEEK);
            final int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
            final int day = calendar.get(Calendar.DAY_OF_MONTH);

            final String dateFormat = getString(R.string.date_format3);
            final CharSequence formatDate = DateFormat.format(dateFormat,
                    calendar);
            mBtnDate.setText(formatDate);
            mTextDate.setText(formatDate);

            final boolean isToday = isToday();
            mBtnToday.setVisibility(isToday ? View.GONE : View.VISIBLE);

            final String[] weeks = res.getStringArray(R.array.week_values);
            if (weeks != null && week <= weeks.length) {
                mTextWeek.setText(weeks[week - 1]);
            }
            // Saturday and Sunday draw the day number in the weekend colour, every other day in
            // the work-day colour.
            if (week == Calendar.SUNDAY || week == Calendar.SATURDAY) {
                mTextDay.setTextColor(getResources().getColor(
                        R.color.almanac_weekend_day_color));
            } else {
                mTextDay.setTextColor(getResources().getColor(
                        R.color.almanac_work_day_color));
            }

            // WEEK_OF_YEAR follows the Calendar's locale rules for the first week, so the same
            // date can show a different week number under another locale.
            mTextWeekOfYear.setText(getString(R.string.week_of_year,
                    String.valueOf(weekOfYear)));

            mTextDay.setText(String.valueOf(day));

            // 天干，年，月，日
            String tianganYear = "";
            String tianganMonth = "";
            String tianganDay = "";
            final String tiangan = data.getTiangan();
            if (tiangan != null) {
                String[] strs = tiangan.split("\\s+");
                if (strs != null && strs.length > 2) {
                    tianganYear = strs[0];
                    tianganMonth = strs[1];
                    tianganDay = strs[2];
                }
            }

            // 农历
            final String nongli = data.getNongli();
            // The prefix is formatted from the entry's stored year and month; the parsed year part
            // of tiangan is placed between it and nongli only when one was found.
            final String nongliYearMonth = context.getString(
                    R.string.almanac_year_month_format,
                    String.valueOf(data.getYear()),
                    String.valueOf(data.getMonth()));
            if (!TextUtils.isEmpty(tianganYear)) {
                mTextNongliDate.setText(nongliYearMonth + " " + tianganYear
                        + " " + nongli);
            } else {
                mTextNongliDate.setText(nongliYearMonth + " " + nongli);
            }
            mTextTianganMonth.setText(tianganMonth);
            mTextTianganDay.setText(tianganDay);

            final String yi = data.getYi();
            final String ji = data.getJi();
            // not_available serves as the fallback for every empty field below, not only yi.
            final String defaultYi = getString(R.string.not_available);
            if (!TextUtils.isEmpty(yi)) {
                mTextYi.setText(yi);
            } else {
                mTextYi.setText(defaultYi);
            }
            if (!TextUtils.isEmpty(ji)) {
                mTextJi.setText(ji);
            } else {
                mTextJi.setText(defaultYi);
            }

            // 冲肖，冲方
            final String chongxiao = data.getChongxiao();
            final String chongfang = data.getChongfang();
            final String defaultChongxiao = getString(R.string.chongxiao);
            final String defaultChongfang = getString(R.string.chongfang);

            if (!TextUtils.isEmpty(chongxiao)) {
                mTextChongxiao.setText(defaultChongxiao + "-" + chongxiao);
            } else {
                mTextChongxiao
                        .setText(defaultChongxiao + "-" + defaultYi);
            }
            if (!TextUtils.isEmpty(chongfang)) {
                mTextChongfang.setText(defaultChongfang + "-" + chongfang);
            } else {
                mTextChongfang.setText(defaultChongfang + "-" + defaultYi);
            }

            final String zhengchong = data.getZhengchong();
            final String xingxiu = data.getXingxiu();
            final String defaultZhengchong = getString(R.string.zhengchong);
            final String defaultXingxiu = getString(R.string.xingxiu);

            if (!TextUtils.isEmpty(zhengchong)) {
                mTextZhengchong.setText(defaultZhengchong + "-" + zhengchong);
            } else {
                mTextZhengchong.setText(defaultZhengchong + "-" + defaultYi);
            }
            if (!TextUtils.isEmpty(xingxiu)) {
                mTextXingxiu.setText(defaultXingxiu + "-" + xingxiu);
            } else {
                mTextXingxiu.setText(defaultXingxiu + "-" + defaultYi);
            }

            final String taishen = data.getTaishen();
            if (!TextUtils.isEmpty(taishen)) {
                mTextTaishen.setText(taishen);
            } else {
                mTextTaishen.setText(defaultYi);
            }
            final String jishen = data.getJishen();
            if (!TextUtils.isEmpty(jishen)) {
                mTextJishen.setText(jishen);
            } else {
                mTextJishen.setText(defaultYi);
            }

            final String pengzu = data.getPengzu();
            if (!TextUtils.isEmpty(pengzu)) {
                mTextPengzu.setText(pengzu);
            } else {
                mTextPengzu.setText(defaultYi);
            }

            final String wuxing = data.getWuxing();
            if (!TextUtils.isEmpty(wuxing)) {
                mTextWuxing.setText(wuxing);
            } else {
                mTextWuxing.setText(defaultYi);
            }

            final String xiongshen = data.getXiongshen();
            if (!TextUtils.isEmpty(xiongshen)) {
                mTextXiongshen.setText(xiongshen);
            } else {
                mTextXiongshen.setText(defaultYi);
            }

            // Swaps the empty message for the almanac group, and clearing the message text leaves
            // nothing behind for the next time it is shown.
            mTextEmpty.setVisibility(View.GONE);
            mGroupAlmanac.setVisibility(View.VISIBLE);
            mTextEmpty.setText("");
        } else {
            noData();
        }
    }

    /**
     * 该日历无数据
     */
    private void noData() {
        // Shows the no-data message in place of the almanac group and stops the progress
        // indicator. Reached on an offline local miss, a failed or empty cloud query, or a null
        // entry at display time.
        mTextEmpty.setVisibility(View.VISIBLE);
        mGroupAlmanac.setVisibility(View.GONE);
        mTextEmpty.setText(R.string.no_data);
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view with each stored field by identity. The detail views open a
        // dialog titled with the field's label and showing its current on-screen text, which
        // already carries any fallback or label prefix set by displayAlmanac.
        if (mBtnBack == v) {
            finish();
        } else if (mBtnDate == v || mTextDate == v) {
            if (mTimePickerDialog != null) {
                // Opens the picker under the tag year_month_day; the chosen date comes back
                // through onDateSet.
                mTimePickerDialog.show(mFragmentManager, "year_month_day");
            }
        } else if (mTextYi == v) {
            showDialog(getString(R.string.yi), mTextYi.getText().toString(),
                    null, null, null, null);
        } else if (mTextJi == v) {
            showDialog(getString(R.string.ji), mTextJi.getText().toString(),
                    null, null, null, null);
        } else if (mTextTaishen == v) {
            showDialog(getString(R.string.taishen),
                    mTextTaishen.getText().toString(), null, null, null, null);
        } else if (mTextWuxing == v) {
            showDialog(getString(R.string.wuxing),
                    mTextWuxing.getText().toString(), null, null, null, null);
        } else if (mTextPengzu == v) {
            showDialog(getString(R.string.pengzu),
                    mTextPengzu.getText().toString(), null, null, null, null);
        } else if (mTextJishen == v) {
            showDialog(getString(R.string.jishen),
                    mTextJishen.getText().toString(), null, null, null, null);
        } else if (mTextXiongshen == v) {
            showDialog(getString(R.string.xiongshen),
                    mTextXiongshen.getText().toString(), null, null, null, null);
        } else if (mTextChongxiao == v) {
            showDialog(getString(R.string.chongxiao),
                    mTextChongxiao.getText().toString(), null, null, null,
                    null);
        } else if (mTextChongfang == v) {
            showDialog(getString(R.string.chongfang),
                    mTextChongfang.getText().toString(), null, null, null, null);
        } else if (mTextZhengchong == v) {
            showDialog(getString(R.string.zhengchong),
                    mTextZhengchong.getText().toString(), null, null, null,
                    null);
        } else if (mTextXingxiu == v) {
            showDialog(getString(R.string.xingxiu),
                    mTextXingxiu.getText().toString(), null, null, null, null);
        } else if (mBtnPrevious == v) {
            loadPreviousDayData();
        } else if (mBtnNext == v) {
            loadNextDayData();
        } else if (mBtnToday == v) {
            loadTodayData();
        } else if (mBtnRight == v) {
            // Share: a fixed preview file in the external image root, not added to the album,
            // followed by the share step.
            File imageRoot = NormalUtils.getExternalImageRoot(getBaseContext());
            sendOrSaveImage(imageRoot, PREVIEW_ALMANAC_IMAGE_NAME, false, true);
        } else if (mBtnRight2 == v) {
            // 检查权限
            String permissionReason = getString(R.string.reason_permission_read_write_external_storage);
            // Save: only once PermissionAgent reports storage read and write access does it write
            // a timestamp-named file to the image root and add it to the album, with no share
            // step.
            mPermissionAgent.requestMorePermissions(permissionReason,
                    PERMISSIONS, PERMISSION_REQUEST_CODE).onHasPermission(
                    new PermissionAgent.Action() {
                        @Override
                        public void call() {
                            File imageRoot = NormalUtils.getImageRoot();
                            String imageName = getImageName();
                            sendOrSaveImage(imageRoot, imageName, true, false);
                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        // Hands only the request code back to the agent that issued the request in onClick;
        // permissions and grantResults are not passed on.
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    /**
     * The lower bound is midnight on 1 January 2008 and the upper bound is 23:59:59 on 31 December
     * two calendar years ahead, so when the current year is Y the picker allows dates through the
     * end of Y + 2. The dialog is set not to be cyclic, so its wheels do not wrap past these
     * bounds.
     */
    private void initTimePickerDialog() {
        final long currentTimeMillis = System.currentTimeMillis();
        mMinCalendar = Calendar.getInstance();
        mMinCalendar.set(Calendar.YEAR, 2008);
        mMinCalendar.set(Calendar.MONTH, Calendar.JANUARY);
        mMinCalendar.set(Calendar.DAY_OF_MONTH, 1);
        mMinCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mMinCalendar.set(Calendar.MINUTE, 0);
        mMinCalendar.set(Calendar.SECOND, 0);
        mMinCalendar.set(Calendar.MILLISECOND, 0);
        final long minTimeMillis = mMinCalendar.getTimeInMillis();

        mMaxCalendar = Calendar.getInstance();
        mMaxCalendar.setTimeInMillis(currentTimeMillis);
        // The two years are added to now before month and day are forced, so only the year comes
        // from the current date.
        mMaxCalendar.add(Calendar.YEAR, 2);
        mMaxCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
        mMaxCalendar.set(Calendar.DAY_OF_MONTH, 31);
        mMaxCalendar.set(Calendar.HOUR_OF_DAY, 23);
        mMaxCalendar.set(Calendar.MINUTE, 59);
        mMaxCalendar.set(Calendar.SECOND, 59);
        mMaxCalendar.set(Calendar.MILLISECOND, 0);
        final long maxTimeMillis = mMaxCalendar.getTimeInMillis();

        mTimePickerDialog = new TimePickerDialog.Builder(getBaseContext())
                .setTitleString(getString(R.string.picker_date_title))
                .setType(Type.YEAR_MONTH_DAY).setCyclic(false)
                .setMinMilliseconds(minTimeMillis)
                .setMaxMilliseconds(maxTimeMillis).setCallBack(this).build();
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        // The picked time replaces the current date; the picker already shows it, so only loadData
        // is needed and no picker update.
        mAlmanacCalendar.setTimeInMillis(millseconds);
        loadData();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true claims the touch stream for the group, so the detector also receives the
        // move and up events it needs to report a fling.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            // Only the horizontal distance from the down event counts and velocity is ignored: a
            // swipe 150 px to the right steps back a day, 150 px to the left steps forward, and 40
            // px either way does nothing.
            final float distanceX = e2.getX() - e1.getX();
            if (distanceX >= MIN_FLING_DISTANCE) {
                AlmanacSearchActivity.this.loadPreviousDayData();
            } else if (distanceX <= -MIN_FLING_DISTANCE) {
                AlmanacSearchActivity.this.loadNextDayData();
            }
            return true;
        }
    };

    private void loadPreviousDayData() {
        if (mMinCalendar != null && mAlmanacCalendar != null) {
            final long minTimeMillis = mMinCalendar.getTimeInMillis();
            final long alamanacTimeMillis = mAlmanacCalendar.getTimeInMillis();
            // Steps back only while the current time is at least a full day after the lower bound.
            // Since the bound is midnight, any time on 2 January 2008 qualifies and lands on 1
            // January, while any time on 1 January is under 24 hours past the bound and the step
            // is refused.
            if (alamanacTimeMillis - minTimeMillis >= 24 * 3600 * 1000L) {
                mAlmanacCalendar.add(Calendar.DAY_OF_MONTH, -1);
                updateTimePickerDialog();
                loadData();
            }
        }
    }

    private void loadNextDayData() {
        if (mMaxCalendar != null && mAlmanacCalendar != null) {
            final long maxTimeMillis = mMaxCalendar.getTimeInMillis();
            final long alamanacTimeMillis = mAlmanacCalendar.getTimeInMillis();
            // Mirror of the previous-day check against the upper bound at 23:59:59 on its last
            // day: from 30 December at 10:00 the gap is about 38 hours and the step goes ahead,
            // while from 31 December the gap is under 24 hours and it is refused.
            if (maxTimeMillis - alamanacTimeMillis >= 24 * 3600 * 1000L) {
                mAlmanacCalendar.add(Calendar.DAY_OF_MONTH, 1);
                updateTimePickerDialog();
                loadData();
            }
        }
    }

    /**
     * 历法日期是否是今天
     * 
     * @return
     */
    private boolean isToday() {
        // Compares the shown date with now through NormalUtils.isSameDay; stays false when the
        // calendar has not been created yet.
        boolean isCurrentDate = false;
        if (mAlmanacCalendar != null) {
            final long alamanacTimeMillis = mAlmanacCalendar.getTimeInMillis();
            final long currentTimeMillis = System.currentTimeMillis();
            isCurrentDate = NormalUtils.isSameDay(alamanacTimeMillis,
                    currentTimeMillis);
        }
        return isCurrentDate;
    }

    /**
     * Keeps the picker's selection on the shown date after a change made outside the picker, by
     * the today, previous or next actions.
     */
    private void updateTimePickerDialog() {
        if (mTimePickerDialog != null) {
            final long timeInMillis = mAlmanacCalendar.getTimeInMillis();
            mTimePickerDialog.update(timeInMillis);
        }
    }

    /**
     * 创建图片
     * 
     * @param imageRoot
     *            图片根目录
     * @param imageName
     *            图片名字
     * @param saveToAlbum
     *            是否保存到系统相册
     * @param toShare
     *            保存完毕是否跳转到分享
     */
    private void sendOrSaveImage(File imageRoot, String imageName,
            boolean saveToAlbum, boolean toShare) {
        new CreateImageAsyncTask(this, imageRoot, imageName, saveToAlbum,
                toShare).execute();
    }

    /**
     * Shows a progress dialog, renders and writes the image in doInBackground, then reports the
     * outcome. With mToAlbum set it only toasts success or failure, so mToShare is looked at only
     * when mToAlbum is false; sharing also needs a shown entry, a toText result of at least two
     * elements and a written file path.
     */
    private class CreateImageAsyncTask extends
            AbstractAsyncTask<Void, String> {
        private Activity mActivity;
        private File mImageRoot;
        private String mImageName;
        private boolean mToAlbum;
        private boolean mToShare;
        private CustomDialog mDialog;

        public CreateImageAsyncTask(Activity activity, File imageRoot,
                String imageName, boolean toAlbum, boolean toShare) {
            super();
            mActivity = activity;
            mImageRoot = imageRoot;
            mImageName = imageName;
            mToAlbum = toAlbum;
            mToShare = toShare;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = new CustomDialog(mActivity, R.string.creating_image);
            mDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return createImage(mImageRoot, mImageName, mToAlbum);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mDialog != null) {
                mDialog.dismiss();
            }
            if (mToAlbum) {
                if (result != null) {
                    toast(R.string.save_image_success);
                } else {
                    toast(R.string.save_image_failure);
                }
            } else if (mToShare) {
                // mData is read when the image is done, so the share text reflects whatever entry
                // is shown at that moment.
                if (mData == null) {
                    toast(R.string.share_failure);
                    return;
                }
                final String[] shareData = toText(mData);
                if (shareData == null || shareData.length <= 1
                        || result == null) {
                    toast(R.string.share_failure);
                    return;
                }
                // toText puts the title at index 0 and the full multi-line text at index 1.
                final String title = shareData[0];
                final String content = shareData[1];
                shareImage(title, content, result);
            }
        }

    }

    /**
     * 把历法视图绘制成图片并保存
     * 
     * @param imageRoot
     * @param imageName
     * @param saveToAlbum
     */
    private String createImage(File imageRoot, String imageName,
            boolean saveToAlbum) {
        // Draws whatever mGroupAlmanac shows at this moment, at its laid-out size. A group with
        // zero width or height, or one hidden by a load in progress or by noData, yields no file.
        final View rootView = mGroupAlmanac;

        final int width = rootView.getWidth();
        final int height = rootView.getHeight();
        final int visibility = rootView.getVisibility();
        if (width > 0 && height > 0 && visibility == View.VISIBLE) {
            // ARGB_8888 takes four bytes per pixel, so a group measuring 1080 by 3000 pixels needs
            // about 13 MB for the bitmap.
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            rootView.draw(canvas);
            File destFile = new File(imageRoot, imageName);
            final boolean saveSuccess = savePic(bitmap, destFile, saveToAlbum);
            if (saveSuccess) {
                // Returns the absolute path after a successful write and null on every other
                // outcome, which onPostExecute reads as failure.
                return destFile.getAbsolutePath();
            }
        }
        return null;
    }

    private boolean savePic(Bitmap bitmap, File file, boolean saveToAlbum) {
        // The album flag goes to SaveUtils unchanged: true from the save button, false from share.
        return SaveUtils.writeBitmapToFile(getBaseContext(), bitmap, file,
                saveToAlbum);
    }

    private String getImageName() {
        final long currentTimeMillis = System.currentTimeMillis();
        // A fourteen-digit stamp down to the second is inserted into save_image_name_format; two
        // saves within the same second produce the same name.
        final CharSequence time = DateFormat.format("yyyyMMddkkmmss",
                currentTimeMillis);
        return getString(R.string.save_image_name_format, time);
    }

    /**
     * Builds the share text as five lines (title, date, nongli, yi and ji) and returns it with the
     * title as a separate first element. Returns null without a base context, which the share step
     * treats as failure; data must not be null, and the share step checks mData before calling.
     */
    public String[] toText(Almanac data) {
        final Context context = getBaseContext();
        if (context != null) {
            final String almanacTitle = context
                    .getString(R.string.almanac_search_title);
            final int year = data.getYear();
            final int month = data.getMonth();
            final int day = data.getDay();
            final String date = context.getString(R.string.almanac_date_format,
                    String.valueOf(year), String.valueOf(month),
                    String.valueOf(day));
            final String nongli = data.getNongli();
            StringBuffer strBuffer = new StringBuffer();
            strBuffer.append(almanacTitle).append("\n");
            strBuffer.append(date).append("\n");
            strBuffer.append(context.getString(R.string.nongli_format, nongli))
                    .append("\n");
            strBuffer.append(context.getString(R.string.yi_format, data.getYi()))
                    .append("\n");
            strBuffer.append(context.getString(R.string.ji_format, data.getJi()));
            return new String[] { almanacTitle, strBuffer.toString() };
        }
        return null;
    }
}
