/*
 * Covers the first steps of the app: LoadingActivity's privacy dialog and its delayed move to
 * MainActivity, the first-launch constellation picker, tab switching, the main menu, and pressing
 * back twice to exit. AppStart supplies the launching, the clock advances and the dialog taps. The
 * last test also prints each tab's visible texts, so running this class alone shows what the app
 * displays.
 */
package net.cybelia.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentPagerAdapter;

import androidx.viewpager.widget.ViewPager;

import net.cybelia.star.activity.LoadingActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.SettingsActivity;
import net.cybelia.star.config.Configuration;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: LoadingActivity's privacy dialog, then MainActivity and its four tabs.
 * Run alone it is the start command (see README): it prints what each tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void agreeingOpensMainAfterTheDelayAndIsRemembered() {
        LoadingActivity loading = AppStart.launch().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Button 2 agrees. Nothing starts until the delay has passed.
        AppStart.tapDialogButton(2);
        // At 2000 ms nothing has started, and at 3000 ms in all MainActivity has. The delay is
        // therefore above 2000 ms and at most 3000 ms.
        AppStart.passTime(2000);
        assertNull(shadowOf(loading).getNextStartedActivity());
        AppStart.passTime(1000);
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(ShadowToast.getTextOfLatestToast()); // UMeng's SDK found all its parts

        // a later start skips the dialog
        ShadowDialog.reset();
        // The second launch reads the stored agreement and shows no dialog; the reset above keeps
        // the first launch's dialog out of the check.
        AppStart.launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void disagreeingClosesTheApp() {
        LoadingActivity loading = AppStart.launch().get();
        // Button 1 declines. The activity finishes and the agreement stays false.
        AppStart.tapDialogButton(1);
        assertTrue(loading.isFinishing());
        assertFalse(Configuration.getInstance(loading).getAgreePrivacyPolicy());
    }

    @Test
    public void firstLaunchPickerStoresTheChosenConstellation() {
        MainActivity main = AppStart.toMain();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // Picker position 4 is stored unchanged as the constellation id.
        AppStart.pickSign(4);
        assertEquals(4, Configuration.getInstance(main).getConstellationId());
    }

    @Test
    public void tabsSwitchByTapAndBySwipe() {
        MainActivity main = AppStart.toMain();
        ViewPager pager = main.findViewById(R.id.bodyPager);
        ((RadioButton) main.findViewById(R.id.btnNews)).performClick();
        AppStart.idle();
        // The news button selects page 2. Setting page 1 then checks the discover button, so the
        // link works both ways.
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        AppStart.idle();
        assertTrue(((RadioButton) main.findViewById(R.id.btnDiscover)).isChecked());
    }

    @Test
    public void menuShowsItsFourItemsAndBackTwiceExits() {
        MainActivity main = AppStart.toMain();
        main.findViewById(R.id.imageMenu).performClick();
        AppStart.idle();
        PopupWindow menu = shadowOf(main.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView();
        assertEquals(4, items.getAdapter().getCount());
        // the last item is settings
        items.performItemClick(null, 3, items.getAdapter().getItemId(3));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(menu.isShowing());

        // The first back only shows the toast. A second back with no time passing in between
        // finishes the activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void startsAndShowsTheFourTabs() {
        MainActivity main = AppStart.toMain();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Printed before the pick, while the picker still shows.
        System.out.println("== first-launch picker: " + AppStart.visibleTexts(picker.getWindow().getDecorView()));
        AppStart.pickSign(0);
        ViewPager pager = main.findViewById(R.id.bodyPager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        String[] names = {"home", "discover", "news", "my"};
        for (int i = 0; i < names.length; i++) {
            // Each page is selected and idled before its texts are read, and every tab must show
            // at least one text.
            pager.setCurrentItem(i);
            AppStart.idle();
            List<String> texts = AppStart.visibleTexts(adapter.getItem(i).getView());
            System.out.println("== tab " + names[i] + ": " + texts);
            assertFalse(texts.isEmpty());
        }
    }
}
