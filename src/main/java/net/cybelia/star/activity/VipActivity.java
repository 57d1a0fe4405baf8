/*
 * A screen where the user buys or earns ad-blocking VIP time. onCreate binds the views and shows
 * or hides the payment controls from the mPayState bits. initView then draws the user's VIP
 * status, and loadData fetches the visible BlockAdsVip packages. ProcessDataTask translates those
 * packages off the main thread and then fills VipAdapter. Picking a row sets mSelectedIndex, which
 * getView, setMoneyText and bmobPay all read. Payment, activation codes and the rewarded video all
 * end the same way: the user's VIP deadline moves forward from the later of server time and the
 * current deadline, then the screen refreshes through initView and an EventBus event.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import c.b.BP;
import c.b.PListener;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.ypy.eventbus.EventBus;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.cybelia.star.R;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.bmob.BlockAdsVip;
import net.cybelia.star.bmob.OrderForm;
import net.cybelia.star.bmob.User;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ClipboardUtils;
import net.cybelia.star.util.DateTimeUtils;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.LogUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.UserUtils;

/**
 * Handles both button clicks and list row clicks itself, so onClick tells the buttons apart by
 * comparing the clicked view with each stored field.
 */
public class VipActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Row that starts selected before the user taps any package; setMoneyText and bmobPay use it
     * until onItemClick changes it.
     */
    private static final int DEFAULT_SELECTED_INDEX = 0;
    /**
     * Row that gets the recommend tag in getView; it is fixed by position, so the package that
     * lands first in the server's order gets the tag.
     */
    private static final int DEFAULT_RECOMMEND_INDEX = 0;

    private TextView mTextTitle;
    private TextView mTextEmpty;
    private View mGroupUser;
    private CircleImageView mImageUser;
    private TextView mTextNickName;
    private TextView mTextVipState;
    private ImageButton mBtnBack;
    private ListView mListVip;
    private TextView mTextMoney;
    private View mGroupMoney;
    private View mProgress;
    private Button mBtnActivate;
    private TextView mTextVipBrief;
    private Button mBtnGetActivationCode;
    private TextView mTextFreeVip;
    private Button mBtnGetFree;
    private EditText mEditCode;
    private Button mBtnAlipay;
    private Button mBtnWeixinPay;
    private View mGroupPayMoney;

    /**
     * Read once in onCreate and reapplied to every row in getView, because setting a background
     * drawable can replace a view's padding.
     */
    private int mVipItemPadding;

    private VipAdapter mAdapter;
    /**
     * Index into VipAdapter and never bounds-checked here; the adapter's get returns null outside
     * the list, which setMoneyText and bmobPay turn into a message.
     */
    private int mSelectedIndex = DEFAULT_SELECTED_INDEX;
    private ImageButton mBtnRight;
    /**
     * Replaced on every free-get tap; showRewardVideoAD works on whichever instance was created
     * last.
     */
    private RewardVideoAD mRewardVideoAD;
    /**
     * Built in bmobPay before payment starts so that the mPListener callbacks have an order to
     * save or complete; it keeps the last order built until the next payment replaces it.
     */
    private OrderForm mOrderForm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mGroupUser = findViewById(R.id.groupUser);
        mImageUser = (CircleImageView) findViewById(R.id.imageUser);
        mTextNickName = (TextView) findViewById(R.id.textNickName);
        mTextVipState = (TextView) findViewById(R.id.textVipState);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mListVip = (ListView) findViewById(R.id.listVip);
        mTextMoney = (TextView) findViewById(R.id.textMoney);
        mGroupMoney = findViewById(R.id.groupMoney);
        mBtnGetActivationCode = (Button) findViewById(R.id.btnGetActivationCode);
        mTextFreeVip = (TextView) findViewById(R.id.textFreeVip);
        mBtnGetFree = (Button) findViewById(R.id.btnGetFree);
        mEditCode = (EditText) findViewById(R.id.editCode);
        mBtnActivate = (Button) findViewById(R.id.btnActivate);
        mBtnWeixinPay = (Button) findViewById(R.id.btnWeixinPay);
        mBtnAlipay = (Button) findViewById(R.id.btnAlipay);
        mTextVipBrief = (TextView) findViewById(R.id.textVipBrief);
        mProgress = findViewById(R.id.progress);
        mBtnRight = (ImageButton) findViewById(R.id.btnRight);
        mBtnRight.setImageResource(R.drawable.ic_actionbar_order);
        mBtnRight.setVisibility(View.VISIBLE);
        mGroupPayMoney = findViewById(R.id.groupPayMoney);
        mListVip.setOnItemClickListener(this);
        mBtnGetActivationCode.setOnClickListener(this);
        mBtnGetFree.setOnClickListener(this);
        mBtnWeixinPay.setOnClickListener(this);
        mBtnAlipay.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        // Cached here so that getView does not look up the dimension on every row bind.
        mVipItemPadding = getResources().getDimensionPixelSize(R.dimen.vip_item_padding);
        mAdapter = new VipAdapter();
        mListVip.setAdapter(mAdapter);
        mBtnBack.setOnClickListener(this);
        mBtnActivate.setOnClickListener(this);
        // 6 hours
        String time = DateTimeUtils.getChineseIntervalTime(getBaseContext(), 21600000L);
        String freeVipText = getString(R.string.free_vip_format, time);
        mTextFreeVip.setText(freeVipText);
        mTextTitle.setText(R.string.block_ads);
        // Pay state bits: 1 = Weixin, 2 = Alipay, 4 = activation code
        boolean showPayWeixin = (mPayState & 1) == 1;
        boolean showPayAlipay = (mPayState & 2) == 2;
        boolean showCodeActivate = (mPayState & 4) == 4;
        // The package list and the pay area appear when any of the three bits is set; for example,
        // mPayState 4 shows only the activation-code button and hides both pay buttons.
        mListVip.setVisibility(showPayWeixin || showPayAlipay || showCodeActivate ? View.VISIBLE : View.GONE);
        mGroupPayMoney.setVisibility(showPayWeixin || showPayAlipay || showCodeActivate ? View.VISIBLE : View.GONE);
        mBtnWeixinPay.setVisibility(showPayWeixin ? View.VISIBLE : View.GONE);
        mBtnAlipay.setVisibility(showPayAlipay ? View.VISIBLE : View.GONE);
        mBtnGetActivationCode.setVisibility(showCodeActivate ? View.VISIBLE : View.GONE);
        // The brief belongs only to money payments, so a code-only setup (mPayState 4) hides it.
        mTextVipBrief.setVisibility(showPayWeixin || showPayAlipay ? View.VISIBLE : View.GONE);
        // initView runs before loadData, so the user header and free-VIP button are shown while
        // the packages are still loading.
        initView();
        loadData();
    }

    private void initView() {
        // Reread every time initView runs, including after each successful deadline update, so the
        // header shows the new deadline.
        User user = User.getCurrentUser(User.class);
        String icon = null;
        // When no one is logged in, the user group is hidden but the icon still gets the default
        // image, because icon stays null.
        if (UserUtils.isLogin(user)) {
            BmobFile userFile = user.getIcon();
            if (userFile != null) {
                icon = userFile.getUrl();
            }
            BmobDate deadline = user.getVipDeadline();
            // A null deadline means VIP was never bought; otherwise UserUtils.isVip decides
            // between the active text with its date and the overdue text.
            if (deadline == null) {
                mTextVipState.setText(R.string.vip_state_buy);
                mTextNickName.setTextColor(getResources().getColor(R.color.default_content_text_color));
            } else if (UserUtils.isVip(user)) {
                mTextVipState.setText(getString(R.string.vip_state_date, deadline.getDate()));
                mTextNickName.setTextColor(getResources().getColor(R.color.vip_text_color));
            } else {
                mTextVipState.setText(R.string.vip_state_overdue);
                mTextNickName.setTextColor(getResources().getColor(R.color.default_content_text_color));
            }
            mTextNickName.setText(user.getNickname());
        } else {
            mGroupUser.setVisibility(View.GONE);
        }
        GlideDisplayUtils.display(getBaseContext(), mImageUser, icon, R.drawable.ic_user_default,
                R.drawable.ic_user_default);
        // The config flag gates the free button; onReward clears it through
        // setAwardVipForWatchVideo, so the next initView shows the back-tomorrow text with the
        // button disabled.
        if (mConfig.getAwardVipForWatchVideo()) {
            mBtnGetFree.setText(R.string.free_get);
            mBtnGetFree.setEnabled(true);
        } else {
            mBtnGetFree.setText(R.string.back_tomorrow);
            mBtnGetFree.setEnabled(false);
        }
    }

    private void loadData() {
        mProgress.setVisibility(View.VISIBLE);
        BmobQuery<BlockAdsVip> query = new BmobQuery<>();
        // The server returns packages sorted by their "order" column with only visible rows, so
        // adapter positions follow that order.
        query.order("order");
        query.addWhereEqualTo("visibility", true);
        query.findObjects(new FindListener<BlockAdsVip>() {
            @Override
            public void done(List<BlockAdsVip> object, BmobException e) {
                // The money group is shown at once, before ProcessDataTask fills the adapter; an
                // empty list still counts as success, and setMoneyText then shows the
                // not-available text.
                if (e == null && object != null) {
                    processData(object);
                    mGroupMoney.setVisibility(View.VISIBLE);
                } else {
                    // The empty text is shown only on an error or a null list and is never hidden
                    // again on this screen.
                    mTextEmpty.setVisibility(View.VISIBLE);
                    mGroupMoney.setVisibility(View.GONE);
                }
                mProgress.setVisibility(View.GONE);
            }
        });
    }

    private void processData(List<BlockAdsVip> allData) {
        new ProcessDataTask(allData).execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
        // The raw list position becomes the selection; redrawing lets getView move the selected
        // background, and the price text follows the new row.
        mSelectedIndex = position;
        mAdapter.notifyDataSetChanged();
        setMoneyText();
    }

    private void setMoneyText() {
        if (mAdapter != null) {
            // An index outside the list gives null, for example index 0 while the list is still
            // empty, which shows the not-available text instead of a price.
            BlockAdsVip vip = mAdapter.get(mSelectedIndex);
            if (vip != null) {
                double money = vip.getMoney();
                mTextMoney.setText(String.valueOf(money));
            } else {
                mTextMoney.setText(R.string.not_available);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnGetActivationCode == v) {
            getActivationCode();
        } else if (mBtnWeixinPay == v) {
            bmobPay(false);
        } else if (mBtnAlipay == v) {
            bmobPay(true);
        } else if (mBtnActivate == v) {
            doneActivationCode();
        } else if (mBtnRight == v) {
            // Passes whatever getCurrentUser returns, including when no one is logged in.
            User user = User.getCurrentUser(User.class);
            OrderActivity.open(this, user);
        } else if (mBtnGetFree == v) {
            awardVipForWatchVideo();
        }
    }

    protected void bmobPay(boolean alipay) {
        // Each channel first checks that its own app is installed and stops with a toast if it is
        // not; only the Weixin path also checks the plugin package.
        if (alipay) {
            boolean installed = NormalUtils.checkPackageInstalled(this, "com.eg.android.AlipayGphone", true);
            if (!installed) {
                toast(R.string.please_install_alipay);
                return;
            }
        } else {
            boolean installed = NormalUtils.checkPackageInstalled(this, "com.tencent.mm", true);
            if (!installed) {
                toast(R.string.please_install_weixin);
                return;
            }
            // When BP.isAppUpToDate returns false, the dialog text depends on whether
            // "cn.bmob.knowledge" is installed at all: an outdated plugin gets one message and a
            // missing plugin gets the other.
            boolean success = BP.isAppUpToDate(getBaseContext(), "cn.bmob.knowledge", mPayPluginVersion);
            if (!success) {
                boolean isInstalled = NormalUtils.checkPackageInstalled(this, "cn.bmob.knowledge", false);
                if (isInstalled) {
                    displayInstallPayPluginDialog(R.string.not_new_version_plugin);
                } else {
                    displayInstallPayPluginDialog(R.string.not_install_plugin);
                }
                return;
            }
        }
        // The package comes from the current selection; no list or an index outside it gives the
        // please-select toast, and no order is built.
        BlockAdsVip vip = mAdapter != null ? mAdapter.get(mSelectedIndex) : null;
        if (vip != null) {
            String orderId = getOrderId();
            String name = getString(R.string.pay_name_block_ads);
            String vipName = vip.getName();
            double money = vip.getMoney();
            String description = getString(R.string.pay_description_block_ads, vipName);
            String channel = NormalUtils.getChannel(getBaseContext());
            // An empty channel is recorded as "unknown", the same rule doneOrder uses when it
            // stamps a redeemed order.
            String channelName = TextUtils.isEmpty(channel) ? "unknown" : channel;
            User user = User.getCurrentUser(User.class);
            String payLabel = getString(alipay ? R.string.alipay_pay_label : R.string.weixin_pay_label);
            // Stored in mOrderForm before the payment call because succeed, fail and orderId in
            // mPListener all work on this object.
            mOrderForm = new OrderForm(user, orderId, vip, name, description, false,
                    payLabel, channelName, false, money);
            startBmobPay();
            BP.pay(name, description, money, alipay, mPListener);
        } else {
            toast(R.string.please_select_package);
        }

    }

    private void getActivationCode() {
        // mListVip is passed only for layout parameters; false keeps the view detached so the
        // dialog can host it.
        View view = mLayoutInflater.inflate(R.layout.get_activation_code, mListVip, false);
        // Kept final so that both contact listeners below can dismiss the same dialog.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setDialogTitle(R.string.get_activation_code)
                .setDialogView(view)
                .setButton1(R.string.ok, null)
                .show();
        TextView textQQ = (TextView) view.findViewById(R.id.textQQ);
        textQQ.setText(getString(R.string.qq_contact, "10000001"));
        // Tapping a contact closes the dialog, copies the value to the clipboard, shows a toast
        // and then opens the matching app; the Weixin entry follows the same steps.
        textQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ClipboardUtils.copy(getBaseContext(), "10000001");
                toast(R.string.copy_success);
                openQQ("10000001");
            }
        });
        TextView textWeixin = (TextView) view.findViewById(R.id.textWeixin);
        textWeixin.setText(getString(R.string.weixin_contact, "example_contact"));
        textWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ClipboardUtils.copy(getBaseContext(), "example_contact");
                toast(R.string.copy_success);
                openWeixin();
            }
        });
    }

    private void doneActivationCode() {
        // The typed code is used directly as the objectId of an OrderForm record, so a code is
        // simply an order id.
        String code = mEditCode.getText().toString();
        if (!TextUtils.isEmpty(code)) {
            BmobQuery<OrderForm> bmobQuery = new BmobQuery<OrderForm>();
            // Including user and vip fills those pointers, so getVip returns a usable package with
            // its length and unit.
            bmobQuery.include("user,vip");
            bmobQuery.getObject(code, new QueryListener<OrderForm>() {
                @Override
                public void done(OrderForm object, BmobException e) {
                    if (e == null && object != null) {
                        // A code redeems only if the order is paid and its availability is still
                        // false; doneOrder sets availability to true, so a second attempt with the
                        // same code gets the overdue toast.
                        if (!object.getAvailability() && object.getIsPay()) {
                            BlockAdsVip vip = object.getVip();
                            if (vip != null) {
                                doneOrder(object, vip);
                            } else {
                                toast(R.string.activation_code_invalid);
                            }
                        } else {
                            // Availability true always reads as overdue, even for an unpaid order;
                            // an unpaid order with availability false gets the invalid toast.
                            if (object.getAvailability()) {
                                toast(R.string.activation_code_overdue);
                            } else if (!object.getIsPay()) {
                                toast(R.string.activation_code_invalid);
                            }
                        }
                    } else {
                        // Any lookup error or a missing record gives the same no-such-code
                        // message.
                        toast(R.string.no_activation_code);
                    }
                }
            });
        } else {
            displayInputError(mEditCode, R.string.empty_error_label);
        }
    }

    private void doneOrder(final OrderForm order, final BlockAdsVip vip) {
        if (vip != null) {
            // Server time is used instead of the device clock, so changing the phone's clock does
            // not change the new deadline.
            Bmob.getServerTime(new QueryListener<Long>() {
                @Override
                public void done(Long time, BmobException e) {
                    if (e == null) {
                        long value = vip.getLength();
                        String unit = vip.getUnit();
                        long interval = 0;
                        // Converts the package length to milliseconds; a month counts as 31 days
                        // and a year as 12 × 31 = 372 days. For example, 3 of "month" gives 93 ×
                        // 86400000 = 8035200000 ms.
                        if ("second".equals(unit)) {
                            interval = value * 1000L;
                        } else if ("minute".equals(unit)) {
                            interval = value * 60000L;
                        } else if ("hour".equals(unit)) {
                            interval = value * 3600000L;
                        } else if ("day".equals(unit)) {
                            interval = value * 86400000L;
                        } else if ("month".equals(unit)) {
                            value *= 31;
                            interval = value * 86400000L;
                        } else if ("year".equals(unit)) {
                            value *= 12;
                            value *= 31;
                            interval = value * 86400000L;
                        }
                        // An unknown unit or a non-positive length leaves interval at 0 or below
                        // and ends with the failure toast.
                        if (interval > 0) {
                            // The server time is multiplied by 1000 here, so it is treated as
                            // seconds.
                            long timeMills = time * 1000;
                            User user = User.getCurrentUser(User.class);
                            long deadline = UserUtils.getTimeMillis(user.getVipDeadline());
                            // Time is added to a deadline that is still in the future, otherwise
                            // to now. For example, 10 days left plus a 1-month package ends 41
                            // days from now.
                            if (deadline >= timeMills) {
                                timeMills = deadline;
                            }
                            timeMills += interval;
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(timeMills);
                            // A fresh User carrying only the new deadline is sent as an update for
                            // the current user's objectId, so this update changes only that field.
                            User currentUser = new User();
                            currentUser.setVipDeadline(new BmobDate(calendar.getTime()));
                            currentUser.update(user.getObjectId(), new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    if (e == null) {
                                        String channel = NormalUtils.getChannel(getBaseContext());
                                        String channelName = TextUtils.isEmpty(channel) ? "unknown" : channel;
                                        User user = User.getCurrentUser(User.class);
                                        // The order is marked used (availability true) and stamped
                                        // with user and channel only after the deadline update
                                        // succeeds. Its result is only logged, and the UI refresh
                                        // below does not wait for it.
                                        OrderForm orderForm = new OrderForm();
                                        orderForm.setUser(user);
                                        orderForm.setChannel(channelName);
                                        orderForm.setAvailability(true);
                                        orderForm.update(order.getObjectId(), new UpdateListener() {
                                            @Override
                                            public void done(BmobException e) {
                                                if (e == null) {
                                                    LogUtils.i(mTag, "Active code success!");
                                                } else {
                                                    LogUtils.i(mTag, e.toString());
                                                }
                                            }
                                        });
                                        // Clears the code, redraws the header with the new
                                        // deadline and posts "event_update_user_data" for other
                                        // listeners.
                                        mEditCode.setText("");
                                        initView();
                                        EventBus.getDefault().post("event_update_user_data");
                                        toast(R.string.block_ads_success);

                                    } else if (e.getErrorCode() == 211) {
                                        doneCode211();
                                        toast(R.string.error211);
                                    } else {
                                        toast(R.string.block_ads_failure);
                                    }
                                }
                            });
                        } else {
                            toast(R.string.block_ads_failure);
                        }
                    } else {
                        toast(R.string.block_ads_failure);
                    }
                }
            });
        } else {
            toast(R.string.block_ads_failure);
        }
    }

    protected void awardVipForWatchVideo() {
        // Shown at once because loading the video is asynchronous; onADLoad shows the ad as soon
        // as it arrives.
        toast(R.string.waiting_label);
        RewardVideoADListener adListener = new RewardVideoADListener() {

            @Override
            public void onADLoad() {
                LogUtils.i(mTag, "onADLoad");
                // The ad is shown the moment it loads, so nothing else calls showRewardVideoAD.
                showRewardVideoAD();
            }

            @Override
            public void onVideoCached() {
                LogUtils.i(mTag, "onVideoCached");

            }

            @Override
            public void onADShow() {
                LogUtils.i(mTag, "onADShow");
            }

            @Override
            public void onADExpose() {
                LogUtils.i(mTag, "onADExpose");
            }

            @Override
            public void onReward(Map<String, Object> map) {
                LogUtils.i(mTag, "onReward");
                // The flag is checked again at reward time, so a reward only adds an hour while
                // the config still allows it; the flag is then updated through
                // setAwardVipForWatchVideo.
                if (mConfig.getAwardVipForWatchVideo()) {
                    // 1 hour
                    awardVip(3600000L);
                    mConfig.setAwardVipForWatchVideo();
                }
            }

            @Override
            public void onADClick() {
                LogUtils.i(mTag, "onADClick");
            }

            @Override
            public void onVideoComplete() {
                LogUtils.i(mTag, "onVideoComplete");
            }

            @Override
            public void onADClose() {
                LogUtils.i(mTag, "onADClose");
            }

            @Override
            public void onError(AdError adError) {
                LogUtils.i(mTag, "onError:" + adError.getErrorCode() + "," + adError.getErrorMsg());
            }
        };
        // A new ad object is created and loaded on each tap, which replaces any earlier one held
        // in mRewardVideoAD.
        mRewardVideoAD = new RewardVideoAD(this, "YOUR_REWARD_VIDEO_POS_ID", adListener);
        mRewardVideoAD.loadAD();
    }

    protected void showRewardVideoAD() {
        // The ad is shown only if it has not been shown yet and is still valid; otherwise the
        // reason is only logged and no reward follows.
        if (!mRewardVideoAD.hasShown()) {
            if (mRewardVideoAD.isValid()) {
                mRewardVideoAD.showAD();
            } else {
                LogUtils.i(mTag, "Reward video ad expired!");
            }
        } else {
            LogUtils.i(mTag, "The ad has been shown!");
        }
    }

    /**
     * Uses the same deadline arithmetic as doneOrder with a fixed interval. For example, an
     * expired deadline gives server now + 1 h, and a deadline 2 h ahead becomes 3 h ahead.
     */
    private void awardVip(final long interval) {
        Bmob.getServerTime(new QueryListener<Long>() {
            @Override
            public void done(Long time, BmobException e) {
                if (e == null) {
                    long timeMills = time * 1000;
                    User user = User.getCurrentUser(User.class);
                    long deadline = UserUtils.getTimeMillis(user.getVipDeadline());
                    if (deadline >= timeMills) {
                        timeMills = deadline;
                    }
                    timeMills += interval;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeMills);
                    User currentUser = new User();
                    currentUser.setVipDeadline(new BmobDate(calendar.getTime()));
                    // Sends only the deadline field, through a fresh User, for the current user's
                    // id; success refreshes the header and notifies other listeners through
                    // EventBus.
                    currentUser.update(user.getObjectId(), new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            if (e == null) {
                                initView();
                                EventBus.getDefault().post("event_update_user_data");
                                toast(R.string.block_ads_success);
                            } else if (e.getErrorCode() == 211) {
                                doneCode211();
                                toast(R.string.error211);
                            } else {
                                toast(R.string.block_ads_failure);
                            }
                        }
                    });
                } else {
                    toast(R.string.block_ads_failure);
                }
            }
        });
    }

    /**
     * 试用剩余时间为0
     */
    private void resetVip() {
        Bmob.getServerTime(new QueryListener<Long>() {
            @Override
            public void done(Long time, BmobException e) {
                if (e == null) {
                    long timeMills = time * 1000;
                    User user = User.getCurrentUser(User.class);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeMills);
                    User currentUser = new User();
                    currentUser.setVipDeadline(new BmobDate(calendar.getTime()));
                    currentUser.update(user.getObjectId(), new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            if (e == null) {
                                initView();
                                EventBus.getDefault().post("event_update_user_data");
                                toast(R.string.block_ads_success);
                            } else if (e.getErrorCode() == 211) {
                                doneCode211();
                                toast(R.string.error211);
                            } else {
                                toast(R.string.block_ads_failure);
                            }
                        }
                    });
                } else {
                    toast(R.string.block_ads_failure);
                }
            }
        });
    }

    /**
     * Holds the loaded packages for the list; get and getItem return null outside the list, and
     * the selection styling reads the activity's mSelectedIndex.
     */
    private final class VipAdapter extends BaseAdapter {

        private List<BlockAdsVip> mAllData = new ArrayList<>();

        /**
         * Replaces the list instead of appending to it, so a second load does not duplicate rows;
         * null input leaves the list empty.
         */
        public void addAll(List<BlockAdsVip> allData) {
            if (mAllData != null) {
                mAllData = new ArrayList<>();
            }
            if (allData != null) {
                mAllData.addAll(allData);
            }
        }

        @Override
        public int getCount() {
            return mAllData != null ? mAllData.size() : 0;
        }

        public BlockAdsVip get(int position) {
            // This bounds check is what lets callers pass any mSelectedIndex without checking it
            // themselves.
            return mAllData != null && position >= 0 && position < mAllData.size() ? mAllData.get(position) : null;
        }

        @Override
        public Object getItem(int position) {
            return mAllData != null && position >= 0 && position < mAllData.size() ? mAllData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, which matches how onItemClick treats it.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in its tag is reused, so findViewById runs once per row view.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.vip_item, parent, false);
                holder = new ViewHolder();
                holder.textName = (TextView) convertView.findViewById(R.id.textName);
                holder.textBrief = (TextView) convertView.findViewById(R.id.textBrief);
                holder.textRecommend = (TextView) convertView.findViewById(R.id.textRecommend);
                holder.textMoney = (TextView) convertView.findViewById(R.id.textMoney);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BlockAdsVip vip = get(position);
            // For a null entry, the row keeps whatever text and background it had from its
            // recycled view.
            if (vip != null) {
                holder.textName.setText(vip.getName());
                holder.textBrief.setText(vip.getBrief());
                holder.textMoney.setText(String.valueOf(vip.getMoney()));
                // The selected row gets its own background, and the others get the normal
                // selector, so notifyDataSetChanged is enough to move the highlight.
                if (mSelectedIndex == position) {
                    convertView.setBackgroundResource(R.drawable.vip_item_selected);
                } else {
                    convertView.setBackgroundResource(R.drawable.item_bottom_selector);
                }
                holder.textRecommend.setVisibility(position == DEFAULT_RECOMMEND_INDEX ? View.VISIBLE : View.GONE);
                // Padding is set after the background because a new background drawable can
                // replace the view's padding.
                convertView.setPadding(mVipItemPadding, mVipItemPadding, mVipItemPadding, mVipItemPadding);
            }
            return convertView;
        }

        private class ViewHolder {
            private TextView textName;
            private TextView textBrief;
            private TextView textRecommend;
            private TextView textMoney;
        }

    }

    /**
     * Callbacks for the payment started in bmobPay; each works on mOrderForm, the order built just
     * before the pay call.
     */
    private PListener mPListener = new PListener() {
        @Override
        public void fail(int code, String reason) {
            LogUtils.i(mTag, "code:" + code + "," + "reason:" + reason);
            // A failed payment still saves the order record, with its paid flag left as bmobPay
            // built it; the result of the save is only logged.
            if (mOrderForm != null) {
                mOrderForm.save(new SaveListener<String>() {

                    @Override
                    public void done(String objectId, BmobException e) {
                        if (e == null) {
                            LogUtils.i(mTag, "save fail order success");
                        } else {
                            LogUtils.i(mTag, "save fail order failure");
                        }
                    }
                });
            }
            // Codes -2 and 6001 both map to the user-cancelled message, and -3 opens the
            // install-plugin dialog; any other code gets the generic failure toast.
            if (code == -2 || code == 6001) {
                toast(R.string.user_cancel_pay);
            } else if (code == -3) {
                displayInstallPayPluginDialog(R.string.not_install_plugin);
            } else {
                toast(R.string.pay_failure);
            }
        }

        @Override
        public void succeed() {
            LogUtils.i(mTag, "succeed");
            toast(R.string.pay_success);
            if (mOrderForm != null) {
                // The order is marked paid before it is saved. doneOrder then extends the deadline
                // and marks the order used, without waiting for this save to finish.
                mOrderForm.setIsPay(true);
                mOrderForm.save(new SaveListener<String>() {

                    @Override
                    public void done(String objectId, BmobException e) {
                        if (e == null) {
                            LogUtils.i(mTag, "save succeed order success");
                        } else {
                            LogUtils.i(mTag, "save succeed order failure");
                        }
                    }
                });
                doneOrder(mOrderForm, mOrderForm.getVip());
            }
        }

        @Override
        public void orderId(String orderId) {
            LogUtils.i(mTag, "orderId:" + orderId);
            if (mOrderForm != null) {
                // Replaces the id set from getOrderId in bmobPay, so any save made after this
                // callback carries this id.
                mOrderForm.setOrderId(orderId);
            }
        }

        @Override
        public void unknow() {
            // Only a toast; unlike fail, nothing is saved for this outcome.
            toast(R.string.pay_unknown_failure);
        }
    };

    /**
     * Translates each package off the main thread, then fills the adapter and the price text back
     * on the main thread.
     */
    private class ProcessDataTask extends AbstractAsyncTask<Void, Void> {

        private List<BlockAdsVip> mAllData;

        public ProcessDataTask(List<BlockAdsVip> allData) {
            super();
            mAllData = allData;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Null entries are skipped here but stay in the list, so the adapter's get returns
            // null for them and their rows are left unfilled.
            for (BlockAdsVip vip : mAllData) {
                if (vip != null) {
                    vip.translate(getBaseContext());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The adapter is filled only after translation, so rows never show untranslated text;
            // setMoneyText then prices the default selection.
            mAdapter.addAll(mAllData);
            mAdapter.notifyDataSetChanged();
            setMoneyText();
        }

    }

    /**
     * Starts the screen from any Context with a plain intent that carries no extras.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, VipActivity.class);
        context.startActivity(intent);
    }

}
