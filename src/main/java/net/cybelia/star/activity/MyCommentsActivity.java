/*
 * Shows the current user's comments in two swipeable tabs, psychological tests first and news
 * second. initView builds the title array and the two fragments in the same order, handing each
 * the user from User.getCurrentUser. It then attaches the pager to PagerSlidingTabStrip, which
 * takes its labels from getPageTitle, and onDestroy calls mTabs.destroy.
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
import net.cybelia.star.bmob.User;
import net.cybelia.star.fragment.MyNewsCommentFragment;
import net.cybelia.star.fragment.MyPsychologicalTestCommentFragment;

public class MyCommentsActivity extends BaseActivity implements View.OnClickListener {
    public static void open(Context context) {
        Intent intent = new Intent(context, MyCommentsActivity.class);
        context.startActivity(intent);
    }

    private TextView mTextTitle;// 标题
    private ImageButton mBtnBack;// 返回按钮
    private CommentsFragmentPagerAdapter mBodyPagerAdapter;
    private ArrayList<Fragment> mBodyFragments;// Body中的Fragment
    /**
     * Tab labels, index-aligned with mBodyFragments.
     */
    private String[] mTitles = null;
    private ViewPager mBodyPager;// Body的ViewPager
    private PagerSlidingTabStrip mTabs;// Body的Tabs

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comments);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mBodyPager = (ViewPager) findViewById(R.id.bodyPager);
        mBtnBack.setOnClickListener(this);

        mTextTitle.setText(R.string.my_comments_label);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTabs.destroy();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Title order must match the order fragments are added below, since getPageTitle and
        // getItem use the same index.
        mTitles = new String[] {
                getString(R.string.test_label),
                getString(R.string.news_label) };

        User user = User.getCurrentUser(User.class);
        mBodyFragments = new ArrayList<Fragment>(mTitles.length);
        MyPsychologicalTestCommentFragment psychological = new MyPsychologicalTestCommentFragment();
        psychological.setArguments(user);
        mBodyFragments.add(psychological);

        MyNewsCommentFragment news = new MyNewsCommentFragment();
        news.setArguments(user);
        mBodyFragments.add(news);

        mBodyPagerAdapter = new CommentsFragmentPagerAdapter(mFragmentManager);
        mBodyPager.setAdapter(mBodyPagerAdapter);
        // Set after the adapter so the strip can read the page count and titles.
        mTabs.setViewPager(mBodyPager);
    }

    /**
     * Hands out the prebuilt fragments; only the visible one is resumed.
     */
    private class CommentsFragmentPagerAdapter extends FragmentPagerAdapter {
        public CommentsFragmentPagerAdapter(FragmentManager fm) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            if (mBodyFragments == null || position < 0 || position >= mBodyFragments.size()) {
                return null;
            }

            return mBodyFragments.get(position);
        }

        @Override
        public int getCount() {
            if (mBodyFragments != null) {
                return mBodyFragments.size();
            } else {
                return 0;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Out-of-range positions get the label "unknown" instead of throwing.
            if (mTitles == null || position < 0 || position >= mTitles.length) {
                return "unknown";
            }

            return mTitles[position];
        }
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            this.finish();
        }
    }
}
