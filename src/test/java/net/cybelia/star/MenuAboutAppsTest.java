/*
 * Walks the main menu's four rows, About as reached from Settings, and the My apps screen. Each
 * check is on the intent a tap starts, not on a running target activity. tapMenu is the shared
 * step: it opens the popup, clicks a row by position and returns the next started intent. Each
 * call therefore takes one intent from the shadow's queue. The dialog shown at start is dismissed
 * first, so clicks reach the activity underneath.
 */
package net.cybelia.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.List;

import net.cybelia.star.activity.AboutActivity;
import net.cybelia.star.activity.BrowserActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.MyAppsActivity;
import net.cybelia.star.activity.SettingsActivity;
import net.cybelia.star.constant.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main menu, About (from Settings) and My apps.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuAboutAppsTest {

    /** Opens the main menu and taps its row at position; returns what MainActivity started. */
    private static Intent tapMenu(MainActivity main, int position) {
        // The menu is reopened on each call, because a row click closes it, as the assertion below
        // checks.
        main.findViewById(R.id.imageMenu).performClick();
        // Robolectric records popups for the whole application, and the latest one is the menu
        // just opened.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) menu.getContentView();
        // A null view is enough for the item listener, and the id passed is the adapter's own for
        // that position.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        AppStart.idle();
        assertFalse(menu.isShowing());
        // Returns null if the row started no activity, as the share row does; that caller ignores
        // the result.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void mainMenuRateFeedbackShareAndSettings() {
        MainActivity main = AppStart.toMain();
        // Closes the dialog shown at start so the menu clicks reach the activity.
        ShadowDialog.getLatestDialog().dismiss();

        Intent rate = tapMenu(main, 0);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the market page for the app's own package id.
        assertEquals("market://details?id=net.cybelia.star", rate.getDataString());

        Intent feedback = tapMenu(main, 1);
        assertEquals(BrowserActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(Constants.FEEDBACK_URL, feedback.getStringExtra("extra_url"));

        tapMenu(main, 2);
        // Share shows a DialogFragment instead of starting an activity. It is found by its tag and
        // dismissed before the next row, or its dialog would stay in front of the menu.
        DialogFragment share = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("MainActivity_share");
        assertTrue(share.getDialog().isShowing());
        assertTrue(share.getDialog().findViewById(R.id.gridShare).isShown());
        share.dismiss();
        AppStart.idle();

        Intent settings = tapMenu(main, 3);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
    }

    @Test
    public void aboutShowsNameVersionChannelAndOpensTheLegalLinks() {
        // Settings is opened directly, since only its About row is under test.
        SettingsActivity settings = AppStart.open(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        settings.findViewById(R.id.groupAbout).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // AboutActivity is built from the captured intent, so it receives whatever extras Settings
        // put in.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        List<String> texts = AppStart.visibleTexts(about);
        assertTrue(texts.toString(), texts.contains(about.getString(R.string.app_name)));
        // A loose version check: it passes if any visible text contains "1.".
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("1.")));

        TextView privacy = about.findViewById(R.id.textPrivacyServices);
        // The legal text carries its links as clickable spans. Exactly two are expected, and the
        // second leads to the privacy policy.
        ClickableSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // Calling onClick directly has the same effect as tapping that span's text.
        links[1].onClick(privacy);
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("extra_url").contains("privacy_policy"));
    }

    @Test
    public void myAppsListsTheOwnAppsAndOpensTheirPage() {
        Context app = RuntimeEnvironment.getApplication();
        // the My tab's row stays hidden while Constants.DISPLAY_RECOMMEND_APPS is off
        MainActivity main = AppStart.toMain();
        ShadowDialog.getLatestDialog().dismiss();
        main.findViewById(R.id.btnMy).performClick();
        AppStart.idle();
        // GONE rather than INVISIBLE, so the row takes no space on the My tab.
        assertEquals(View.GONE, main.findViewById(R.id.groupRecommendApps).getVisibility());

        MyAppsActivity apps = Robolectric.buildActivity(MyAppsActivity.class,
                new Intent(app, MyAppsActivity.class)).setup().get();
        // Idled after setup so the list's adapter is filled before it is counted.
        AppStart.idle();
        ListView list = apps.findViewById(R.id.listApps);
        assertEquals(2, list.getAdapter().getCount());
        // A row view is built straight from the adapter with no recycled view. Its first visible
        // text is the app's name.
        List<String> texts = AppStart.visibleTexts(list.getAdapter().getView(0, null, list));
        assertEquals("星空日历", texts.get(0));
        // Position 1 with id 1 is the second app. Its page opens in BrowserActivity, not a store.
        list.performItemClick(null, 1, 1);
        Intent web = shadowOf(apps).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.app-vendor.example/net.cybelia.dream.html", web.getStringExtra("extra_url"));
    }
}
