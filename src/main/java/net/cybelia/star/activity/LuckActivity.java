/*
 * Shows horoscope readings in six tabs (today, tomorrow, week, month, year, love), each a
 * LuckFragment in a ViewPager under a sliding tab strip. initView builds the Category list and
 * creates one fragment per category, passing the category id, the saved constellation id and an
 * ads flag, then hands the fragments to the pager adapter. Selecting a tab asks its fragment to
 * load unless it is already loading. The adapter keeps the fragment list pointing at the instances
 * the pager actually shows. An interstitial ad is requested five seconds after creation and
 * released in onDestroy.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

import net.cybelia.star.R;
import net.cybelia.star.fragment.LuckFragment;

public class LuckActivity extends DiscoverBaseActivity implements View.OnClickListener {

    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private ImageButton mBtnRight;
    private ImageButton mBtnRight2;

    private PagerSlidingTabStrip mTabs;
    private ViewPager mBodyPager;
    private LuckFragmentPagerAdapter mBodyPagerAdapter;
    private ArrayList<LuckFragment> mBodyFragments;

    /**
     * Built in initView and read by the adapter for tab titles; index i holds the category whose
     * id is i.
     */
    private Category[] mCategoryList = null;

    /**
     * Posts the delayed interstitial ad request; it is created with the activity, so the Runnable
     * runs on that thread's looper.
     */
    private Handler mHandler = new Handler();

    /**
     * 5000 milliseconds, so the interstitial ad is requested five seconds after onCreate.
     */
    private static final long DELAY_TIME_DISPLAY_INTERSTITIAL_ADS = 5000L;

    /**
     * These two flags choose which ad kinds onCreate loads and onDestroy releases; the same flag
     * guards both steps, so only loaded ads are destroyed.
     */
    private boolean mDisplayInterstitialAds = true;
    private boolean mDisplayBannerAds = false;

    /**
     * Per-tab ad flags, passed to each fragment through its Category; as set, only the today tab
     * shows ads.
     */
    private boolean mTodayDisplayAds = true;
    private boolean mTomorrowDisplayAds = false;
    private boolean mWeekDisplayAds = false;
    private boolean mMonthDisplayAds = false;
    private boolean mYearDisplayAds = false;
    private boolean mLoveDisplayAds = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_luck);
        mTextTitle = findViewById(R.id.textTitle);
        mBtnBack = findViewById(R.id.btnBack);
        mBtnRight = findViewById(R.id.btnRight);
        mBtnRight2 = findViewById(R.id.btnRight2);
        mTabs = findViewById(R.id.tabs);
        mBodyPager = findViewById(R.id.bodyPager);

        mBtnBack.setOnClickListener(this);
        mTabs.setOnPageChangeListener(mOnPageChangeListener);

        mTextTitle.setText(R.string.luck_title);

        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setImageResource(R.drawable.ic_actionbar_constellation);
        mBtnRight.setOnClickListener(this);

        mBtnRight2.setVisibility(View.VISIBLE);
        mBtnRight2.setImageResource(R.drawable.ic_actionbar_search);
        mBtnRight2.setOnClickListener(this);

        initView();

        if (mDisplayInterstitialAds) {
            loadInterstitialADForDelayed();
        }
        if (mDisplayBannerAds) {
            loadBannerAD();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTabs.destroy();
        // The same flags as in onCreate, so only the ad kinds that were loaded are destroyed.
        if (mDisplayInterstitialAds) {
            destroyInterstitialAD();
        }
        if (mDisplayBannerAds) {
            destroyBannerAD();
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mCategoryList = new Category[] {
                new Category(0, getString(R.string.today_constellation_label), mTodayDisplayAds),
                new Category(1, getString(R.string.tomorrow_constellation_label), mTomorrowDisplayAds),
                new Category(2, getString(R.string.week_constellation_label), mWeekDisplayAds),
                new Category(3, getString(R.string.month_constellation_label), mMonthDisplayAds),
                new Category(4, getString(R.string.year_constellation_label), mYearDisplayAds),
                new Category(5, getString(R.string.love_constellation_label), mLoveDisplayAds),
        };
        // The offscreen limit equals the page count (6), so the farthest page, 5 steps away, is
        // still kept and no tab's fragment is torn down when switching tabs.
        int len = mCategoryList.length;
        mBodyPager.setOffscreenPageLimit(len);
        mBodyFragments = new ArrayList<>(len);
        // Every tab gets the same saved constellation id; what a tab shows is set by its category
        // id.
        int constellationId = mConfig.getConstellationId();
        for (Category category : mCategoryList) {
            // Null entries are skipped, so the fragment list can be shorter than mCategoryList;
            // getCount follows the fragment list.
            if (category != null) {
                LuckFragment fragment = new LuckFragment();
                fragment.setArguments(category.getId(), constellationId, category.isDisplayAds());
                mBodyFragments.add(fragment);
            }
        }
        mBodyPagerAdapter = new LuckFragmentPagerAdapter(mFragmentManager);
        mBodyPager.setAdapter(mBodyPagerAdapter);
        // The strip is bound after the adapter is set, so it can read the page titles from
        // getPageTitle.
        mTabs.setViewPager(mBodyPager);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mBtnRight) {
            switchConstellation();
        } else if (v == mBtnRight2) {
            openConstellationSearch();
        }
    }

    /**
     * 打开星座查询页面
     */
    private void openConstellationSearch() {
        openDiscover(this, ConstellationSearchActivity.class, R.id.id_constellation_search,
                getString(R.string.constellation_search_title), null);
    }

    /**
     * 延时加载插屏广告
     */
    private void loadInterstitialADForDelayed() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadInterstitialAD();
            }
        }, DELAY_TIME_DISPLAY_INTERSTITIAL_ADS);
    }

    /**
     * 打开运势界面
     * @param context 上下文
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, LuckActivity.class);
        context.startActivity(intent);
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Runs when the user swipes or taps a tab. The bounds check ignores positions that
            // have no fragment, and the isLoading check stops a page from starting a second load
            // while one is running.
            if (mBodyFragments != null && position < mBodyFragments.size()) {
                LuckFragment fragment = mBodyFragments.get(position);
                if (fragment != null && !fragment.isLoading()) {
                    fragment.startLoad();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 运势页面适配器
     */
    private class LuckFragmentPagerAdapter extends FragmentPagerAdapter {

        public LuckFragmentPagerAdapter(FragmentManager fm) {
            // With this behavior, only the visible page's fragment reaches the resumed state; the
            // other pages stay started.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            if (mBodyFragments != null && position >= 0 && position < mBodyFragments.size()) {
                return mBodyFragments.get(position);
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (mCategoryList != null && position >= 0 && position < mCategoryList.length) {
                Category category = mCategoryList[position];
                if (category != null) {
                    return category.getTitle();
                }
            }
            // Fallback title when the list is missing or the entry is null.
            return "unknown";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a fragment already registered in the FragmentManager for
            // this position, such as one restored after the activity is recreated, instead of
            // calling getItem. Writing that instance back into mBodyFragments makes onPageSelected
            // call startLoad on the fragment actually on screen.
            Object item = super.instantiateItem(container, position);
            if (item instanceof LuckFragment && mBodyFragments != null
                    && position >= 0 && position < mBodyFragments.size()) {
                mBodyFragments.set(position, (LuckFragment) item);
            }
            return item;
        }

        @Override
        public int getCount() {
            // Zero pages until initView has built the list.
            if (mBodyFragments != null) {
                return mBodyFragments.size();
            }
            return 0;
        }
    }

    /**
     * 类目
     */
    private static final class Category {

        /**
         * ID
         */
        private int id;

        /**
         * 标题
         */
        private String title;

        /**
         * 是否显示广告
         */
        private boolean displayAds;

        /**
         * Immutable description of one tab: its id, which matches its position and is passed to
         * LuckFragment; its tab title; and whether the tab shows ads.
         */
        public Category(int id, String title, boolean displayAds) {
            this.id = id;
            this.title = title;
            this.displayAds = displayAds;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public boolean isDisplayAds() {
            return displayAds;
        }

        @Override
        public String toString() {
            // Text form listing all three fields, for logging.
            return "Category{" +
                    "id=" + id +
                    ", title='" + title + '\'' +
                    ", displayAds=" + displayAds +
                    '}';
        }
    }
}
