/*
 * Drives each Discover game and questionnaire through the real screens under Robolectric.
 * openFromDiscover goes from the launcher to the Discover tab and taps the grid cell whose
 * DiscoverData value is the target class name. Each helper then follows the same path: click a
 * view, take the started Intent with started, and launch that activity with AppStart.open. Scores
 * are elapsed seconds, so the tests move the looper clock with passTime rather than waiting. A
 * best score persists across rounds of one activity, so each test plays its rounds in a fixed
 * order: first, worse, then better.
 */
package net.cybelia.star.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.cybelia.star.AppStart;
import net.cybelia.star.R;
import net.cybelia.star.data.DiscoverData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Discover games and questionnaires, each reached from the start through the Discover grid.
 * Background tasks run in place and timers on Robolectric's looper clock, so rounds are exact.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverGamesTest {

    @Before
    public void runTasksInPlace() {
        // AsyncTask bodies run inline on the calling thread, so anything loaded in the background
        // is ready once the looper idles; otherwise adapters could still be empty when a test
        // reads them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** From the launcher to the Discover tab, then a tap on the grid cell that opens cls. */
    static <T extends Activity> T openFromDiscover(Class<T> cls) {
        Activity main = AppStart.toMain();
        // Picks sign index 0, the same sign HomeTest presets with setConstellationId(0).
        AppStart.pickSign(0);
        ((RadioButton) main.findViewById(R.id.btnDiscover)).performClick();
        AppStart.idle();
        GridView grid = main.findViewById(R.id.gridDiscover);
        // Cells are matched by class name against DiscoverData.getValue; null items are skipped.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            DiscoverData data = (DiscoverData) grid.getAdapter().getItem(i);
            if (data != null && cls.getName().equals(data.getValue())) {
                // Scrolling the cell into view and letting 100 ms pass gives the grid time to lay
                // the cell out, since tap needs an on-screen child view.
                grid.setSelection(i);
                AppStart.passTime(100);
                tap(grid, i);
                return AppStart.open(cls, started(main, cls));
            }
        }
        throw new AssertionError("not on the Discover grid: " + cls);
    }

    /** The intent with which from started cls. */
    static Intent started(Activity from, Class<?> cls) {
        Intent intent;
        // Drains the started intents in order and discards those for other classes, so a later
        // call never sees them again.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(cls + " not started");
    }

    /** Taps the button, opens the page it starts and returns the HTML the browser shows. */
    static String openPage(Activity from, int button, String asset) {
        from.findViewById(button).performClick();
        Intent intent = started(from, BrowserActivity.class);
        // The browser gets its asset through the extra_url extra, and the test reads back the data
        // loaded with a base URL rather than a plain URL load.
        assertEquals("file:///android_asset/" + asset, intent.getStringExtra("extra_url"));
        BrowserActivity browser = AppStart.open(BrowserActivity.class, intent);
        WebView web = browser.findViewById(R.id.webContent);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    static void tap(GridView grid, int position) {
        // Child views are indexed from the first visible position: position 20 with 16 as the
        // first visible cell is child 4.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        assertNotNull("cell " + position + " is not on screen", cell);
        // The position is passed as the item id too.
        grid.performItemClick(cell, position, position);
    }

    static String dialogMessage() {
        // Reads whichever dialog was shown last, so callers check it straight after the action
        // that raised it.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.appDialogMessage)).getText().toString();
    }

    static int imageOf(View cell) {
        Drawable drawable = ((ImageView) cell.findViewById(R.id.imagePattern)).getDrawable();
        // The resource id the drawable was created from, so equal ids mean the same symbol.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void duxinGuessesTheSymbolOfTheMultiplesOfNine() {
        DuxinActivity duxin = openFromDiscover(DuxinActivity.class);
        GridView grid = duxin.findViewById(R.id.gridPattern);
        assertEquals(100, grid.getAdapter().getCount());
        // Positions are 0-based, so number 9 sits at position 8 and number n at position n - 1.
        int symbol = imageOf(grid.getAdapter().getView(8, null, grid));
        // Checks 18, 27, up to 99, the ten multiples after 9 that fit in 100 cells.
        for (int n = 18; n <= 99; n += 9) {
            View cell = grid.getAdapter().getView(n - 1, null, grid);
            assertEquals(String.valueOf(n), ((TextView) cell.findViewById(R.id.textIndex)).getText().toString());
            assertEquals(symbol, imageOf(cell));
        }

        duxin.findViewById(R.id.btnStart).performClick();
        // The result screen must show the symbol shared by the multiples of nine.
        DuxinResultActivity result = AppStart.open(DuxinResultActivity.class, started(duxin, DuxinResultActivity.class));
        assertEquals(symbol, shadowOf(((ImageView) result.findViewById(R.id.imagePattern)).getDrawable())
                .getCreatedFromResId());

        assertTrue(openPage(duxin, R.id.btnRule, "help/duxin_rule.html").contains("<title>"));
    }

    /** Turns up the 36 cards pair after pair, letting seconds pass on the clock. */
    static void playJiyi(JiyiActivity jiyi, int seconds) {
        GridView grid = jiyi.findViewById(R.id.gridPattern);
        // LinkedHashMap groups card positions by icon in first-seen order; tapping all positions
        // of one icon in a row turns them up as matching pairs.
        Map<Integer, List<Integer>> byIcon = new LinkedHashMap<>();
        for (int i = 0; i < grid.getCount(); i++) {
            int icon = ((JiyiActivity.PatternData) grid.getItemAtPosition(i)).getIcon();
            byIcon.computeIfAbsent(icon, k -> new ArrayList<>()).add(i);
        }
        assertEquals(6, byIcon.size());
        // All the time passes before the first tap, and taps take no clock time, so the measured
        // time is exactly seconds.
        AppStart.passTime(seconds * 1000L);
        for (List<Integer> cells : byIcon.values()) {
            for (int cell : cells) {
                tap(grid, cell);
            }
        }
        // Lets the end-of-game dialog post before the caller reads it.
        AppStart.idle();
    }

    @Test
    public void jiyiKeepsTheBestTime() {
        JiyiActivity jiyi = openFromDiscover(JiyiActivity.class);
        jiyi.findViewById(R.id.btnStart).performClick();
        AppStart.idle();
        playJiyi(jiyi, 5);
        // The first round sets the best time to its own 5 seconds.
        assertEquals("本次用时5秒，最好成绩5秒。", dialogMessage());
        // Dialog button 2 is followed by the next round, so it starts another game.
        AppStart.tapDialogButton(2);
        // A slower 8-second round leaves the best time at 5; the 3-second round below replaces it.
        playJiyi(jiyi, 8);
        assertEquals("本次用时8秒，最好成绩5秒。", dialogMessage());
        AppStart.tapDialogButton(2);
        playJiyi(jiyi, 3);
        assertEquals("本次用时3秒，最好成绩3秒。", dialogMessage());
        assertEquals("最好成绩：3秒", AppStart.text(jiyi, R.id.textRecordTime));
        assertTrue(openPage(jiyi, R.id.btnRule, "help/jiyi_rule.html").contains("<title>"));
    }

    /** Taps 1 to 25 in order after the given seconds. */
    static void playSchulte(SchulteGridActivity schulte, int seconds) {
        GridView grid = schulte.findViewById(R.id.gridPattern);
        AppStart.passTime(seconds * 1000L);
        for (int n = 1; n <= 25; n++) {
            // For each number the whole grid is scanned, because the items are Integers in
            // shuffled positions.
            for (int i = 0; i < grid.getCount(); i++) {
                if (Integer.valueOf(n).equals(grid.getItemAtPosition(i))) {
                    tap(grid, i);
                }
            }
        }
        AppStart.idle();
    }

    @Test
    public void schulteGridKeepsTheBestTime() {
        SchulteGridActivity schulte = openFromDiscover(SchulteGridActivity.class);
        schulte.findViewById(R.id.btnStart).performClick();
        AppStart.idle();
        playSchulte(schulte, 12);
        assertEquals("本次用时12秒，最好成绩12秒。", dialogMessage());
        AppStart.tapDialogButton(2);
        playSchulte(schulte, 20);
        assertEquals("本次用时20秒，最好成绩12秒。", dialogMessage());
        AppStart.tapDialogButton(2);
        playSchulte(schulte, 9);
        assertEquals("本次用时9秒，最好成绩9秒。", dialogMessage());
        assertEquals("最好成绩：9秒", AppStart.text(schulte, R.id.textRecordTime));
        assertTrue(openPage(schulte, R.id.btnRule, "help/schulte_grid_rule.html").contains("<title>"));
    }

    /** Taps the one tile whose colour differs, hits times, then lets the 90 s run out. */
    static void playSeeColor(SeeColorActivity seeColor, int hits) {
        // The grid is re-read after every hit, since its cells change between hits.
        for (int hit = 0; hit < hits; hit++) {
            GridView grid = seeColor.findViewById(R.id.gridCell);
            Map<Integer, List<Integer>> byColor = new HashMap<>();
            for (int i = 0; i < grid.getChildCount(); i++) {
                // Each cell's colour is read from its mColor field by reflection.
                Object color = ReflectionHelpers.getField(
                        grid.getChildAt(i).findViewById(R.id.cellView), "mColor");
                byColor.computeIfAbsent((Integer) color, k -> new ArrayList<>()).add(i);
            }
            // Every cell must be on screen, so the child index equals the position that tap needs.
            assertEquals(grid.getCount(), grid.getChildCount());
            for (List<Integer> cells : byColor.values()) {
                // The odd tile is the one colour that occurs only once.
                if (cells.size() == 1) {
                    tap(grid, cells.get(0));
                }
            }
            AppStart.idle();
        }
        // Running out the 90 seconds ends the game with the hit count as its score.
        AppStart.passTime(90_000);
    }

    /** Whether the odd tile differs from the others by the full step of 50 (or 0, near 255) in each channel. */
    static boolean fullColourStep(SeeColorActivity seeColor) {
        int normal = (Integer) ReflectionHelpers.getField(seeColor, "mNormalColor");
        int other = (Integer) ReflectionHelpers.getField(seeColor, "mOtherColor");
        // Shifts 0, 8 and 16 cover the blue, green and red bytes, leaving alpha out: normal
        // 0x649632 against other 0x96C832 gives steps 0, 50 and 50, so it returns true.
        for (int shift = 0; shift < 24; shift += 8) {
            int step = ((other >> shift) & 0xFF) - ((normal >> shift) & 0xFF);
            if (step != 0 && step != 50) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void seeColorKeepsTheBestScore() {
        SeeColorActivity seeColor = openFromDiscover(SeeColorActivity.class);
        seeColor.findViewById(R.id.btnStart).performClick();
        AppStart.idle();
        playSeeColor(seeColor, 6);
        // startsWith, since the message goes on after the score part.
        assertTrue(dialogMessage().startsWith("本次得分6，最高分6。"));
        AppStart.tapDialogButton(2);
        // After six hits the step has changed, so this checks that a restart resets it to the full
        // step.
        assertTrue("a new game starts again with the full colour difference", fullColourStep(seeColor));
        playSeeColor(seeColor, 2);
        assertTrue(dialogMessage().startsWith("本次得分2，最高分6。"));
        AppStart.tapDialogButton(2);
        playSeeColor(seeColor, 9);
        assertTrue(dialogMessage().startsWith("本次得分9，最高分9。"));
        assertEquals("最高分：9", AppStart.text(seeColor, R.id.textRecordScore));
        assertTrue(openPage(seeColor, R.id.btnRule, "help/see_color_rule.html").contains("<title>"));
    }

    /** Ticks the given statements (0-based, in the order shown) and returns the page Search opens. */
    static String jiuxingResult(JiuxingActivity jiuxing, int... ticked) {
        // Reset clears the ticks of the previous call, so every call stands alone.
        jiuxing.findViewById(R.id.btnReset).performClick();
        LinearLayout group = jiuxing.findViewById(R.id.groupTest);
        for (int i : ticked) {
            group.getChildAt(i).performClick();
        }
        jiuxing.findViewById(R.id.btnSearch).performClick();
        BrowserActivity page = AppStart.open(BrowserActivity.class, started(jiuxing, BrowserActivity.class));
        return shadowOf((WebView) page.findViewById(R.id.webContent)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void jiuxingShowsTheTypeWithMostTicks() {
        JiuxingActivity jiuxing = openFromDiscover(JiuxingActivity.class);
        LinearLayout group = jiuxing.findViewById(R.id.groupTest);
        assertEquals(36, group.getChildCount());
        assertEquals("我对自己和别人都要求很高，看不惯马虎的做法。", ((TextView) group.getChildAt(0)).getText().toString());
        // The expected types fit statement i counting for type i % 9 + 1: ticks 0, 9 and 1 give
        // type 1 two ticks, and ticks 4, 13, 22, 0 and 7 give type 5 three.
        assertTrue(jiuxingResult(jiuxing, 0, 9, 1).contains("<title>第1型：完美型</title>"));
        assertTrue(jiuxingResult(jiuxing, 4, 13, 22, 0, 7).contains("<title>第5型：理智型</title>"));
        assertTrue(openPage(jiuxing, R.id.btnLesson, "jiuxing/jiuxing_lesson.html").contains("九型人格简介"));
        assertTrue(openPage(jiuxing, R.id.btnHelp, "jiuxing/jiuxing_help.html").contains("测试说明"));
    }

    /** Answers question i with the answer of answers[i % 4] and returns what the result screen shows. */
    static String qizhiResult(QizhiActivity qizhi, int... answers) {
        qizhi.findViewById(R.id.btnReset).performClick();
        LinearLayout group = qizhi.findViewById(R.id.groupTest);
        // An answer value of 0 to 4 picks one of the five radio buttons.
        int[] ids = {R.id.radioAnswer1, R.id.radioAnswer2, R.id.radioAnswer3, R.id.radioAnswer4, R.id.radioAnswer5};
        for (int i = 0; i < group.getChildCount(); i++) {
            // Answers repeat cyclically over the 20 questions: with 0, 4, 4, 4, questions 0, 4, 8,
            // 12 and 16 get the first answer and the other fifteen the fifth.
            group.getChildAt(i).findViewById(ids[answers[i % answers.length]]).performClick();
        }
        qizhi.findViewById(R.id.btnSearch).performClick();
        QizhiResultActivity result = AppStart.open(QizhiResultActivity.class, started(qizhi, QizhiResultActivity.class));
        // Visible texts are joined with "|" and whitespace is collapsed, so expected substrings
        // match across line breaks.
        return String.join("|", AppStart.visibleTexts(result.findViewById(R.id.groupConstellation))).replaceAll("\\s+", " ");
    }

    @Test
    public void qizhiScoresTheFourTemperaments() {
        QizhiActivity qizhi = openFromDiscover(QizhiActivity.class);
        assertEquals(20, ((ViewGroup) qizhi.findViewById(R.id.groupTest)).getChildCount());
        String choleric = qizhiResult(qizhi, 0, 4, 4, 4);
        assertTrue(choleric, choleric.contains("胆汁质：10分 多血质：-10分 粘液质：-10分 抑郁质：-10分"));
        String sanguine = qizhiResult(qizhi, 2, 1, 3, 2);
        assertTrue(sanguine, sanguine.contains("胆汁质：0分 多血质：5分 粘液质：-5分 抑郁质：0分"));
        assertTrue(openPage(qizhi, R.id.btnHelp, "qizhi/qizhi_help.html").contains("测试说明"));
        assertTrue(openPage(qizhi, R.id.btnLesson, "qizhi/qizhi_lesson.html").contains("气质类型简介"));
    }

    @Test
    public void jiyiTurnsAMismatchedPairBackAndAsksBeforeLeaving() {
        JiyiActivity jiyi = openFromDiscover(JiyiActivity.class);
        GridView grid = jiyi.findViewById(R.id.gridPattern);
        // Before Start is pressed, a tap on a card only shows a toast.
        tap(grid, 0);
        assertEquals("请点击开始", ShadowToast.getTextOfLatestToast());
        jiyi.findViewById(R.id.btnStart).performClick();
        AppStart.idle();
        int first = 0;
        int other = 1;
        // Finds the first card whose icon differs from card 0, so the pair is a mismatch.
        while (card(grid, other).getIcon() == card(grid, first).getIcon()) {
            other++;
        }
        // The third card follows the mismatch, or wraps to card 1 when the mismatch is the last
        // card.
        int third = other + 1 < grid.getCount() ? other + 1 : 1;
        tap(grid, first);
        tap(grid, other);
        assertTrue(card(grid, first).isDisplay() && card(grid, other).isDisplay());
        // A mismatched pair stays face up until the next tap turns it back.
        tap(grid, third);
        assertFalse(card(grid, first).isDisplay() || card(grid, other).isDisplay());

        // Back only asks for confirmation: button 1 keeps the game, button 2 finishes it.
        jiyi.onBackPressed();
        assertFalse(jiyi.isFinishing());
        AppStart.tapDialogButton(1);
        assertFalse(jiyi.isFinishing());
        jiyi.onBackPressed();
        AppStart.tapDialogButton(2);
        assertTrue(jiyi.isFinishing());
    }

    static JiyiActivity.PatternData card(GridView grid, int position) {
        return (JiyiActivity.PatternData) grid.getItemAtPosition(position);
    }

    @Test
    public void jiuxingRefusesNoTickAndATie() {
        JiuxingActivity jiuxing = openFromDiscover(JiuxingActivity.class);
        // Search with no tick is refused with a toast.
        jiuxing.findViewById(R.id.btnSearch).performClick();
        assertEquals("请至少勾选一项符合您的描述", ShadowToast.getTextOfLatestToast());
        LinearLayout group = jiuxing.findViewById(R.id.groupTest);
        // Statements 0 and 1 give two types one tick each, a tie that raises a dialog and starts
        // nothing.
        group.getChildAt(0).performClick();
        group.getChildAt(1).performClick();
        jiuxing.findViewById(R.id.btnSearch).performClick();
        assertEquals("有多种人格类型得分相同，无法判断，请再仔细检查您的选择", dialogMessage());
        assertNull(shadowOf(jiuxing).getNextStartedActivity());
    }

    @Test
    public void qizhiPointsToTheFirstUnansweredQuestion() {
        QizhiActivity qizhi = openFromDiscover(QizhiActivity.class);
        LinearLayout group = qizhi.findViewById(R.id.groupTest);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Question index 2 is left out, and the toast names it by its 1-based number, 3.
            if (i != 2) {
                group.getChildAt(i).findViewById(R.id.radioAnswer2).performClick();
            }
        }
        qizhi.findViewById(R.id.btnSearch).performClick();
        assertEquals("第3题还没有作答", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(qizhi).getNextStartedActivity());
    }
}
