/*
 * Loads banner ads through an AbstractAsyncTask and hands the resulting list to a CycleAdListener;
 * each loadAd call starts one task, and each task builds its own BannerAdsManager.
 */
package net.cybelia.star.ad;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.ArrayList;

import net.cybelia.star.ad.data.AdBannerData;
import net.cybelia.star.util.AbstractAsyncTask;

public class CycleAdsManager {

    public Context mContext;
    public LayoutInflater mLayoutInflater;
    private CycleAdListener mCycleAdListener;

    public interface CycleAdListener {
        void onCycleAdLoaded(ArrayList<AdBannerData> ads);
    }

    public CycleAdsManager(Context context, CycleAdListener cycleAdListener) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mCycleAdListener = cycleAdListener;
    }

    public void loadAd() {
        new LoadDataTask().execute();
    }

    private class LoadDataTask
            extends AbstractAsyncTask<Void, ArrayList<AdBannerData>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<AdBannerData> doInBackground(Void... t) {
            // Each task needs a fresh manager because getAdBanners closes that manager's cache
            // when it finishes.
            BannerAdsManager adsBannerManager = BannerAdsManager.getInstance(mContext);
            return adsBannerManager.getAdBanners();
        }

        @Override
        protected void onPostExecute(ArrayList<AdBannerData> result) {
            super.onPostExecute(result);
            // The listener is called without a null check and can receive null when even the
            // bundled asset can't be parsed.
            mCycleAdListener.onCycleAdLoaded(result);
        }

    }
}
