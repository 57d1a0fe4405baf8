/*
 * Looks up the horoscope for a chosen constellation and date, reading a local LitePal cache first
 * and the Bmob backend second. initData fills the constellation spinner, selects the saved
 * constellation and today's date, then calls loadData; the search button and the date picker call
 * loadData again. LoadLuckTask clears the table, queries the cache in the background and, on a
 * miss, queries Bmob if a network is connected, caching any hit. Either source then goes through
 * TranslateLuckTask, which converts and translates the record before displayLuck fills the table
 * or noData shows the empty message.
 */
package net.cybelia.star.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.app.StringArrayAdapter;
import net.cybelia.star.bmob.Luck;
import net.cybelia.star.data.ConstellationData;
import net.cybelia.star.litepal.LocalLuck;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.LuckUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;

import org.litepal.LitePal;

/**
 * 运势查询
 */
public class LuckSearchActivity extends DiscoverBaseActivity implements View.OnClickListener,
        OnDateSetListener {

    private ScrollView mScrollView;
    private View mProgress;
    private TableLayout mGroupLuck;

    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private Spinner mSpinnerConstellation;
    private Button mBtnDate;
    private TextView mTextEmpty;
    private Button mBtnSearch;

    private StringArrayAdapter mConstellationAdapter;

    /**
     * Selected date, with the month 1-based (1 to 12); set by displayDate and 0 until it first
     * runs, which makes loadData skip.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    private TimePickerDialog mTimePickerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_luck_search);
        mScrollView = findViewById(R.id.scrollView);
        mProgress = findViewById(R.id.progress);
        mGroupLuck = findViewById(R.id.groupLuck);
        mTextTitle = findViewById(R.id.textTitle);
        mBtnBack = findViewById(R.id.btnBack);
        mSpinnerConstellation = findViewById(R.id.spinnerConstellation);
        mBtnDate = findViewById(R.id.btnDate);
        mTextEmpty = findViewById(R.id.textEmpty);
        mBtnSearch = findViewById(R.id.btnSearch);

        mBtnBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mBtnDate.setOnClickListener(this);

        mTextTitle.setText(mTitle);

        initTimePickerDialog();

        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Resources resources = getResources();
        String[] cnames = resources.getStringArray(R.array.constellation_options);
        String[] ids = resources.getStringArray(R.array.constellation_values);
        mConstellationAdapter = new StringArrayAdapter(LuckSearchActivity.this, cnames, ids);
        mSpinnerConstellation.setAdapter(mConstellationAdapter);
        // The saved constellation id is used as a spinner position: a negative id falls back to
        // the first entry, and an id past the adapter's last entry leaves the spinner's default
        // selection.
        int selectedItemPosition = mConfig.getConstellationId();
        if (selectedItemPosition < 0) {
            selectedItemPosition = 0;
        }
        if (selectedItemPosition < mConstellationAdapter.getCount()) {
            mSpinnerConstellation.setSelection(selectedItemPosition);
        }
        // The date must be set before loadData, since loadData does nothing while the year, month
        // or day is still 0.
        displayDate(System.currentTimeMillis());
        loadData();
    }

    /**
     * 获取运势数据
     */
    private void loadData() {
        // A search runs only once the adapter exists and a date is set; the spinner position is
        // used as the constellation id.
        if (mConstellationAdapter != null && mYear > 0 && mMonth > 0 && mDay > 0) {
            final int constellationId = mSpinnerConstellation.getSelectedItemPosition();
            new LoadLuckTask(mYear, mMonth, mDay, constellationId).execute();
        }
    }

    /**
     * 从数据库读取运势
     * @param year 年
     * @param month 月
     * @param day 日
     * @param constellationId 星座ID
     * @return 运势对象
     */
    private Luck loadLuckFromDatabase(int year, int month, int day, int constellationId) {
        // Every record for one date and constellation shares the key from LuckUtils.getKey; a null
        // key skips the query and returns null.
        String dataKey = LuckUtils.getKey(getBaseContext(), year, month, day, constellationId);
        LocalLuck localLuck = null;
        if (dataKey != null) {
            // If several rows share the key, sorting by updatedAt descending and taking one
            // returns the newest.
            localLuck = LitePal.where("key = ?", dataKey)
                    .order("updatedAt desc")
                    .limit(1)
                    .findFirst(LocalLuck.class);
        }
        if (localLuck != null) {
            return localLuck.toLuck();
        }
        return null;
    }

    /**
     * 从Bmob获取运势
     * @param year 年
     * @param month 月
     * @param day 日
     * @param constellationId 星座ID
     */
    private void loadLuckFromBmob(int year, int month, int day, int constellationId) {
        String dataKey = LuckUtils.getKey(getBaseContext(), year, month, day, constellationId);
        BmobQuery<Luck> query = new BmobQuery<>();
        query.addWhereEqualTo("key", dataKey);
        // "-updatedAt" sorts newest first, so with a limit of 1 the latest record for the key is
        // fetched, matching the local lookup order.
        query.order("-updatedAt");
        query.setLimit(1);
        query.findObjects(new FindListener<Luck>() {
            @Override
            public void done(List<Luck> object, BmobException e) {
                // A request error, an empty list and an empty record all end in noData.
                if (e == null && !NormalUtils.isEmpty(object)) {
                    Luck data = object.get(0);
                    if (!NormalUtils.isEmpty(data)) {
                        // The record is cached before translation, so the next search for the same
                        // date and constellation is answered by loadLuckFromDatabase without a
                        // network call.
                        insertLuck(data);
                        translateLuck(data);
                    } else {
                        noData();
                    }
                } else {
                    noData();
                }
            }
        });
    }

    /**
     * 保存到数据库
     * @param data 运势信息
     */
    private void insertLuck(Luck data) {
        // The single record is wrapped in a list so LitePal.saveAll can store it.
        List<LocalLuck> list = new ArrayList<>();
        LocalLuck localLuck = new LocalLuck(data);
        list.add(localLuck);
        LitePal.saveAll(list);
    }

    /**
     * 翻译数据
     * @param data 运势信息
     */
    private void translateLuck(Luck data) {
        new TranslateLuckTask(data).execute();
    }

    /**
     * 显示运势
     * @param data 运势数据
     */
    private void displayLuck(ConstellationData data) {
        // A null or empty result after translation shows the empty message instead of an empty
        // table.
        if (data == null || data.isEmpty()) {
            noData();
            return;
        }
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
        // Scrolls back to the top so a new result is shown from its first row.
        mScrollView.fullScroll(ScrollView.FOCUS_UP);
        int constellationId = mSpinnerConstellation.getSelectedItemPosition();
        displayConstellationData(mGroupLuck, data, constellationId, false, true);
        mTextEmpty.setVisibility(View.GONE);
        mGroupLuck.setVisibility(View.VISIBLE);
        // The native ad is loaded only after a reading is shown, never with the empty message.
        loadNativeAD();
    }

    /**
     * 显示无运势提示
     */
    private void noData() {
        // Also hides the progress view, so a failed search does not leave it visible.
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
        mTextEmpty.setVisibility(View.VISIBLE);
        mGroupLuck.setVisibility(View.GONE);
        mTextEmpty.setText(R.string.no_data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyNativeAD();
    }

    /**
     * 翻译运势
     */
    private class TranslateLuckTask extends AbstractAsyncTask<Void, ConstellationData> {

        private Luck mData;

        public TranslateLuckTask(Luck data) {
            mData = data;
        }

        @Override
        protected ConstellationData doInBackground(Void... voids) {
            // Conversion and translation both run in doInBackground; the result, possibly null,
            // goes to displayLuck in onPostExecute, which treats null as no data.
            ConstellationData result = mData.toConstellationData();
            if (result != null) {
                result.translate(getBaseContext());
            }
            return result;
        }

        @Override
        protected void onPostExecute(ConstellationData result) {
            super.onPostExecute(result);
            LuckSearchActivity.this.displayLuck(result);
        }
    }

    /**
     * 加载运势
     */
    private class LoadLuckTask extends AbstractAsyncTask<Void, Luck> {

        private int year;
        private int month;
        private int day;
        private int constellation;

        public LoadLuckTask(int year, int month, int day, int constellation) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.constellation = constellation;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The view is reset before each search: the progress view appears and old rows are
            // removed, so a stale reading is never visible during a new lookup.
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            mTextEmpty.setVisibility(View.GONE);
            mGroupLuck.removeAllViews();
            mGroupLuck.setVisibility(View.GONE);
        }

        @Override
        protected Luck doInBackground(Void... voids) {
            return loadLuckFromDatabase(year, month, day, constellation);
        }

        @Override
        protected void onPostExecute(Luck result) {
            super.onPostExecute(result);
            // A cache miss goes to Bmob only when a network is connected; offline, the empty
            // message shows at once. A cache hit skips the network entirely.
            boolean connected = NetworkUtils.isConnected(getBaseContext());
            if (NormalUtils.isEmpty(result)) {
                if (connected) {
                    loadLuckFromBmob(year, month, day, constellation);
                } else {
                    noData();
                }
            } else {
                translateLuck(result);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnSearch == v) {
            loadData();
        } else if (mBtnDate == v) {
            if (mTimePickerDialog != null) {
                mTimePickerDialog.show(mFragmentManager, "year_month_day");
            }
        }
    }

    /**
     * 初始化日期选择器
     */
    private void initTimePickerDialog() {
        // The picker allows dates from six months before now up to now, so no future date can be
        // picked; opened in month 8, for example, the range starts in month 2.
        long now = System.currentTimeMillis();
        Calendar minCalendar = Calendar.getInstance();
        minCalendar.setTimeInMillis(now);
        minCalendar.add(Calendar.MONTH, -6);
        long min = minCalendar.getTimeInMillis();
        mTimePickerDialog = new TimePickerDialog.Builder(getBaseContext())
                .setTitleString(getString(R.string.picker_date_title))
                .setType(Type.YEAR_MONTH_DAY)
                .setCyclic(false)
                .setMinMilliseconds(min)
                .setMaxMilliseconds(now)
                .setCallBack(this)
                .build();
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millis) {
        // Stores the picked date and searches right away, with no separate confirm step.
        displayDate(millis);
        loadData();
    }

    /**
     * 显示日期
     * @param date 日期
     */
    private void displayDate(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        mYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added: a date in March gives 2 and is stored as 3.
        mMonth = calendar.get(Calendar.MONTH) + 1;
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The button text uses the date_format3 pattern; the search uses the numeric fields set
        // above.
        CharSequence text = DateFormat.format(getString(R.string.date_format3), date);
        mBtnDate.setText(text);
    }
}
