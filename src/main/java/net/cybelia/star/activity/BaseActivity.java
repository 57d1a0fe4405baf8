/*
 * Base class for the app's screens. onCreate wires up the singletons, the ad managers and the
 * event bus, then reads remote config to decide which ad kinds and VIP entry points may show. The
 * rest is a toolkit that subclasses call: ad loading gated by static flags shared by all
 * instances, share and picker dialogs shown as tagged fragments, builders that inflate horoscope
 * rows from ConstellationData, clickable link spans, and helpers that launch other apps or
 * download images. Every helper relies on mConfig, mLayoutInflater and mFragmentManager, which are
 * set only in onCreate. The EventBus registration made in onCreate is undone in onDestroy.
 */
package net.cybelia.star.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;

import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.cybelia.star.R;
import net.cybelia.star.ad.BannerAdManager;
import net.cybelia.star.ad.InterstitialAdManager;
import net.cybelia.star.ad.MyNativeAdManager;
import net.cybelia.star.ad.NativeAdManager;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.bmob.Joke;
import net.cybelia.star.bmob.User;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.data.ConstellationData;
import net.cybelia.star.data.ConstellationStyle;
import net.cybelia.star.data.ShareData;
import net.cybelia.star.fragment.ConstellationPickerFragment;
import net.cybelia.star.fragment.LuckFragment;
import net.cybelia.star.fragment.ShareFragment;
import net.cybelia.star.fragment.ZodiacPickerFragment;
import net.cybelia.star.litepal.LocalLuck;
import net.cybelia.star.util.ClipboardUtils;
import net.cybelia.star.util.ConstellationUtils;
import net.cybelia.star.util.DownloadUtils;
import net.cybelia.star.util.ErrorUtils;
import net.cybelia.star.util.LanguageUtils;
import net.cybelia.star.util.LuckUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.PointsManager;
import net.cybelia.star.util.ShortcutUtils;
import net.cybelia.star.util.StyleUtils;
import net.cybelia.star.util.UserUtils;

import org.litepal.LitePal;

/**
 * Abstract, so only subclasses run; each inherits the onCreate setup and the String event
 * subscription, and helpers called before super.onCreate would find the shared fields still null.
 */
public abstract class BaseActivity extends FragmentActivity{

    // 全局LayoutInflater
    protected LayoutInflater mLayoutInflater;
    // 全局FragmentManager
    protected FragmentManager mFragmentManager;

    /**
     * Parameterless hook passed to dialog helpers such as evaluateApp and
     * displayContentTextSizeOptionsDialog; it runs when the user picks the matching button or a
     * new list item.
     */
    public interface Callback{
        public void callback();
    }

    /**
     * A single onClick(View) satisfies both ClickableSpan and View.OnClickListener, so an ordinary
     * listener can be bound to a range of text; the TextView needs LinkMovementMethod for taps to
     * reach the span, as createLuckVerticalItem and addLinks set.
     */
    protected static class Clickable extends ClickableSpan implements View.OnClickListener{

        private View.OnClickListener mListener;
        /**
         * Defaults to true through the one-argument constructor; addLinks passes false so its link
         * text is coloured but not underlined.
         */
        private boolean mUnderlineText = true;

        public Clickable(View.OnClickListener listener){
            this(listener, true);
        }

        public Clickable(View.OnClickListener listener, boolean underlineText){
            mListener = listener;
            mUnderlineText = underlineText;
        }

        @Override
        public void onClick(View v){
            // Delegates straight to the wrapped listener, so a Clickable must be built with a
            // non-null listener.
            mListener.onClick(v);
        }

        /*
        设置下划线
         */
        @Override
        public void updateDrawState(TextPaint ds){
            super.updateDrawState(ds);
            // The superclass call first applies the standard link colour and underline, and this
            // line then overrides only the underline choice, leaving the colour.
            ds.setUnderlineText(mUnderlineText);
        }
    }

    // tag
    public String mTag = "TAG";

    /**
     * Fetched as a singleton in onCreate and null before it; subclasses use it directly.
     */
    protected PointsManager mPointsManager;

    // 配置
    protected Configuration mConfig;

    /*
    插屏广告管理者
     */
    protected InterstitialAdManager mInterstitialAdManager;

    /*
    横幅广告管理者
     */
    protected BannerAdManager mBannerAdManager;

    /*
    原生模板广告管理者
     */
    protected NativeAdManager mNativeAdsManager;

    /*
    自有的原生模板广告管理者
     */
    protected MyNativeAdManager mMyNativeAdManager;

    // 网络参数
    protected String mDownloadUrl;
    /**
     * initOnlineParams overwrites both in onCreate with NormalUtils.getConfigParams, passing these
     * same numbers, 8 and 1, as its fallbacks.
     */
    protected int mPayPluginVersion = 8;
    protected int mPayState = 1;
    /**
     * Comma-separated channel lists filled in onCreate; initAdsParams asks whether this build's
     * channel string occurs anywhere inside each list.
     */
    protected String mBlockAdsChannel;
    protected String mBlockNativeAdsChannel;
    protected String mBlockBannerAdsChannel;
    protected String mBlockInterstitialAdsChannel;
    protected String mBlockVipChannel;
    /**
     * Static, so one value is shared by every BaseActivity instance and by any code reading
     * BaseActivity.mDisplayAds; each onCreate recomputes them, so the most recently created
     * activity's results apply to all screens.
     */
    public static boolean mDisplayAds = true;
    public static boolean mDisplayDelayAds = true;
    public static boolean mOnlineDisplayAds = true;
    public static boolean mOnlineDisplayNativeAds = true;
    public static boolean mOnlineDisplayBannerAds = true;
    /**
     * Unlike the flags above, this one and mDisplayVip have no initializer and stay false until
     * the first initAdsParams run.
     */
    public static boolean mOnlineDisplayInterstitialAds;
    public static boolean mDisplayVip;

    @Override
    public void onCreate(Bundle savedInstanceState){
        // Order matters here: mTag becomes the subclass's simple name and later prefixes fragment
        // tags such as a class named Foo giving Foo_share; mConfig must exist before initAdsParams
        // and switchLanguage read it, and initOnlineParams must fill the block lists before
        // initAdsParams tests the channel against them.
        super.onCreate(savedInstanceState);
        // 标签
        mTag = getClass().getSimpleName();
        // 初始化Configuration
        mConfig = Configuration.getInstance(this);
        // 初始化LayoutInflater
        mLayoutInflater = LayoutInflater.from(this);
        // 初始化FragmentManager
        mFragmentManager = getSupportFragmentManager();
        // 初始化PointsManager
        mPointsManager = PointsManager.getInstance();

        /*
        初始化插屏广告管理者
         */
        mInterstitialAdManager = new InterstitialAdManager(this);

        /*
        初始化原生模板广告管理者
         */
        mNativeAdsManager = new NativeAdManager(this);

        /*
        初始化横幅广告管理者
         */
        mBannerAdManager = new BannerAdManager(this);

        /*
        初始化自有的原生模板广告管理者
         */
        mMyNativeAdManager = new MyNativeAdManager(this);

        // 订阅register
        EventBus.getDefault().register(this);
        // 初始化网络参数
        initOnlineParams();
        // 初始化广告参数
        initAdsParams();
        // 切换语言
        switchLanguage();
    }

    /*
    订阅者内部的onEventMainThread方法
     */
    public void onEventMainThread(String msg){
        // Every String posted on the default EventBus reaches this method on the main thread; only
        // the language refresh message is acted on, and recreate() rebuilds the activity so
        // onCreate runs switchLanguage again and resources reload.
        if("event_refresh_language".equals(msg)){
            recreate();
        }
    }

    /*
    初始化网络参数
     */
    private void initOnlineParams(){
        // 初始化下载链接
        mDownloadUrl = NormalUtils.getConfigParams("download_url", "http://www.star-app.example/net.cybelia.star.html");
        // 初始化阻止广告渠道
        mBlockAdsChannel = NormalUtils.getConfigParams("block_ads34", "baidu,tencent,360,alibaba,xiaomi,samsung,meizu,huawei,oppo,vivo,lenovo,anzhi,gionee,coolpad,nubia,letv,other");
        // 初始化阻止原生模板广告渠道
        mBlockNativeAdsChannel = NormalUtils.getConfigParams("block_native_ads", "baidu,tencent,360,alibaba,xiaomi,samsung,meizu,huawei,oppo,vivo,lenovo,anzhi,gionee,coolpad,nubia,letv,other");
        // 初始化阻止横幅广告渠道
        mBlockBannerAdsChannel = NormalUtils.getConfigParams("block_banner_ads", "baidu,tencent,360,alibaba,xiaomi,samsung,meizu,huawei,oppo,vivo,lenovo,anzhi,gionee,coolpad,nubia,letv,other");
        // 初始化阻止插屏广告渠道
        mBlockInterstitialAdsChannel = NormalUtils.getConfigParams("block_interstitial_ads", "baidu,tencent,360,alibaba,xiaomi,samsung,meizu,huawei,oppo,vivo,lenovo,anzhi,gionee,coolpad,nubia,letv,other");
        // 初始化阻止VIP渠道
        mBlockVipChannel = NormalUtils.getConfigParams("block_vip", "baidu,tencent,360,alibaba,xiaomi,samsung,meizu,huawei,oppo,vivo,lenovo,anzhi,gionee,coolpad,nubia,letv,other");
        // 初始化支付插件版本
        mPayPluginVersion = NormalUtils.getConfigParams("pay_plugin_version", 8);
        // 初始化支付状态
        mPayState = NormalUtils.getConfigParams("pay_state", 1);
    }

    /*
    初始化广告参数
     */
    private void initAdsParams(){
        // 初始化是否展示广告判断参数
        mDisplayAds = !UserUtils.isVip(User.getCurrentUser(User.class));
        // 初始化是否展示延迟广告判断参数
        mDisplayDelayAds = displayDelayAds();
        // 初始化在线广告参数
        String channel = NormalUtils.getChannel(getBaseContext());
        // Earlier in this method mDisplayAds became the negation of the current Bmob user's VIP
        // status and mDisplayDelayAds came from displayDelayAds. contains is a substring test on
        // the whole comma list rather than a per-item match: with the default list a channel
        // "xiaomi" is blocked. An empty list or an empty channel leaves the flag on.
        if(!TextUtils.isEmpty(mBlockAdsChannel) && !TextUtils.isEmpty(channel) && mBlockAdsChannel.contains(channel)){
            // 关闭广告显示
            mOnlineDisplayAds = false;
        }else {
            // 开启广告显示
            mOnlineDisplayAds = true;
        }
        // Same substring test against the native-ad list; the result gates loadNativeAD only.
        if(!TextUtils.isEmpty(mBlockNativeAdsChannel) && !TextUtils.isEmpty(channel) && mBlockNativeAdsChannel.contains(channel)){
            // 关闭原生模板广告显示
            mOnlineDisplayNativeAds = false;
        }else {
            // 开启原生模板广告显示
            mOnlineDisplayNativeAds = true;
        }
        // Same test against the banner list; the result gates loadBannerAD only.
        if(!TextUtils.isEmpty(mBlockBannerAdsChannel) && !TextUtils.isEmpty(channel) && mBlockBannerAdsChannel.contains(channel)){
            // 关闭横幅广告显示
            mOnlineDisplayBannerAds = false;
        }else {
            // 开启横幅广告显示
            mOnlineDisplayBannerAds = true;
        }
        // Same test against the interstitial list; the result gates loadInterstitialAD only.
        if(!TextUtils.isEmpty(mBlockInterstitialAdsChannel) && !TextUtils.isEmpty(channel) && mBlockInterstitialAdsChannel.contains(channel)){
            // 关闭插屏广告显示
            mOnlineDisplayInterstitialAds = false;
        }else {
            // 开启插屏广告显示
            mOnlineDisplayInterstitialAds = true;
        }
        // Same test against the VIP list; a blocked channel clears mDisplayVip instead of an ad
        // flag.
        if(!TextUtils.isEmpty(mBlockVipChannel) && !TextUtils.isEmpty(channel) && mBlockVipChannel.contains(channel)){
            // 关闭VIP显示
            mDisplayVip = false;
        }else {
            // 开启VIP显示
            mDisplayVip = true;
        }
    }

    /*
    加载插屏广告
     */
    public void loadInterstitialAD(){
        // All four flags must be true: the user is not VIP, the channel is blocked neither for ads
        // in general nor for interstitials, and the two-day delay has passed; otherwise the call
        // does nothing.
        if(BaseActivity.mDisplayAds && BaseActivity.mOnlineDisplayAds && BaseActivity.mOnlineDisplayInterstitialAds && BaseActivity.mDisplayDelayAds){
            // The null check matters only if this is called before onCreate has assigned the
            // manager.
            if(mInterstitialAdManager != null){
                mInterstitialAdManager.loadAD();
            }
        }
    }

    /*
    加载横幅广告
     */
    public void loadBannerAD(){
        loadBannerAD(null);
    }

    /*
    加载横幅广告
     */
    public void loadBannerAD(FrameLayout layout){
        // Same four-flag gate with the banner flag; the no-argument overload passes null as the
        // layout, leaving placement to BannerAdManager.
        if(BaseActivity.mDisplayAds && BaseActivity.mOnlineDisplayAds && BaseActivity.mOnlineDisplayBannerAds && BaseActivity.mDisplayDelayAds){
            if(mBannerAdManager != null){
                mBannerAdManager.loadAD(layout);
            }
        }
    }

    /*
    加载原生模板广告
     */
    public void loadNativeAD(){
        loadNativeAD(null);
    }

    /*
    加载原生模板广告
     */
    public void loadNativeAD(FrameLayout layout){
        // Same gate with the native-ad flag; null layout comes from the no-argument overload.
        if(BaseActivity.mDisplayAds && BaseActivity.mOnlineDisplayAds && BaseActivity.mOnlineDisplayNativeAds && BaseActivity.mDisplayDelayAds){
            if(mNativeAdsManager != null){
                mNativeAdsManager.loadAD(layout);
            }
        }
    }

    /*
    加载自有的原生模板广告
     */
    public void loadMyNativeAD(){
        loadMyNativeAD(null);
    }

    /*
    加载自有的原生模板广告
     */
    public void loadMyNativeAD(FrameLayout layout){
        // Only three flags are tested here because this manager has no channel list of its own, so
        // only the general block list, VIP status and the delay stop it.
        if(BaseActivity.mDisplayAds && BaseActivity.mOnlineDisplayAds && BaseActivity.mDisplayDelayAds){
            if(mMyNativeAdManager != null){
                mMyNativeAdManager.loadAD(layout);
            }
        }
    }

    /*
    销毁插屏广告管理者
     */
    public void destroyInterstitialAD(){
        // Subclasses invoke these destroy helpers themselves; onDestroy in this class only
        // unregisters from EventBus.
        if(mInterstitialAdManager != null){
            mInterstitialAdManager.destroy();
        }
    }

    /*
    销毁原生模板广告管理者
     */
    public void destroyNativeAD(){
        if(mNativeAdsManager != null){
            mNativeAdsManager.destroy();
        }
    }

    /*
    销毁横幅广告管理者
     */
    public void destroyBannerAD(){
        if(mBannerAdManager != null){
            mBannerAdManager.destroy();
        }
    }

    /*
    保存启动应用时间
     */
    protected void saveStartAppTime(){
        // 获取启动应用时间
        long appStartTime = mConfig.getStartAppTime();
        // Only the first call stores a time, so later launches keep the original value and the
        // delay in displayDelayAds is measured from the first recorded launch.
        if(appStartTime == 0){
            // 初始化启动应用时间
            long startAppTime = System.currentTimeMillis();
            mConfig.setStartAppTime(startAppTime);
        }
    }

    /*
    是否展示延迟广告
     */
    protected boolean displayDelayAds(){
        // 获取启动应用时间
        long startAppTime = mConfig.getStartAppTime();
        // 获取当前时间
        long currentTime = System.currentTimeMillis();
        // 时间间隔毫秒
        long duration = currentTime - startAppTime;
        // 超过两天
        if(duration > 172800000L){
            // 展示广告
            return true;
        }
        // Reached when at most 172800000 ms (48 × 3600 × 1000, two days) have passed since the
        // stored start; a stored time of 0, which saveStartAppTime treats as not yet set, gives a
        // very large duration and so returns true.
        return false;
    }

    /*
    奖励统计
     */
    protected void rewardCount(){
        // An empty channel is reported as "unknown" so the event always carries a label.
        String channel = NormalUtils.getChannel(getBaseContext());
        if(TextUtils.isEmpty(channel)){
            channel = "unknown";
        }
        // The analytics event is sent only when Constants.RECORD_UMENG_EVENT is on; the label is
        // the channel string.
        if(Constants.RECORD_UMENG_EVENT){
            MobclickAgent.onEvent(getBaseContext(), "reward", channel);
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        // Pairs with the register call in onCreate; without it the bus would keep a reference to,
        // and keep delivering events to, a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /*
    评价我们
     */
    public void evaluateApp(final Callback encourage, final Callback complain){
        // Chains to the five-argument form with the default message and the encourage and complain
        // button labels.
        evaluateApp(R.string.like_app_message, encourage, complain);
    }

    /*
    评价我们
     */
    public void evaluateApp(final int resId, final Callback encourage, final Callback complain){
        evaluateApp(resId, R.string.encourage_label, R.string.complain_label, encourage, complain);
    }

    /*
    评价我们
     */
    public void evaluateApp(final int resId, final int btn1ResId, final int btn2ResId, final Callback encourage, final Callback complain){
        // 对话框
        showDialog(R.string.friend_hint, resId, btn2ResId, btn1ResId, new DialogInterface.OnClickListener() {
            // The labels arrive at showDialog in swapped order: btn2ResId (complain label by
            // default) becomes button 1 with this complain listener, and btn1ResId becomes button
            // 2 with the encourage listener below.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 吐槽
                if(complain != null){
                    // Either callback may be null; the matching button then triggers nothing here.
                    complain.callback();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 鼓励
                if(encourage != null){
                    encourage.callback();
                }
            }
        });
    }

    /*
    创建快捷图标
     */
    protected void createShortCut(boolean displayDialog){
        // The dialog's cancel button, its OK button and the no-dialog path all set the shortcut
        // flag, so declining marks the shortcut as handled just as creating it does.
        if(displayDialog){
            // 对话框
            showDialog(R.string.create_shortcut_title, R.string.create_shortcut_message, R.string.cancel, R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 记录已处理快捷方式
                    mConfig.setCreateShortCut(true);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 创建快捷方式
                    createShortCut();
                    // 记录已处理快捷方式
                    mConfig.setCreateShortCut(true);
                }
            });
        }else{
            // 创建快捷方式
            createShortCut();
            // 记录已处理快捷方式
            mConfig.setCreateShortCut(true);
        }
    }

    /*
    创建快捷图标
     */
    private void createShortCut(){
        // 标题名称
        int titleResId = R.string.app_name;
        // 图标
        int iconResId = R.mipmap.ic_launcher;
        // 快捷Intent
        Intent shortcutIntent = new Intent(this, LoadingActivity.class);
        // The shortcut uses the app name, the launcher icon and an intent for LoadingActivity.
        createShortCut(titleResId, iconResId, shortcutIntent);
    }

    /*
    创建快捷图标
     */
    private void createShortCut(int titleResId, int iconResId, Intent shortcutIntent){
        String title = getString(titleResId);
        // The icon resource is decoded into a Bitmap because ShortcutUtils.addShortcut takes an
        // image rather than a resource id.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), iconResId, null);
        ShortcutUtils.addShortcut(getBaseContext(), title, icon, shortcutIntent);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /*
    分享应用
     */
    protected void shareApp(){
        // 下载链接
        String url = mDownloadUrl;
        // 标题
        String title = getString(R.string.app_name);
        // 内容
        String content = getString(R.string.share_app_message);
        // 图标
        String image = "http://cdn.star-site.example/horoscope_icon_20190826.png";
        // Arguments 3 and 4 are 0 and null here and the last is the share type: shareApp uses 2,
        // shareText 0 and shareImage 1, with the fixed icon URL in the fifth slot.
        ShareData shareData = new ShareData(title, content, 0, null, image, url, 2);
        share(shareData);
    }

    /*
    分享文本
     */
    protected void shareText(String title, String content){
        // 下载链接
        String url = mDownloadUrl;
        String image = "http://cdn.star-site.example/horoscope_icon_20190826.png";
        // Same layout as shareApp but with the caller's title and content and type 0.
        ShareData shareData = new ShareData(title, content, 0, null, image, url, 0);
        share(shareData);
    }

    /*
    分享图片
     */
    protected void shareImage(String title, String content, String image){
        // 下载链接
        String url = mDownloadUrl;
        // Here the caller's image fills the fourth slot and the fixed icon the fifth, and the type
        // is 1.
        ShareData shareData = new ShareData(title, content, 0, image, "http://cdn.star-site.example/horoscope_icon_20190826.png", url, 1);
        share(shareData);
    }

    /*
    分享笑话
     */
    public void shareJoke(Joke joke){
        // 标题
        String title = Html.fromHtml(joke.getContent()).toString();
        // 内容
        String content = title;
        // 图标
        String image = joke.getImage();
        // 类型：无图片时为0，有图片时为2
        int shareType = 0;
        // HTML in the joke content is flattened to plain text and used as both title and body;
        // type 2 is chosen when the joke has an image, so a joke with a null or empty image shares
        // as type 0.
        if(!TextUtils.isEmpty(image)){
            shareType = 2;
        }
        // 下载链接
        String url = mDownloadUrl;
        ShareData shareData = new ShareData(title, content, 0, null, image, url, shareType);
        share(shareData);
    }

    /*
    分享
     */
    public void share(ShareData shareData){
        // 标签
        String str_tag = mTag + "_share";
        // Any fragment already shown under the same tag is removed in the same transaction before
        // show(), so repeated taps do not stack two share sheets; the tag is per activity class
        // through mTag.
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment prev = mFragmentManager.findFragmentByTag(str_tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ShareFragment df = new ShareFragment();
        df.setArguments(shareData);
        df.show(ft, str_tag);
    }

    /*
    打开输入法界面
     */
    public void displayInputMethod(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is explicitly hidden; the decor view is
        // passed as the target rather than a specific field.
        imm.showSoftInput(getWindow().getDecorView(), InputMethodManager.SHOW_FORCED);
    }

    /*
    隐藏输入法界面
     */
    public void hiddenInputMethod(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token covers the whole window, so the keyboard is hidden
        // whichever field has focus; flags 0 hides it unconditionally.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /*
    显示输入框错误提示
     */
    public void displayInputError(EditText editText, int resId){
        // Focus is requested first so the error popup attaches to this field; the message is then
        // wrapped in a white ForegroundColorSpan over its whole length, from 0 to length.
        editText.requestFocus();
        String errorStr = getString(resId);
        int start = 0;
        int end = errorStr.length();
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.WHITE);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorStr);
        ssbuilder.setSpan(fgcspan, start, end, 0);
        editText.setError(ssbuilder);
    }

    /*
    显示对话框
     */
    protected void showDialog(String title, String message, String btn1, String btn2, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2){
        // Button 1 and button 2 are paired with the first and second listener; a listener may be
        // null, as displayInstallPayPluginDialog passes for its cancel button.
        new AlertDialog.Builder(this).setDialogTitle(title).setDialogMessage(message).setButton1(btn1, listener1).setButton2(btn2, listener2).show();
    }

    /*
    显示对话框
     */
    protected void showDialog(int titleId, int messageId, int btn1Id, int btn2Id, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2){
        // Resource-id twin of the method above, used by evaluateApp, createShortCut and
        // displayInstallPayPluginDialog.
        new AlertDialog.Builder(this).setDialogTitle(titleId).setDialogMessage(messageId).setButton1(btn1Id, listener1).setButton2(btn2Id, listener2).show();
    }

    /*
    读取Asset文件内容
     */
    protected String readAsset(String asset){
        if(!TextUtils.isEmpty(asset)){
            String src = asset;
            try{
                // AssetManager.open takes a path relative to the assets root, so the asset URL
                // prefix is stripped, leaving for example "help/help.html"; a bare relative path
                // passes through unchanged.
                if(src.startsWith("file:///android_asset/")){
                    src = src.substring("file:///android_asset/".length());
                }
                InputStream is = getAssets().open(src);
                // The buffer is sized from available() and filled by a single read, then decoded
                // as UTF-8.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                return new String(buffer, "UTF-8");
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /*
    创建运势Title居中条目
     */
    public View createLuckTitleCenterItem(ViewGroup vg, final ConstellationData constellationData, final int constellation, int icon, String title, String time, boolean addClickListener, boolean display){
        // vg is given only so the root gets proper layout params; with attachToRoot false the
        // caller adds the view, as displayConstellationData does.
        View view = mLayoutInflater.inflate(R.layout.horoscope_luck_title_center_item, vg, false);
        ImageView imageIcon = (ImageView) view.findViewById(R.id.imageIcon);
        TextView textName = (TextView) view.findViewById(R.id.textName);
        TextView textTime = (TextView) view.findViewById(R.id.textTime);
        ImageButton btnShare = (ImageButton) view.findViewById(R.id.btnShare);
        // display controls only the share button's visibility; its click listener is attached
        // either way.
        if(display){
            btnShare.setVisibility(View.VISIBLE);
        }else {
            btnShare.setVisibility(View.GONE);
        }
        imageIcon.setImageResource(icon);
        textName.setText(title);
        textTime.setText(time);
        // The icon is disabled when addClickListener is false; when true, tapping it opens the
        // constellation picker through switchConstellation().
        imageIcon.setEnabled(addClickListener);
        if(addClickListener){
            imageIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 切换星座
                    switchConstellation();
                }
            });
        }
        // The share button passes the index and data on to displayShareOptionsDialog, which shows
        // a failure toast if the data is null.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享
                displayShareOptionsDialog(constellation, constellationData);
            }
        });
        return view;
    }

    /*
    创建运势水平多重条目
     */
    public View createLuckHorizontalMultipleItem(ViewGroup vg, String key, String value, boolean style){
        View view = mLayoutInflater.inflate(R.layout.horoscope_luck_horizontal_multiple_item, vg, false);
        TextView text1 = (TextView) view.findViewById(R.id.text1);
        TextView text2 = (TextView) view.findViewById(R.id.text2);
        // Boolean & acts as a plain AND here: styling is requested only when the caller asks and
        // Constants.DISPLAY_HOROSCOPE_STYLE is also true.
        style = style & Constants.DISPLAY_HOROSCOPE_STYLE;
        // Style code 2 is the same code used for horizontal items in displayConstellationData; the
        // key picks the style entry, and both texts take getValueSize while key and value get
        // separate colours.
        ConstellationStyle constellationStyle = StyleUtils.getConstellationStyle(getBaseContext(), 2, key, style);
        // A null style leaves the colours and sizes from the layout.
        if(constellationStyle != null){
            text1.setTextColor(constellationStyle.getKeyColor());
            text2.setTextColor(constellationStyle.getValueColor());
            text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, constellationStyle.getValueSize());
            text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, constellationStyle.getValueSize());
        }
        // An empty key or value hides that TextView instead of leaving a blank gap.
        if(TextUtils.isEmpty(key)){
            text1.setVisibility(View.GONE);
        }else{
            text1.setVisibility(View.VISIBLE);
            text1.setText(key);
        }
        if(TextUtils.isEmpty(value)){
            text2.setVisibility(View.GONE);
        }else{
            text2.setVisibility(View.VISIBLE);
            text2.setText(value);
        }
        return view;
    }

    /*
    创建运势水平单个条目
     */
    public View createLuckHorizontalSingleItem(ViewGroup vg, String key, String value, boolean style){
        View view = mLayoutInflater.inflate(R.layout.horoscope_luck_horizontal_single_item, vg, false);
        TextView text1 = (TextView) view.findViewById(R.id.text1);
        TextView text2 = (TextView) view.findViewById(R.id.text2);
        // Same gate, style lookup and visibility rules as the multiple item; only the inflated
        // layout differs.
        style = style & Constants.DISPLAY_HOROSCOPE_STYLE;
        ConstellationStyle constellationStyle = StyleUtils.getConstellationStyle(getBaseContext(), 2, key, style);
        if(constellationStyle != null){
            text1.setTextColor(constellationStyle.getKeyColor());
            text2.setTextColor(constellationStyle.getValueColor());
            text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, constellationStyle.getValueSize());
            text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, constellationStyle.getValueSize());
        }
        if(TextUtils.isEmpty(key)){
            text1.setVisibility(View.GONE);
        }else{
            text1.setVisibility(View.VISIBLE);
            text1.setText(key);
        }
        if(TextUtils.isEmpty(value)){
            text2.setVisibility(View.GONE);
        }else{
            text2.setVisibility(View.VISIBLE);
            text2.setText(value);
        }
        return view;
    }

    /*
    创建运势Title居中单个条目
     */
    public View createLuckTitleCenterSingleItem(ViewGroup vg, String key, boolean style){
        View view = mLayoutInflater.inflate(R.layout.horoscope_luck_title_center_single_item, vg, false);
        TextView text1 = (TextView) view.findViewById(R.id.text1);
        style = style & Constants.DISPLAY_HOROSCOPE_STYLE;
        // Title-only variant: the key alone is styled with code 2 and hidden when empty.
        ConstellationStyle constellationStyle = StyleUtils.getConstellationStyle(getBaseContext(), 2, key, style);
        if(constellationStyle != null){
            text1.setTextColor(constellationStyle.getKeyColor());
            text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, constellationStyle.getValueSize());
        }
        if(TextUtils.isEmpty(key)){
            text1.setVisibility(View.GONE);
        }else{
            text1.setVisibility(View.VISIBLE);
            text1.setText(key);
        }
        return view;
    }

    /*
    创建运势垂直条目
     */
    public View createLuckVerticalItem(ViewGroup vg, String key, String value, boolean style){
        // Defaults: no clickable range (0, 0 and a null listener) and maxLines -1, which skips
        // setMaxLines so the layout's own limit stays.
        return createLuckVerticalItem(vg, key, value, 0, 0, null, -1, style);
    }

    /*
    创建运势垂直条目
     */
    public View createLuckVerticalItem(ViewGroup vg, String key, String value, int start, int end, final View.OnClickListener listener, int maxLines, boolean style){
        View view = mLayoutInflater.inflate(R.layout.horoscope_luck_vertical_item, vg, false);
        TextView text1 = (TextView) view.findViewById(R.id.text1);
        TextView text2 = (TextView) view.findViewById(R.id.text2);

        // Only null hides the title here; an empty key still shows an empty title, unlike the
        // horizontal items, which test isEmpty.
        if(key == null){
            text1.setVisibility(View.GONE);
        }else{
            text1.setText(key);
            text1.setVisibility(View.VISIBLE);
        }
        // HTML in the value is reduced to plain text, so tags disappear and entities are decoded
        // before display.
        if(!TextUtils.isEmpty(value)){
            value = Html.fromHtml(value).toString();
        }
        if(maxLines > 0){
            text2.setMaxLines(maxLines);
        }
        // With a listener, characters start to end of the plain text get a Clickable and a
        // bold-italic span; the range counts positions after HTML stripping, and
        // LinkMovementMethod lets taps reach the span.
        if(listener != null){
            SpannableString spannableString = new SpannableString(value);
            spannableString.setSpan(new Clickable(listener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text2.setText(spannableString);
            text2.setMovementMethod(LinkMovementMethod.getInstance());
        }else{
            text2.setText(value);
        }
        style = style & Constants.DISPLAY_HOROSCOPE_STYLE;
        // Style code 1 is the vertical style; besides colours and size it sets the key's left
        // drawable from getKeyIcon.
        ConstellationStyle constellationStyle = StyleUtils.getConstellationStyle(getBaseContext(), 1, key, style);
        if(constellationStyle != null){
            text1.setTextColor(constellationStyle.getKeyColor());
            text1.setCompoundDrawablesWithIntrinsicBounds(constellationStyle.getKeyIcon(), 0, 0, 0);
            text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, constellationStyle.getValueSize());

            text2.setTextColor(constellationStyle.getValueColor());
            text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, constellationStyle.getValueSize());
        }
        return view;
    }

    /*
    创建运势星级条目
     */
    public View createLuckRatingItem(ViewGroup vg, String key, int rank, boolean style){
        View view = mLayoutInflater.inflate(R.layout.horoscope_luck_rating_item, vg, false);
        TextView text1 = (TextView) view.findViewById(R.id.text1);
        RatingBar rating1 = (RatingBar) view.findViewById(R.id.rating1);
        text1.setText(key);
        // rank becomes the star count; style code 0 matches the rating item type in
        // displayConstellationData.
        rating1.setRating(rank);
        style = style & Constants.DISPLAY_HOROSCOPE_STYLE;
        ConstellationStyle constellationStyle = StyleUtils.getConstellationStyle(getBaseContext(), 0, key, style);
        if(constellationStyle != null){
            text1.setTextColor(constellationStyle.getKeyColor());
            text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, constellationStyle.getValueSize());
        }
        return view;
    }

    /*
    创建横向分割线
     */
    public View createLuckHorizontalLine(ViewGroup vg){
        // Divider inflated with vg for layout params only; the caller adds it.
        return mLayoutInflater.inflate(R.layout.horoscope_luck_horizontal_line, vg, false);
    }

    /*
    创建运势右侧按钮
     */
    public View createLuckButtonRight(ViewGroup vg, String key, View.OnClickListener listener){
        View view = mLayoutInflater.inflate(R.layout.horoscope_luck_button_right, vg, false);
        Button btn1 = (Button) view.findViewById(R.id.button1);
        btn1.setText(key);
        // A null listener leaves the button with no click handler.
        if(listener != null){
            btn1.setOnClickListener(listener);
        }
        return view;
    }

    /*
    开启浏览器
     */
    protected void openBrowser(String url){
        // 链接
        Uri parse = Uri.parse(url);
        // 意图
        Intent intent = new Intent(Intent.ACTION_VIEW, parse);
        // startActivity throws when nothing can handle the URL; the catch turns that into a toast
        // instead of a crash.
        try{
            startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();
            // 提示
            toast(R.string.open_failure);
        }
    }

    /*
    切换星座
     */
    public void switchConstellation(int pos){
        // Only a real change is stored and broadcast, so choosing the current sign again sends
        // nothing; receivers of the switch action then read the new id from mConfig.
        if(pos != mConfig.getConstellationId()){
            mConfig.setConstellationId(pos);
            Intent intent = new Intent("net.cybelia.star.action.ACTION_SWITCH_CONSTELLATION");
            sendBroadcast(intent);
        }
    }

    /*
    切换星座
     */
    public void switchConstellation(){
        // 标签
        String str_tag = mTag + "_switch_constellation";
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment prev = mFragmentManager.findFragmentByTag(str_tag);
        if (prev != null) {
            ft.remove(prev);
        }
        // The picker opens on the stored constellation with the switch action; pickConstellation
        // below opens on the caller's position with the pick action instead.
        int constellationId = mConfig.getConstellationId();
        ConstellationPickerFragment df = new ConstellationPickerFragment();
        df.setArguments("net.cybelia.star.action.ACTION_SWITCH_CONSTELLATION", constellationId);
        df.show(ft,str_tag);
    }

    /*
    选择星座
     */
    public void pickConstellation(int pos){
        // 标签
        String str_tag = mTag + "_pick_constellation";
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment prev = mFragmentManager.findFragmentByTag(str_tag);
        if (prev != null) {
            ft.remove(prev);
        }
        // Same tag-and-remove pattern as share, keyed by the pick tag so it does not clash with
        // the switch picker.
        ConstellationPickerFragment df = new ConstellationPickerFragment();
        df.setArguments("net.cybelia.star.action.ACTION_PICK_CONSTELLATION", pos);
        df.show(ft,str_tag);
    }

    /*
    切换生肖
     */
    public void switchZodiac(){
        // 标签
        String str_tag = mTag + "_switch_zodiac";
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment prev = mFragmentManager.findFragmentByTag(str_tag);
        if (prev != null) {
            ft.remove(prev);
        }
        // Zodiac twin of switchConstellation(): opens on the stored zodiac id with the switch
        // action.
        int zodiacId = mConfig.getZodiacId();
        ZodiacPickerFragment df = new ZodiacPickerFragment();
        df.setArguments("net.cybelia.star.action.ACTION_SWITCH_ZODIAC", zodiacId);
        df.show(ft,str_tag);
    }

    /*
    选择生肖
     */
    public void pickZodiac(int pos){
        // 标签
        String str_tag = mTag + "_pick_zodiac";
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment prev = mFragmentManager.findFragmentByTag(str_tag);
        if (prev != null) {
            ft.remove(prev);
        }
        // Opens on the caller's position with the pick action rather than the stored id.
        ZodiacPickerFragment df = new ZodiacPickerFragment();
        df.setArguments("net.cybelia.star.action.ACTION_PICK_ZODIAC", pos);
        df.show(ft,str_tag);
    }

    /*
    获取随机用户名
     */
    protected String getRandomUser(){
        return UserUtils.getRandomUser(getBaseContext());
    }

    /*
    显示星座数据（默认显示星级条目、横向条目和纵向条目）
     */
    public void displayConstellationData(ViewGroup vg, ConstellationData constellationData, int constellationIndex, boolean displayListener, boolean shareListener){
        // Shows all three item kinds: rating, horizontal and vertical.
        displayConstellationData(vg, constellationData, constellationIndex, displayListener, shareListener, true, true, true);
    }

    /*
    显示星座数据
     */
    public void displayConstellationData(ViewGroup vg, ConstellationData constellationData, int constellationIndex, boolean displayListener, boolean shareListener, boolean displayRating, boolean displayHoritonal, boolean displayVertical){
        // 星座数组
        String[] constellations = getResources().getStringArray(R.array.constellation_options);
        // 标题分隔符
        String title_separator = getString(R.string.title_separator);
        // 空格分隔符
        String black_separator = getString(R.string.blank_separator);

        ConstellationData.ConstellationItem[] constellationItems = constellationData.mItems;
        String date = constellationData.mDate;
        String constellationName = constellationData.mCnName;
        // The localized name from R.array.constellation_options replaces mCnName only when
        // constellationIndex lies inside the array; index -1, for example, keeps mCnName.
        if(constellations != null){
            if(constellationIndex >= 0 && constellationIndex < constellations.length){
                constellationName = constellations[constellationIndex];
            }
        }
        if(constellationItems != null){
            if(vg != null){
                // The header is added only when both name and date are non-empty; the date is
                // shown after the constellation_date label.
                if(!TextUtils.isEmpty(constellationName) && !TextUtils.isEmpty(date)){
                    // 创建标题居中条目
                    int constellationIcon = ConstellationUtils.getConstellationIconById(constellationIndex);
                    String constellationDate = getString(R.string.constellation_date) + date;
                    View titleCenterItem = createLuckTitleCenterItem(vg, constellationData, constellationIndex, constellationIcon, constellationName, constellationDate, displayListener, shareListener);
                    vg.addView(titleCenterItem);
                }
                // tableRow and delta carry across the loop: delta counts only rating and
                // horizontal items actually placed, and a new TableRow starts whenever delta is
                // even, giving two items per row.
                TableRow tableRow = null;
                int delta = 0;
                for(ConstellationData.ConstellationItem item:constellationItems){
                    if(item != null){
                        int type = item.mType;
                        boolean displayView = true;
                        View view = null;
                        // Each branch also needs its display flag; an item whose kind is turned
                        // off, or whose type is not 0, 1 or 2, leaves view null and is skipped.
                        if(type == 0 && displayRating){
                            // 类型星级
                            String key = item.mTitle;
                            int rank = item.mRank;
                            // Inflated against the current tableRow, which is null before the
                            // first row exists, only for layout params; the view is built even
                            // when dropped below.
                            view = createLuckRatingItem(tableRow, key, rank, true);
                            // A rating with no title or with rank 0 is dropped.
                            if(TextUtils.isEmpty(key) || rank == 0){
                                displayView = false;
                            }
                        }else if(type == 2 && displayHoritonal){
                            // 类型多个水平
                            String key = item.mTitle;
                            String value = item.mValue;
                            // Runs of newlines collapse to one and a trailing newline is removed:
                            // "a\n\n\nb\n" becomes "a\nb".
                            if(value != null){
                                // 去除数据重复的换行符
                                value = value.replaceAll("\n+", "\n");
                                // 去除数据末尾的换行符
                                if(value.endsWith("\n")){
                                    value = value.substring(0, value.lastIndexOf("\n"));
                                }
                            }
                            view = createLuckHorizontalMultipleItem(tableRow, key, value, true);
                            // Visibility is judged on the raw mTitle and the cleaned value, so a
                            // value made only of newlines becomes empty and the item is dropped.
                            if(TextUtils.isEmpty(item.mTitle) || TextUtils.isEmpty(value)){
                                displayView = false;
                            }
                        }else if(type == 1 && displayVertical){
                            // 类型垂直
                            String key = item.mTitle;
                            String value = item.mValue;
                            // 去除自带的替换空格
                            if(key != null){
                                // replaceAll treats title_separator as a regular expression,
                                // replacing each match with the blank separator; the raw mTitle,
                                // not this cleaned key, decides visibility below.
                                key = key.replaceAll(title_separator, black_separator);
                            }
                            if(value != null){
                                // 去除数据重复的换行符
                                value = value.replaceAll("\n+", "\n");
                                // 去除数据末尾的换行符
                                if(value.endsWith("\n")){
                                    value = value.substring(0, value.lastIndexOf("\n"));
                                }
                            }
                            // Vertical items are inflated against vg because they go straight into
                            // it, never into a row.
                            view = createLuckVerticalItem(vg, key, value, true);
                            if(TextUtils.isEmpty(item.mTitle) || TextUtils.isEmpty(value)){
                                displayView = false;
                            }
                        }
                        if(displayView && view != null){
                            // 星级和水平条目每两个放入一行
                            if(type == 0 || type == 2){
                                // Example: three ratings give row A with two items and row B with
                                // one. A vertical item does not reset the row, so in rating,
                                // vertical, rating the second rating (delta 1, odd) joins row A,
                                // which sits above the vertical item.
                                if(delta % 2 == 0 || tableRow == null){
                                    tableRow = new TableRow(this);
                                    vg.addView(tableRow);
                                }
                                tableRow.addView(view);
                                delta++;
                            }else{
                                vg.addView(view);
                            }
                        }
                    }
                }
            }
        }
    }

    /*
    加载网页
     */
    protected void loadWeb(final WebView webView, String data){
        // Empty data or a null WebView does nothing; the fixed base URL resolves relative links
        // inside the HTML and is also passed as the history URL.
        if(!TextUtils.isEmpty(data)){
            if(webView != null){
                // 加载网页
                webView.loadDataWithBaseURL("http://www.star-site.example", data, "text/html", "UTF-8", "http://www.star-site.example");
            }
        }
    }

    /*
    显示分享选项对话框
     */
    public void displayShareOptionsDialog(final int constellationIndex, final ConstellationData constellationData){
        // Null data shows only a failure toast.
        if(constellationData != null){// 生成文本和图片
            // 对话框
            new AlertDialog.Builder(this).setDialogTitle(R.string.share_label).setDialogItems(R.array.share_luck_options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Item indexes follow R.array.share_luck_options: 0 shares the text, 1 opens
                    // the image preview, and 2 copies the second element of toText, the same body
                    // that shareTextOfLuck sends as content.
                    if(which == 0){
                        // 分享星座运势文字
                        shareTextOfLuck(constellationData);
                    }else if(which == 1){
                        // 预览星座运势图片
                        previewImageOfLuck(constellationIndex, constellationData);
                    }else if(which == 2){
                        String[] texts = constellationData.toText(getBaseContext());
                        // 复制到剪贴板
                        ClipboardUtils.copy(getBaseContext(), texts[1]);
                        // 提示
                        toast(R.string.copy_success);
                    }
                }
            }).show();
        }else{
            // 提示
            toast(R.string.share_failure);
        }
    }

    /*
    显示内容字体大小选项对话框
     */
    public void displayContentTextSizeOptionsDialog(final Callback callback){
        // 字体大小索引
        final int contentTextSizeIndex = mConfig.getContentTextSizeIndex();
        // 对话框
        new AlertDialog.Builder(this).selectMode(true).setSelectIndex(contentTextSizeIndex).setDialogTitle(R.string.content_text_size).setDialogItems(R.array.content_text_size_options, new DialogInterface.OnClickListener() {
            // Saves and calls back only when a different size index is picked; reselecting the
            // current size does nothing. callback must be non-null whenever a new index can be
            // chosen.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 判断是否修改
                if(contentTextSizeIndex != which){
                    // 字体大小索引
                    mConfig.setContentTextSizeIndex(which);
                    // 回调函数
                    callback.callback();
                }
            }
        }).show();
    }

    /*
    分享星座运势文字
     */
    private void shareTextOfLuck(ConstellationData constellationData){
        String[] texts = constellationData.toText(getBaseContext());
        // 下载链接
        String url = mDownloadUrl;
        // toText's first element becomes the share title and its second the content, with the
        // fixed icon and type 0, as in shareText.
        ShareData shareData = new ShareData(texts[0], texts[1], 0, null, "http://cdn.star-site.example/horoscope_icon_20190826.png", url, 0);
        share(shareData);
    }

    /*
    预览星座运势图片
     */
    private void previewImageOfLuck(int constellationIndex, ConstellationData constellationData){
        // The preview screen receives the index and data; sharing the image happens there rather
        // than here.
        PreviewLuckActivity.open(this, constellationIndex, constellationData);
    }

    /*
    切换语言
     */
    public void switchLanguage(){
        // 语言索引
        int index = mConfig.getLanguageIndex();
        // 语言代码
        String language = LanguageUtils.getLanguage(index);
        // 切换语言
        LanguageUtils.switchLanguage(getBaseContext(), language);
    }

    /*
    获取订单号
     */
    protected String getOrderId(){
        // A random UUID with its four hyphens removed leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /*
    处理BmobException
     */
    protected void doneBmobException(BmobException e){
        int error = e.getErrorCode();
        // ErrorUtils maps the Bmob code to a message resource; 0 means no mapping and falls back
        // to update_failure.
        int resId = ErrorUtils.getError(getBaseContext(), error);
        if(resId == 0){
            resId = R.string.update_failure;
        }
        // Code 211 also logs the user out, posts the user-update event, opens the login screen and
        // finishes this one; the toast still appears because it uses the base context rather than
        // the finishing activity.
        if(error == 211){
            doneCode211();
        }
        // 提示
        toast(resId);
    }

    /*
    处理211错误码
     */
    protected void doneCode211(){
        // 注销用户
        BmobUser.logOut();
        // 更新用户
        EventBus.getDefault().post("event_update_user_data");
        // 登录
        LoginActivity.open(this);
        // 销毁
        finish();
    }

    /*
    打开QQ
     */
    protected void openQQ(String key){
        // The key is appended unencoded as the uin value; openQQGroup differs only in chat_type.
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + key;
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If no installed app handles the scheme, startActivity throws and the user sees
        // open_failure instead of a crash.
        try{
            startActivity(intent);
        }catch(Exception e){
            // 提示
            toast(R.string.open_failure);
            e.printStackTrace();
        }
    }

    /*
    打开QQ群
     */
    protected void openQQGroup(String key){
        String url = "mqqwpa://im/chat?chat_type=group&uin=" + key;
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try{
            startActivity(intent);
        }catch(Exception e){
            // 提示
            toast(R.string.open_failure);
            e.printStackTrace();
        }
    }

    /*
    打开微信
     */
    protected void openWeixin(){
        try{
            // 意图
            Intent intent = new Intent();
            // 组件
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            // ACTION_MAIN with CATEGORY_LAUNCHER and an explicit component opens that app's
            // launcher screen, and NEW_TASK starts it in its own task; if the app is absent,
            // startActivity throws and a toast appears.
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        }catch(Exception e){
            // 提示
            toast(R.string.open_failure);
            e.printStackTrace();
        }
    }

    /*
    保存图片到sdcard
     */
    protected void saveImageToSdcard(String url){
        DownloadUtils downloadUtils = DownloadUtils.getInstance(getBaseContext());
        // processSSL rewrites the URL first, and both the file name and the download use the
        // rewritten form.
        final String newUrl = NormalUtils.processSSL(url);
        String name = processName(downloadUtils.getNameByUrl(newUrl));
        File root = NormalUtils.getImageRoot();
        File destFile = new File(root, name);
        // Outcomes map to toasts: an IOException or an unsuccessful response shows
        // save_image_failure, success shows save_image_success.
        downloadUtils.download(newUrl, destFile, new DownloadUtils.Callback() {
            @Override
            public void onFailure(IOException e) {
                toast(R.string.save_image_failure);
            }

            @Override
            public void onResponse(boolean isSuccessful) {
                if(isSuccessful){
                    toast(R.string.save_image_success);
                }else{
                    toast(R.string.save_image_failure);
                }
            }
        });
    }

    /*
    处理图片名称
     */
    private String processName(String name){
        // The timestamp prefix keeps repeated saves of one URL from sharing a name; the name is
        // lowercased and .jpg is added unless it already ends in a known image extension. Example:
        // "Photo.PNG" becomes "1234_photo.png" and "avatar" becomes "1234_avatar.jpg".
        name = System.currentTimeMillis() + "_" + name;
        if(!TextUtils.isEmpty(name)){
            name = name.toLowerCase(Locale.CHINESE);
            if(!(name.endsWith(".jpg") || name.endsWith(".gif")
                    || name.endsWith(".png") || name.endsWith(".bmp") || name.endsWith(".jpeg"))){
                name = name + ".jpg";
            }
        }
        return name;
    }

    /*
    显示帮助
     */
    protected void help(){
        // Opens the bundled help page in BrowserActivity with auto refresh on, sharing off and
        // collecting on; type, user and avatar are null and data is 0.
        String type = null;
        String user = null;
        int data = 0;
        String avatar = null;
        // 链接
        String url = "file:///android_asset/help/help.html";
        boolean autoFresh = true;
        boolean share = false;
        boolean collect = true;
        // 显示网页界面
        BrowserActivity.open(this, type, user, data, avatar, url, autoFresh, share, collect, true);
    }

    /*
    是否是应用内资源
     */
    protected boolean isAsset(String key){
        // True only for a non-empty key starting with the asset URL prefix that readAsset strips.
        if(!TextUtils.isEmpty(key)){
            if(key.startsWith("file:///android_asset/")){
                return true;
            }
        }
        return false;
    }

    /*
    启动Bmob支付
     */
    protected void startBmobPay(){
        try{
            // 意图
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Same explicit-component launch as openWeixin, but failures are only logged, with no
            // message to the user.
            ComponentName componentName = new ComponentName("com.bmob.app.sport", "com.bmob.app.sport.wxapi.BmobActivity");
            intent.setComponent(componentName);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*
    显示提示安装支付插件对话框
     */
    protected void displayInstallPayPluginDialog(final int messageResId){
        // 显示对话框
        showDialog(R.string.friend_hint, messageResId, R.string.cancel, R.string.ok, null, new DialogInterface.OnClickListener() {
            // Only OK has a listener; cancel passes null so it just closes.
            @Override
            public void onClick(DialogInterface v, int arg){
                // 安装支付插件
                installBmobPayPlugin();
            }
        });
    }

    /*
    安装支付插件
     */
    private void installBmobPayPlugin() {
        // Installs the APK that is bundled under assets as "bp.db" through
        // NormalUtils.installApkFromAsset.
        NormalUtils.installApkFromAsset(this, "bp.db");
    }

    /*
    扫描多媒体
     */
    protected void scanMedia(String path){
        // Convenience form that wraps the path in a File.
        scanMedia(new File(path));
    }

    /*
    扫描多媒体
     */
    protected void scanMedia(File file){
        // Broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI asks the system media
        // scanner to index that file.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        scanIntent.setData(uri);
        sendBroadcast(scanIntent);
    }

    /*
    添加服务协议和隐私政策链接
     */
    protected void addPrivacyServicesLinks(TextView textView, int resId){
        // Each title is the label wrapped by book_name_format; resId must be a format string with
        // two arguments, filled with these same titles so addLinks can find them as substrings.
        String servicesAgreementTitle = getString(R.string.book_name_format, getString(R.string.services_agreement));
        String privacyPolicyTitle = getString(R.string.book_name_format, getString(R.string.privacy_policy));
        addLinks(textView, getString(resId, servicesAgreementTitle, privacyPolicyTitle), new String[]{
                servicesAgreementTitle,
                privacyPolicyTitle}, new String[]{
                "http://www.star-app.example/services_agreement.html?pck=net.cybelia.star",
                "http://www.star-app.example/privacy_policy.html?pck=net.cybelia.star"});
    }

    /*
    添加个人信息清单和第三方SDK清单链接
     */
    protected void addPersonThirdListLinks(TextView textView, int resId){
        // Same pattern as addPrivacyServicesLinks: two wrapped titles are inserted into resId and
        // each is linked to its page.
        String personInfoListTitle = getString(R.string.book_name_format, getString(R.string.person_info_list));
        String thirdSdkListTitle = getString(R.string.book_name_format, getString(R.string.third_sdk_list));
        final String person_info_list = "http://www.star-app.example/person_info_list.html?pck=net.cybelia.star";
        final String third_sdk_list = "http://www.star-app.example/third_sdk_list.html?pck=net.cybelia.star";
        addLinks(textView, getString(resId, personInfoListTitle, thirdSdkListTitle), new String[]{personInfoListTitle, thirdSdkListTitle}, new String[]{person_info_list, third_sdk_list});
    }

    /*
    添加应用备案链接
     */
    protected void addAppIcpLinks(TextView textView){
        String icp = getString(R.string.app_icp);
        // The filing number is inserted into app_icp_format and becomes one link.
        addLinks(textView, getString(R.string.app_icp_format, icp), new String[]{icp}, new String[]{"http://beian.miit.gov.cn"});
    }

    /*
    添加链接
     */
    protected void addLinks(TextView textView, String str, String[] texts, String[]links){
        // Nothing happens unless all inputs are non-null and texts and links have equal length,
        // since texts[i] is paired with links[i] through index.
        if(str != null && texts != null && links != null && texts.length == links.length){
            SpannableStringBuilder builder = new SpannableStringBuilder(str);
            int index = 0;
            for(String text : texts){
                final String url = links[index++];
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View widget) {
                        // Opens the link inside the app through NormalUtils.openWeb, with the link
                        // text as the title.
                        NormalUtils.openWeb(BaseActivity.this, text, text, 0, null, url, true);
                    }
                };
                // indexOf finds only the first occurrence. Example: str "Read «A» now" with text
                // "«A»" gives index_pre 5 and index_sub 8, so characters 5 to 7 get the pink
                // colour and the underline-free Clickable.
                int index_pre = str.indexOf(text);
                int index_sub = index_pre + text.length();
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink)), index_pre, index_sub, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(new Clickable(listener, false), index_pre, index_sub, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(builder);
            // Without LinkMovementMethod the Clickable spans would draw but never receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /*
    是否各项基本运势都存在
     */
    protected boolean isFullOfLuck(int constellationIndex){
        // 所需运势键
        List<String> bestKeys = new ArrayList<>();
        // One expected key per entry in LuckFragment.LuckParam.CATEGORIES, built by
        // LuckUtils.getKey for this constellation.
        for(int category: LuckFragment.LuckParam.CATEGORIES){
            // 键
            String key = LuckUtils.getKey(getBaseContext(), category, constellationIndex);
            // 添加键
            bestKeys.add(key);
        }
        // 英文星座数组
        String[] constellationsEn = getResources().getStringArray(R.array.constellation_en_options);
        // 英文星座
        String constellationEn = constellationsEn[constellationIndex];
        // 查询对象
        List<LocalLuck> bestLucks = LitePal.select("key").where("key like ?", "%" + constellationEn + "%").order("updatedAt desc").find(LocalLuck.class);
        // 本地运势键
        List<String> bestLocalKeys = new ArrayList<>();
        // The query selects the key of every LocalLuck row whose key contains the English
        // constellation name (SQL LIKE with % on both sides), newest first; order does not affect
        // the result.
        if(!NormalUtils.isEmpty(bestLucks)){
            for(LocalLuck localLuck: bestLucks){
                if(localLuck != null){
                    // 添加键
                    bestLocalKeys.add(localLuck.getKey());
                }
            }
        }
        // 是否都存在
        boolean isBestExists =  true;
        // Starts true and ANDs in each membership test, so one missing key makes it false; with no
        // categories the result stays true.
        if(!NormalUtils.isEmpty(bestKeys)){
            for(String key: bestKeys){
                isBestExists &= bestLocalKeys.contains(key);
            }
        }
        return isBestExists;
    }

    /*
    提示
     */
    protected void toast(String text){
        // Both instance overloads use the base context and route to the static forms.
        toast(getBaseContext(), text);
    }

    /*
    提示
     */
    protected void toast(int resId){
        toast(getBaseContext(), resId);
    }

    /*
    提示
     */
    public static void toast(Context context, int resId){
        // A null context shows nothing; otherwise the message stays for LENGTH_LONG.
        if(context != null){
            Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
        }
    }

    /*
    提示
     */
    public static void toast(Context context, String text){
        if(context != null){
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }
}
