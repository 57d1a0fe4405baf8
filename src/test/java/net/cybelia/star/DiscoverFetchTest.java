/*
 * Robolectric tests that drive each fetching Discover screen the way a user would, then check what
 * it shows, caches, copies, shares and saves. Each test gets a fresh replacement server from
 * startServer, and the online config is pointed at it before any screen reads a URL. Screens are
 * reached by openFromDiscover, which builds the main activity and clicks a Discover grid cell.
 * Loading is asynchronous, so checks wait on AppStart.waitUntil rather than reading views straight
 * after a click. The last few tests build activities directly, or call the query utilities without
 * a screen, to reach paging, failure and offline paths.
 */
package net.cybelia.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import net.cybelia.star.activity.AlmanacSearchActivity;
import net.cybelia.star.activity.DreamDetailsActivity;
import net.cybelia.star.activity.DreamResultActivity;
import net.cybelia.star.activity.DreamSearchActivity;
import net.cybelia.star.activity.JokeActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.PhoneLuckActivity;
import net.cybelia.star.activity.PreviewImageActivity;
import net.cybelia.star.activity.QQLuckyActivity;
import net.cybelia.star.activity.ReadJokeActivity;
import net.cybelia.star.data.DiscoverData;
import net.cybelia.star.litepal.KeywordRecord;
import net.cybelia.star.litepal.LocalAlmanac;
import net.cybelia.star.util.ConstellationUtils;
import net.cybelia.star.util.JuheUtils;
import net.cybelia.star.util.OnlineConfigAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/**
 * The Discover screens that fetch their data (almanac, jokes, dreams, phone and QQ
 * number luck), each reached from the start through the Discover grid, with the replacement
 * server on a free port of 127.0.0.1 and rows seeded in the local Bmob store.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFetchTest {

    /**
     * The main activity built by the latest openFromDiscover call, kept so AppStart.next can find
     * the activity started from it.
     */
    private MainActivity mMain;
    /**
     * Base URL of the running replacement server; juheAnswersGiveNullOnEveryFailure also appends a
     * path to it that has no handler.
     */
    private String mBase;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server bind any free port, and the port it bound is returned, so
        // parallel or repeated runs do not collide.
        int port = ReplacementServer.start(0);
        mBase = "http://127.0.0.1:" + port;
        OnlineConfigAgent agent = OnlineConfigAgent.getInstance();
        // These overrides must be in place before any screen is opened, because the screens read
        // their URLs from this config.
        agent.setConfigParams("juhe_base_url", mBase);
        agent.setConfigParams("juhe_qq_base_url", mBase);
        // Unlike the two base URLs, the phone URL is a template whose %s placeholder stands for
        // the typed number.
        agent.setConfigParams("phone_luck_url", mBase + "/%s.htm");
    }

    @After
    public void stopServer() {
        // Runs after every test, including the one that has already stopped the server itself
        // partway through.
        ReplacementServer.stop();
    }

    // ------------------------------------------------------------------ helpers

    /** From the launcher to the Discover tab, then a tap on the grid cell named name. */
    private <T extends Activity> T openFromDiscover(String name, Class<T> cls) {
        // Each call builds a new main activity, so a test can open several Discover screens one
        // after another.
        mMain = AppStart.toMain();
        ViewPager pager = mMain.findViewById(R.id.bodyPager);
        // Page 1 of the body pager is the Discover tab; idling lets its fragment create the view
        // read on the next line.
        pager.setCurrentItem(1);
        AppStart.idle();
        View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        GridView grid = tab.findViewById(R.id.gridDiscover);
        // The grid's adapter is set asynchronously, so the loop below would find no cells without
        // this wait.
        AppStart.waitUntil(() -> grid.getAdapter() != null);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            DiscoverData data = (DiscoverData) grid.getAdapter().getItem(i);
            // Null items are skipped, and cells are matched on the display name, for example 黄历查询
            // for the almanac.
            if (data != null && name.equals(data.getName())) {
                // A null view is passed with the position used as the id, which is enough for the
                // grid's click listener to pick the entry.
                grid.performItemClick(null, i, i);
                return AppStart.next(mMain, cls);
            }
        }
        // Reached only when no cell carries the name, so the test fails naming the missing cell
        // instead of on a later null.
        throw new AssertionError("no Discover cell " + name);
    }

    private static boolean shown(Activity activity, int id) {
        // Only the view's own visibility is checked, so INVISIBLE and GONE both count as not shown
        // and hidden ancestors are ignored.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void swipe(View view, float fromX, float toX) {
        // All three events share one down time and are 10 ms apart at height 50; for 400 to 100
        // the move lands halfway, at x 250.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    private static String s(int id) {
        // Expectations are read from the app's string resources so they follow any change to the
        // texts.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    // ------------------------------------------------------------------ almanac

    @Test
    public void almanacShowsBmobDaysCachesThemAndNoDataElsewhere() throws Exception {
        // Two consecutive days, 10 and 11 March 2024, so the test can step forward and back
        // between rows without leaving the seeded range.
        AppStart.seed("Almanac", "[{\"objectId\":\"a1\",\"year\":2024,\"month\":3,\"day\":10,\"tiangan\":\"甲辰 丁卯 丙子\","
                + "\"nongli\":\"二月初一\",\"yi\":\"祭祀 出行\",\"ji\":\"动土\",\"updatedAt\":\"2024-01-01 00:00:00\"},"
                + "{\"objectId\":\"a2\",\"year\":2024,\"month\":3,\"day\":11,\"tiangan\":\"甲辰 丁卯 丁丑\","
                + "\"nongli\":\"二月初二\",\"yi\":\"嫁娶\",\"ji\":\"安葬\",\"updatedAt\":\"2024-01-01 00:00:00\"}]");
        AlmanacSearchActivity almanac = openFromDiscover("黄历查询", AlmanacSearchActivity.class);
        // today has no row
        AppStart.waitUntil(() -> shown(almanac, R.id.textEmpty));
        assertEquals(s(R.string.no_data), AppStart.text(almanac, R.id.textEmpty));

        java.util.Calendar day = java.util.Calendar.getInstance();
        // Noon keeps the instant well inside 10 March in the default time zone, whatever that zone
        // is.
        day.set(2024, java.util.Calendar.MARCH, 10, 12, 0, 0);
        almanac.onDateSet(null, day.getTimeInMillis());
        AppStart.waitUntil(() -> shown(almanac, R.id.groupAlmanac));
        assertEquals("祭祀 出行", AppStart.text(almanac, R.id.textYi));
        // The day field shows 丙子, the third space-separated part of row a1's tiangan.
        assertEquals("丙子", AppStart.text(almanac, R.id.textTianganDay));
        // The button for returning to today is shown only while another date is on screen; the end
        // of this test checks it hides again.
        assertTrue(shown(almanac, R.id.btnToday));

        swipe(almanac.findViewById(R.id.groupAlmanac), 400, 100); // to the left: the next day
        // Both conditions are needed, because the group can still be visible with the previous
        // day's text while the next day loads.
        AppStart.waitUntil(() -> "嫁娶".equals(AppStart.text(almanac, R.id.textYi)) && shown(almanac, R.id.groupAlmanac));
        assertEquals("11", AppStart.text(almanac, R.id.textDay));
        // Both fetched days are now stored locally, which the step back relies on.
        assertEquals(2, LitePal.order("day").find(LocalAlmanac.class).size());

        // back a day: read from the local cache, the Bmob table emptied
        AppStart.seed("Almanac", "[]");
        // With the seeded table now empty, the 10 March text can only come from the local cache.
        almanac.findViewById(R.id.btnPrevious).performClick();
        AppStart.waitUntil(() -> "祭祀 出行".equals(AppStart.text(almanac, R.id.textYi)) && shown(almanac, R.id.groupAlmanac));

        // a field tapped shows its full text
        almanac.findViewById(R.id.textJi).performClick();
        // The dialog opened by the tap must contain the field's whole text.
        assertTrue(AppStart.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("动土"));

        // share and save the page as an image
        almanac.findViewById(R.id.btnRight).performClick();
        // The share dialog is a fragment added asynchronously, found by its tag.
        AppStart.waitUntil(() -> almanac.getSupportFragmentManager().findFragmentByTag("AlmanacSearchActivity_share") != null);
        // with QQ installed, QQ好友 hands the page's image to it
        AppStart.install("com.tencent.mobileqq", 1);
        DialogFragment share = (DialogFragment) almanac.getSupportFragmentManager()
                .findFragmentByTag("AlmanacSearchActivity_share");
        ((GridView) share.getDialog().findViewById(R.id.gridShare)).performItemClick(null, 4, 4);
        // A one-element array lets the waiting lambda store the intent it polled, since a captured
        // local must stay effectively final.
        Intent[] sent = new Intent[1];
        AppStart.waitUntil(() -> (sent[0] = shadowOf(almanac).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        assertEquals("com.tencent.mobileqq", sent[0].getPackage());
        assertNotNull(sent[0].getParcelableExtra(Intent.EXTRA_STREAM));
        // Storage permissions are granted before saving so the save path reaches its success
        // toast.
        shadowOf(almanac.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        almanac.findViewById(R.id.btnRight2).performClick();
        AppStart.waitUntil(() -> s(R.string.save_image_success).equals(ShadowToast.getTextOfLatestToast()));

        almanac.findViewById(R.id.btnToday).performClick();
        // Back on today, which has no row, the empty state returns and the button for today hides
        // again.
        AppStart.waitUntil(() -> shown(almanac, R.id.textEmpty));
        assertFalse(shown(almanac, R.id.btnToday));
    }

    // ------------------------------------------------------------------ jokes

    @Test
    public void textAndPictureJokesListReadCopyShareAndPreview() throws Exception {
        // A second loopback server on a free port serves the same short fixed body with status 200
        // for every path, standing in for the picture host.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", exchange -> {
            byte[] body = "GIF89a-picture".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        images.start();
        String picture = "http://127.0.0.1:" + images.getAddress().getPort() + "/cat.png";
        // j3 is hidden by visibility false and j4 carries an image, so the text list should hold
        // only j1 and j2.
        AppStart.seed("Joke", "[{\"objectId\":\"j1\",\"content\":\"第一个笑话\",\"withImage\":false,\"visibility\":true},"
                + "{\"objectId\":\"j2\",\"content\":\"第二个笑话\",\"withImage\":false,\"visibility\":true},"
                + "{\"objectId\":\"j3\",\"content\":\"藏起来的笑话\",\"withImage\":false,\"visibility\":false},"
                + "{\"objectId\":\"j4\",\"content\":\"一张趣图\",\"image\":\"" + picture
                + "\",\"withImage\":true,\"visibility\":true,\"updatedAt\":\"2024-05-01 10:00:00\"}]");
        try {
            JokeActivity text = openFromDiscover("笑话大全", JokeActivity.class);
            ListView list = text.findViewById(R.id.listData);
            // The count of 3 is the two visible text jokes plus the footer row.
            AppStart.waitUntil(() -> list.getAdapter().getCount() == 3); // two jokes and the footer
            list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
            ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.appDialogList);
            // Option 0 copies the long-pressed joke to the clipboard.
            options.performItemClick(null, 0, 0);
            assertEquals(s(R.string.copy_success), ShadowToast.getTextOfLatestToast());
            ClipboardManager clipboard = (ClipboardManager) text.getSystemService(Context.CLIPBOARD_SERVICE);
            // Both visible text jokes end in 笑话, so this holds whichever one was copied.
            assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("笑话"));
            list.performItemClick(null, 0, 0);
            ReadJokeActivity read = AppStart.next(text, ReadJokeActivity.class);
            WebView web = read.findViewById(R.id.webContent);
            // The joke body is rendered into the WebView through loadDataWithBaseURL, and a text
            // joke has its image view hidden.
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.endsWith("笑话"));
            assertFalse(shown(read, R.id.imageJoke));

            JokeActivity pictures = openFromDiscover("搞笑趣图", JokeActivity.class);
            ListView pictureList = pictures.findViewById(R.id.listData);
            // The count of 2 is j4, the only visible picture joke, plus the footer.
            AppStart.waitUntil(() -> pictureList.getAdapter().getCount() == 2);
            pictureList.performItemClick(null, 0, 0);
            ReadJokeActivity readPicture = AppStart.next(pictures, ReadJokeActivity.class);
            // The time line includes the row's updatedAt value.
            assertTrue(AppStart.text(readPicture, R.id.textTime).contains("2024-05-01 10:00:00"));
            // the menu: share, then a larger text size
            readPicture.findViewById(R.id.btnRight).performClick();
            PopupWindow menu = shadowOf(readPicture.getApplication()).getLatestPopupWindow();
            ListView items = (ListView) menu.getContentView();
            // Menu item 0 opens the share dialog, which the tag check below finds.
            items.performItemClick(null, 0, 0);
            AppStart.idle();
            assertNotNull(readPicture.getSupportFragmentManager().findFragmentByTag("ReadJokeActivity_share"));
            readPicture.findViewById(R.id.btnRight).performClick();
            // Position 1, given id 2, opens the text size dialog.
            items.performItemClick(null, 1, 2);
            ListView sizes = ShadowDialog.getLatestDialog().findViewById(R.id.appDialogList);
            sizes.performItemClick(null, 4, 4);
            // Choice 4 in the size dialog sets the WebView's text zoom to 130.
            assertEquals(130, ((WebView) readPicture.findViewById(R.id.webContent)).getSettings().getTextZoom());

            readPicture.findViewById(R.id.imageJoke).performClick();
            PreviewImageActivity preview = AppStart.next(readPicture, PreviewImageActivity.class);
            shadowOf(preview.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            preview.findViewById(R.id.btnSave).performClick();
            // Saving from the preview needs the storage permissions granted just before it.
            AppStart.waitUntil(() -> s(R.string.save_image_success).equals(ShadowToast.getTextOfLatestToast()));
            preview.findViewById(R.id.btnShare).performClick();
            AppStart.idle();
            assertNotNull(preview.getSupportFragmentManager().findFragmentByTag("PreviewImageActivity_share"));
        } finally {
            // The picture server is stopped even when an assertion fails, so its port is not left
            // bound.
            images.stop(0);
        }
    }

    // ------------------------------------------------------------------ dreams

    @Test
    public void dreamKeywordListsMatchesOpensDetailsAndKeepsHistory() {
        DreamSearchActivity search = openFromDiscover("周公解梦", DreamSearchActivity.class);
        EditText edit = search.findViewById(R.id.editKeywords);
        // An empty keyword sets the field's error and opens no result screen.
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals(s(R.string.keyword_is_empty), edit.getError().toString());

        // Both keywords have answers on the replacement server, and each opens the first match's
        // details.
        for (String keyword : new String[]{"蛇", "下雨"}) {
            edit.setText(keyword);
            search.findViewById(R.id.btnSearch).performClick();
            DreamResultActivity result = AppStart.next(search, DreamResultActivity.class);
            ListView list = result.findViewById(R.id.listResult);
            AppStart.waitUntil(() -> list.getAdapter() != null);
            list.performItemClick(null, 0, 0);
            DreamDetailsActivity details = AppStart.next(result, DreamDetailsActivity.class);
            AppStart.waitUntil(() -> shown(details, R.id.groupDream));
            // The details title is 梦见 followed by the keyword, and the body must hold more than
            // ten characters.
            assertEquals("梦见" + keyword, AppStart.text(details, R.id.textDreamTitle));
            assertTrue(AppStart.text(details, R.id.textDreamContent).length() > 10);
            if (keyword.equals("下雨")) {
                // the menu: a larger text size, then share
                float size = ((TextView) details.findViewById(R.id.textDreamContent)).getTextSize();
                details.findViewById(R.id.btnRight).performClick();
                ListView items = (ListView) shadowOf(details.getApplication()).getLatestPopupWindow().getContentView();
                items.performItemClick(null, 1, 2);
                ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.appDialogList)).performItemClick(null, 4, 4);
                // Choice 4 in the size dialog has to grow the content text.
                assertTrue(((TextView) details.findViewById(R.id.textDreamContent)).getTextSize() > size);
                details.findViewById(R.id.btnRight).performClick();
                items.performItemClick(null, 0, 0);
                AppStart.idle();
                assertNotNull(details.getSupportFragmentManager().findFragmentByTag("DreamDetailsActivity_share"));
            }
        }
        // no match: the code's empty state
        edit.setText("没有这个梦");
        search.findViewById(R.id.btnSearch).performClick();
        DreamResultActivity none = AppStart.next(search, DreamResultActivity.class);
        // A keyword with no match still opens the result screen, which then shows its empty state.
        AppStart.waitUntil(() -> shown(none, R.id.textEmpty));

        // the history (timestamps are whole seconds, so the order of these three is not fixed); one deleted
        ListView history = search.findViewById(R.id.listKeyword);
        // Three records means all three searched keywords were stored and the empty search was
        // not.
        AppStart.waitUntil(() -> history.getAdapter() != null && history.getAdapter().getCount() == 3);
        // The row is built straight from the adapter so its delete button can be clicked without
        // laying out the list.
        View row = history.getAdapter().getView(0, null, history);
        String first = ((TextView) row.findViewById(R.id.textKeywords)).getText().toString();
        row.findViewById(R.id.btnDelete).performClick();
        assertEquals(2, history.getAdapter().getCount());
        // Deleting a row removes its record from the database as well as from the list.
        assertFalse(LitePal.isExist(KeywordRecord.class, "keyword = ?", first));
        // a history row searches again
        String again = ((KeywordRecord) history.getAdapter().getItem(0)).getKeyword();
        history.performItemClick(null, 0, 0);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(again, intent.getStringExtra("extra_keyword"));
        // Searching again from history adds no record, so the count stays at 2.
        assertEquals(2, LitePal.order("updatedAt").find(KeywordRecord.class).size());
    }

    // ------------------------------------------------------------------ phone number luck

    @Test
    public void phoneLuckForTypedAndPickedNumbers() {
        PhoneLuckActivity phone = openFromDiscover("手机号吉凶", PhoneLuckActivity.class);
        EditText edit = phone.findViewById(R.id.editPhone);
        phone.findViewById(R.id.btnSearch).performClick();
        // An empty field and a seven-digit number each set a different error on the field.
        assertEquals(s(R.string.empty_error_label), edit.getError().toString());
        edit.setText("1380013");
        phone.findViewById(R.id.btnSearch).performClick();
        assertEquals(s(R.string.mobile_format_error_label), edit.getError().toString());

        WebView web = phone.findViewById(R.id.webContent);
        edit.setText("13800138000");
        phone.findViewById(R.id.btnSearch).performClick();
        AppStart.waitUntil(() -> shown(phone, R.id.webContent));
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The page is passed as the assertion message so a failure shows what was loaded.
        assertTrue(page, page.contains("13800138000") && page.contains("<p>"));

        // picked from the contacts, after READ_CONTACTS is granted
        shadowOf(phone.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The test provider is registered under the contacts authority, so the screen's queries
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        phone.findViewById(R.id.btnContacts).performClick();
        Intent pick = shadowOf(phone).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked contact comes back as a contacts URI ending in id 7, matching the provider's
        // only contact.
        shadowOf(phone).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // The stored number +86 139-1234-5678 arrives as 13912345678, with the country prefix,
        // spaces and dashes removed.
        assertEquals("13912345678", edit.getText().toString());
        phone.findViewById(R.id.btnSearch).performClick();
        AppStart.waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("13912345678"));
    }

    /** A contacts provider with one contact (id 7) holding the number +86 139-1234-5678. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries on phone data get the single number; every other query gets contact 7 with a
            // phone number flag of 1. Selection and arguments are ignored, so any contact asked
            // for gets these rows.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DATA1});
                phones.addRow(new Object[]{"+86 139-1234-5678"});
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{
                    ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            contact.addRow(new Object[]{7, 1});
            return contact;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded so queries are routed to it.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported, and the write methods below change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ QQ number luck

    @Test
    public void qqLuckForTwoNumbersAndNoDataForAMalformedOne() {
        QQLuckyActivity qq = openFromDiscover("QQ号吉凶", QQLuckyActivity.class);
        EditText edit = qq.findViewById(R.id.editQQ);
        LinearLayout group = qq.findViewById(R.id.groupResult);
        qq.findViewById(R.id.btnSearch).performClick(); // empty: the code does nothing
        AppStart.idle();
        // Neither the empty state nor the progress bar appears, which shows that the empty search
        // started no request.
        assertFalse(shown(qq, R.id.textEmpty) || shown(qq, R.id.progress));
        for (String number : new String[]{"10001", "123456789"}) {
            edit.setText(number);
            qq.findViewById(R.id.btnSearch).performClick();
            // The result group stays visible from the previous number, so the wait also requires
            // the new number's text to be in it.
            AppStart.waitUntil(() -> shown(qq, R.id.groupResult) && AppStart.visibleTexts(group).toString().contains(number));
            List<String> texts = AppStart.visibleTexts(group);
            // A result holds both the conclusion and the analysis labels; the texts are the
            // assertion message.
            assertTrue(texts.toString(), texts.contains(s(R.string.qq_conclusion)) && texts.contains(s(R.string.qq_analysis)));
        }
        edit.setText("12");
        qq.findViewById(R.id.btnSearch).performClick();
        // The two-digit number gets no result and the screen shows no_data rather than a result
        // group.
        AppStart.waitUntil(() -> shown(qq, R.id.textEmpty));
        assertEquals(s(R.string.no_data), AppStart.text(qq, R.id.textEmpty));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void juheAnswersGiveNullOnEveryFailure() {
        assertNotNull(JuheUtils.queryDream("鱼"));
        assertEquals("1", JuheUtils.queryDream("蛇").getResult()[0].getId());
        assertNull(JuheUtils.queryDream("没有这个梦"));     // error_code 212801
        assertNull(JuheUtils.queryDreamDetail("999"));
        assertNull(JuheUtils.queryQQ("0123"));             // error_code 216701
        // A null keyword also yields null rather than an exception.
        assertNull(JuheUtils.queryDream(null));
        // The base URL is moved to a path the server does not handle, so the answer is an error
        // page that does not parse.
        OnlineConfigAgent.getInstance().setConfigParams("juhe_base_url", mBase + "/none");
        assertNull(JuheUtils.queryDream("蛇"));            // 404 page, not JSON
        // The server is stopped partway through, so the remaining calls fail to connect;
        // stopServer still runs after the test.
        ReplacementServer.stop();
        assertNull(JuheUtils.queryQQ("123456"));           // nothing listening
        // The phone lookup also yields null once nothing is listening.
        assertNull(ConstellationUtils.getPhoneResult("13800138000"));
    }

    @Test
    public void jokesLoadTheNextPageOfTwentyAtTheEndOfTheList() throws Exception {
        StringBuilder rows = new StringBuilder();
        // 23 rows are one full page of twenty plus three more.
        for (int i = 0; i < 23; i++) {
            rows.append(i > 0 ? "," : "").append("{\"objectId\":\"p").append(i).append("\",\"content\":\"笑话")
                    .append(i).append("\",\"withImage\":false,\"visibility\":true}");
        }
        AppStart.seed("Joke", "[" + rows + "]");
        // The list is built directly with extra_with_image false, which gives the text jokes list.
        JokeActivity jokes = Robolectric.buildActivity(JokeActivity.class, new Intent()
                .setClassName("net.cybelia.star", JokeActivity.class.getName()).putExtra("extra_with_image", false))
                .setup().get();
        ListView list = jokes.findViewById(R.id.listData);
        // The first page of 20 plus the footer gives 21.
        AppStart.waitUntil(() -> list.getAdapter().getCount() == 21);
        list.setSelection(20);
        AppStart.idle();
        ((AbsListView.OnScrollListener) jokes.getSupportFragmentManager().findFragmentById(R.id.content))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The remaining three rows are added to the 21 already listed, giving 24.
        AppStart.waitUntil(() -> list.getAdapter().getCount() == 24);
    }

    @Test
    public void offlineTheScreensSayNoNetwork() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        QQLuckyActivity qq = Robolectric.buildActivity(QQLuckyActivity.class).setup().get();
        ((EditText) qq.findViewById(R.id.editQQ)).setText("123456");
        qq.findViewById(R.id.btnSearch).performClick();
        // No wait is needed, because the offline message is set straight from the click.
        assertEquals(s(R.string.no_network), AppStart.text(qq, R.id.textEmpty));
        PhoneLuckActivity phone = Robolectric.buildActivity(PhoneLuckActivity.class).setup().get();
        // The number field is left empty, and the no_network message still appears on the empty
        // view.
        phone.findViewById(R.id.btnSearch).performClick();
        assertEquals(s(R.string.no_network), AppStart.text(phone, R.id.textEmpty));
        JokeActivity jokes = Robolectric.buildActivity(JokeActivity.class).setup().get();
        AppStart.idle();
        // The joke list shows the offline message in its hint view rather than an empty view.
        assertEquals(s(R.string.no_network), AppStart.text(jokes, R.id.textHint));
    }
}
