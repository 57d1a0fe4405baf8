/*
 * Shows the user's reported errors on two pages, psychological tests and news, in a ViewPager with
 * a sliding tab strip. initView fills mTitles and mBodyFragments in the same order, so index i of
 * each belongs to the same page. The pager adapter reads both by position. The tab strip is bound
 * after the adapter is set and torn down in onDestroy.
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
import net.cybelia.star.fragment.NewsErrorFragment;
import net.cybelia.star.fragment.PsychologicalTestErrorFragment;

/**
 * 我的报错
 */
public class ErrorsActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mBtnBack;
    private TextView mTextTitle;
    private PagerSlidingTabStrip mTabs;
    private ViewPager mBodyPager;
    /**
     * Parallel to mBodyFragments: the title at index i labels the fragment at index i.
     */
    private String[] mTitles = null;
    private ArrayList<Fragment> mBodyFragments;
    private ErrorsFragmentPagerAdapter mBodyPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_errors);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mBodyPager = (ViewPager) findViewById(R.id.bodyPager);
        mBtnBack.setOnClickListener(this);
        mTextTitle.setText(R.string.my_report_error_label);
        // Runs after the views are found, because it binds the pager and the tab strip.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTabs.destroy();
    }

    private void initView() {
        // Order matters: the first title pairs with the test fragment added first, and the second
        // with the news fragment.
        mTitles = new String[]{getString(R.string.test_label), getString(R.string.news_label)};
        mBodyFragments = new ArrayList<>(mTitles.length);
        PsychologicalTestErrorFragment testErrors = new PsychologicalTestErrorFragment();
        mBodyFragments.add(testErrors);
        NewsErrorFragment newsErrors = new NewsErrorFragment();
        mBodyFragments.add(newsErrors);
        // Uses the fragment manager inherited from BaseActivity.
        mBodyPagerAdapter = new ErrorsFragmentPagerAdapter(mFragmentManager);
        mBodyPager.setAdapter(mBodyPagerAdapter);
        // Must come after setAdapter, since PagerSlidingTabStrip throws if the pager has no
        // adapter and builds its tabs from the adapter's titles.
        mTabs.setViewPager(mBodyPager);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        }
    }

    private class ErrorsFragmentPagerAdapter extends FragmentPagerAdapter {

        public ErrorsFragmentPagerAdapter(FragmentManager fm) {
            // With this behaviour only the visible page's fragment reaches RESUMED, and the other
            // page is held at STARTED.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            if (mBodyFragments != null) {
                // Positions outside 0 to size - 1 yield null.
                if (position <= mBodyFragments.size() - 1 && position >= 0) {
                    return mBodyFragments.get(position);
                }
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (mTitles != null) {
                if (position <= mTitles.length - 1 && position >= 0) {
                    return mTitles[position];
                }
            }
            // The fallback label for a position that has no title.
            return "unknown";
        }

        @Override
        public int getCount() {
            // The page count follows the fragment list, so each added fragment also needs a
            // matching title.
            if (mBodyFragments != null) {
                return mBodyFragments.size();
            }
            return 0;
        }
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, ErrorsActivity.class);
        context.startActivity(intent);
    }
}
