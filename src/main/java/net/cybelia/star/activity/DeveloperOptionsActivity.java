/*
 * Shows a diagnostics screen whose lines stay hidden until the channel label is tapped quickly
 * enough. The lines cover install channel, ad and VIP flags, SDK versions, the online-config
 * refresh interval and the raw config parameters. onCreate binds the views, hides the list group,
 * wires the channel label to both listeners and calls initView, which builds DeveloperOption
 * records and inflates one TextView per record into that hidden group. A touch release on the
 * label becomes a click in onTouch, onClick forwards it to displayDeveloperOptions, and that
 * method counts taps in mTimes against the start time in mTouchTime until mAlreadyDisplay latches
 * the list visible.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.comm.managers.status.SDKStatus;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.util.ClipboardUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.OnlineConfigAgent;

/**
 * 开发者选项
 */
public class DeveloperOptionsActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Number of taps counted before the elapsed time is checked; the check happens on the
     * following tap, so revealing the list takes 19 taps in all.
     */
    private static final int MAX_TOUCH_TIMES = 18;
    /**
     * Window in milliseconds, from the first counted tap to the deciding tap, within which the
     * taps must fall.
     */
    private static final long MAX_TIME = 5000;
    /**
     * View id given to the raw online-config entry so the item loop can recognise it and make it
     * copyable; every other entry gets -1.
     */
    private static final int ID_ONLINE_CONFIG = 10000;

    private ImageButton mBtnBack;
    private TextView mTextTitle;
    private LinearLayout mGroupDeveloperOptions;
    private LayoutInflater mLayoutInflater;

    private TextView mTextChannel;

    /**
     * Latches true once the list is shown; displayDeveloperOptions then ignores further taps for
     * the life of this activity.
     */
    private boolean mAlreadyDisplay = false;

    public static final void open(Context context) {
        Intent intent = new Intent(context, DeveloperOptionsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer_options);

        mLayoutInflater = LayoutInflater.from(this);

        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);

        mTextChannel = (TextView) findViewById(R.id.textChannel);

        mGroupDeveloperOptions = (LinearLayout) findViewById(R.id.groupDeveloperOptions);
        // Stays hidden until the tap sequence succeeds, even though initView fills it straight
        // away.
        mGroupDeveloperOptions.setVisibility(View.GONE);

        mBtnBack.setOnClickListener(this);
        mTextChannel.setOnClickListener(this);
        // Both listeners are needed: onTouch consumes every touch and calls performClick on
        // release, and that reaches onClick below.
        mTextChannel.setOnTouchListener(this);

        mTextTitle.setText(R.string.developer_options);

        initView();
    }

    private void initView() {

        // A null or empty channel is shown as unknown, so the format string always gets a value.
        String channel = NormalUtils.getChannel(getBaseContext());
        if (TextUtils.isEmpty(channel)) {
            channel = "unknown";
        }
        mTextChannel.setText(getString(R.string.channel_format, channel));

        // Entries are collected first and inflated in order afterwards, so list order here is
        // display order.
        List<DeveloperOption> developerOptions = new ArrayList<DeveloperOptionsActivity.DeveloperOption>();

        // block ads
        String blockAds = getString(R.string.block_ads_format, "block_ads34");
        developerOptions.add(new DeveloperOption(-1, blockAds));

        // display ads
        String displayAds = getString(R.string.display_ads_format, String.valueOf(mDisplayAds));
        developerOptions.add(new DeveloperOption(-1, displayAds));

        // online config display ads
        String onlineDisplayAds = getString(R.string.online_display_ads_format,
                String.valueOf(mOnlineDisplayAds));
        developerOptions.add(new DeveloperOption(-1, onlineDisplayAds));

        String onlineDisplayNativeAds = getString(R.string.online_display_native_ads_format,
                String.valueOf(mOnlineDisplayNativeAds));
        developerOptions.add(new DeveloperOption(-1, onlineDisplayNativeAds));

        String onlineDisplayBannerAds = getString(R.string.online_display_banner_ads_format,
                String.valueOf(mOnlineDisplayBannerAds));
        developerOptions.add(new DeveloperOption(-1, onlineDisplayBannerAds));

        // display vip
        String displayVip = getString(R.string.display_vip_format, String.valueOf(mDisplayVip));
        developerOptions.add(new DeveloperOption(-1, displayVip));

        String displayDelayAds = getString(R.string.display_delay_ads_format,
                String.valueOf(mDisplayDelayAds));
        developerOptions.add(new DeveloperOption(-1, displayDelayAds));

        // Bmob SDK version
        String bmobSdkVersion = getString(R.string.bmob_sdk_version_format, "v3.8.16");
        developerOptions.add(new DeveloperOption(-1, bmobSdkVersion));

        String umengSdkVersion = getString(R.string.umeng_sdk_version_format, "9.8.8");
        developerOptions.add(new DeveloperOption(-1, umengSdkVersion));

        String gdtSdkVersion = getString(R.string.gdt_sdk_version_format, SDKStatus.getIntegrationSDKVersion());
        developerOptions.add(new DeveloperOption(-1, gdtSdkVersion));

        // The interval returned by OnlineConfigAgent is treated as milliseconds by formatInterval.
        String onlineConfigUpdateInterval = getString(R.string.online_config_update_interval_format,
                formatInterval(OnlineConfigAgent.getInstance().getOnlineConfigUpdateInterval()));
        developerOptions.add(new DeveloperOption(-1, onlineConfigUpdateInterval));

        // The raw parameter string is listed only when non-empty, and it is the only entry with a
        // real view id.
        String configParams = OnlineConfigAgent.getInstance().getConfigParams();
        if (!TextUtils.isEmpty(configParams)) {
            developerOptions.add(new DeveloperOption(ID_ONLINE_CONFIG, configParams));
        }

        for (DeveloperOption developerOption : developerOptions) {
            if (null != developerOption) {

                int id = developerOption.getId();
                String name = developerOption.getName();

                // Each item is inflated against the group for its layout params without being
                // attached, and only the TextView inside it is added to the group below.
                View view = mLayoutInflater.inflate(R.layout.developer_option_item, mGroupDeveloperOptions, false);
                TextView textDeveloperOption = (TextView) view.findViewById(R.id.textDeveloperOption);
                // Plain entries all share id -1; only the config entry gets ID_ONLINE_CONFIG.
                textDeveloperOption.setId(id);
                textDeveloperOption.setText(name);

                if (id == ID_ONLINE_CONFIG) {
                    textDeveloperOption.setClickable(true);
                    textDeveloperOption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copies the entry's full text, which is the raw config parameter
                            // string, then confirms with a toast.
                            ClipboardUtils.copy(getBaseContext(), name);
                            toast(R.string.copy_success);
                        }
                    });
                }

                mGroupDeveloperOptions.addView(textDeveloperOption);
            }
        }

    }

    /**
     * Tap counter and start time of the current counting round; both are reset together after each
     * deciding tap.
     */
    private int mTimes = 0;
    private long mTouchTime = 0;

    /**
     * 显示开发者选项
     */
    private void displayDeveloperOptions() {
        // Trace: taps 1 to 18 find mTimes below 18, the first of them sets mTouchTime, and each
        // raises mTimes by one. Tap 19 finds mTimes at 18 and shows the list only if at most 5000
        // ms have passed since tap 1. Either way both fields are reset and mTimes is then raised
        // to 1, so after a slow attempt the next round's start time is taken on the tap after.
        if (!mAlreadyDisplay) {
            if (mTimes < MAX_TOUCH_TIMES) {
                if (mTouchTime == 0) {
                    mTouchTime = System.currentTimeMillis();
                }
            } else {
                long time = System.currentTimeMillis() - mTouchTime;
                if (time <= MAX_TIME) {
                    mGroupDeveloperOptions.setVisibility(View.VISIBLE);
                    mAlreadyDisplay = true;
                }
                mTimes = 0;
                mTouchTime = 0;
            }

            mTimes++;
        }
    }

    /**
     * Converts milliseconds to one whole unit, truncating: 90000 gives 1m, 5400000 gives 1h, 59999
     * gives 59s, and any negative value gives 0s.
     */
    private static String formatInterval(long interval) {
        if (interval < 0) {
            return "0s";
        } else if (interval < 60 * 1000L) {
            return interval / 1000L + "s";
        } else if (interval < 3600 * 1000L) {
            return interval / 60 / 1000L + "m";
        } else if (interval < 3600 * 24 * 1000L) {
            return interval / 60 / 60 / 1000L + "h";
        } else {
            return interval / 24 / 60 / 60 / 1000L + "d";
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mTextChannel) {
            displayDeveloperOptions();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the release triggers a click, and returning true consumes every event so the view's
        // own click handling never fires a second one.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        return true;
    }

    /**
     * Label plus view id for one line of the list; -1 marks lines that are display-only.
     */
    private static final class DeveloperOption {
        private int id;
        private String name;

        public DeveloperOption(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "DeveloperOption{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    '}';
        }

    }
}
