/*
 * Covers psychological tests reached from the Discover grid. seed clears the local tables through
 * NewsTest.clearLocalTables and writes six PsychologicalTest rows. openTests finds the tests tile
 * and builds TestActivity, while page and readFirst select a category page and open its first
 * test. The tests check category filtering and caching, the reader's question, answer, favourite
 * and text size, error reports, logged-in comments, the deep link and the My screens. The menu and
 * My-screen helpers are reused from NewsTest with the psychological test tables and reader.
 */
package net.cybelia.star.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.bmob.v3.BmobStore;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.cybelia.star.AppStart;
import net.cybelia.star.R;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.PsychologicalTestCommentActivity;
import net.cybelia.star.activity.ReadPsychologicalTestActivity;
import net.cybelia.star.activity.ReportErrorActivity;
import net.cybelia.star.activity.TestActivity;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.data.DiscoverData;
import net.cybelia.star.litepal.LocalPsychologicalTest;
import net.cybelia.star.litepal.LocalPsychologicalTestError;
import net.cybelia.star.litepal.PsychologicalTestFavorites;
import net.cybelia.star.litepal.PsychologicalTestReadRecord;
import net.cybelia.star.news.NewsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Psychological tests: the Discover item's category pager, reading a test, its comments and errors. */
@RunWith(RobolectricTestRunner.class)
public class PsychologicalTestTest {

    @Before
    public void seed() throws Exception {
        // AsyncTask work runs inline, so idling after an action completes its load.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NewsTest.clearLocalTables();
        JsonArray rows = new JsonArray();
        // tests 0-1 are love (1), 2-4 character (2), 5 is hidden
        for (int i = 0; i < 6; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("objectId", "test" + i);
            // The "08:0" prefix only works for indexes below 10. Minutes 0 to 5 make test4 the
            // newest visible row and test5 hidden.
            row.addProperty("updatedAt", "2026-01-01 08:0" + i + ":00");
            row.addProperty("title", "test " + i);
            row.addProperty("brief", "brief " + i);
            row.addProperty("content", "question " + i);
            row.addProperty("result", "answer " + i);
            // Category 1 goes to test0 and test1, category 2 to test2 through test4.
            row.addProperty("category", i < 2 ? 1 : 2);
            row.addProperty("visibility", i == 5 ? 0 : 1);
            rows.add(row);
        }
        BmobStore.writeTable("PsychologicalTest", rows);
    }

    /** From the start to the Discover item for tests. */
    static TestActivity openTests() {
        return openTests(AppStart.toMain());
    }

    static TestActivity openTests(MainActivity main) {
        ((RadioButton) main.findViewById(R.id.btnDiscover)).performClick();
        AppStart.idle();
        ViewPager pager = main.findViewById(R.id.bodyPager);
        // After Discover is pressed, pager page 1 holds the grid, whose items are DiscoverData.
        GridView grid = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.gridDiscover);
        int i = 0;
        // The loop has no upper bound, so the grid must contain the psychological test tile.
        while (((DiscoverData) grid.getAdapter().getItem(i)).getId() != R.id.id_psychological_test) {
            i++;
        }
        // Clicks the tile with its view, using its position as both position and id.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        Intent next = shadowOf(main).getNextStartedActivity();
        TestActivity tests = Robolectric.buildActivity(TestActivity.class, next).setup().get();
        AppStart.idle();
        return tests;
    }

    /**
     * The page index equals the category, and page 0 lists every visible test.
     */
    static ListView page(TestActivity tests, int category) {
        ViewPager pager = tests.findViewById(R.id.bodyPager);
        pager.setCurrentItem(category);
        AppStart.idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(category).getView().findViewById(R.id.listData);
    }

    @Test
    public void theDiscoverItemOpensTheTestsByCategory() {
        TestActivity tests = openTests();
        // Page 1's title must be the aiqing string, matching category 1 in the seed.
        assertEquals(tests.getString(R.string.aiqing), ((ViewPager) tests.findViewById(R.id.bodyPager)).getAdapter().getPageTitle(1));
        ListView all = page(tests, 0);
        // Each count drops the one extra item. All shows 5 because hidden test5 is excluded, love
        // shows 2 and character 3. Loading the love page caches 2 rows with category 1.
        assertEquals(5, all.getAdapter().getCount() - 1);
        ListView love = page(tests, 1);
        assertEquals(2, love.getAdapter().getCount() - 1);
        assertTrue(AppStart.visibleTexts(love).contains("test 1"));
        assertFalse(AppStart.visibleTexts(love).contains("test 2"));
        assertEquals(3, page(tests, 2).getAdapter().getCount() - 1);
        assertEquals(2, LitePal.where("category = ?", "1").find(LocalPsychologicalTest.class).size());
    }

    static ReadPsychologicalTestActivity readFirst() {
        return readFirst(openTests());
    }

    static ReadPsychologicalTestActivity readFirst(TestActivity tests) {
        ListView all = page(tests, 0);
        // The first item on the All page is test4, the newest visible test, which belongs to the
        // character category.
        all.performItemClick(all.getAdapter().getView(0, null, all), 0, 0);
        ReadPsychologicalTestActivity reader = Robolectric.buildActivity(ReadPsychologicalTestActivity.class,
                shadowOf(tests).getNextStartedActivity()).setup().get();
        AppStart.idle();
        return reader;
    }

    @Test
    public void readingATestShowsQuestionAndAnswerRecordsItAndTogglesTheFavourite() {
        ReadPsychologicalTestActivity reader = readFirst();
        assertEquals("test 4", ((TextView) reader.findViewById(R.id.textNewsTitle)).getText().toString());
        assertEquals(reader.getString(R.string.character), ((TextView) reader.findViewById(R.id.textNewsCategory)).getText().toString());
        // Question and answer go into two WebViews through loadDataWithBaseURL. The shadow records
        // the HTML of the last such call.
        assertTrue(shadowOf((WebView) reader.findViewById(R.id.webContent)).getLastLoadDataWithBaseURL().data.contains("question 4"));
        assertTrue(shadowOf((WebView) reader.findViewById(R.id.webResult)).getLastLoadDataWithBaseURL().data.contains("answer 4"));
        assertTrue(LitePal.isExist(PsychologicalTestReadRecord.class, "objectId = ?", "test4"));
        NewsTest.menu(reader, 1);
        assertTrue(LitePal.isExist(PsychologicalTestFavorites.class, "objectId = ?", "test4"));
        NewsTest.menu(reader, 1);
        assertFalse(LitePal.isExist(PsychologicalTestFavorites.class, "objectId = ?", "test4"));
        // the text size applies to question and answer
        NewsTest.menu(reader, 2);
        ListView sizes = ShadowDialog.getLatestDialog().findViewById(R.id.appDialogList);
        sizes.performItemClick(sizes.getAdapter().getView(4, null, sizes), 4, 4);
        assertEquals(130, ((WebView) reader.findViewById(R.id.webContent)).getSettings().getTextZoom());
        assertEquals(130, ((WebView) reader.findViewById(R.id.webResult)).getSettings().getTextZoom());
    }

    @Test
    public void aTestTakesErrorReportsAndCommentsFromALoggedInUser() throws Exception {
        ReadPsychologicalTestActivity reader = readFirst();
        // Menu item 3 opens the report screen, and a cause is typed before committing. The row
        // must reach PsychologicalError with testObjectId test4 and be cached locally.
        NewsTest.menu(reader, 3);
        ReportErrorActivity report = Robolectric.buildActivity(ReportErrorActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        ((TextView) report.findViewById(R.id.editCause)).setText("wrong answer");
        report.findViewById(R.id.btnCommit).performClick();
        AppStart.idle();
        assertEquals("test4", BmobStore.readTable("PsychologicalError").get(0).getAsJsonObject().get("testObjectId").getAsString());
        assertTrue(LitePal.isExist(LocalPsychologicalTestError.class, "objectId = ?", "test4"));

        // Signing up before opening the comments means sending posts the comment instead of
        // starting the login screen.
        AppStart.signUp("taker", null);
        reader.findViewById(R.id.btnRight2).performClick();
        PsychologicalTestCommentActivity comments = Robolectric.buildActivity(PsychologicalTestCommentActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        AppStart.idle();
        TextView edit = comments.findViewById(R.id.editComment);
        // Sending an empty comment sets empty_error_label as the field's error; nothing is posted.
        comments.findViewById(R.id.btnSend).performClick();
        assertEquals(comments.getString(R.string.empty_error_label), edit.getError().toString());
        edit.setText("so true");
        comments.findViewById(R.id.btnSend).performClick();
        AppStart.idle();
        assertEquals(comments.getString(R.string.send_comment_success), ShadowToast.getTextOfLatestToast());
        assertEquals("test4", BmobStore.readTable("PsychologicalComment").get(0).getAsJsonObject().get("test").getAsString());
        assertTrue(AppStart.visibleTexts(comments).contains("1" + comments.getString(R.string.minutes_ago)));
        // A second screen built from the same intent reads the comment back from the store.
        PsychologicalTestCommentActivity again = Robolectric.buildActivity(PsychologicalTestCommentActivity.class,
                comments.getIntent()).setup().get();
        AppStart.idle();
        assertTrue(AppStart.visibleTexts(again).contains("so true"));
    }

    @Test
    public void theTestDeepLinkOpensTheTest() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("horoscope://detail/test?objectId=test1"));
        String target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name;
        assertEquals(ReadPsychologicalTestActivity.class.getName(), target);
        ReadPsychologicalTestActivity reader = Robolectric.buildActivity(ReadPsychologicalTestActivity.class, link).setup().get();
        AppStart.idle();
        assertEquals("test 1", ((TextView) reader.findViewById(R.id.textNewsTitle)).getText().toString());
    }

    @Test
    public void myScreensOpenAndDeleteTheTestTab() {
        MainActivity main = AppStart.toMain();
        // A favourite, the read record from opening and an error row saved directly give test4 an
        // item on each My screen. Page 0 of those screens is their test tab.
        ReadPsychologicalTestActivity reader = readFirst(openTests(main));
        NewsTest.menu(reader, 1);
        PsychologicalTest test = (PsychologicalTest) reader.getIntent().getSerializableExtra("extra_data");
        new LocalPsychologicalTestError(test, "typo", "2026-01-01 09:00:00").save();
        NewsTest.openAndDeleteFromMyScreens(main, ReadPsychologicalTestActivity.class, 0, "test 4", "test4",
                PsychologicalTestFavorites.class, PsychologicalTestReadRecord.class, LocalPsychologicalTestError.class);
    }
}
