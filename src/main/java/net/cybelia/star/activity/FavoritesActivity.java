/*
 * Shows the user's favorites on two pages, psychological tests and news, in a ViewPager with a
 * sliding tab strip. initView builds the title array and the fragment list in matching order, and
 * the pager adapter looks up both by page position. The strip is attached once the pager has its
 * adapter and is torn down when the activity is destroyed.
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
import net.cybelia.star.fragment.NewsFavoritesFragment;
import net.cybelia.star.fragment.PsychologicalTestFavoritesFragment;

/**
 * 我的收藏
 */
public class FavoritesActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mBtnBack;
    private TextView mTextTitle;
    private PagerSlidingTabStrip mTabs;
    private ViewPager mBodyPager;
    /**
     * Index i names the page whose fragment is at index i of mBodyFragments.
     */
    private String[] mTitles = null;
    private ArrayList<Fragment> mBodyFragments;
    private FavoritesFragmentPagerAdapter mBodyPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mBodyPager = (ViewPager) findViewById(R.id.bodyPager);
        mBtnBack.setOnClickListener(this);
        mTextTitle.setText(R.string.my_favorites_label);
        // Called only after the pager and the strip have been looked up, since it binds them.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTabs.destroy();
    }

    private void initView() {
        // The tests title comes first to match the test favorites fragment, which is added first.
        mTitles = new String[]{getString(R.string.test_label), getString(R.string.news_label)};
        mBodyFragments = new ArrayList<>(mTitles.length);
        PsychologicalTestFavoritesFragment testFavorites = new PsychologicalTestFavoritesFragment();
        mBodyFragments.add(testFavorites);
        NewsFavoritesFragment newsFavorites = new NewsFavoritesFragment();
        mBodyFragments.add(newsFavorites);
        // Built on the fragment manager inherited from BaseActivity.
        mBodyPagerAdapter = new FavoritesFragmentPagerAdapter(mFragmentManager);
        mBodyPager.setAdapter(mBodyPagerAdapter);
        // Comes after setAdapter, because PagerSlidingTabStrip rejects a pager without an adapter
        // and reads its tab titles from it.
        mTabs.setViewPager(mBodyPager);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        }
    }

    private class FavoritesFragmentPagerAdapter extends FragmentPagerAdapter {

        public FavoritesFragmentPagerAdapter(FragmentManager fm) {
            // Only the page on screen is resumed, and the off-screen fragment is kept at STARTED.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            if (mBodyFragments != null) {
                // Returns null for any position outside the list.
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
            // Label used when a position has no title.
            return "unknown";
        }

        @Override
        public int getCount() {
            // The number of pages equals the number of fragments, so titles must be kept the same
            // length.
            if (mBodyFragments != null) {
                return mBodyFragments.size();
            }
            return 0;
        }
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, FavoritesActivity.class);
        context.startActivity(intent);
    }
}
