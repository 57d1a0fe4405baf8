/*
 * Hosts the app's main screen: four fragments (constellation, discover, news, my) in a ViewPager
 * kept in step with a RadioGroup of tab buttons, plus a top-bar button that calls
 * switchConstellation and a popup menu of app actions. onCreate builds the views and menu, records
 * the first-launch time, clears the app notification, shows red dots from stored flags and
 * registers a receiver that refreshes the discover dot. onDestroy undoes the receiver, the pager
 * listener and the location service. Back presses go through a one-time rating prompt and a
 * press-twice-to-exit check, both driven by timestamps and flags in mConfig.
 */
package net.cybelia.star.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import net.cybelia.star.NotifyService;
import net.cybelia.star.R;
import net.cybelia.star.app.PopupMenu;
import net.cybelia.star.bmob.User;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.fragment.ConstellationFragment;
import net.cybelia.star.fragment.DiscoverFragment;
import net.cybelia.star.fragment.MyFragment;
import net.cybelia.star.fragment.NewsFragment;
import net.cybelia.star.permission.PermissionAgent;
import net.cybelia.star.service.AllLocationService;
import net.cybelia.star.update.AppUpdateAgent;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.UserUtils;
import net.cybelia.star.view.FlagRadioButton;

public class MainActivity extends BaseActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * Builds a plain intent with no extras, so this screen always starts with its default state.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * 星座ID
     **/
    private static final int ITEM_ID_CONSTELLATION = 0;
    /**
     * 发现ID
     **/
    private static final int ITEM_ID_DISCOVER = 1;
    /**
     * 新闻ID
     **/
    private static final int ITEM_ID_NEWS = 2;
    /**
     * 我的ID
     **/
    private static final int ITEM_ID_MY = 3;

    /**
     * Fragment的数量
     **/
    private static final int COUNT_FRAGMENT = 4;

    /**
     * 反馈
     **/
    private static final int ID_FEEDBACK = 1;
    /**
     * 好玩的应用
     **/
    private static final int ID_RECOMMEND = 2;

    /**
     * 去除广告
     **/
    private static final int ID_BLOCK_ADS = 3;

    /**
     * 分享给好友
     **/
    private static final int ID_SHARE_APP = 4;
    /**
     * 好评鼓励
     **/
    private static final int ID_LIKE_APP = 5;

    /**
     * 设置
     **/
    private static final int ID_SETTINGS = 6;

    /**
     * 关于
     **/
    private static final int ID_ABOUT = 7;


    /**
     * Tab buttons; checking one moves the pager through onCheckedChanged, and setNew on the
     * discover and news buttons shows their red dot.
     */
    private FlagRadioButton mBtnConstellation;// 星座按钮
    private FlagRadioButton mBtnDiscover;// 发现
    private FlagRadioButton mBtnNews;// 新闻
    private FlagRadioButton mBtnMy;// 我的
    private RadioGroup mGroupTabs;// tab容器
    private ViewPager mBodyPager;
    private ImageButton mImageConstellation;// 星座按钮
    private ImageButton mImageMenu;// 菜单按钮

    private MainFragmentPagerAdapter mPagerAdapter;// 根容器的Adapter

    /**
     * Pages in pager order, filled once in initView and read by MainFragmentPagerAdapter; each
     * index must equal its ITEM_ID_ constant.
     */
    private ArrayList<Fragment> mFragments;// 根Fragment

    private ConstellationFragment mConstellationFragment;// 首页星座
    private DiscoverFragment mDiscoverFragment;// 首页发现
    private NewsFragment mNewsFragment;// 首页新闻
    private MyFragment mMyFragment;// 首页我的

    private PopupMenu mPopupMenu;
    /**
     * Set once the rating prompt has been shown, so later back presses in this activity instance
     * fall through to exitApp.
     */
    private boolean mLikeApp = false;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always toast.
     */
    private long mExitTime = 0;
    /**
     * Config parameter location_service read in onCreate; automatic location starts only if it
     * contains "automatic".
     */
    private String mLocationService;// 定位服务
    private PermissionAgent mPermissionAgent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mPermissionAgent = PermissionAgent.create(this);
        mLocationService = NormalUtils.getConfigParams("location_service", null);
        // A negative id means no constellation has been chosen yet, so switchConstellation runs
        // before the views are built.
        if (mConfig.getConstellationId() < 0) {
            switchConstellation();
        }
        initView();
        initMenu();
        AppUpdateAgent.update(this, true);
        saveStartAppVersionTime();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any notification shown under Constants.NOTIFICATION_ID when this screen opens.
        notificationManager.cancel(Constants.NOTIFICATION_ID);

        // Red dots on the discover and news tabs start from the stored flags; initView must
        // already have run, because these call setNew on the buttons.
        setUpdatedOfPsychologicalTest(mConfig.getUpdatedOfPsychologicalTest());// 设置新增心理测试
        setUpdatedOfNews(mConfig.getUpdatedOfNews());// 设置新闻更新
        // TestActivity sends this once it has cleared the flag.
        IntentFilter filter = new IntentFilter("net.cybelia.star.action.ACTION_UPDATE_NEW");
        // From Android 13 the receiver is registered as not exported; on older versions senders
        // must hold Constants.PERMISSION_OWN_BROADCAST. Either way onDestroy must unregister it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, Constants.PERMISSION_OWN_BROADCAST, null);
        }
        // NotifyService starts on every launch; location starts only when
        // isOpenAutomaticLocationService passes, using the mPermissionAgent created above.
        NotifyService.open(this);
        openAutomaticLocationService();
    }

    /**
     * 打开自动定位服务
     */
    private void openAutomaticLocationService() {
        if (isOpenAutomaticLocationService()) {
            AllLocationService.getInstance(this).openLocationService(mPermissionAgent, mLocationService);
        }
    }

    /**
     * 是否打开自动定位服务
     *
     * @return 是否打开自动定位服务
     */
    private boolean isOpenAutomaticLocationService() {
        // True only when the build constant is on and the config value is non-empty and contains
        // "automatic"; for example "automatic" passes while null or "manual" does not.
        return Constants.OPEN_AUTOMATIC_LOCATION_SERVICE && !TextUtils.isEmpty(mLocationService) &&
                mLocationService.contains("automatic");
    }

    @Override
    protected void onDestroy() {
        // Removes the pager listener and receiver registered in onCreate, then tears down the
        // shared AllLocationService instance.
        super.onDestroy();
        mBodyPager.removeOnPageChangeListener(this);
        unregisterReceiver(mReceiver);
        AllLocationService.getInstance(this).destroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code is forwarded to PermissionAgent; the permissions and grantResults
        // arrays are not used here.
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    /**
     * 保存应用启动时间
     */
    private void saveStartAppVersionTime() {
        // Stores the first launch time once (when the stored value is 0) and only while the app
        // has not been rated for this version; displayForceRating measures from it.
        if (!mConfig.getLikeAppOfVersion()) {
            long time = mConfig.getStartAppVersionTime();
            if (time == 0) {
                time = System.currentTimeMillis();
                mConfig.setStartAppVersionTime(time);
            }
        }
    }

    /**
     * 创建快捷方式
     */
    private void createShortCut() {
        if (!mConfig.getCreateShortCut()) {
            createShortCut(false);
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        mBtnConstellation = (FlagRadioButton) findViewById(R.id.btnConstellation);
        mBtnNews = (FlagRadioButton) findViewById(R.id.btnNews);
        mBtnDiscover = (FlagRadioButton) findViewById(R.id.btnDiscover);
        mBtnMy = (FlagRadioButton) findViewById(R.id.btnMy);
        mGroupTabs = (RadioGroup) findViewById(R.id.groupTabs);
        mBodyPager = (ViewPager) findViewById(R.id.bodyPager);

        mImageConstellation = (ImageButton) findViewById(R.id.imageConstellation);
        mImageMenu = (ImageButton) findViewById(R.id.imageMenu);
        mImageConstellation.setOnClickListener(this);
        mImageMenu.setOnClickListener(this);

        // A limit of 4 keeps all four pages attached once created instead of destroying pages that
        // go off screen.
        mBodyPager.setOffscreenPageLimit(COUNT_FRAGMENT);
        mFragments = new ArrayList<Fragment>(COUNT_FRAGMENT);

        // Add order fixes each page index: constellation 0, discover 1, news 2, my 3, matching the
        // ITEM_ID_ constants.
        mConstellationFragment = new ConstellationFragment();
        mFragments.add(mConstellationFragment);

        mDiscoverFragment = new DiscoverFragment();
        mFragments.add(mDiscoverFragment);

        mNewsFragment = new NewsFragment();
        mFragments.add(mNewsFragment);

        mMyFragment = new MyFragment();
        mFragments.add(mMyFragment);

        mPagerAdapter = new MainFragmentPagerAdapter(mFragmentManager);
        mBodyPager.setAdapter(mPagerAdapter);
        mBodyPager.addOnPageChangeListener(this);
        mGroupTabs.setOnCheckedChangeListener(this);
        // Checked after the listener is set, so onCheckedChanged moves the pager to page 0.
        mBtnConstellation.setChecked(true);
    }

    /**
     * Serves the prebuilt fragments in mFragments rather than creating them; with
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed.
     */
    private class MainFragmentPagerAdapter extends FragmentPagerAdapter {
        public MainFragmentPagerAdapter(FragmentManager fm) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            if (mFragments == null || position < 0 || position >= mFragments.size()) {
                return null;
            }

            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            if (mFragments != null) {
                return mFragments.size();
            } else {
                return 0;
            }
        }
    }

    /**
     * Compares the id argument with the ID_ constants and opens the matching screen or action; the
     * menu is dismissed after every click, matched or not.
     */
    private AdapterView.OnItemClickListener mPopupMenuClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (ID_FEEDBACK == id) {
                NormalUtils.openFeedback(MainActivity.this);
            } else if (ID_RECOMMEND == id) {
                MyAppsActivity.open(MainActivity.this);
            } else if (ID_BLOCK_ADS == id) {
                // Blocking ads goes to VipActivity for a logged-in user, otherwise to
                // LoginActivity first.
                User user = User.getCurrentUser(User.class);
                boolean isLogin = UserUtils.isLogin(user);
                if (isLogin) {// 已经登录
                    VipActivity.open(MainActivity.this);
                } else {
                    LoginActivity.open(MainActivity.this);
                }
            } else if (ID_SHARE_APP == id) {
                shareApp();
            } else if (ID_LIKE_APP == id) {
                NormalUtils.installAppOnMarket(MainActivity.this, "net.cybelia.star");
            } else if (ID_SETTINGS == id) {
                SettingsActivity.open(MainActivity.this);
            } else if (ID_ABOUT == id) {
                AboutActivity.open(MainActivity.this);
            }

            mPopupMenu.dismiss();
        }
    };

    /**
     * 初始化菜单
     */
    private void initMenu() {
        // Items are added in display order; the ID_ value given to each is what the click listener
        // tests.
        mPopupMenu = new PopupMenu(MainActivity.this);
        mPopupMenu.addItem(ID_LIKE_APP, R.drawable.ic_menu_like_app, R.string.like_app);// 好评鼓励
        mPopupMenu.addItem(ID_FEEDBACK, R.drawable.ic_menu_feedback, R.string.feedback);// 反馈
        mPopupMenu.addItem(ID_SHARE_APP, R.drawable.ic_menu_share, R.string.share_app);// 分享给朋友
        mPopupMenu.addItem(ID_SETTINGS, R.drawable.ic_menu_settings, R.string.settings);// 设置
        mPopupMenu.setOnItemClickListener(mPopupMenuClickListener);
    }

    @Override
    public void onEventMainThread(String action) {
        // event_update_new re-reads the discover dot flag; event_refresh_language recreates the
        // activity so its views are rebuilt.
        if ("event_update_new".equals(action)) {
            setUpdatedOfPsychologicalTest(mConfig.getUpdatedOfPsychologicalTest());
        } else if ("event_refresh_language".equals(action)) {
            recreate();
        }
    }

    /**
     * Ignores the intent's contents and re-reads the stored psychological-test flag, so the sender
     * only needs to update mConfig before broadcasting.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setUpdatedOfPsychologicalTest(mConfig.getUpdatedOfPsychologicalTest());
        }
    };

    /**
     * 设置新增心理测试（显示小红点，未读取）
     *
     * @param updated 更新
     */
    public void setUpdatedOfPsychologicalTest(boolean updated) {
        mBtnDiscover.setNew(updated);
    }

    /**
     * 设置更新新闻（显示小红点，未读取）
     *
     * @param updated 更新
     */
    public void setUpdatedOfNews(boolean updated) {
        mBtnNews.setNew(updated);
    }

    @Override
    public void onBackPressed() {
        // The rating prompt shows at most once per activity instance. It needs the version not yet
        // rated, more than two days since first launch and mOnlineDisplayAds on; otherwise back
        // goes to exitApp.
        boolean isForceRating = displayForceRating();
        if (!mConfig.getLikeAppOfVersion() && !mLikeApp && isForceRating &&
                mOnlineDisplayAds) {
            evaluateApp(mEncourage, mComplain);
            mLikeApp = true;
        } else {
            exitApp();
        }
    }

    /**
     * 是否显示强制评分
     *
     * @return 是否显示强制评分
     */
    private boolean displayForceRating() {
        // 172800000 ms is 2 × 24 × 3600 × 1000, two days; a stored time of 0 makes the difference
        // the full clock value, so the check passes.
        long time = mConfig.getStartAppVersionTime();
        long current = System.currentTimeMillis();
        // 两天
        return (current - time) > 172800000L;
    }

    private void exitApp() {
        long current = System.currentTimeMillis();
        // Exiting needs two presses within 2000 ms: a press at 10000 with mExitTime 9000 exits,
        // while one at 12000 only toasts and resets mExitTime to 12000.
        if ((current - mExitTime) > 2000L) {
            toast(R.string.exit_again);
            mExitTime = current;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Both rating callbacks mark the version as rated, so onBackPressed does not show the prompt
     * again for it.
     */
    private Callback mEncourage = new Callback() {
        @Override
        public void callback() {
            NormalUtils.installAppOnMarket(MainActivity.this, "net.cybelia.star");
            mConfig.setLikeAppOfVersion(true);
        }
    };

    private Callback mComplain = new Callback() {
        @Override
        public void callback() {
            NormalUtils.openFeedback(MainActivity.this);
            mConfig.setLikeAppOfVersion(true);
        }
    };

    /**
     * 显示新闻标签
     */
    public void displayNewsFragment() {
        // Checking the news button moves the pager through onCheckedChanged.
        mBtnNews.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        if (v == mImageConstellation) {
            switchConstellation();
        } else if (v == mImageMenu) {
            if (mPopupMenu != null) {
                mPopupMenu.showAsDropDown(mImageMenu);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the tab buttons in step when the user swipes. The pager-tab round trip stops because
     * checking an already checked button, or selecting the current page, fires nothing further.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == ITEM_ID_CONSTELLATION) {
            mBtnConstellation.setChecked(true);
        } else if (position == ITEM_ID_NEWS) {
            mBtnNews.setChecked(true);

            // Opening the news page clears the stored news flag and its red dot, writing only when
            // the flag was set.
            boolean updatedOfNews = mConfig.getUpdatedOfNews();
            if (updatedOfNews) {
                mConfig.setUpdatedOfNews(false);
                setUpdatedOfNews(false);
            }
        } else if (position == ITEM_ID_DISCOVER) {
            mBtnDiscover.setChecked(true);
        } else if (position == ITEM_ID_MY) {
            mBtnMy.setChecked(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each button id to its page index; selecting the page already shown changes nothing
        // in the pager.
        if (checkedId == R.id.btnConstellation) {
            mBodyPager.setCurrentItem(ITEM_ID_CONSTELLATION);
        } else if (checkedId == R.id.btnNews) {
            mBodyPager.setCurrentItem(ITEM_ID_NEWS);
        } else if (checkedId == R.id.btnDiscover) {
            mBodyPager.setCurrentItem(ITEM_ID_DISCOVER);
        } else if (checkedId == R.id.btnMy) {
            mBodyPager.setCurrentItem(ITEM_ID_MY);
        }

    }
}
