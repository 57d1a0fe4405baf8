/*
 * Shared base for feature pages. openDiscover starts a subclass with the page id and title in
 * extras, and onCreate reads them into mId and mTitle. onBackPressed may intercept the first back
 * press with a rating prompt. The prompt's two callbacks send the user to the store listing or to
 * feedback, and both clear the stored like-new-function flag so the prompt's conditions stop
 * matching.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.cybelia.star.R;
import net.cybelia.star.util.DiscoverUtils;
import net.cybelia.star.util.NormalUtils;

/**
 * 暴露页面公共代码
 */
public class DiscoverBaseActivity extends BaseActivity {

    // 暴露页面的ID，用于检测是否是新功能检测
    protected int mId;
    protected String mTitle;

    /**
     * Set once the prompt has been shown, so the next back press on this instance leaves normally.
     */
    private boolean mLikeApp = false;

    private BaseActivity.Callback mEncourage = new BaseActivity.Callback() {

        @Override
        public void callback() {
            NormalUtils.installAppOnMarket(DiscoverBaseActivity.this, "net.cybelia.star");
            DiscoverUtils.setLikeNewFunction(getBaseContext(), false);
        }
    };
    private BaseActivity.Callback mComplain = new BaseActivity.Callback() {

        @Override
        public void callback() {
            NormalUtils.openFeedback(DiscoverBaseActivity.this);
            DiscoverUtils.setLikeNewFunction(getBaseContext(), false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing id extra becomes -1.
            mId = intent.getIntExtra("extra_id", -1);
            mTitle = intent.getStringExtra("extra_title");
        } else {
            // finish() only schedules closing; any subclass onCreate code after the super call
            // still runs.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        boolean isNewFunction = DiscoverUtils.getNew(mId);
        boolean isLikeNewFunction = DiscoverUtils.getLikeNewFunction(getBaseContext());

        // The prompt needs all five conditions: the page counts as new, the user flag is still
        // set, the rating feature switch is on, online ad display is on, and no prompt has been
        // shown here yet.
        if (isNewFunction && isLikeNewFunction && DiscoverUtils.DISPLAY_NEW_FEATURE_RATING
                && mOnlineDisplayAds && !mLikeApp) {
            evaluateApp(R.string.like_new_function_message, mEncourage, mComplain);
            mLikeApp = true;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 打开暴露页面
     * 
     * @param context
     * @param cls
     * @param id
     * @param title
     * @param bundle
     */
    public static void openDiscover(Context context, Class<? extends DiscoverBaseActivity> cls, int id, String title,
                                    Bundle bundle) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("extra_id", id);
        intent.putExtra("extra_title", title);
        if (bundle != null) {
            // Bundle extras are added after id and title, so a bundle key named extra_id or
            // extra_title replaces them.
            intent.putExtras(bundle);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed start is reported with a toast instead of being rethrown.
            toast(context, R.string.open_failure);
        }
    }

    /**
     * 打开暴露页面
     *
     * @param context
     * @param className
     * @param id
     * @param title
     * @param bundle
     */
    public static void openDiscover(Context context, String className, int id, String title, Bundle bundle) {
        Intent intent = new Intent();
        // The class name is resolved inside this app's own package; a name with no matching
        // activity fails in startActivity and lands in the catch.
        intent.setClassName(context.getPackageName(), className);
        intent.putExtra("extra_id", id);
        intent.putExtra("extra_title", title);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            toast(context, R.string.open_failure);
        }
    }
}
