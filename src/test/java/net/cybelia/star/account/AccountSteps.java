package net.cybelia.star.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobStore;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import net.cybelia.star.AppStart;
import net.cybelia.star.R;
import net.cybelia.star.activity.LoginActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.ResetPasswordActivity;
import net.cybelia.star.activity.SignUpActivity;
import net.cybelia.star.activity.UserActivity;
import net.cybelia.star.bmob.User;
import net.cybelia.star.util.OnlineConfigAgent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared steps of the account tests: the app from its start, the My tab, and the replacement
 * server answering the content check.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountSteps {

    static int sPort;

    @BeforeClass
    public static void startServer() throws Exception {
        sPort = server.ReplacementServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.ReplacementServer.stop();
    }

    @Before
    public void pointCensorAtServer() {
        OnlineConfigAgent.getInstance().setConfigParams("content_censor_url",
                "http://127.0.0.1:" + sPort + "/rest/2.0/solution/v1/");
    }

    /** The app started afresh, on the My tab. */
    static MainActivity myTab() {
        MainActivity main = AppStart.toMain();
        main.findViewById(R.id.btnMy).performClick();
        AppStart.idle();
        return main;
    }

    /** The activity `from` started last, created as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppStart.idle();
        return activity;
    }

    /** Runs the main looper until cond holds (the content check answers from another thread). */
    static void await(BooleanSupplier cond) throws InterruptedException {
        AppStart.idle();
        for (int i = 0; !cond.getAsBoolean(); i++) {
            assertTrue("timed out", i < 3000);
            Thread.sleep(10);
            AppStart.idle();
        }
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static CharSequence error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the user header of the My tab. */
    static void tapUser(MainActivity main) {
        main.findViewById(R.id.groupUser).performClick();
    }

    /** Fills and sends the sign-up form (reached from the login screen); returns it. */
    static SignUpActivity signUp(LoginActivity login, String user, String pwd, String nick) {
        login.findViewById(R.id.btnSignUp).performClick();
        SignUpActivity s = next(login, SignUpActivity.class);
        type(s, R.id.editUser, user);
        type(s, R.id.editPassword, pwd);
        type(s, R.id.editNickName, nick);
        ((CheckBox) s.findViewById(R.id.checkAgreePrivacyServices)).setChecked(true);
        s.findViewById(R.id.btnSignUp).performClick();
        return s;
    }

    /** From the My tab: a new user signs up and comes back logged out. */
    static void newUser(MainActivity main, String user, String pwd, String nick) throws Exception {
        tapUser(main);
        final SignUpActivity s = signUp(next(main, LoginActivity.class), user, pwd, nick);
        await(s::isFinishing);
        assertNull(User.getCurrentUser(User.class));
    }

    /** Sends the login form; returns the login screen. */
    static LoginActivity logIn(LoginActivity login, String account, String pwd) {
        type(login, R.id.editUser, account);
        type(login, R.id.editPassword, pwd);
        ((CheckBox) login.findViewById(R.id.checkAgreePrivacyServices)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        AppStart.idle();
        return login;
    }

    /** From the My tab: logs in and opens the profile. */
    static UserActivity profile(MainActivity main, String account, String pwd) {
        tapUser(main);
        assertTrue(logIn(next(main, LoginActivity.class), account, pwd).isFinishing());
        tapUser(main);
        return next(main, UserActivity.class);
    }

    /** Opens a text row of the profile, types and confirms. */
    static void editRow(UserActivity u, int rowId, String text) {
        u.findViewById(rowId).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editText1)).setText(text);
        d.findViewById(R.id.appDialogButton2).performClick();
    }

    /** Taps "forgot password" on the login screen and picks a way (0 SMS, 1 e-mail). */
    static ResetPasswordActivity forgot(LoginActivity login, int way) {
        login.findViewById(R.id.btnForgetPassword).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.appDialogList);
        shadowOf(list).performItemClick(way);
        return next(login, ResetPasswordActivity.class);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static JsonObject row(String username) throws Exception {
        JsonArray rows = BmobStore.readTable("_User");
        for (int i = 0; i < rows.size(); i++) {
            JsonObject r = rows.get(i).getAsJsonObject();
            if (username.equals(r.get("username").getAsString())) {
                return r;
            }
        }
        return null;
    }

    static void assertNoUser(MainActivity main) {
        assertFalse(User.getCurrentUser(User.class) != null);
        assertTrue(AppStart.visibleTexts(main).contains(main.getString(R.string.login_now)));
    }
}
