/*
 * Shows the user's reading records as two swipeable pages, psychological test records and news
 * records, under a tab strip. onCreate binds the header views, then initView builds the tab titles
 * and the fragment list in the same order before wiring the adapter and the tab strip. The inner
 * adapter reads both lists by position, so title i labels fragment i. open is the entry point for
 * other screens.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

import net.cybelia.star.R;
import net.cybelia.star.fragment.NewsRecordFragment;
import net.cybelia.star.fragment.PsychologicalTestRecordFragment;

public class ReadRecordActivity extends BaseActivity implements View.OnClickListener{
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private PagerSlidingTabStrip mTabs;
    private ViewPager mBodyPager;
    /**
     * Pages shown by the adapter, held in the same order as mTitles.
     */
    private ArrayList<Fragment> mBodyFragments;
    private RecordFragmentPagerAdapter mBodyPagerAdapter;
    private String[] mTitles = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_record);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mBodyPager = (ViewPager) findViewById(R.id.bodyPager);
        mBtnBack.setOnClickListener(this);
        mTextTitle.setText(R.string.read_record_label);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTabs.destroy();
    }

    private void initView() {
        // Test first, then news: this must match the order in which the fragments are added below,
        // or the tabs get the wrong labels.
        mTitles = new String[]{getString(R.string.test_label), getString(R.string.news_label)};
        mBodyFragments = new ArrayList<Fragment>(mTitles.length);
        PsychologicalTestRecordFragment psychologicalTestRecordFragment = new PsychologicalTestRecordFragment();
        mBodyFragments.add(psychologicalTestRecordFragment);
        NewsRecordFragment newsRecordFragment = new NewsRecordFragment();
        mBodyFragments.add(newsRecordFragment);
        // The adapter holds no data of its own and reads mBodyFragments and mTitles from the
        // activity on each call.
        mBodyPagerAdapter = new RecordFragmentPagerAdapter(mFragmentManager);
        mBodyPager.setAdapter(mBodyPagerAdapter);
        // Bound after setAdapter because the tab strip takes its page count and titles from the
        // pager's adapter.
        mTabs.setViewPager(mBodyPager);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        }
    }

    private class RecordFragmentPagerAdapter extends FragmentPagerAdapter {

        public RecordFragmentPagerAdapter(FragmentManager fm) {
            // With this behavior only the visible page's fragment is resumed, and the other page
            // stays at STARTED.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside the list return null. With the two pages here, position 2 gives
            // null.
            if (mBodyFragments != null && position >= 0 && position < mBodyFragments.size()) {
                return mBodyFragments.get(position);
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (mTitles != null && position >= 0 && position < mTitles.length) {
                return mTitles[position];
            }
            // Fallback label for a position that has no title.
            return "unknown";
        }

        @Override
        public int getCount() {
            if (mBodyFragments != null) {
                return mBodyFragments.size();
            }
            return 0;
        }
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, ReadRecordActivity.class);
        context.startActivity(intent);
    }
}
