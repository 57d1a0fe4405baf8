/*
 * Drives the app's luck features end to end from launch under Robolectric. Each test seeds a Luck
 * table and reaches the home tab through AppStart, choosing a sign in the first-launch picker. It
 * then taps through the home reading, the luck screen's tabs, the date search and the share
 * dialogs. Assertions read visible texts, the LitePal cache, toasts, the clipboard and saved
 * files. Row keys are built with LuckUtils.getKey, the same helper the screens use, so they match
 * what the app looks up. An AppStart.idle() follows every action that loads data, so the loads
 * finish before anything is checked.
 */
package net.cybelia.star.luck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.bmob.v3.BmobStore;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jzxiang.pickerview.TimePickerDialog;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import net.cybelia.star.AppStart;
import net.cybelia.star.R;
import net.cybelia.star.activity.ConstellationSearchActivity;
import net.cybelia.star.activity.LuckActivity;
import net.cybelia.star.activity.LuckSearchActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.PreviewLuckActivity;
import net.cybelia.star.bmob.Luck;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.fragment.LuckFragment;
import net.cybelia.star.litepal.LocalLuck;
import net.cybelia.star.util.LuckUtils;
import net.cybelia.star.util.NormalUtils;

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

/** Home and luck screens, from the start, with Luck rows in the Bmob store. */
@RunWith(RobolectricTestRunner.class)
public class LuckTest {

    /**
     * Rows for the "Luck" table. JUnit creates a new instance for each test, so every test starts
     * from the same rows. Each row's objectId comes from the current size, which keeps ids unique
     * within a test.
     */
    private final JsonArray mRows = new JsonArray();

    @Before
    public void seed() throws Exception {
        // background tasks run in order on the main looper, so idling finishes them
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Seeds 12 rows: six categories for each of signs 0 and 1. The text "reading c of s" lets
        // an assertion tell which ones a screen loaded; category 2 of sign 1, for example, shows
        // "reading 2 of 1".
        for (int sign = 0; sign < 2; sign++) {
            for (int category = 0; category < 6; category++) {
                addLuck(LuckUtils.getKey(RuntimeEnvironment.getApplication(), category, sign),
                        "reading " + category + " of " + sign);
            }
        }
        // Adds one dated row per sign for ten days back, which the date search later picks.
        // Nothing is seeded for twenty days back, so that date finds no row.
        Calendar day = daysAgo(10);
        for (int sign = 0; sign < 2; sign++) {
            // Calendar.MONTH counts from zero, so the +1 passes the calendar month (March is 2 + 1
            // = 3) into the dated key.
            addLuck(LuckUtils.getKey(RuntimeEnvironment.getApplication(), day.get(Calendar.YEAR),
                    day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), sign), "ten days ago of " + sign);
        }
        // Writes every row in one call. addLuck only changes mRows, so a test that adds rows later
        // must call writeTable again.
        BmobStore.writeTable("Luck", mRows);
    }

    /**
     * Builds one row and appends it. The first row gets id0 and the thirteenth gets id12.
     */
    private void addLuck(String key, String text) throws Exception {
        JsonObject row = new JsonObject();
        row.addProperty("objectId", "id" + mRows.size());
        row.addProperty("updatedAt", "2026-01-01 08:00:00");
        row.addProperty("key", key);
        row.addProperty("date", "2026-01-01");
        // Items is a JSON string holding three entries of types 0, 2 and 1; the type-2 and type-1
        // values carry the text. The text is concatenated without escaping, so it must not contain
        // quotes or backslashes.
        row.addProperty("items", "[{\"title\":\"综合运势\",\"rank\":4,\"type\":0},"
                + "{\"title\":\"今日概述\",\"value\":\"" + text + "\",\"type\":2},"
                + "{\"title\":\"详情\",\"value\":\"" + text + " in detail\",\"type\":1}]");
        mRows.add(row);
    }

    /** From the launcher to the home tab, picking a sign in the first-launch picker. */
    private static MainActivity home(int sign) {
        // The sign picker shows on first launch, so it has to be answered before the home reading
        // is read.
        MainActivity main = AppStart.toMain();
        AppStart.pickSign(sign);
        return main;
    }

    private static List<String> luckTexts(View root) {
        // Looks only under luckContent, so texts elsewhere in the pager cannot satisfy an
        // assertion.
        return AppStart.visibleTexts(root.findViewById(R.id.luckContent));
    }

    @Test
    public void homeShowsTodaysReadingOfTheChosenSignAndCachesIt() {
        // Home shows category 0 of the chosen sign. Loading it must leave exactly one LocalLuck
        // row for that key, not a duplicate.
        MainActivity main = home(1);
        List<String> texts = luckTexts(main.findViewById(R.id.bodyPager));
        assertTrue(texts.toString(), texts.contains("reading 0 of 1"));
        String key = LuckUtils.getKey(main, 0, 1);
        assertEquals(1, LitePal.where("key = ?", key).find(LocalLuck.class).size());
    }

    /**
     * Checks three lookups in turn: a local row for sign 0, the newest remote row for sign 1, and
     * no data for sign 5.
     */
    @Test
    public void localRowIsReadFirstThenTheNewestBmobRowAndNoRowMeansNoData() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Adds a second row with the same key as category 0 of sign 1. Its later updatedAt must
        // make it win over "reading 0 of 1".
        addLuck(LuckUtils.getKey(app, 0, 1), "newer reading of 1");
        mRows.get(mRows.size() - 1).getAsJsonObject().addProperty("updatedAt", "2026-02-01 08:00:00");
        BmobStore.writeTable("Luck", mRows);
        // Saves a local row for category 0 of sign 0 whose text exists nowhere in the store.
        // Seeing "cached reading" therefore proves the local cache is read before the store.
        Luck cached = new Luck();
        cached.setKey(LuckUtils.getKey(app, 0, 0));
        cached.setItems("[{\"title\":\"今日概述\",\"value\":\"cached reading\",\"type\":2}]");
        new LocalLuck(cached).save();

        MainActivity main = home(0);
        assertTrue(luckTexts(main.findViewById(R.id.bodyPager)).contains("cached reading"));
        main.switchConstellation(1);
        AppStart.idle();
        assertTrue(luckTexts(main.findViewById(R.id.bodyPager)).contains("newer reading of 1"));
        // Nothing is seeded for sign 5, so neither the cache nor the store has a row and the empty
        // text becomes visible.
        main.switchConstellation(5);
        AppStart.idle();
        TextView empty = main.findViewById(R.id.luckContent).findViewById(R.id.textEmpty);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    /**
     * Clicks the more-luck button and builds the started intent's activity through create, start
     * and resume. The idle lets the tab loads finish before the caller asserts.
     */
    private static LuckActivity openLuckActivity(MainActivity main) {
        main.findViewById(R.id.btnMoreLuck).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        LuckActivity luck = Robolectric.buildActivity(LuckActivity.class, next).setup().get();
        AppStart.idle();
        return luck;
    }

    private static LuckFragment tab(LuckActivity luck, int position) {
        // The first child of the tabs view is treated as the strip of tab views. Checking the
        // pager's current item confirms the click reached the pager.
        ViewGroup strip = (ViewGroup) ((ViewGroup) luck.findViewById(R.id.tabs)).getChildAt(0);
        strip.getChildAt(position).performClick();
        AppStart.idle();
        ViewPager pager = luck.findViewById(R.id.bodyPager);
        assertEquals(position, pager.getCurrentItem());
        // Returns the adapter's fragment for that position so the caller can read its view.
        return (LuckFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    @Test
    public void luckActivityTabsShowTheirPeriodsAndSearchOpensConstellationSearch() {
        LuckActivity luck = openLuckActivity(home(0));
        // Takes the last tab, position 5, without clicking it. It must not be loading once
        // openLuckActivity's idle has run.
        LuckFragment love = (LuckFragment) ((FragmentPagerAdapter) ((ViewPager) luck.findViewById(R.id.bodyPager))
                .getAdapter()).getItem(5);
        assertFalse(love.isLoading());
        // For sign 0, tab c must show "reading c of 0", so each tab is tied to its own category.
        for (int category = 0; category < 6; category++) {
            List<String> texts = AppStart.visibleTexts(tab(luck, category).getView());
            assertTrue(texts.toString(), texts.contains("reading " + category + " of 0"));
        }
        // Only the started intent's target class is checked; the search activity itself is not
        // built.
        luck.findViewById(R.id.btnRight2).performClick();
        Intent search = shadowOf(luck).getNextStartedActivity();
        assertEquals(ConstellationSearchActivity.class.getName(), search.getComponent().getClassName());
    }

    @Test
    public void switchingSignReloadsHomeAndTheLuckTabs() {
        MainActivity main = home(0);
        LuckActivity luck = openLuckActivity(main);
        // Keeps the week tab, position 2, then changes the sign through btnRight and the picker.
        // The tab already shown and the home reading must both reload for sign 1, and the
        // configuration must store id 1.
        LuckFragment week = tab(luck, 2);
        luck.findViewById(R.id.btnRight).performClick();
        AppStart.idle();
        AppStart.pickSign(1);
        assertEquals(1, Configuration.getInstance(main).getConstellationId());
        assertTrue(AppStart.visibleTexts(week.getView()).contains("reading 2 of 1"));
        assertTrue(luckTexts(main.findViewById(R.id.bodyPager)).contains("reading 0 of 1"));
        // and back from home's own button
        main.findViewById(R.id.imageConstellation).performClick();
        AppStart.idle();
        AppStart.pickSign(0);
        assertTrue(luckTexts(main.findViewById(R.id.bodyPager)).contains("reading 0 of 0"));
    }

    /**
     * Uses the current time in the default zone. The dated keys from seed and pickDate name the
     * same day unless a test runs across midnight.
     */
    private static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c;
    }

    /** Taps the Discover grid tile with the given id and returns the intent it starts. */
    private static Intent tapDiscoverTile(MainActivity main, int id) {
        ((RadioButton) main.findViewById(R.id.btnDiscover)).performClick();
        AppStart.idle();
        GridView grid = main.findViewById(R.id.gridDiscover);
        // Finds the position whose item id equals the tile's resource id, clicks it with a null
        // view and returns the intent it started. It fails if no tile has that id.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItemId(i) == id) {
                grid.performItemClick(null, i, id);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no tile " + id);
    }

    /**
     * Opens the date picker, moves the "year_month_day" picker fragment to the day, then confirms
     * with the positive button of its AlertDialog. The idle after that lets the search reload.
     */
    private static void pickDate(LuckSearchActivity search, Calendar day) {
        search.findViewById(R.id.btnDate).performClick();
        AppStart.idle();
        TimePickerDialog picker = (TimePickerDialog) search.getSupportFragmentManager()
                .findFragmentByTag("year_month_day");
        picker.update(day.getTimeInMillis());
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
    }

    @Test
    public void luckSearchShowsThePickedDateOrNoData() {
        // The search opens on today's category-0 reading for sign 1, before any date is picked.
        MainActivity main = home(1);
        Intent intent = tapDiscoverTile(main, R.id.id_luck_search);
        LuckSearchActivity search = Robolectric.buildActivity(LuckSearchActivity.class, intent).setup().get();
        AppStart.idle();
        assertTrue(AppStart.visibleTexts(search).contains("reading 0 of 1"));

        pickDate(search, daysAgo(10));
        assertTrue(AppStart.visibleTexts(search).contains("ten days ago of 1"));

        // Twenty days back has no row. The screen must show no_data and must also drop the
        // ten-days-ago text still on screen from the previous pick.
        pickDate(search, daysAgo(20));
        List<String> texts = AppStart.visibleTexts(search);
        assertTrue(texts.contains(search.getString(R.string.no_data)));
        assertFalse(texts.contains("ten days ago of 1"));

    }

    /** Taps the share button of home's reading and picks an entry of share_luck_options. */
    private static void shareOption(MainActivity main, int which) {
        // The share button sits inside luckContent. Entry `which` of the latest dialog's list is
        // clicked with the same value as position and id.
        main.findViewById(R.id.luckContent).findViewById(R.id.btnShare).performClick();
        AppStart.idle();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.appDialogList);
        options.performItemClick(null, which, which);
        AppStart.idle();
    }

    private static String clipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip. This throws if nothing was ever copied.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void shareTextTellsWhichAppIsMissingAndCopies() {
        MainActivity main = home(1);
        // Pairs a position in the share grid with the toast text expected. No other apps are
        // installed, so positions 0, 2 and 4 report that their app is missing and position 5
        // copies.
        int[][] targets = {{0, R.string.not_installed_weixin}, {2, R.string.not_installed_weibo},
                {4, R.string.not_installed_qq}, {5, R.string.copy_success}};
        // Opens the share dialog again through option 0 for each target, then clicks the target in
        // the newest dialog's grid.
        for (int[] target : targets) {
            shareOption(main, 0);
            GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridShare);
            grid.performItemClick(null, target[0], target[0]);
            AppStart.idle();
            assertEquals(main.getString(target[1]), ShadowToast.getTextOfLatestToast());
        }
        // Position 5 was the last target, so its copy is what the clipboard holds after the loop.
        assertTrue(clipboardText(main).contains("reading 0 of 1"));
    }

    @Test
    public void copyOptionPutsTheReadingOnTheClipboard() {
        MainActivity main = home(1);
        // Option 2 of the share list copies straight away, with no grid step.
        shareOption(main, 2);
        assertEquals(main.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
        assertTrue(clipboardText(main).contains("reading 0 of 1"));
    }

    @Test
    public void previewSavesTheReadingAsAnImage() {
        MainActivity main = home(0);
        // Option 1 starts PreviewLuckActivity. Its permissions are granted to the application
        // before the activity is built, so saving does not stop at a permission request.
        shareOption(main, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PreviewLuckActivity.PERMISSIONS);
        PreviewLuckActivity preview = Robolectric.buildActivity(PreviewLuckActivity.class, intent).setup().get();
        AppStart.idle();
        assertTrue(AppStart.visibleTexts(preview).contains("reading 0 of 0"));
        preview.findViewById(R.id.btnRight2).performClick();
        AppStart.idle();
        assertEquals(preview.getString(R.string.save_image_success), ShadowToast.getTextOfLatestToast());
        // The image root must hold exactly one non-empty file after the save. listFiles returns
        // null if the directory is absent, and the length check would then throw.
        File[] saved = NormalUtils.getImageRoot().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }
}
