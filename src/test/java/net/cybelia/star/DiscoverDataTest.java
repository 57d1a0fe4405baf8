/*
 * End-to-end Robolectric tests of the Discover tab. discoverGrid starts the app through
 * AppStart.toMain, picks Leo and switches to the Discover page. tap then finds an item by its
 * shown name, clicks it and returns the intent, which start turns into the real activity. search
 * and pickDate set spinners or date wheels and press the screen's button. page, texts and the
 * WebView's last URL read what the screen shows. Before each test, background tasks are set to run
 * inline and the online discover list is cleared, so a test sees the bundled default list unless
 * it sets its own.
 */
package net.cybelia.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.data.DiscoverData;
import net.cybelia.star.util.OnlineConfigAgent;
import net.cybelia.star.view.FlagRadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The Discover grid and the screens it opens that read the bundled data, each reached
 * from the start: MainActivity, its Discover tab, a grid item.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverDataTest {

    /**
     * Set by discoverGrid, and read by tap to find the activity the grid started. A test must call
     * discoverGrid before it uses tap or discoverGridAgain.
     */
    private MainActivity mMain;

    @Before
    public void runTasksInOrder() {
        // background tasks run where they are started; their results still arrive through the looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the agent is a singleton: a list set by an earlier test would still be there
        OnlineConfigAgent.getInstance().setConfigParams("discover_list", null);
    }

    // ---- helpers ----

    /** Starts the app, picks Leo in the first-launch picker and shows the Discover tab's grid. */
    private GridView discoverGrid() {
        // Each call starts a fresh app and replaces mMain. Tests that need a second Discover item
        // use discoverGridAgain instead.
        mMain = AppStart.toMain();
        AppStart.pickSign(4);
        ((RadioButton) mMain.findViewById(R.id.btnDiscover)).performClick();
        AppStart.idle();
        ViewPager pager = mMain.findViewById(R.id.bodyPager);
        // Page 1 is the Discover fragment. The test relies on getItem returning a fragment whose
        // view has already been created.
        View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        return tab.findViewById(R.id.gridDiscover);
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            DiscoverData data = (DiscoverData) grid.getAdapter().getItem(i);
            // A null item stays null so positions stay aligned with the adapter; such null cells
            // appear as padding in the last row.
            names.add(data == null ? null : data.getName());
        }
        return names;
    }

    /** Taps the grid item of that name; returns the intent it started. */
    private Intent tap(GridView grid, String name) {
        // indexOf takes the first match, so if two items shared a name, the first would always be
        // opened.
        int position = names(grid).indexOf(name);
        assertTrue(name, position >= 0);
        // The cell view comes from the adapter rather than from the grid's children, so the click
        // works even for items that are not laid out on screen.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position,
                grid.getAdapter().getItemId(position));
        AppStart.idle();
        // getNextStartedActivity removes the intent it returns, so each started intent can be read
        // only once.
        return shadowOf(mMain).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) {
        try {
            // The class comes from the intent's component, so a caller need not know which screen
            // a grid item opens.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            AppStart.idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private <T extends Activity> T open(String name) {
        return start(tap(discoverGrid(), name));
    }

    /** Selects the positions in the spinners (in order) and presses search. */
    private static void search(Activity activity, int[] spinners, int... positions) {
        // Selections are applied in the given order, pairing spinners and positions by index,
        // before the single press of search.
        for (int i = 0; i < spinners.length; i++) {
            ((Spinner) activity.findViewById(spinners[i])).setSelection(positions[i]);
        }
        activity.findViewById(R.id.btnSearch).performClick();
        AppStart.idle();
    }

    private static String page(Activity activity, int webId) {
        WebView web = activity.findViewById(webId);
        assertEquals(View.VISIBLE, web.getVisibility());
        // This is the HTML the screen passed to loadDataWithBaseURL, so tests search it for the
        // expected sign, blood type or animal name.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static String texts(Activity activity) {
        return AppStart.visibleTexts(activity).toString();
    }

    /** Opens the date picker with the button, turns its wheels to values and presses OK. */
    private static void pickDate(Activity activity, int button, int... values) {
        activity.findViewById(button).performClick();
        AppStart.idle();
        // The latest dialog is taken to be the one the button opened. Its wheels are filled in
        // tree order, for example year, month and day when three values are given.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = AppStart.numberPickers(dialog.getWindow().getDecorView());
        for (int i = 0; i < values.length; i++) {
            NumberPicker wheel = wheels.get(i);
            int old = wheel.getValue();
            wheel.setValue(values[i]);
            // as a turn of the wheel does: the picker then re-fits the ranges of the wheels below
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, values[i]);
        }
        // OK is pressed only after every wheel is set, so the screen reads the final date once.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
    }

    // ---- the grid ----

    @Test
    public void gridShowsTheDefaultListAndOpensAnItemWithItsIdAndTitle() {
        // The expected order comes from the bundled array. Padding fills the last row, so the cell
        // count is a multiple of the column count.
        GridView grid = discoverGrid();
        String[] ids = mMain.getResources().getStringArray(R.array.default_discover_list);
        List<String> names = names(grid);
        assertEquals(0, names.size() % mMain.getResources().getInteger(R.integer.grid_num_columns));
        assertEquals("运势查询", names.get(0));
        assertEquals("搞笑趣图", names.get(ids.length - 1));
        // An item that is missing from the default list must not appear while no online list is
        // set.
        assertFalse(names.contains("星座详解"));

        Intent intent = tap(grid, "星座解析");
        assertEquals("net.cybelia.star.activity.ConstellationAnalysisActivity", intent.getComponent().getClassName());
        // The item's resource id and its shown name travel to the opened screen as intent extras.
        assertEquals(R.id.id_constellation_analysis, intent.getIntExtra("extra_id", -1));
        assertEquals("星座解析", intent.getStringExtra("extra_title"));

        // the home tab's hot strip opens its items the same way
        ((ViewPager) mMain.findViewById(R.id.bodyPager)).setCurrentItem(0);
        AppStart.idle();
        // Back on the home page, the hot-strip cell is found by its title among the touchable
        // views of tableDiscover. If no cell has that title, hot stays null and the click throws.
        View hot = null;
        for (View v : mMain.findViewById(R.id.tableDiscover).getTouchables()) {
            TextView title = v.findViewById(R.id.textTitle);
            if (title != null && "星座配对".equals(title.getText().toString())) {
                hot = v;
            }
        }
        hot.performClick();
        AppStart.idle();
        assertEquals("net.cybelia.star.activity.ConstellationMatchActivity",
                shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlineListChoosesAndOrdersItemsAndANewBadgeClearsOnTap() throws Exception {
        // The online list chooses and orders the items. The unknown id is dropped, so with two
        // real items the third cell is padding (null).
        OnlineConfigAgent.getInstance().setConfigParams("discover_list",
                "id_psychological_test,id_no_such_item,id_constellation_detailed");
        // a test and a news row newer than the ones last seen: the start lights both tabs' dots
        AppStart.seed("PsychologicalTest", "[{'objectId':'t1','title':'Who are you','visibility':1}]");
        AppStart.seed("News", "[{'objectId':'n1','title':'Today','visibility':1}]");
        GridView grid = discoverGrid();
        FlagRadioButton discoverTab = mMain.findViewById(R.id.btnDiscover);
        FlagRadioButton newsTab = mMain.findViewById(R.id.btnNews);
        assertTrue(discoverTab.isNew());
        assertTrue(newsTab.isNew());
        List<String> names = names(grid);
        assertEquals("心理测试", names.get(0));
        assertEquals("星座详解", names.get(1));
        assertEquals(null, names.get(2));
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.iconFlag).getVisibility());
        // The tap clears the cell's own badge at once, but the Discover tab's dot stays until the
        // tests screen has been built.
        Intent tests = tap(grid, "心理测试");
        cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.GONE, cell.findViewById(R.id.iconFlag).getVisibility());
        assertTrue(discoverTab.isNew());
        start(tests);
        assertFalse(discoverTab.isNew());
        // The News tab's dot is separate and stays lit.
        assertTrue(newsTab.isNew());
    }

    // ---- constellation analysis and character ----

    @Test
    public void analysisStartsOnTheSavedSignAndCharacterShowsThePickedSign() {
        // The screen opens on the saved sign, Leo, from the first-launch pick at index 4. Spinner
        // position 0 then switches it to Aries.
        Activity analysis = open("星座解析");
        assertEquals("星座解析", ((TextView) analysis.findViewById(R.id.textTitle)).getText().toString());
        assertTrue(page(analysis, R.id.webContent).contains("狮子座解析"));
        search(analysis, new int[] {R.id.spinnerConstellation}, 0);
        assertTrue(page(analysis, R.id.webContent).contains("白羊座解析"));

        // discoverGridAgain reuses the running MainActivity instead of starting the app again.
        Activity character = start(tap(discoverGridAgain(), "星座性格"));
        // In the 0 = Aries order, position 11 is Pisces and 1 is Taurus.
        search(character, new int[] {R.id.spinnerConstellation}, 11);
        String pisces = page(character, R.id.webContent);
        assertTrue(pisces.contains("双鱼座"));
        search(character, new int[] {R.id.spinnerConstellation}, 1);
        assertTrue(page(character, R.id.webContent).contains("金牛座"));
    }

    /**
     * Same lookup as discoverGrid but without restarting the app. It needs the mMain set by an
     * earlier discoverGrid call.
     */
    private GridView discoverGridAgain() {
        ViewPager pager = mMain.findViewById(R.id.bodyPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.gridDiscover);
    }

    // ---- detailed and feature pages by month and day ----

    @Test
    public void detailedAndFeatureFindTheSignOfAMonthAndDay() {
        // Neither item is in the default list, so the online list brings both in.
        OnlineConfigAgent.getInstance().setConfigParams("discover_list", "id_constellation_detailed,id_constellation_feature");
        Activity detailed = open("星座详解");
        int[] monthDay = {R.id.spinnerMonth, R.id.spinnerDay};
        // Spinner positions are zero-based, so month 2 and day 24 give the third month and the
        // 25th day. This screen loads a bundled asset page by URL rather than generated HTML.
        search(detailed, monthDay, 2, 24); // 25 March
        WebView web = detailed.findViewById(R.id.webView);
        assertEquals("file:///android_asset/constellation/analysis/aries.html", shadowOf(web).getLastLoadedUrl());
        search(detailed, monthDay, 7, 0); // 1 August
        assertEquals("file:///android_asset/constellation/analysis/leo.html", shadowOf(web).getLastLoadedUrl());

        Activity feature = start(tap(discoverGridAgain(), "星座特点"));
        search(feature, monthDay, 11, 24); // 25 December: Capricorn spans the year's end
        assertEquals("file:///android_asset/constellation/character/capricorn.html",
                shadowOf((WebView) feature.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void inTraditionalChineseTheDatePageIsReadAndTranslated() {
        // With this setting, the generated page must show the Traditional form of the sign name,
        // as TranslateUtils produces for a Traditional Chinese locale. 1 March falls in Pisces.
        Configuration.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setLanguageIndex(2);
        OnlineConfigAgent.getInstance().setConfigParams("discover_list", "id_constellation_detailed");
        Activity detailed = open("星座详解");
        search(detailed, new int[] {R.id.spinnerMonth, R.id.spinnerDay}, 2, 0); // 1 March
        assertTrue(page(detailed, R.id.webView).contains("雙魚座"));
    }

    // ---- blood type and zodiac character ----

    @Test
    public void bloodAndZodiacCharacterShowThePickedPage() {
        Activity blood = open("血型性格");
        // The blood page opens on the first type, A. Position 3 switches it to O.
        assertTrue(page(blood, R.id.webContent).contains("A型血"));
        search(blood, new int[] {R.id.spinnerBlood}, 3);
        assertTrue(page(blood, R.id.webContent).contains("O型血"));

        Activity zodiac = start(tap(discoverGridAgain(), "生肖性格"));
        // The zodiac page opens on the first animal, the rat. Position 10 switches it to the dog.
        String mouse = page(zodiac, R.id.webContent);
        search(zodiac, new int[] {R.id.spinnerZodiac}, 10);
        String dog = page(zodiac, R.id.webContent);
        assertTrue(mouse.contains("鼠"));
        assertTrue(dog.contains("狗"));
    }

    // ---- constellation match and fast match ----

    @Test
    public void matchOpensThePairAndFastMatchRanksEveryPairing() {
        Activity match = open("星座配对");
        // Man Aries (0) and woman Taurus (1). The match screen starts a separate result activity
        // rather than showing the result itself.
        search(match, new int[] {R.id.spinnerMan, R.id.spinnerWoman}, 0, 1);
        Activity result = start(shadowOf(match).getNextStartedActivity());
        String shown = texts(result);
        // 62 is the score the bundled data holds for this pair.
        assertTrue(shown, shown.contains("62"));
        assertTrue(shown, shown.contains("白羊座") && shown.contains("金牛座"));
        ListView presets = match.findViewById(R.id.listStar);
        presets.performItemClick(null, 3, 3); // "3,7": Cancer and Scorpio
        Intent preset = shadowOf(match).getNextStartedActivity();
        assertEquals(3, preset.getIntExtra("extra_man", -1));
        assertEquals(7, preset.getIntExtra("extra_woman", -1));
        // A different pair must produce visible texts that differ from the first result.
        assertNotEquals(shown, texts(start(preset)));

        Activity fast = start(tap(discoverGridAgain(), "星座速配"));
        // Position 5 is Virgo. Each result row has an index line, a number then a space, and a
        // pair line containing 男 × .
        search(fast, new int[] {R.id.spinnerConstellation}, 5);
        ViewGroup rows = fast.findViewById(R.id.groupResult);
        List<Integer> indexes = new ArrayList<Integer>();
        ClickableSpan detail = null;
        TextView detailView = null;
        List<String> pairs = new ArrayList<String>();
        for (String text : AppStart.visibleTexts(rows)) {
            if (text.matches("\\d+ .*")) {
                indexes.add(Integer.parseInt(text.split(" ")[0]));
            } else if (text.contains("男 × ")) {
                pairs.add(text);
            }
        }
        for (View v : rows.getTouchables()) {
            // The first touchable TextView with spanned text is taken as the detail link, and its
            // first ClickableSpan is kept for the click below.
            if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned && detail == null) {
                detailView = (TextView) v;
                ClickableSpan[] spans = ((Spanned) detailView.getText()).getSpans(0, detailView.length(), ClickableSpan.class);
                detail = spans.length > 0 ? spans[0] : null;
            }
        }
        // twelve different pairings, the same-sign one once
        assertEquals(12, new java.util.HashSet<String>(pairs).size());
        assertEquals(12, indexes.size());
        // Indexes must never increase down the list, so the best pairing comes first.
        for (int i = 1; i < indexes.size(); i++) {
            assertTrue(indexes.toString(), indexes.get(i - 1) >= indexes.get(i));
        }
        // Clicking the span opens the top pairing with Virgo (5) as the man. That screen must show
        // the top index.
        detail.onClick(detailView);
        Intent top = shadowOf(fast).getNextStartedActivity();
        assertEquals(5, top.getIntExtra("extra_man", -1));
        assertTrue(texts(start(top)).contains(String.valueOf(indexes.get(0))));
    }

    @Test
    public void aPairWithoutDataShowsTheNoDataText() {
        Activity match = open("星座配对");
        // Sign index 12 is one past the last sign (0 to 11), so the pair has no data.
        net.cybelia.star.activity.ConstellationMatchResultActivity.open(match, 12, 0);
        Activity result = start(shadowOf(match).getNextStartedActivity());
        assertEquals("暂无数据", AppStart.text(result, R.id.textEmpty));
        // The pair view is hidden, so only the no-data text remains.
        assertEquals(View.GONE, result.findViewById(R.id.groupConstellation).getVisibility());
    }

    // ---- the JSON pairings and the birthday password ----

    @Test
    public void pairingScreensShowTheirJsonResultForTwoInputs() {
        // Each row holds a grid name, its spinner ids, a first set of positions and a second set.
        // Both searches must produce pages that differ, and the first page must be longer than 20
        // characters.
        Object[][] screens = {
            {"星座血型", new int[] {R.id.spinnerConstellation, R.id.spinnerBlood}, new int[] {0, 0}, new int[] {11, 3}},
            {"星座生肖", new int[] {R.id.spinnerConstellation, R.id.spinnerZodiac}, new int[] {0, 0}, new int[] {6, 9}},
            {"生肖血型", new int[] {R.id.spinnerZodiac, R.id.spinnerBlood}, new int[] {0, 0}, new int[] {11, 2}},
            {"血型配对", new int[] {R.id.spinnerMan, R.id.spinnerWoman}, new int[] {0, 1}, new int[] {3, 2}},
        };
        // Started once so that mMain exists for discoverGridAgain inside the loop.
        discoverGrid();
        for (Object[] screen : screens) {
            Activity activity = start(tap(discoverGridAgain(), (String) screen[0]));
            search(activity, (int[]) screen[1], (int[]) screen[2]);
            String first = page(activity, R.id.webContent);
            search(activity, (int[]) screen[1], (int[]) screen[3]);
            String second = page(activity, R.id.webContent);
            assertTrue(first.length() > 20);
            assertNotEquals((String) screen[0], first, second);
        }
        Activity zodiacMatch = start(tap(discoverGridAgain(), "生肖配对"));
        search(zodiacMatch, new int[] {R.id.spinnerMan, R.id.spinnerWoman}, 0, 1);
        Activity zodiacResult = start(shadowOf(zodiacMatch).getNextStartedActivity());
        // Rat man (0) and ox woman (1): the result page must name this pair.
        assertTrue(page(zodiacResult, R.id.webContent).contains("属鼠男与属牛女"));

        Activity birthday = start(tap(discoverGridAgain(), "生日密码"));
        // The wheels must accept 29 February. The button then shows the picked date and the page
        // names its sign.
        pickDate(birthday, R.id.btnDate, 2, 29);
        assertEquals("2月29日", ((TextView) birthday.findViewById(R.id.btnDate)).getText().toString());
        assertTrue(page(birthday, R.id.webContent).contains("2月29日 · 双鱼座"));
        pickDate(birthday, R.id.btnDate, 7, 4);
        // Picking another date must regenerate the page.
        assertTrue(page(birthday, R.id.webContent).contains("7月4日"));
    }

    // ---- constellation search by solar or lunar birthday ----

    @Test
    public void searchFindsTheSignOfASolarAndOfALunarBirthdayAndSavesThem() {
        Activity search = open("星座查询");
        // The wheel values are year, month and day, and 10 May 1990 falls in Taurus.
        pickDate(search, R.id.btnSolarBirthday, 1990, 5, 10);
        assertEquals("您的星座是：金牛座", AppStart.text(search, R.id.textYourConstellation));
        // lunar 1990-01-01 is 27 January 1990: Aquarius
        pickDate(search, R.id.btnLunarBirthday, 1990, 1, 1);
        assertTrue(AppStart.text(search, R.id.textYourConstellation).contains("水瓶座"));
        // A lunar pick is converted, and the solar date is written back onto the solar button with
        // zero padding.
        assertEquals("1990年01月27日", AppStart.text(search, R.id.btnSolarBirthday));

        search.findViewById(R.id.btnSave).performClick();
        AppStart.idle();
        Configuration config = Configuration.getInstance(search);
        // Saving stores sign id 10 (Aquarius in the 0 = Aries order) and both birthdays as epoch
        // milliseconds. The solar date reads back as 27 January, and the lunar date keeps its day
        // 1.
        assertEquals(10, config.getConstellationId());
        Calendar solar = Calendar.getInstance();
        solar.setTimeInMillis(config.getSolarBirthday());
        assertEquals(27, solar.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.JANUARY, solar.get(Calendar.MONTH));
        Calendar lunar = Calendar.getInstance();
        lunar.setTimeInMillis(config.getLunarBirthday());
        assertEquals(1, lunar.get(Calendar.DAY_OF_MONTH));
        // Saving also closes the screen.
        assertTrue(search.isFinishing());
    }
}
