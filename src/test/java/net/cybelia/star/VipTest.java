/*
 * Drives the block-ads VIP flow under Robolectric. Each test seeds the BlockAdsVip and OrderForm
 * tables through BmobStore, starts MainActivity with AppStart, switches to the My tab and taps its
 * rows to reach VipActivity, SettingsActivity or OrderActivity. Buying, activating a code and the
 * reward video are checked through the latest toast, the stored OrderForm rows and the current
 * User's VIP deadline. setUp runs AsyncTasks inline and backdates the start time so the block-ads
 * rows are shown. tearDown switches BP's forced payment off so one test's paid path does not carry
 * into the next.
 */
package net.cybelia.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import c.b.BP;

import cn.bmob.v3.BmobStore;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;
import java.util.List;

import net.cybelia.star.activity.BaseActivity;
import net.cybelia.star.activity.LoginActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.OrderActivity;
import net.cybelia.star.activity.OrderDetailsActivity;
import net.cybelia.star.activity.SettingsActivity;
import net.cybelia.star.activity.VipActivity;
import net.cybelia.star.bmob.User;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.util.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The VIP (block ads) screen and my orders, reached from the start. The user is on day
 * three after installing, so the block-ads rows show (no ads nor VIP rows in the first two days).
 */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000). It backdates the start time and states the
     * expected VIP spans, such as 7 * DAY for the week package.
     */
    private static final long DAY = 86400000L;

    private Context mApp;
    /**
     * Set by startApp. myTab, myNickName and tapMyRow all read it, so they must run after
     * startApp.
     */
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        // Runs every AsyncTask on the calling thread, so a click followed by AppStart.idle has
        // finished its work before the assertions read the store or the toasts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mApp = RuntimeEnvironment.getApplication();
        // Three days back puts the app past its first two days, so the block-ads rows appear.
        // firstTwoDaysHideTheBlockAdsRow sets it back to now to check the opposite.
        Configuration.getInstance(mApp).setStartAppTime(System.currentTimeMillis() - 3 * DAY);
        // Three packages: two visible, and one with visibility false that the list must leave out
        // (the list test counts 2). Week has 'order' 1 and Month has 2, and the list shows Week
        // first, so rows follow ascending order. The single quotes are turned into double quotes
        // by json().
        BmobStore.writeTable("BlockAdsVip", json("[{'objectId':'vipMonth01','name':'Month','brief':'31 days',"
                + "'money':6.0,'length':1,'unit':'month','order':2,'visibility':true},"
                + "{'objectId':'vipWeek001','name':'Week','brief':'7 days','money':2.0,'length':7,'unit':'day',"
                + "'order':1,'visibility':true},"
                + "{'objectId':'vipOld0001','name':'Old','brief':'gone','money':1.0,'order':0,'visibility':false}]"));
    }

    @After
    public void tearDown() {
        // Without this reset, a test that forced payment would make every later purchase succeed.
        BP.setPayForTest(false);
    }

    // ---- the jobs ----

    @Test
    public void myTabVipRowAsksForLoginThenListsThePackages() throws Exception {
        startApp();
        // With no one logged in, the block-ads row starts LoginActivity instead of the VIP screen.
        // Once a user signs up, the same tap opens VipActivity.
        assertEquals(LoginActivity.class.getName(), tapMyRow(R.id.groupBlockAds).getComponent().getClassName());
        AppStart.signUp("amy", null);
        VipActivity vip = AppStart.open(VipActivity.class, tapMyRow(R.id.groupBlockAds));
        ListView list = vip.findViewById(R.id.listVip);
        // Two rows, not three: the package with visibility false is filtered out.
        assertEquals(2, list.getAdapter().getCount());
        // Only the first row carries the extra label between brief and price. The price shows as
        // the double's string form, 2.0.
        assertEquals("[Week, 7 days, 推荐, 2.0]", AppStart.visibleTexts(list.getAdapter().getView(0, null, list)).toString());
        assertEquals("[Month, 31 days, 6.0]", AppStart.visibleTexts(list.getAdapter().getView(1, null, list)).toString());
    }

    @Test
    public void settingsRowBuyEndsUnpaidWithAnUnpaidOrderInMyOrders() throws Exception {
        // Signing up before startApp means the My tab is built for a logged-in user.
        AppStart.signUp("amy", null);
        startApp();
        SettingsActivity settings = AppStart.open(SettingsActivity.class, tapMyRow(R.id.groupSettings));
        settings.findViewById(R.id.groupBlockAds).performClick();
        VipActivity vip = AppStart.next(settings, VipActivity.class);
        // Two packages are installed with version codes 1 and 8 before the pay tap. With them in
        // place, the tap still ends in the pay_failure toast.
        AppStart.install("com.tencent.mm", 1);
        AppStart.install("cn.bmob.knowledge", 8);
        vip.findViewById(R.id.btnWeixinPay).performClick();
        // Drains the pending work so the failure toast and the OrderForm write have both happened
        // before they are read.
        AppStart.idle();
        assertEquals(mApp.getString(R.string.pay_failure), ShadowToast.getTextOfLatestToast());
        // An order row is written even though payment failed. It has isPay false, and the user
        // does not become VIP.
        JsonObject order = BmobStore.readTable("OrderForm").get(0).getAsJsonObject();
        assertFalse(order.get("isPay").getAsBoolean());
        assertFalse(UserUtils.isVip(User.getCurrentUser(User.class)));

        // The right-hand button of the VIP screen opens OrderActivity, where the unpaid order
        // carries the no_payment label.
        vip.findViewById(R.id.btnRight).performClick();
        OrderActivity orders = AppStart.next(vip, OrderActivity.class);
        assertTrue(AppStart.visibleTexts(orders).contains(mApp.getString(R.string.no_payment)));
    }

    @Test
    public void myTabVipRowPaidPathWhenTheTestMakesTheStandInPay() throws Exception {
        AppStart.signUp("amy", null);
        startApp();
        VipActivity vip = AppStart.open(VipActivity.class, tapMyRow(R.id.groupBlockAds));
        AppStart.install("com.eg.android.AlipayGphone", 1);
        // Makes BP report success for the next payment; tearDown turns this off again.
        BP.setPayForTest(true);
        vip.findViewById(R.id.btnAlipay).performClick();
        AppStart.idle();

        JsonObject order = BmobStore.readTable("OrderForm").get(0).getAsJsonObject();
        assertTrue(order.get("isPay").getAsBoolean());
        assertTrue(order.get("availability").getAsBoolean());
        // The week package (length 7, unit day) yields a deadline about seven days ahead. The
        // order is both paid and marked available.
        assertDeadlineIn(7 * DAY);
        assertEquals(mApp.getString(R.string.block_ads_success), ShadowToast.getTextOfLatestToast());
        // event_update_user_data reached the My tab: the nickname is in the VIP colour
        assertEquals(mApp.getColor(R.color.vip_text_color), myNickName().getCurrentTextColor());
    }

    @Test
    public void paidOrderIdActivatesOnceThenIsRefused() throws Exception {
        String me = AppStart.signUp("amy", null);
        // A paid order not yet used. Its objectId is the activation code that is typed in.
        String code = addOrder(me, true, false);
        startApp();
        VipActivity vip = AppStart.open(VipActivity.class, tapMyRow(R.id.groupBlockAds));
        activate(vip, code);
        assertEquals(mApp.getString(R.string.block_ads_success), ShadowToast.getTextOfLatestToast());
        assertDeadlineIn(7 * DAY);
        String deadline = User.getCurrentUser(User.class).getVipDeadline().getDate();
        // The state line is vip_state_date filled with the deadline's date string.
        assertEquals(vip.getString(R.string.vip_state_date, deadline),
                ((TextView) vip.findViewById(R.id.textVipState)).getText().toString());

        // A second use of the same code is refused with activation_code_overdue. The deadline
        // stays at about seven days and is not pushed to fourteen.
        activate(vip, code);
        assertEquals(mApp.getString(R.string.activation_code_overdue), ShadowToast.getTextOfLatestToast());
        assertDeadlineIn(7 * DAY);
    }

    @Test
    public void rewardVideoHasNoAdSoNothingIsAwarded() throws Exception {
        AppStart.signUp("amy", null);
        startApp();
        VipActivity vip = AppStart.open(VipActivity.class, tapMyRow(R.id.groupBlockAds));
        // The waiting toast appears at once. After idle no deadline exists and the button stays
        // enabled, because no video was shown and nothing was awarded.
        vip.findViewById(R.id.btnGetFree).performClick();
        assertEquals(mApp.getString(R.string.waiting_label), ShadowToast.getTextOfLatestToast());
        AppStart.idle();
        assertNull(User.getCurrentUser(User.class).getVipDeadline());
        assertTrue(vip.findViewById(R.id.btnGetFree).isEnabled());
    }

    @Test
    public void myOrdersListOpensDetailsAndDeletes() throws Exception {
        String me = AppStart.signUp("amy", null);
        String paid = addOrder(me, true, false);
        // Another user's unpaid order is stored too, and must not appear in this user's list.
        addOrder("someoneElse", false, false);
        startApp();
        OrderActivity orders = AppStart.open(OrderActivity.class, tapMyRow(R.id.groupOrder));
        ListView list = orders.findViewById(R.id.listData);
        // The adapter count includes footer views, so they are subtracted to count only order
        // rows.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        OrderDetailsActivity details = AppStart.next(orders, OrderDetailsActivity.class);
        List<String> texts = AppStart.visibleTexts(details);
        // The details screen shows the orderId, the paid label, the package name and its span
        // text.
        assertTrue(texts.toString(), texts.contains(paid) && texts.contains(mApp.getString(R.string.already_payment)));
        assertTrue(texts.toString(), texts.contains("Week") && texts.contains("7 day"));

        // A long press asks for confirmation, and dialog button 2 deletes. The store keeps one
        // row, the other user's order, and the list drops to zero rows.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AppStart.tapDialogButton(2);
        assertEquals(mApp.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, BmobStore.readTable("OrderForm").size());
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void vipUserGetsNoAdsAndTheVipColour() throws Exception {
        // A deadline one day ahead makes the user VIP at start. The static ads switch is off and
        // the nickname uses the VIP colour.
        AppStart.signUp("amy", new Date(System.currentTimeMillis() + DAY));
        startApp();
        assertFalse(BaseActivity.mDisplayAds);
        assertEquals(mApp.getColor(R.color.vip_text_color), myNickName().getCurrentTextColor());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void badActivationCodesGetTheirMessages() throws Exception {
        String me = AppStart.signUp("amy", null);
        String unpaid = addOrder(me, false, false);
        // Opened straight from an Intent without startApp, so mMain is never set and the My tab
        // helpers are not used here.
        VipActivity vip = AppStart.open(VipActivity.class, new Intent(mApp, VipActivity.class));
        // An empty code is caught in the form with a field error, before any lookup.
        activate(vip, "");
        assertEquals(mApp.getString(R.string.empty_error_label),
                ((EditText) vip.findViewById(R.id.editCode)).getError().toString());
        activate(vip, "noSuchCode");
        // An unknown code yields a fixed literal toast text, not a string resource.
        assertEquals("激活码不存在", ShadowToast.getTextOfLatestToast());
        // A code that exists but belongs to an unpaid order gives activation_code_invalid and
        // leaves the user without a deadline.
        activate(vip, unpaid);
        assertEquals(mApp.getString(R.string.activation_code_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(User.getCurrentUser(User.class).getVipDeadline());
    }

    @Test
    public void sixRewardsADayCloseTheFreeButton() throws Exception {
        Configuration config = Configuration.getInstance(mApp);
        // Records six rewards for today in Configuration before the screen opens. With six
        // recorded, the free button opens disabled and reads back_tomorrow.
        for (int i = 0; i < 6; i++) {
            config.setAwardVipForWatchVideo();
        }
        AppStart.signUp("amy", null);
        VipActivity vip = AppStart.open(VipActivity.class, new Intent(mApp, VipActivity.class));
        Button free = vip.findViewById(R.id.btnGetFree);
        assertFalse(free.isEnabled());
        assertEquals(mApp.getString(R.string.back_tomorrow), free.getText().toString());
    }

    @Test
    public void firstTwoDaysHideTheBlockAdsRow() {
        // A start time of now lies within the first two days, so the My tab hides the block-ads
        // row.
        Configuration.getInstance(mApp).setStartAppTime(System.currentTimeMillis());
        startApp();
        assertEquals(android.view.View.GONE, myTab().findViewById(R.id.groupBlockAds).getVisibility());
    }

    // ---- helpers ----

    private static JsonArray json(String s) {
        // Lets the tests write JSON with single quotes. Every ' becomes ", so no value can contain
        // an apostrophe.
        return JsonParser.parseString(s.replace('\'', '"')).getAsJsonArray();
    }

    private void startApp() {
        mMain = AppStart.toMain();
        // AppStart.toMain leaves a dialog open, and it is dismissed so the My tab can be clicked.
        // getLatestDialog must not be null here.
        ShadowDialog.getLatestDialog().dismiss();
        ((RadioButton) mMain.findViewById(R.id.btnMy)).performClick();
        AppStart.idle();
    }

    private android.view.View myTab() {
        ViewPager pager = mMain.findViewById(R.id.bodyPager);
        // The My tab is page 3 of the body pager. Its fragment's root view holds the block-ads,
        // settings and order rows and the nickname.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
    }

    private TextView myNickName() {
        return myTab().findViewById(R.id.textNickName);
    }

    private Intent tapMyRow(int id) {
        myTab().findViewById(id).performClick();
        // Returns the Intent that MainActivity asked to start without launching it, or null if the
        // click started nothing. AppStart.open then launches it.
        return shadowOf(mMain).getNextStartedActivity();
    }

    /** An OrderForm row for the week package; returns its objectId (the activation code). */
    private static String addOrder(String userId, boolean paid, boolean used) throws Exception {
        JsonArray rows = BmobStore.readTable("OrderForm");
        // The id is built from the row count plus 10000: "order10000" for an empty table, then
        // "order10001". It stays unique while rows are only appended. The same string serves as
        // objectId, orderId and activation code.
        String id = "order" + (rows.size() + 10000);
        // The vip field points at the week package, so a successful activation grants seven days.
        // The used flag is stored as availability.
        rows.addAll(json("[{'objectId':'" + id + "','createdAt':'2024-01-31 08:00:00','updatedAt':'2024-01-31 08:00:00',"
                + "'user':'" + userId + "','vip':'vipWeek001','orderId':'" + id + "','name':'VIP','descript':'Week',"
                + "'isPay':" + paid + ",'availability':" + used + ",'payment':'Alipay','money':2.0}]"));
        BmobStore.writeTable("OrderForm", rows);
        return id;
    }

    private static void activate(VipActivity vip, String code) {
        ((EditText) vip.findViewById(R.id.editCode)).setText(code);
        // Activation is asynchronous, so idle lets its toast and user update land before the
        // caller checks them.
        vip.findViewById(R.id.btnActivate).performClick();
        AppStart.idle();
    }

    /** The current user's VIP deadline lies about span from now (within a minute). */
    private static void assertDeadlineIn(long span) {
        User user = User.getCurrentUser(User.class);
        assertNotNull(user.getVipDeadline());
        // getTimeMillis turns the BmobDate into epoch milliseconds. The 60000 ms tolerance absorbs
        // the time that passes between activation and this check.
        long left = UserUtils.getTimeMillis(user.getVipDeadline()) - System.currentTimeMillis();
        assertTrue("left " + left, Math.abs(left - span) < 60000L);
    }
}
