/*
 * Shows a paging ad banner that advances by itself, sized to the screen width at a 650:300 aspect.
 * Creating the view starts an ad load through CycleAdManager and registers a connectivity receiver
 * that retries the load when the network returns. onCycleAdLoaded builds one ImageView per ad,
 * wrapped by a copy of the last ad in front and a copy of the first ad behind, and feeds them to
 * setData. onPageSelected maps landings on those copies back to real pages, while a Runnable on
 * MyHandler advances one page per period unless the user touched the pager recently.
 */
package net.cybelia.star.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.ad.CycleAdManager;
import net.cybelia.star.ad.data.CycleAdData;
import net.cybelia.star.app.BaseViewPager;
import net.cybelia.star.app.MyHandler;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.ViewFactory;

public class AdsFragment extends BaseFragment implements ViewPager.OnPageChangeListener, CycleAdManager.CycleAdListener {

    /**
     * Message codes for mHandler: WHEEL advances a page and reschedules, while WHEEL_WAIT only
     * reschedules because the user released the pager too recently.
     */
    private static final int WHEEL = 100;
    private static final int WHEEL_WAIT = 101;

    /**
     * Reference ad size; only its ratio is used, to derive the banner height from the screen width
     * in setLayoutParams.
     */
    private static final int CYCLE_AD_WIDTH = 650;
    private static final int CYCLE_AD_HEIGHT = 300;

    private BaseViewPager mViewPager;
    private BaseViewPager mParentViewPager;
    private LinearLayout mIndicatorLayout;
    private RelativeLayout mViewPagerFragmentLayout;
    private ImageView[] mIndicators;
    private LayoutInflater mLayoutInflater;

    private List<ImageView> mImageViews = new ArrayList<ImageView>();
    private MyHandler mHandler;
    /**
     * Auto-advance period in milliseconds, read each time the runnable is posted.
     */
    private long mTime = 5000;

    /**
     * Index of the current pager item, counting the wrap copies in cycle mode, so the first real
     * ad is item 1 there.
     */
    private int mCurrentPosition = 0;

    private boolean mIsScrolling = false;

    /**
     * Cycle mode means the view list carries a wrap copy at each end; setData and onPageSelected
     * both depend on it.
     */
    private boolean mIsCycle = false;
    private boolean mIsWheel = false;

    /**
     * Time of the last manual release or automatic advance; the runnable compares it with mTime to
     * decide whether to advance.
     */
    private long mReleaseTime = 0;

    private ViewPagerAdapter mAdapter;
    private List<CycleAdData> mCycleAdList = new ArrayList<CycleAdData>();
    private ImageCycleViewListener mAdCycleViewListener;

    private CycleAdManager mCycleAdsManager;
    /**
     * Keeps the connectivity receiver from starting a second load while the one from onCreateView
     * is pending; cleared in onCycleAdLoaded.
     */
    private boolean mLoading = false;

    private Context mContext;

    /**
     * Registered in onCreateView and unregistered in onDestroyView on the same context; reloads
     * ads on a connectivity change that leaves the device connected.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (NetworkUtils.isConnected(context)) {
                    if (mCycleAdsManager != null && !mLoading) {
                        mCycleAdsManager.loadAds();
                    }
                }
            }
        }
    };

    public AdsFragment() {
        super();

        mAdCycleViewListener = new ImageCycleViewListener() {
            @Override
            public void onImageClick(final CycleAdData adData, int postion, View imageView) {
                // Clicks act only in cycle mode, which onCycleAdLoaded turns on before handing the
                // views to setData.
                if (isCycle()) {
                    String url = adData.getUrl();
                    String name = adData.getName();
                    String desc = adData.getDesc();
                    String image = adData.getImage();

                    NormalUtils.openWeb(getActivity(), name, desc, 0, image, url);

                    // 发送广告点击事件
                    if (Constants.RECORD_UMENG_EVENT) {
                        MobclickAgent.onEvent(mContext, "cycle_ad_click", name);
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        mLayoutInflater = layoutInflater;

        // Used for the receiver, image loading and analytics; onDestroyView unregisters the
        // receiver from this same context, since Android requires the registering Context for
        // removal.
        mContext = getActivity().getBaseContext();

        // Inflating against viewGroup without attaching gives the root view layout params, which
        // setLayoutParams needs in order to set the height.
        View view = layoutInflater.inflate(R.layout.fragment_ads, viewGroup, false);

        // 设置控件高度
        setLayoutParams(view);

        mViewPager = (BaseViewPager) view.findViewById(R.id.viewPager);
        mIndicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
        mViewPagerFragmentLayout = (RelativeLayout) view
                .findViewById(R.id.layout_viewpager_content);
        mViewPager.addOnPageChangeListener(this);

        mHandler = new MyHandler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Both branches need views; with an empty list the handler stops rescheduling
                // until setWheel posts again.
                if (msg.what == WHEEL && mImageViews.size() != 0) {
                    if (!mIsScrolling) {
                        int max = mImageViews.size() + 1;
                        // The next index wraps by the view count; with ads A, B, C the views are
                        // [C, A, B, C, A], so from item 3 (C) it moves to item 4, the copy of A,
                        // and onPageSelected plus the idle jump then settle on item 1.
                        int position = (mCurrentPosition + 1) % mImageViews.size();

                        mViewPager.setCurrentItem(position, true);

                        if (position == max) {
                            mViewPager.setCurrentItem(1, false);
                        }
                    }

                    // Counts as a release so the next tick waits a full period; the pending
                    // runnable is removed first so repeated messages don't queue duplicates.
                    mReleaseTime = System.currentTimeMillis();
                    mHandler.removeCallbacks(runnable);
                    mHandler.postDelayed(runnable, mTime);
                } else if (msg.what == WHEEL_WAIT && mImageViews.size() != 0) {
                    // The user released the pager within the last period, so this tick is skipped
                    // and checked again one period later.
                    mHandler.removeCallbacks(runnable);
                    mHandler.postDelayed(runnable, mTime);
                }
            }
        };

        mCycleAdsManager = new CycleAdManager(mContext, this);
        mLoading = true;
        mCycleAdsManager.loadAds();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mReceiver, filter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mContext.unregisterReceiver(mReceiver);
        mViewPager.removeOnPageChangeListener(this);
    }

    private void setLayoutParams(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        DisplayMetrics dm = NormalUtils.getDisplayMetrics(mContext);

        int width = dm.widthPixels;
        // Integer math with the 650:300 ratio: a 1080-pixel wide screen gives 1080 * 300 / 650 =
        // 498 pixels.
        int height = width * CYCLE_AD_HEIGHT / CYCLE_AD_WIDTH;
        params.height = height;

        view.setLayoutParams(params);
    }

    /**
     * Each tick stops the chain when the activity is gone or finishing or wheel mode is off;
     * otherwise it sends WHEEL only if the last release is older than mTime minus 500 ms, e.g.
     * with 5000 ms a release 3000 ms ago sends WHEEL_WAIT.
     */
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (mIsWheel) {
                    long now = System.currentTimeMillis();
                    if (now - mReleaseTime > mTime - 500) {
                        mHandler.sendEmptyMessage(WHEEL);
                    } else {
                        mHandler.sendEmptyMessage(WHEEL_WAIT);
                    }
                }
            }
        }
    };

    public void setData(List<ImageView> ImageViews, List<CycleAdData> CycleAdDataList) {
        setData(ImageViews, CycleAdDataList, 0);
    }

    /**
     * Replaces the pages and rebuilds the indicators; mIsCycle must already be set, because it
     * decides both the dot count and the starting offset. The ad list is stored as given, while
     * the views are copied into mImageViews, which the adapter reads.
     */
    public void setData(List<ImageView> ImageViews, List<CycleAdData> CycleAdDataList, int selectPosition) {
        mCycleAdList = CycleAdDataList;
        mImageViews.clear();
        // With no views the banner is hidden and nothing else is rebuilt.
        if (ImageViews.size() == 0) {
            mViewPagerFragmentLayout.setVisibility(View.GONE);
            return;
        }

        for (ImageView view : ImageViews) {
            mImageViews.add(view);
        }

        int length = ImageViews.size();
        mIndicators = new ImageView[length];
        // In cycle mode the two wrap copies get no dot: five views for ads C, A, B, C, A give
        // three indicators.
        if (mIsCycle) {
            length = length - 2;
            mIndicators = new ImageView[length];
        }
        mIndicatorLayout.removeAllViews();
        for (int i = 0; i < mIndicators.length; i++) {
            View layout = mLayoutInflater.inflate(R.layout.view_cycle_viewpager_indicator, null);
            mIndicators[i] = (ImageView) layout.findViewById(R.id.image_indicator);
            mIndicatorLayout.addView(layout);
        }

        // A single dot is hidden since there is nothing to switch between.
        if (mIndicators.length > 1) {
            mIndicatorLayout.setVisibility(View.VISIBLE);
        } else {
            mIndicatorLayout.setVisibility(View.GONE);
        }

        mAdapter = new ViewPagerAdapter();

        // Highlights the first dot before the adapter is attached.
        setIndicator(0);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mAdapter);

        // An out-of-range start falls back to the first page, then cycle mode shifts it past the
        // leading copy, e.g. 0 becomes item 1.
        if (selectPosition < 0 || selectPosition >= ImageViews.size()) {
            selectPosition = 0;
        }

        if (mIsCycle)
            selectPosition = selectPosition + 1;

        mViewPager.setCurrentItem(selectPosition);
    }

    /**
     * Replaces the indicator row's layout params to pin it bottom-center, dropping any rules it
     * had from the layout file.
     */
    public void setIndicatorCenter() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mIndicatorLayout.setLayoutParams(params);
    }

    public void setCycle(boolean isCycle) {
        mIsCycle = isCycle;
    }

    public boolean isCycle() {
        return mIsCycle;
    }

    /**
     * Turning wheel mode on or off also forces cycle mode; enabling posts the first tick one
     * period out on mHandler, so this must follow onCreateView.
     */
    public void setWheel(boolean isWheel) {
        mIsWheel = isWheel;
        mIsCycle = true;
        if (isWheel) {
            mHandler.postDelayed(runnable, mTime);
        }
    }

    public boolean isWheel() {
        return mIsWheel;
    }

    public void releaseHeight() {
        View view = getView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // -1 is the MATCH_PARENT value, letting the banner take its parent's height instead of the
        // computed aspect height.
        params.height = -1;
        refreshData();
    }

    /**
     * The new period applies from the next time the runnable is posted.
     */
    public void setTime(int time) {
        mTime = time;
    }

    /**
     * 刷新轮播数据显示
     */
    public void refreshData() {
        // Because getItemPosition returns POSITION_NONE, this makes the pager destroy and rebuild
        // every page.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 隐藏轮播控件
     */
    public void hide() {
        mViewPagerFragmentLayout.setVisibility(View.GONE);
    }

    public BaseViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * 轮播控件的监听事件
     */
    public static interface ImageCycleViewListener {
        /**
         * 单击图片事件
         */
        public void onImageClick(final CycleAdData info, int position, View imageView);
    }

    /**
     * 填充ViewPager的页面适配器
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Pages reuse the ImageView objects held in mImageViews rather than creating new ones,
            // so destroyItem must detach a view before it can be added again.
            ImageView imageView = mImageViews.get(position);
            if (mAdCycleViewListener != null && mCurrentPosition <= mCycleAdList.size()) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The ad is looked up from mCurrentPosition at tap time, not from the
                        // position being built; minus 1 skips the leading copy, so pager item 1
                        // opens ad 0.
                        mAdCycleViewListener.onImageClick(mCycleAdList.get(mCurrentPosition - 1), mCurrentPosition, v);
                    }
                });
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * ViewPager的监听器 当ViewPager中页面的状态发生改变时调用
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // While dragging, the timer does not advance.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            mIsScrolling = true;
        } else {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Returns touch control to the parent pager once the gesture settles.
                if (mParentViewPager != null) {
                    mParentViewPager.setScrollable(true);
                }

                // 空闲后跳转回去
                mReleaseTime = System.currentTimeMillis();
                // Also records the release so the runnable waits a full period. Jumping without
                // animation to mCurrentPosition, which onPageSelected may have remapped from a
                // copy, hides the wrap: landing on item 4 (the copy of A) moves to item 1.
                mViewPager.setCurrentItem(mCurrentPosition, false);
            }
            mIsScrolling = false;
        }
    }

    @Override
    public void onPageScrolled(int index, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {
        // With ads A, B, C the views are [C, A, B, C, A] and max is 4; selecting 0 maps to item 3
        // and dot 2, selecting 4 maps to item 1 and dot 0, selecting 2 gives dot 1. Outside cycle
        // mode the index is the dot index.
        int max = mImageViews.size() - 1;
        mCurrentPosition = index;
        if (mIsCycle) {
            if (index == 0) {
                mCurrentPosition = max - 1;
            } else if (index == max) {
                mCurrentPosition = 1;
            }

            index = mCurrentPosition - 1;
        }

        setIndicator(index);
    }

    public void setScrollable(boolean scrollable) {
        mViewPager.setScrollable(scrollable);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    private void setIndicator(int index) {
        // Resets every dot, then focuses one only when the index is in range, so an index past the
        // end leaves all dots plain.
        for (int i = 0; i < mIndicators.length; i++) {
            mIndicators[i].setBackgroundResource(R.drawable.icon_point);
        }
        if (mIndicators.length > index) {
            mIndicators[index].setBackgroundResource(R.drawable.icon_point_focus);
        }
    }

    /**
     * 禁止父ViewPager滑动
     */
    public void disableParentViewPagerTouchEvent(BaseViewPager parentViewPage) {
        if (parentViewPage != null) {
            parentViewPage.setScrollable(false);
        }
    }

    @Override
    public void onCycleAdLoaded(List<CycleAdData> list) {
        // On a null or empty result nothing is built, but mLoading is still cleared so a later
        // connectivity change can retry.
        if (list != null && list.size() > 0) {
            List<ImageView> views = new ArrayList<>();
            int lastPosition = list.size() - 1;
            views.add(ViewFactory.getImageView(mContext, list.get(lastPosition).getImage()));

            for (int i = 0; i < list.size(); i++) {
                views.add(ViewFactory.getImageView(mContext, list.get(i).getImage()));
            }
            views.add(ViewFactory.getImageView(mContext, list.get(0).getImage()));

            // setCycle must precede setData, which reads it; setWheel needs the handler made in
            // onCreateView, and setTime only affects posts after the first tick.
            setCycle(true);
            setData(views, list);
            setWheel(true);
            setTime(5000);
            setIndicatorCenter();
        }

        mLoading = false;
    }

}
