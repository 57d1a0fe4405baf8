/*
 * Builds the constellation page: it inflates a layout with two luck buttons and an ad container,
 * asks a hosting MainActivity for a banner ad, and fills three slots with child fragments for the
 * ad carousel, hot discoveries and the luck summary. The display flags set in the constructor
 * decide whether the details button shows and are forwarded to LuckFragment. Both buttons open
 * LuckActivity, and the banner is destroyed together with the view.
 */
package net.cybelia.star.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.cybelia.star.R;
import net.cybelia.star.activity.LuckActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.config.Configuration;

public class ConstellationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Fixed in the constructor; with vertical off, the all-three test in onCreateView fails, so
     * the details button and divider stay visible.
     */
    private boolean mDisplayRating;
    private boolean mDisplayHorizontal;
    private boolean mDisplayVertical;
    private boolean mDisplayAds;

    private TextView mBtnMoreLuck;
    private TextView mBtnLuckDetails;
    private View mBtnLuckDivider;

    private FrameLayout mAdsContainer;

    private FragmentManager mFragmentManager;
    private Configuration mConfig;

    private MainActivity mMainActivity;

    public ConstellationFragment() {
        super();

        mDisplayRating = true;
        mDisplayHorizontal = true;
        mDisplayVertical = false;
        mDisplayAds = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_constellation, container, false);

        mConfig = Configuration.getInstance(getActivity());

        mBtnMoreLuck = (TextView) view.findViewById(R.id.btnMoreLuck);
        mBtnLuckDetails = (TextView) view.findViewById(R.id.btnLuckDetails);
        mBtnLuckDivider = view.findViewById(R.id.btnLuckDivider);
        mAdsContainer = (FrameLayout) view.findViewById(R.id.adsContainer);

        mBtnMoreLuck.setOnClickListener(this);
        mBtnLuckDetails.setOnClickListener(this);

        // The child manager ties the nested fragments to this fragment's lifecycle, and each
        // replace keeps one fragment per slot when the view is recreated.
        mFragmentManager = getChildFragmentManager();

        if (mDisplayRating && mDisplayHorizontal && mDisplayVertical) {
            mBtnLuckDetails.setVisibility(View.GONE);
            mBtnLuckDivider.setVisibility(View.GONE);
        } else {
            mBtnLuckDetails.setVisibility(View.VISIBLE);
            mBtnLuckDivider.setVisibility(View.VISIBLE);
        }

        FragmentActivity activity = getActivity();
        // The banner is requested only when hosted by MainActivity; otherwise mMainActivity stays
        // null and onDestroyView skips destroyBannerAD.
        if (activity != null && activity instanceof MainActivity) {
            mMainActivity = (MainActivity) activity;
        }

        if (mMainActivity != null) {
            mMainActivity.loadBannerAD(mAdsContainer);
        }

        displayAdsFragment();
        displayHotDiscoverFragment();
        displayLuckFragment();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mMainActivity != null) {
            mMainActivity.destroyBannerAD();
        }
    }

    private void displayAdsFragment() {
        AdsFragment fragment = new AdsFragment();

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.adsContent, fragment);
        transaction.commit();
    }

    private void displayHotDiscoverFragment() {
        HotDiscoverFragment fragment = new HotDiscoverFragment();

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.hotDiscoverContent, fragment);
        transaction.commit();
    }

    private void displayLuckFragment() {
        // Reads the constellation id from Configuration each time the view is built and hands it
        // to LuckFragment together with the display flags.
        int constellation = mConfig.getConstellationId();

        LuckFragment fragment = new LuckFragment();
        fragment.setArguments(0, constellation, mDisplayRating, mDisplayHorizontal, mDisplayVertical,
                mDisplayAds);

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.luckContent, fragment);
        transaction.commit();
    }


    @Override
    public void onClick(View v) {
        // Both buttons lead to the same screen.
        if (v == mBtnMoreLuck || v == mBtnLuckDetails) {
            LuckActivity.open(getActivity());
        }
    }
}
