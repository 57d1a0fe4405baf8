/*
 * Loads the list of cycling ads and hands it to a listener, first from local storage and then,
 * when needed, from the Bmob backend. Ads saved in the LitePal table are tried first. If that
 * yields nothing, default ads from assets are used instead. After either source,
 * checkLoadDataFromBmob fetches online ads when the stored version differs from the online config
 * version and the device is connected. Fetched ads replace the table and record the new version,
 * and they are delivered too, so the listener can be called twice for one loadAds call.
 */
package net.cybelia.star.ad;

import android.content.Context;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.ad.data.CycleAdData;
import net.cybelia.star.ad.util.CycleAdsUtils;
import net.cybelia.star.bmob.CycleAd;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.litepal.LocalCycleAd;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.LogUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;

import org.litepal.LitePal;

public class CycleAdManager {

    private static final String TAG = "CycleAdManager";

    /**
     * When true, checkLoadDataFromBmob returns at once and only database or asset ads are
     * delivered.
     */
    private static final boolean BLOCK_ONLINE_CYCLE_AD = false;

    private CycleAdListener mListener;
    private Configuration mConfig;

    private Context mContext;

    public CycleAdManager(Context context, CycleAdListener listener) {
        this.mContext = context;
        this.mListener = listener;

        mConfig = Configuration.getInstance(context);
    }

    /**
     * The chain continues through asynchronous callbacks, so this returns before any data is
     * delivered.
     */
    public void loadAds() {
        loadDataFromDatabase();
    }

    private void loadDataFromDatabase() {
        Observable.create(new ObservableOnSubscribe<List<CycleAdData>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CycleAdData>> emitter) {
                List<CycleAdData> results = null;
                String order = "orderIndex asc";
                // Rows come back sorted by orderIndex ascending, which sets the order the listener
                // sees.
                List<LocalCycleAd> data = LitePal.order(order).find(LocalCycleAd.class);
                if (!NormalUtils.isEmpty(data)) {
                    results = new ArrayList<>();
                    for (LocalCycleAd item : data) {
                        if (item != null) {
                            results.add(item.toCycleAdData());
                        }
                    }
                }

                // An empty table leaves results null, and the error path then falls back to the
                // asset defaults.
                if (results != null) {
                    emitter.onNext(results);
                } else {
                    NullPointerException e = new NullPointerException("cycle ads for db is Null");
                    emitter.onError(e);
                }

                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<CycleAdData>>() {
            @Override
            public void accept(List<CycleAdData> data) {
                // A list whose rows were all null arrives empty and also falls back to assets;
                // only non-empty database data skips the asset step.
                if (!NormalUtils.isEmpty(data)) {
                    LogUtils.i(TAG, "load cycle ads from db");
                    translateData(data);

                    // The online check follows local data, so a newer remote list can replace it.
                    checkLoadDataFromBmob();
                } else {
                    loadDataFromAssets();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                loadDataFromAssets();
            }
        });
    }

    private void loadDataFromAssets() {
        Observable.create(new ObservableOnSubscribe<List<CycleAdData>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CycleAdData>> emitter) {
                List<CycleAdData> results = null;

                results = CycleAdsUtils.getDefaultCycleAds(mContext);

                if (results != null) {
                    emitter.onNext(results);
                } else {
                    NullPointerException e = new NullPointerException("cycle ads for assets is Null");
                    emitter.onError(e);
                }

                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<CycleAdData>>() {
            @Override
            public void accept(List<CycleAdData> data) {
                if (!NormalUtils.isEmpty(data)) {
                    LogUtils.i(TAG, "load cycle ads from assets");
                    translateData(data);
                }

                // The online check runs even when the defaults are empty or missing, so a first
                // run can still fill the table from the backend.
                checkLoadDataFromBmob();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                checkLoadDataFromBmob();
            }
        });
    }

    private void checkLoadDataFromBmob() {
        if (BLOCK_ONLINE_CYCLE_AD) {
            return;
        }

        String currentVersion = mConfig.getCycleAdVersion();
        String onlineVersion = getOnlineCycleAdVersion();
        boolean isConnected = NetworkUtils.isConnected(mContext);
        // A fetch happens when the stored version is null or differs from the online one, and only
        // while connected. For example, stored "3" and online "4" trigger a fetch. A null stored
        // version never counts as equal.
        if (!(currentVersion != null && currentVersion.equals(onlineVersion)) && isConnected) {
            loadDataFromBmob();
        }
    }

    private void loadDataFromBmob() {
        BmobQuery<CycleAd> query = new BmobQuery<>();
        // Only rows marked visible are requested, sorted by their order column; a failure or an
        // empty result leaves local data untouched.
        query.addWhereEqualTo("visibility", true);
        query.order("order");
        query.findObjects(new FindListener<CycleAd>() {
            @Override
            public void done(List<CycleAd> list, BmobException e) {
                if (e == null && !NormalUtils.isEmpty(list)) {
                    // insert data to db
                    saveCycleAds(list);
                }
            }
        });
    }

    private void saveCycleAds(List<CycleAd> list) {
        Observable.create(new ObservableOnSubscribe<List<CycleAdData>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CycleAdData>> emitter) {
                // update version
                String onlineVersion = getOnlineCycleAdVersion();
                // The version is stored before the rows are written, so the next check treats this
                // version as current.
                mConfig.setCycleAdVersion(onlineVersion);

                // insert data to db
                insertData(list);

                // The delivered list is converted directly from the fetched objects, not reread
                // from the table.
                List<CycleAdData> results = new ArrayList<>();
                for (CycleAd item : list) {
                    if (item != null) {
                        results.add(item.toCycleAdData());
                    }
                }

                emitter.onNext(results);

                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<CycleAdData>>() {
            @Override
            public void accept(List<CycleAdData> data) {
                if (!NormalUtils.isEmpty(data)) {
                    LogUtils.i(TAG, "load cycle ads from bmob");
                    translateData(data);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LogUtils.i(TAG, "cycle ads is Null");
            }
        });
    }

    private void insertData(List<CycleAd> list) {
        if (!NormalUtils.isEmpty(list)) {
            // Old rows are cleared only when replacement data exists, so an empty list never wipes
            // the table.
            LitePal.deleteAll(LocalCycleAd.class);

            List<LocalCycleAd> data = new ArrayList<>();

            for (CycleAd item : list) {
                if (item != null) {
                    LocalCycleAd localCycleAd = new LocalCycleAd(item);
                    data.add(localCycleAd);
                }
            }

            LitePal.saveAll(data);
        }
    }

    /**
     * Reads the online cycle_ad_version parameter with null as the default; a null result never
     * equals the stored version, so it allows a fetch whenever connected.
     */
    private String getOnlineCycleAdVersion() {
        String name = "cycle_ad_version";
        String defVal = null;
        return NormalUtils.getConfigParams(name, defVal);
    }

    /**
     * Translates each ad with the context off the main thread, then passes the same list instance
     * to the listener on the main thread. Because the result of translate is ignored, its effect
     * has to land on the items themselves.
     */
    private class TranslateDataTask extends AbstractAsyncTask<Void, Void> {

        private List<CycleAdData> mAllData;

        public TranslateDataTask(List<CycleAdData> allData) {
            this.mAllData = allData;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (!NormalUtils.isEmpty(mAllData)) {
                for (CycleAdData item : mAllData) {
                    if (item != null) {
                        item.translate(mContext);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            super.onPostExecute(args);

            // With a null listener, loading still runs but nothing is delivered.
            if (mListener != null) {
                mListener.onCycleAdLoaded(mAllData);
            }
        }
    }

    private void translateData(List<CycleAdData> allData) {
        new TranslateDataTask(allData).execute();
    }

    public interface CycleAdListener {
        void onCycleAdLoaded(List<CycleAdData> data);
    }

}
