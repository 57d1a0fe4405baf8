/*
 * Exercises the news features through the UI, starting from launch. seed empties the local LitePal
 * tables and writes 26 News rows, of which 25 are visible. newsTab, readFirst and menu walk from
 * the home screen to the News tab, into the newest article and through its popup menu. The tests
 * cover list order and paging, cache versus store refresh, read records, favourites, error
 * reports, comments behind a login, the reward payment and the deep link. clearLocalTables, menu
 * and openAndDeleteFromMyScreens are public static because PsychologicalTestTest reuses them with
 * its own tables and reader.
 */
package net.cybelia.star.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import c.b.BP;

import cn.bmob.v3.BmobStore;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import net.cybelia.star.AppStart;
import net.cybelia.star.R;
import net.cybelia.star.activity.ErrorsActivity;
import net.cybelia.star.activity.FavoritesActivity;
import net.cybelia.star.activity.LoginActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.NewsCommentActivity;
import net.cybelia.star.activity.PayActivity;
import net.cybelia.star.activity.ReadNewsActivity;
import net.cybelia.star.activity.ReadRecordActivity;
import net.cybelia.star.activity.ReportErrorActivity;
import net.cybelia.star.bmob.News;
import net.cybelia.star.fragment.NewsFragment;
import net.cybelia.star.litepal.LocalNews;
import net.cybelia.star.litepal.LocalNewsError;
import net.cybelia.star.litepal.LocalPsychologicalTest;
import net.cybelia.star.litepal.LocalPsychologicalTestError;
import net.cybelia.star.litepal.NewsFavorites;
import net.cybelia.star.litepal.NewsReadRecord;
import net.cybelia.star.litepal.PsychologicalTestFavorites;
import net.cybelia.star.litepal.PsychologicalTestReadRecord;
import net.cybelia.star.view.FlagRadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** News: the tab's list, reading an article, favourites, records, comments and error reports. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /** The LitePal stand-in keeps its database open across tests of one run: start each empty. */
    public static void clearLocalTables() {
        // Covers the psychological test tables as well as the news ones, so either test class
        // starts with no cached items, favourites, read records or error reports.
        for (Class<?> table : new Class<?>[] {LocalNews.class, NewsFavorites.class, NewsReadRecord.class,
                LocalNewsError.class, LocalPsychologicalTest.class, PsychologicalTestFavorites.class,
                PsychologicalTestReadRecord.class, LocalPsychologicalTestError.class}) {
            LitePal.deleteAll(table);
        }
    }

    @Before
    public void seed() throws Exception {
        // AsyncTask work runs inline, so an AppStart.idle() after an action completes the load it
        // started.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        clearLocalTables();
        JsonArray rows = new JsonArray();
        // Writes rows news0 to news25 whose updatedAt minute equals the index. news24 is the
        // newest visible row and news25 is hidden by visibility 0. Titles, briefs, content and
        // sources repeat the index, so any screen can be matched to its row.
        for (int i = 0; i < 26; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("objectId", "news" + i);
            // %02d pads the minute, turning 5 into "08:05:00", so string order follows time order.
            row.addProperty("updatedAt", String.format("2026-01-01 08:%02d:00", i));
            row.addProperty("title", "title " + i);
            row.addProperty("brief", "brief " + i);
            row.addProperty("content", "<p>content " + i + "</p>");
            row.addProperty("source", "source " + i);
            // the last one is hidden
            row.addProperty("visibility", i == 25 ? 0 : 1);
            rows.add(row);
        }
        BmobStore.writeTable("News", rows);
    }

    /** From the start to the News tab. */
    static NewsFragment newsTab(MainActivity main) {
        // Answers the first-launch sign picker first, then selects the News button. Page 2 of the
        // pager is the news fragment.
        AppStart.pickSign(0);
        ((RadioButton) main.findViewById(R.id.btnNews)).performClick();
        AppStart.idle();
        ViewPager pager = main.findViewById(R.id.bodyPager);
        return (NewsFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
    }

    @Test
    public void newsTabShowsNewestFirstMarksReadItemsAndPagesPastTwenty() {
        // Before launch, records a read of news23, the second-newest row. Its title must turn gray
        // while unread news24 keeps the default content colour.
        News read = new News();
        read.setObjectId("news23");
        new NewsReadRecord(read, "2026-01-01 09:00:00").save();
        MainActivity main = AppStart.toMain();
        FlagRadioButton tab = main.findViewById(R.id.btnNews);
        // The News button carries the new flag until the tab is opened.
        assertTrue(tab.isNew());
        NewsFragment fragment = newsTab(main);
        assertFalse(tab.isNew());
        ListView list = fragment.getView().findViewById(R.id.listData);
        // The adapter holds one item beyond the rows, hence the -1. The first page therefore shows
        // 20 of the 25 visible rows.
        assertEquals(20, list.getAdapter().getCount() - 1);
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.textTitle);
        TextView second = list.getAdapter().getView(1, null, list).findViewById(R.id.textTitle);
        assertEquals("title 24", first.getText().toString());
        assertEquals(main.getColor(R.color.default_content_text_color), first.getCurrentTextColor());
        assertEquals(main.getColor(R.color.gray), second.getCurrentTextColor());
        // Selecting row 20 and reporting an idle scroll loads the next page. That adds the last 5
        // visible rows for 25 in all, and all 25 are cached in LocalNews; hidden news25 never
        // appears.
        list.setSelection(20);
        AppStart.idle();
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppStart.idle();
        assertEquals(25, list.getAdapter().getCount() - 1);
        assertEquals(25, LitePal.where().find(LocalNews.class).size());
    }

    @Test
    public void theListComesFromTheCacheUntilAStartFindsNewerNews() throws Exception {
        // The first visit fills the local cache.
        newsTab(AppStart.toMain());
        // Changes row 24's title in the store without a newer updatedAt. The next start still
        // shows the cached "title 24".
        JsonArray rows = BmobStore.readTable("News");
        rows.get(24).getAsJsonObject().addProperty("title", "edited");
        BmobStore.writeTable("News", rows);
        ListView list = newsTab(AppStart.toMain()).getView().findViewById(R.id.listData);
        assertTrue(AppStart.visibleTexts(list.getAdapter().getView(0, null, list)).contains("title 24"));

        // Adds a row with a later updatedAt, which makes the next start refresh. "fresh" comes
        // first and row 24 now shows "edited" in second place.
        JsonObject fresh = rows.get(0).getAsJsonObject().deepCopy();
        fresh.addProperty("objectId", "fresh");
        fresh.addProperty("title", "fresh");
        fresh.addProperty("updatedAt", "2026-02-01 08:00:00");
        rows.add(fresh);
        BmobStore.writeTable("News", rows);
        list = newsTab(AppStart.toMain()).getView().findViewById(R.id.listData);
        assertTrue(AppStart.visibleTexts(list.getAdapter().getView(0, null, list)).contains("fresh"));
        assertTrue(AppStart.visibleTexts(list.getAdapter().getView(1, null, list)).contains("edited"));
    }

    /** Opens the first article of the News tab as a tap does. */
    static ReadNewsActivity readFirst() {
        return readFirst(AppStart.toMain());
    }

    /**
     * Clicks position 0, the newest row news24, and builds the reader from the started intent.
     * There is no idle here, so callers idle when they need loaded content.
     */
    static ReadNewsActivity readFirst(MainActivity main) {
        ListView list = newsTab(main).getView().findViewById(R.id.listData);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return Robolectric.buildActivity(ReadNewsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Taps the reader's menu item with this id (0 share, 1 favourite, 2 text size, 3 report). */
    public static void menu(Activity reader, int id) {
        reader.findViewById(R.id.btnRight).performClick();
        // The menu opens as a popup window whose content view is a ListView. The view at position
        // id is passed along with the same position and id.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(items.getAdapter().getView(id, null, items), id, id);
        AppStart.idle();
    }

    @Test
    public void readingAnArticleRecordsItAndTogglesTheFavourite() {
        ReadNewsActivity reader = readFirst();
        AppStart.idle();
        assertEquals("title 24", ((TextView) reader.findViewById(R.id.textNewsTitle)).getText().toString());
        assertEquals("source 24", ((TextView) reader.findViewById(R.id.textNewsSource)).getText().toString());
        // Opening the article must have stored a read record keyed by its objectId.
        assertTrue(LitePal.isExist(NewsReadRecord.class, "objectId = ?", "news24"));
        // Menu item 1 toggles: the first tap adds the favourite with favor_success and the second
        // removes it with cancel_favor.
        menu(reader, 1);
        assertEquals(reader.getString(R.string.favor_success), ShadowToast.getTextOfLatestToast());
        assertTrue(LitePal.isExist(NewsFavorites.class, "objectId = ?", "news24"));
        menu(reader, 1);
        assertEquals(reader.getString(R.string.cancel_favor), ShadowToast.getTextOfLatestToast());
        assertFalse(LitePal.isExist(NewsFavorites.class, "objectId = ?", "news24"));
    }

    @Test
    public void anErrorReportNeedsACauseAndReachesTheStoreAndTheLocalList() throws Exception {
        ReadNewsActivity reader = readFirst();
        // Menu item 3 starts ReportErrorActivity.
        menu(reader, 3);
        ReportErrorActivity report = Robolectric.buildActivity(ReportErrorActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        // Committing with no cause only shows content_is_empty. The activity stays open until a
        // cause is typed.
        report.findViewById(R.id.btnCommit).performClick();
        assertEquals(report.getString(R.string.content_is_empty), ShadowToast.getTextOfLatestToast());
        ((TextView) report.findViewById(R.id.editCause)).setText("typo");
        report.findViewById(R.id.btnCommit).performClick();
        AppStart.idle();
        assertTrue(report.isFinishing());
        JsonObject row = BmobStore.readTable("NewsError").get(0).getAsJsonObject();
        assertEquals("news24", row.get("newsObjectId").getAsString());
        // The stored reason only has to end with the cause, so text may come before it.
        assertTrue(row.get("reason").getAsString().endsWith("typo"));
        assertTrue(LitePal.isExist(LocalNewsError.class, "objectId = ?", "news24"));
    }

    @Test
    public void commentsNeedALoginAndAnAddedOneShowsInTheList() throws Exception {
        ReadNewsActivity reader = readFirst();
        // btnRight2 opens the comments screen for this article.
        reader.findViewById(R.id.btnRight2).performClick();
        NewsCommentActivity comments = Robolectric.buildActivity(NewsCommentActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        AppStart.idle();
        ((TextView) comments.findViewById(R.id.editComment)).setText("nice read");
        // Without a login, sending starts LoginActivity instead of posting.
        comments.findViewById(R.id.btnSend).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

        // Registers and logs in a user named "reader" through AppStart; the second argument is
        // null.
        AppStart.signUp("reader", null);
        comments.findViewById(R.id.btnSend).performClick();
        AppStart.idle();
        assertEquals(comments.getString(R.string.send_comment_success), ShadowToast.getTextOfLatestToast());
        List<String> shown = AppStart.visibleTexts(comments);
        // The new comment shows its text together with "1" followed by the minutes_ago string.
        assertTrue(shown.toString(), shown.contains("nice read") && shown.contains("1" + comments.getString(R.string.minutes_ago)));
        JsonObject row = BmobStore.readTable("NewsComment").get(0).getAsJsonObject();
        assertEquals("news24", row.get("news").getAsString());
        // a later visit reads it back from the store
        NewsCommentActivity again = Robolectric.buildActivity(NewsCommentActivity.class,
                comments.getIntent()).setup().get();
        AppStart.idle();
        assertTrue(AppStart.visibleTexts(again).contains("nice read"));
    }

    @Test
    public void theRewardScreenPaysOnlyWhenThePaymentServiceAnswersPaid() {
        ReadNewsActivity reader = readFirst();
        // Opens the reward screen with its label, the article title, a true flag and an amount of
        // 2.0.
        PayActivity.open(reader, reader.getString(R.string.reward_news), "title 24", true, 2.0d);
        Intent intent = shadowOf(reader).getNextStartedActivity();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        // By default the payment answers failure: the toast shows pay_failure and the result stays
        // canceled.
        pay.findViewById(R.id.btnPay).performClick();
        AppStart.idle();
        assertEquals(pay.getString(R.string.pay_failure), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        // setPayForTest(true) makes the next payment succeed. The finally block resets it so a
        // failed assertion cannot leave later tests paying.
        try {
            BP.setPayForTest(true);
            pay.findViewById(R.id.btnPay).performClick();
            AppStart.idle();
        } finally {
            BP.setPayForTest(false);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void theNewsDeepLinkOpensTheArticle() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("horoscope://detail/news?objectId=news3"));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(ReadNewsActivity.class.getName(), target.activityInfo.name);
        // Sets an explicit component so the built activity receives the link as its intent.
        link.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name);
        ReadNewsActivity reader = Robolectric.buildActivity(ReadNewsActivity.class, link).setup().get();
        AppStart.idle();
        assertEquals("title 3", ((TextView) reader.findViewById(R.id.textNewsTitle)).getText().toString());

        // An objectId with no row finishes the reader and shows open_failure.
        link.setData(Uri.parse("horoscope://detail/news?objectId=gone"));
        reader = Robolectric.buildActivity(ReadNewsActivity.class, link).setup().get();
        AppStart.idle();
        assertTrue(reader.isFinishing());
        assertEquals(reader.getString(R.string.open_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesRecordsAndErrorsOpenTheArticleAndALongPressDeletesIt() {
        // One favourite, the read record from opening and an error row saved directly give news24
        // an item on each of the three My screens. Page 1 of those screens is their news tab.
        MainActivity main = AppStart.toMain();
        ReadNewsActivity reader = readFirst(main);
        menu(reader, 1);
        // Takes the News object that the reader received under "extra_data".
        News news = (News) reader.getIntent().getSerializableExtra("extra_data");
        new LocalNewsError(news, "typo", "2026-01-01 09:00:00").save();
        openAndDeleteFromMyScreens(main, ReadNewsActivity.class, 1, "title 24", "news24", NewsFavorites.class, NewsReadRecord.class, LocalNewsError.class);
    }

    @Test
    public void aDeletedFavouriteLeavesNoneOutOfTheNextPage() {
        // Saves 21 favourites, news0 to news20, whose minute equals the index; the title is set
        // through ReflectionHelpers. Newest first, page one shows news20 down to news1 and news0
        // waits for page two.
        for (int i = 0; i < 21; i++) {
            News news = new News();
            news.setObjectId("news" + i);
            ReflectionHelpers.setField(news, "title", "title " + i);
            new NewsFavorites(news, String.format("2026-01-01 09:%02d:00", i)).save();
        }
        MainActivity main = AppStart.toMain();
        ((RadioButton) main.findViewById(R.id.btnMy)).performClick();
        AppStart.idle();
        main.getWindow().getDecorView().findViewById(R.id.groupFavorites).performClick();
        Activity screen = Robolectric.buildActivity(FavoritesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = screen.findViewById(R.id.bodyPager);
        pager.setCurrentItem(1);
        AppStart.idle();
        AbsListView.OnScrollListener fragment = (AbsListView.OnScrollListener) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        ListView list = ((Fragment) fragment).getView().findViewById(R.id.listData);
        // Long-presses the first item, news20, and confirms with dialog button 2. The next page
        // must begin after the 19 items still shown, so news0 is neither skipped nor repeated: 20
        // items with "title 0" at position 19.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        AppStart.tapDialogButton(2);
        list.setSelection(19);
        AppStart.idle();
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppStart.idle();
        // Footer views are subtracted so only data rows are counted.
        assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertTrue(AppStart.visibleTexts(list.getAdapter().getView(19, null, list)).contains("title 0"));
    }

    /** Favourites, records and error reports, each from its My-tab row: the item on tab `page`
     * opens the reader and a confirmed long press deletes it from the table. */
    @SuppressWarnings("unchecked")
    public static void openAndDeleteFromMyScreens(MainActivity main, Class<?> reader, int page, String title, String objectId,
            Class<?>... tables) {
        // Parallel arrays: rows[i] opens screens[i], and tables[i] is checked after the deletion.
        // The tables argument must therefore come in the order favourites, read records, error
        // reports.
        Class<?>[] screens = {FavoritesActivity.class, ReadRecordActivity.class, ErrorsActivity.class};
        int[] rows = {R.id.groupFavorites, R.id.groupReadRecord, R.id.groupReportError};
        ((RadioButton) main.findViewById(R.id.btnMy)).performClick();
        AppStart.idle();
        // For each screen: open it from the My tab, show `page`, check that the first item shows
        // the title, tap it to start the reader, then long-press and confirm to delete it.
        for (int i = 0; i < 3; i++) {
            main.getWindow().getDecorView().findViewById(rows[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], intent).setup().get();
            ViewPager pager = screen.findViewById(R.id.bodyPager);
            pager.setCurrentItem(page);
            AppStart.idle();
            ListView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.listData);
            View item = list.getAdapter().getView(0, null, list);
            assertTrue(screens[i].getName(), AppStart.visibleTexts(item).contains(title));
            list.performItemClick(item, 0, 0);
            assertEquals(reader.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            list.getOnItemLongClickListener().onItemLongClick(list, item, 0, 0);
            AppStart.tapDialogButton(2);
            // The row must be gone from that screen's own table, and the list must have no data
            // rows left.
            assertFalse(LitePal.isExist(tables[i], "objectId = ?", objectId));
            assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
        }
    }
}
