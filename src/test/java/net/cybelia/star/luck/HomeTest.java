/*
 * Tests the home tab's carousel and its hot-discover strip. CycleAd rows are written with
 * BmobStore.writeTable, Rx io work runs on the trampoline and AsyncTask work inline, so a start()
 * finishes its fetch before returning. The online cycle_ad_version decides whether the LitePal
 * cache of slides is refreshed, and each start() launches MainActivity anew over the cache left by
 * earlier starts in the same test. tearDown restores Rx and clears the version so tests don't leak
 * into each other.
 */
package net.cybelia.star.luck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.viewpager.widget.ViewPager;

import cn.bmob.v3.BmobStore;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import net.cybelia.star.AppStart;
import net.cybelia.star.R;
import net.cybelia.star.activity.BrowserActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.data.DiscoverData;
import net.cybelia.star.litepal.LocalCycleAd;
import net.cybelia.star.util.OnlineConfigAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The home carousel (bundled slides, then the Bmob CycleAd table when its version changes) and the
 * hot-discover strip.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        // background work runs in place; its results still come back through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The trampoline runs io work on the calling thread, so the Bmob fetch ends within
        // start().
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        OnlineConfigAgent.getInstance().setConfigParams("cycle_ad_version", "1");
        // a sign is already chosen, so no first-launch picker
        Configuration.getInstance(RuntimeEnvironment.getApplication()).setConstellationId(0);
    }

    private static MainActivity start() {
        // Cleared so dialog lookups never see one from an earlier start.
        ShadowDialog.reset();
        return AppStart.toMain();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        OnlineConfigAgent.getInstance().setConfigParams("cycle_ad_version", null);
    }

    private static void writeAds(String... titles) throws Exception {
        JsonArray rows = new JsonArray();
        for (int i = 0; i < titles.length; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("objectId", "ad" + i);
            row.addProperty("title", titles[i]);
            row.addProperty("url", "https://" + titles[i] + ".example/");
            row.addProperty("image", "file:///android_asset/cycle_ads/cycle_ad_1.png");
            // Order falls with the index: for second, hidden, first the orders are 3, 2 and 1, so
            // visible slides sort as first and then second.
            row.addProperty("order", titles.length - i);
            // Titles beginning with "hidden" are stored as invisible and must not appear.
            row.addProperty("visibility", !titles[i].startsWith("hidden"));
            rows.add(row);
        }
        BmobStore.writeTable("CycleAd", rows);
    }

    private static ViewPager carousel(MainActivity main) {
        return main.findViewById(R.id.adsContent).findViewById(R.id.viewPager);
    }

    /** Taps the carousel and returns the url the browser is opened on. */
    private static String tapSlide(MainActivity main) {
        // A click on the pager opens the current slide.
        carousel(main).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("extra_url");
    }

    @Test
    public void bundledSlidesThenBmobSlidesCycleAndOpenTheirPage() throws Exception {
        // nothing online: the three bundled slides plus the two edge copies
        MainActivity main = start();
        // Three bundled slides plus one copy at each edge make 5, and item 1 is the first real
        // slide.
        assertEquals(5, carousel(main).getAdapter().getCount());
        assertEquals(1, carousel(main).getCurrentItem());
        assertEquals("http://www.star-app.example/luck.html?pck=net.cybelia.star", tapSlide(main));

        // the visible Bmob slides, in their order, replace them at the next start
        writeAds("second", "hidden", "first");
        main = start();
        ViewPager pager = carousel(main);
        // Two visible Bmob slides plus the two edge copies make 4.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("https://first.example/", tapSlide(main));
        // After 5 seconds the carousel moves on by one, to the second slide.
        AppStart.passTime(5000);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("https://second.example/", tapSlide(main));
        // Only the two visible rows are cached locally, and the fetched version is stored.
        assertEquals(2, LitePal.order("orderIndex asc").find(LocalCycleAd.class).size());
        assertEquals("1", Configuration.getInstance(main).getCycleAdVersion());
    }

    @Test
    public void cachedSlidesStayUntilTheOnlineVersionChanges() throws Exception {
        writeAds("old");
        start();
        // The table changes, but with version 1 unchanged the cached single slide stays: 1 + 2 =
        // 3.
        writeAds("new", "newer");
        assertEquals(3, carousel(start()).getAdapter().getCount());

        OnlineConfigAgent.getInstance().setConfigParams("cycle_ad_version", "2");
        // Version 2 triggers a refetch: 2 slides + 2 copies = 4.
        assertEquals(4, carousel(start()).getAdapter().getCount());
    }

    @Test
    public void hotStripOpensTheSameScreensAsTheDiscoverGrid() {
        MainActivity main = start();
        TableLayout strip = main.findViewById(R.id.tableDiscover);
        ((RadioButton) main.findViewById(R.id.btnDiscover)).performClick();
        AppStart.idle();
        GridView grid = main.findViewById(R.id.gridDiscover);
        int tiles = 0;
        for (int r = 0; r < strip.getChildCount(); r++) {
            TableRow row = (TableRow) strip.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++, tiles++) {
                View tile = row.getChildAt(c);
                tile.performClick();
                Intent fromStrip = shadowOf(main).getNextStartedActivity();
                int id = ((DiscoverData) tile.getTag()).getId();
                int position = 0;
                // Finds the grid position whose item id matches the tile's DiscoverData id.
                while (grid.getAdapter().getItemId(position) != id) {
                    position++;
                }
                grid.performItemClick(null, position, id);
                Intent fromGrid = shadowOf(main).getNextStartedActivity();
                // Comparing URIs checks component, action and extras in one string.
                assertEquals(fromGrid.toUri(0), fromStrip.toUri(0));
            }
        }
        // The strip holds five tiles across its rows.
        assertEquals(5, tiles);
    }
}
