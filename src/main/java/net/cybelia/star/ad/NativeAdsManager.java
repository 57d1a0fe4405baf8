/*
 * Chooses one app ad at random and turns it into a clickable view for a NativeAdListener. The
 * background step merges the app's own entries from AppsAdsUtils with third-party entries from
 * AppsAdsManager, taken only when SHOW_3RD_PART_APPS is set, and then picks one. The completion
 * step inflates native_ads_app and fills in the icon, title and description. It records display
 * and click events with MobclickAgent and passes the view, or null, to the listener.
 */
package net.cybelia.star.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Random;

import net.cybelia.star.R;
import net.cybelia.star.activity.BrowserActivity;
import net.cybelia.star.ad.data.AbstractAdAppData;
import net.cybelia.star.ad.data.AdAppData;
import net.cybelia.star.ad.data.MyAppData;
import net.cybelia.star.ad.util.AppsAdsUtils;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;

public class NativeAdsManager {

    public Context mContext;
    public LayoutInflater mLayoutInflater;
    private NativeAdListener mNativeAdListener;
    /**
     * Because the flag is static, switching it off drops third-party ads for every instance and
     * every later load.
     */
    public static boolean SHOW_3RD_PART_APPS = true;

    public interface NativeAdListener {
        void onNativeAdLoaded(View nativeAdView);
    }

    public NativeAdsManager(Context context, NativeAdListener nativeAdListener) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mNativeAdListener = nativeAdListener;
    }

    public void loadAd() {
        new LoadDataTask().execute();
    }

    private class LoadDataTask
            extends AbstractAsyncTask<Void, AbstractAdAppData> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected AbstractAdAppData doInBackground(Void... t) {
            ArrayList<AbstractAdAppData> allApps = new ArrayList<AbstractAdAppData>();
            ArrayList<MyAppData> allMyApps = AppsAdsUtils.getMyApps(mContext);
            if (null != allMyApps) {
                for (MyAppData myApp : allMyApps) {
                    if (null != myApp) {
                        allApps.add(myApp);
                    }
                }
            }
            if (SHOW_3RD_PART_APPS) {
                AppsAdsManager adsAppsManager = AppsAdsManager.getInstance(mContext);
                ArrayList<AdAppData> allAdApps = adsAppsManager.getAdApps();
                if (null != allAdApps) {
                    for (AdAppData adApp : allAdApps) {
                        if (null != adApp) {
                            // Each third-party entry is translated with the context before it
                            // joins the pool; null entries from either source are skipped.
                            adApp.translate(mContext);
                            allApps.add(adApp);
                        }
                    }
                }
            }
            if (null != allApps && allApps.size() > 0) {
                int count = allApps.size();
                Random random = new Random();
                // nextInt(count) gives 0 to count-1 with equal chance, so with 3 entries the index
                // is 0, 1 or 2.
                int index = random.nextInt(count);
                if (index < count && index >= 0) {
                    return allApps.get(index);
                }
            }
            // Reached when both sources are empty or null, which leads to a null view below.
            return null;
        }

        @Override
        protected void onPostExecute(AbstractAdAppData data) {
            super.onPostExecute(data);
            View view = null;
            final boolean hasNetwork = NetworkUtils.isConnected(mContext);
            // A view is built only when there is a listener, a chosen ad and a live connection;
            // otherwise the listener is still called, with null.
            if (null != mNativeAdListener && null != data && hasNetwork) {
                view = mLayoutInflater.inflate(R.layout.native_ads_app, null);
                ImageView imageAdIcon = (ImageView) view
                        .findViewById(R.id.imageAdIcon);
                TextView textAdTitle = (TextView) view
                        .findViewById(R.id.textAdTitle);
                TextView textAdMessage = (TextView) view
                        .findViewById(R.id.textAdMessage);

                final String name = data.getName();
                final String desc = data.getDesc();
                final String url = data.getUrl();
                final String image = data.getImage();

                // Own apps use a bundled drawable id. Third-party apps load their image URL
                // through Glide and fall back to the default drawable when the URL is empty or
                // NormalUtils.displayImage returns false. Any other subclass keeps the layout's
                // icon.
                if (data instanceof MyAppData) {
                    MyAppData myApp = (MyAppData) data;
                    imageAdIcon.setImageResource(myApp.getIcon());
                } else if (data instanceof AdAppData) {
                    AdAppData adApp = (AdAppData) data;
                    String icon = adApp.getImage();
                    if (!TextUtils.isEmpty(icon) &&
                            NormalUtils.displayImage(mContext)) {
                        GlideDisplayUtils.display(mContext, imageAdIcon, icon,
                                R.drawable.ic_image_default,
                                R.drawable.ic_image_loading);
                    } else {
                        imageAdIcon.setImageResource(R.drawable.ic_image_default);
                    }
                }
                textAdTitle.setText(name);
                textAdMessage.setText(desc);
                // The final locals captured here fix the clicked ad's values for the life of the
                // view.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        BrowserActivity.openUrl(mContext, name, desc, 0, image, url, true, false, false);
                        MobclickAgent.onEvent(mContext, "native_ad_click", name);
                    }
                });
                // Logged once for each built view, before the view is handed on.
                MobclickAgent.onEvent(mContext, "native_ad_display", name);

            }
            // Sits outside the build branch so the caller always learns that the load has ended.
            if (null != mNativeAdListener) {
                mNativeAdListener.onNativeAdLoaded(view);
            }
        }

    }
}
