/*
 * Drives the app's account screens end to end under Robolectric. Each test starts from the My tab
 * of a freshly started MainActivity, then clicks and types through sign-up, login, password reset
 * and change, profile editing, account deletion and the comments list. It checks toasts, field
 * errors, finishing activities and the rows BmobStore holds in the _User table. A local server is
 * started once for the class, and before each test its port is written into the content_censor_url
 * config so that nickname and picture checks reach it. The private helpers at the bottom combine
 * into these steps, and replies that arrive later are awaited with AppStart.waitUntil rather than
 * asserted straight after a click.
 */
package net.cybelia.star.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.bmob.v3.BmobStore;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jzxiang.pickerview.TimePickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import me.nereo.multi_image_selector.bean.Image;

import net.cybelia.star.AppStart;
import net.cybelia.star.R;
import net.cybelia.star.activity.LoginActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.MyCommentsActivity;
import net.cybelia.star.activity.ReadNewsActivity;
import net.cybelia.star.activity.ReadPsychologicalTestActivity;
import net.cybelia.star.activity.ResetPasswordActivity;
import net.cybelia.star.activity.SignUpActivity;
import net.cybelia.star.activity.UpdatePasswordActivity;
import net.cybelia.star.activity.UserActivity;
import net.cybelia.star.bmob.News;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.bmob.User;
import net.cybelia.star.util.OnlineConfigAgent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account, each job from the My tab. The replacement server answers the content
 * check (blocked words are refused); users live in the Bmob stand-in's _User table.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static int sPort;

    @BeforeClass
    public static void startServer() throws Exception {
        // start is given 0 and returns the port it actually uses, so no test depends on a fixed
        // number.
        sPort = server.ReplacementServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        // Stopped once after all tests, matching the single start.
        server.ReplacementServer.stop();
    }

    @Before
    public void pointCensorAtServer() {
        // Runs before every test so each one sends its content checks to this class's server; the
        // URL is built at run time because the port is only known after startServer.
        OnlineConfigAgent.getInstance().setConfigParams("content_censor_url",
                "http://127.0.0.1:" + sPort + "/rest/2.0/solution/v1/");
    }

    // ---- sign up

    @Test
    public void twoUsersSignUpAndATakenNameIsRefused() throws Exception {
        MainActivity main = myTab();
        newUser(main, "alice01", "secret123", "Alice");
        assertEquals(main.getString(R.string.sign_up_success), toast());
        // The nickname is stored in the user's row exactly as typed, non-Latin characters
        // included.
        newUser(main, "bob_02", "hunter22", "鲍勃");
        assertEquals("鲍勃", row("bob_02").get("nickname").getAsString());

        click(main, R.id.groupUser);
        // A second sign-up with a name already in _User, but with a different password and
        // nickname, must fail on the name alone.
        SignUpActivity s = signUp(AppStart.next(main, LoginActivity.class), "alice01", "other777", "Al");
        // The refusal comes back later, so the test waits for the field error instead of checking
        // right after the click.
        AppStart.waitUntil(() -> error(s, R.id.editUser) != null);
        assertEquals(s.getString(R.string.error202), error(s, R.id.editUser));
        assertFalse(s.isFinishing());
        // Only the two earlier rows exist, because the refused sign-up wrote nothing, and nobody
        // is logged in.
        assertEquals(2, BmobStore.readTable("_User").size());
        assertNoUser(main);
    }

    @Test
    public void signUpFormChecksAndABlockedNickname() throws Exception {
        MainActivity main = myTab();
        click(main, R.id.groupUser);
        // signUp ticks the agreement box and submits, so the first check to fail is the username
        // format.
        SignUpActivity s = signUp(AppStart.next(main, LoginActivity.class), "9lives", "secret123", "");
        assertEquals(s.getString(R.string.username_error_label), error(s, R.id.editUser));
        type(s, R.id.editUser, "carol03");
        // A five-character password is refused, while the nine-character one typed next passes.
        type(s, R.id.editPassword, "12345");
        click(s, R.id.btnSignUp);
        assertEquals(s.getString(R.string.password_error_label), error(s, R.id.editPassword));
        type(s, R.id.editPassword, "secret123");
        click(s, R.id.btnSignUp);
        assertEquals(s.getString(R.string.empty_error_label), error(s, R.id.editNickName));

        EditText nick = s.findViewById(R.id.editNickName);
        // Worked case: nineteen characters are set but only 16 remain, since each counts 2 toward
        // the cap of 32, so 16 × 2 = 32.
        nick.setText("星星星星星星星星星星星星星星星星星星星");
        assertEquals(16, nick.length()); // capped at 32, a Chinese character counting 2
        nick.setText("赌博达人");
        // Clearing the earlier empty-nickname error lets the wait below see only the error that
        // the content check produces.
        nick.setError(null);
        click(s, R.id.btnSignUp);
        AppStart.waitUntil(() -> error(s, R.id.editNickName) != null);
        assertEquals(s.getString(R.string.content_censor_conclusion_error), error(s, R.id.editNickName));
        // Nothing is stored while the check refuses the nickname.
        assertNull(row("carol03"));
        nick.setText("Carol");
        click(s, R.id.btnSignUp);
        // Success finishes the sign-up screen, and only then does the row exist.
        AppStart.waitUntil(s::isFinishing);
        assertTrue(row("carol03") != null);
    }

    // ---- log in

    @Test
    public void logsInByNameAndByEmailAndTheMyTabShowsTheUser() throws Exception {
        MainActivity main = myTab();
        newUser(main, "dave04", "secret123", "Dave");
        click(main, R.id.groupUser);
        // A wrong password gives a toast, not a field error, and leaves the login screen open.
        LoginActivity login = logIn(AppStart.next(main, LoginActivity.class), "dave04", "wrong999");
        assertEquals(login.getString(R.string.login_failure), toast());
        assertFalse(login.isFinishing());
        // logIn returns the same activity, so isFinishing tells success: the screen closes once
        // the user is logged in.
        assertTrue(logIn(login, "dave04", "secret123").isFinishing());
        // After login the My tab shows both the nickname and the username.
        List<String> shown = AppStart.visibleTexts(main);
        assertTrue(shown.contains("Dave") && shown.contains("dave04"));

        // an e-mail address given in the profile, then log out and log in with it
        click(main, R.id.groupUser);
        UserActivity u = AppStart.next(main, UserActivity.class);
        // editRow confirms the dialog, and the profile row shows the new address.
        editRow(u, R.id.groupEmail, "dave@example.com");
        assertEquals("dave@example.com", AppStart.text(u, R.id.textEmail));
        logOut(u);
        assertNoUser(main);
        click(main, R.id.groupUser);
        login = AppStart.next(main, LoginActivity.class);
        // After logging out, the login form is filled in with the last username.
        assertEquals("dave04", AppStart.text(login, R.id.editUser)); // the last account is filled in
        assertTrue(logIn(login, "dave@example.com", "secret123").isFinishing());
        // Logging in with the address resolves to the same account.
        assertEquals("dave04", User.getCurrentUser(User.class).getUsername());
    }

    @Test
    public void loginFormIsCheckedBeforeAnythingIsSent() {
        MainActivity main = myTab();
        click(main, R.id.groupUser);
        // An empty username fails before the password is looked at.
        LoginActivity login = logIn(AppStart.next(main, LoginActivity.class), "", "secret123");
        assertEquals(login.getString(R.string.username_error_label), error(login, R.id.editUser));
        // A five-character password is refused with a field error.
        logIn(login, "eve05", "abc12");
        assertEquals(login.getString(R.string.password_error_label), error(login, R.id.editPassword));
        type(login, R.id.editPassword, "secret123");
        ((CheckBox) login.findViewById(R.id.checkAgreePrivacyServices)).setChecked(false);
        // With the agreement box unticked, the form is refused by a toast whose text is built from
        // the two agreement names, and the screen stays open.
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.check_privacy_services_format,
                login.getString(R.string.services_agreement), login.getString(R.string.privacy_policy)), toast());
        assertFalse(login.isFinishing());
    }

    // ---- reset a forgotten password

    @Test
    public void resetBySmsCodeThenLogInWithTheNewPassword() throws Exception {
        MainActivity main = myTab();
        newUser(main, "frank06", "secret123", "Frank");
        // The phone number saved on the profile next is what the reset is later done by.
        UserActivity u = profile(main, "frank06", "secret123");
        editRow(u, R.id.groupMobile, "13800138000");
        logOut(u);

        click(main, R.id.groupUser);
        LoginActivity login = AppStart.next(main, LoginActivity.class);
        ResetPasswordActivity r = forgot(login, 0);
        // Ten digits are refused as a mobile number, while the eleven-digit number typed next
        // passes.
        type(r, R.id.editMobile, "1380013800");
        click(r, R.id.btnForgetPassword);
        assertEquals(r.getString(R.string.mobile_format_error_label), error(r, R.id.editMobile));
        type(r, R.id.editMobile, "13800138000");
        click(r, R.id.btnForgetPassword);

        // the code is sent and the button stays locked for 120 s
        Button send = r.findViewById(R.id.btnSendCode);
        // Worked timing: the toast appears within the first 1000 ms; at 1000 + 118000 = 119000 ms
        // the button is still disabled, and 2000 ms later, at 121000 ms and past the 120 s lock,
        // it is enabled again.
        send.performClick();
        AppStart.passTime(1000);
        assertEquals(r.getString(R.string.sms_code_send_success), toast());
        AppStart.passTime(118_000);
        assertFalse(send.isEnabled());
        AppStart.passTime(2000);
        assertTrue(send.isEnabled());

        // The sent code is read back from the log under tag BmobSMS; the newest entry is used, and
        // its last six characters are the code.
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("BmobSMS");
        String msg = sms.get(sms.size() - 1).msg;
        assertTrue(msg.startsWith("SMS code for 13800138000: "));
        String code = msg.substring(msg.length() - 6);
        // Only the first digit is changed, to one sure to differ: a code starting with 1 gets 2,
        // any other gets 1, so 482913 becomes 182913, and that wrong code must give
        // update_failure.
        type(r, R.id.editCode, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        type(r, R.id.editNewPassword, "newpass88");
        click(r, R.id.btnUpdatePassword);
        assertEquals(r.getString(R.string.update_failure), toast());
        type(r, R.id.editCode, code);
        click(r, R.id.btnUpdatePassword);
        assertEquals(r.getString(R.string.update_success), toast());
        assertTrue(r.isFinishing());

        // After the reset the old password no longer works, while the mobile number with the new
        // password logs in.
        assertFalse(logIn(login, "frank06", "secret123").isFinishing());
        assertTrue(logIn(login, "13800138000", "newpass88").isFinishing());
    }

    @Test
    public void resetByEmailSendsTheMailForAKnownAddress() throws Exception {
        // The user is seeded straight into _User with a hashed password, so no sign-up step is
        // needed.
        AppStart.seed("_User", "[{'objectId':'g1','username':'grace07','email':'grace@example.com','password':'"
                + BmobStore.hashPassword("secret123") + "'}]");
        MainActivity main = myTab();
        click(main, R.id.groupUser);
        ResetPasswordActivity r = forgot(AppStart.next(main, LoginActivity.class), 1);
        // An address with no dot after the @ is refused by the format check.
        type(r, R.id.editEmail, "grace@example");
        click(r, R.id.btnForgetPassword);
        assertEquals(r.getString(R.string.email_format_error_label), error(r, R.id.editEmail));
        type(r, R.id.editEmail, "grace@example.com");
        click(r, R.id.btnForgetPassword);
        // Once the address passes, this tap sends the mail: the hint names the address and one
        // BmobEmail log entry is written.
        click(r, R.id.btnUpdatePassword);
        assertEquals(r.getString(R.string.reset_password_by_email_success, "grace@example.com"),
                AppStart.text(r, R.id.textHint));
        assertEquals(1, ShadowLog.getLogsForTag("BmobEmail").size());
        // A second tap on the same button closes the screen.
        click(r, R.id.btnUpdatePassword);
        assertTrue(r.isFinishing());

        // leaving before the reply comes
        ActivityController<ResetPasswordActivity> left =
                Robolectric.buildActivity(ResetPasswordActivity.class, r.getIntent()).setup();
        // A second screen built from the same intent sends the same request.
        type(left.get(), R.id.editEmail, "grace@example.com");
        click(left.get(), R.id.btnForgetPassword);
        // performClick has no idle after it, so the activity is destroyed before the pending reply
        // is handled; the mail still goes out, which makes two BmobEmail entries.
        left.get().findViewById(R.id.btnUpdatePassword).performClick();
        left.pause().stop().destroy();
        AppStart.idle();
        assertEquals(2, ShadowLog.getLogsForTag("BmobEmail").size());
    }

    // ---- change the password

    @Test
    public void changesThePasswordAfterCheckingTheOldOne() throws Exception {
        MainActivity main = myTab();
        newUser(main, "henry08", "secret123", "Henry");
        UserActivity u = profile(main, "henry08", "secret123");
        click(u, R.id.groupUpdatePassword);
        UpdatePasswordActivity p = AppStart.next(u, UpdatePasswordActivity.class);
        type(p, R.id.editOldPassword, "secret123");
        type(p, R.id.editNewPassword, "secret123");
        click(p, R.id.btnUpdatePassword);
        // Identical old and new passwords are refused by a toast.
        assertEquals(p.getString(R.string.old_new_password_equal_failure), toast());
        type(p, R.id.editNewPassword, "newpass88");
        type(p, R.id.editOldPassword, "notmine1");
        click(p, R.id.btnUpdatePassword);
        // A wrong old password is reported on its field as error210, and the screen stays open.
        assertEquals(p.getString(R.string.error210), error(p, R.id.editOldPassword));
        assertFalse(p.isFinishing());
        type(p, R.id.editOldPassword, "secret123");
        click(p, R.id.btnUpdatePassword);
        assertEquals(p.getString(R.string.update_success), toast());
        assertTrue(p.isFinishing());

        logOut(u);
        click(main, R.id.groupUser);
        LoginActivity login = logIn(AppStart.next(main, LoginActivity.class), "henry08", "secret123");
        // After the change the old password fails and the new one logs in.
        assertFalse(login.isFinishing());
        assertTrue(logIn(login, "henry08", "newpass88").isFinishing());
    }

    // ---- the profile

    @Test
    public void profileEditsAndAnAvatarPersistAfterARestart() throws Exception {
        MainActivity main = myTab();
        newUser(main, "jack10", "secret123", "Jack");
        UserActivity u = profile(main, "jack10", "secret123");
        editRow(u, R.id.groupNickName, "赌博王");
        // The blocked nickname is refused by a toast, and the row keeps the old nickname.
        AppStart.waitUntil(() -> u.getString(R.string.content_censor_conclusion_error).equals(toast()));
        assertEquals("Jack", AppStart.text(u, R.id.textNickName));
        editRow(u, R.id.groupNickName, "Jackie");
        AppStart.waitUntil(() -> "Jackie".equals(AppStart.text(u, R.id.textNickName)));

        click(u, R.id.groupGender);
        Dialog gender = ShadowDialog.getLatestDialog();
        ((RadioButton) gender.findViewById(R.id.radioFemale)).setChecked(true);
        click(gender.findViewById(R.id.appDialogButton2));
        click(u, R.id.groupBirthday);
        // The date picker is a fragment found by its tag, not a Dialog like the other rows.
        TimePickerDialog date = (TimePickerDialog) u.getSupportFragmentManager().findFragmentByTag("year_month_day");
        // GregorianCalendar months count from 0, so 5 is June; the year 1920 lies before the
        // earliest allowed year and is saved as 1930.
        date.update(new GregorianCalendar(1920, 5, 15).getTimeInMillis());
        click(((AlertDialog) date.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AppStart.waitUntil(() -> User.getCurrentUser(User.class).getBirthday() != null);
        assertTrue(row("jack10").get("birthday").getAsString().startsWith("1930-")); // the earliest year
        click(u, R.id.groupBirthday);
        // Month 4 is May, and the 15:42 time is dropped, so the row later holds 1990-05-17
        // 00:00:00.
        date.update(new GregorianCalendar(1990, 4, 17, 15, 42).getTimeInMillis());
        click(((AlertDialog) date.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Indexes into the picker grids: the constellation shows as the fifth entry of
        // constellation_options, and the zodiac is stored as 6.
        pick(u, R.id.groupConstellation, 4);
        pick(u, R.id.groupZodiac, 6);
        editRow(u, R.id.groupQQ, "123456789");

        // the avatar: the selector returns a picture, which is checked, uploaded and shown
        assertFalse(((ImageView) u.findViewById(R.id.imageUser)).getDrawable() instanceof BitmapDrawable);
        // Before any upload, imageUser holds no BitmapDrawable, which is what the final wait
        // checks has changed.
        click(u, R.id.groupUserIcon);
        // The avatar row starts the image selector for a result, and that request is answered
        // below with a chosen file.
        ShadowActivity.IntentForResult request = shadowOf(u).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        File picked = new File(u.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 16×16 PNG written to the cache serves as the chosen picture.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The bytes are kept because the file is deleted after upload and is written back for the
        // second attempt.
        byte[] bytes = Files.readAllBytes(picked.toPath());
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(null, picked.getPath(), picked.getName()));
        Intent result = new Intent().putParcelableArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, images);
        // RESULT_OK with the image list starts the check and upload; the current user's icon then
        // gets a URL whose path is a local file, and the picked file is removed.
        shadowOf(u).receiveResult(request.intent, Activity.RESULT_OK, result);
        AppStart.waitUntil(() -> User.getCurrentUser(User.class).getIcon() != null);
        String url = User.getCurrentUser(User.class).getIcon().getUrl();
        assertTrue(new File(Uri.parse(url).getPath()).isFile());
        assertFalse(picked.exists());
        // the same picture, once the check's refused list holds it, is refused
        Files.write(picked.toPath(), bytes);
        // SHA-256 of the picture as hex: signum 1 keeps the BigInteger positive, and %064x pads
        // with leading zeros, so a digest starting with zero bytes still gives 64 characters.
        server.ReplacementServer.refuseImage(
                String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(bytes))));
        click(u, R.id.groupUserIcon);
        shadowOf(u).receiveResult(shadowOf(u).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        // The refused picture is deleted too, so the test waits for that before checking the
        // toast.
        AppStart.waitUntil(() -> !picked.exists());
        assertEquals(u.getString(R.string.content_censor_conclusion_error), toast());

        // the app restarts: the My tab and the profile still show it all
        MainActivity again = myTab();
        // myTab builds a new MainActivity, and the saved nickname shows on it.
        assertTrue(AppStart.visibleTexts(again).contains("Jackie"));
        click(again, R.id.groupUser);
        UserActivity v = AppStart.next(again, UserActivity.class);
        assertEquals("女", AppStart.text(v, R.id.textGender));
        // The row holds the date with the time zeroed.
        assertEquals("1990-05-17 00:00:00", row("jack10").get("birthday").getAsString());
        assertTrue(AppStart.text(v, R.id.textBirthday).startsWith("1990"));
        assertEquals(v.getResources().getStringArray(R.array.constellation_options)[4], AppStart.text(v, R.id.textConstellation));
        assertEquals(6, row("jack10").get("zodiac").getAsInt());
        assertEquals("123456789", AppStart.text(v, R.id.textQQ));
        // The icon URL saved with the user matches the one set at upload.
        assertEquals(url, row("jack10").getAsJsonObject("icon").get("url").getAsString());
        ImageView face = v.findViewById(R.id.imageUser);
        // The picture loads after the screen opens, hence the wait.
        AppStart.waitUntil(() -> face.getDrawable() instanceof BitmapDrawable); // the picture, not the default shape
    }

    @Test
    public void deletingTheAccountRemovesItFromTheStore() throws Exception {
        MainActivity main = myTab();
        newUser(main, "kate11", "secret123", "Kate");
        newUser(main, "leo12", "secret123", "Leo");
        UserActivity u = profile(main, "kate11", "secret123");
        click(u, R.id.groupLogoff);
        // Button 2 confirms the deletion, as it confirms logout in logOut.
        AppStart.tapDialogButton(2);
        assertEquals(u.getString(R.string.logoff_success), toast());
        assertTrue(u.isFinishing());
        // Only this user's row is removed, and the other user is untouched.
        assertNull(row("kate11"));
        assertEquals("Leo", row("leo12").get("nickname").getAsString());
        assertNoUser(main);
        click(main, R.id.groupUser);
        // A deleted account can no longer log in.
        assertFalse(logIn(AppStart.next(main, LoginActivity.class), "kate11", "secret123").isFinishing());
    }

    // ---- my comments

    @Test
    public void myCommentsListsTestAndNewsCommentsAndOpensTheirItems() throws Exception {
        MainActivity main = myTab();
        newUser(main, "mia13", "secret123", "Mia");
        click(main, R.id.groupComments);
        // Opening the comments while logged out leads to the login screen first; after logging in,
        // the current user's objectId links the seeded comments to this user.
        logIn(AppStart.next(main, LoginActivity.class), "mia13", "secret123"); // login required
        String me = User.getCurrentUser(User.class).getObjectId();
        AppStart.seed("News", "[{'objectId':'n1','title':'Stars tonight','visibility':1}]");
        AppStart.seed("PsychologicalTest", "[{'objectId':'t1','title':'Who are you','visibility':1}]");
        // c2 belongs to another user and must not be listed, so each tab ends up with exactly one
        // row.
        AppStart.seed("NewsComment", "[{'objectId':'c1','content':'Nice news','user':'" + me + "','news':'n1'},"
                + "{'objectId':'c2','content':'Not mine','user':'other','news':'n1'}]");
        AppStart.seed("PsychologicalComment", "[{'objectId':'c3','content':'Fun test','user':'" + me + "','test':'t1'}]");

        click(main, R.id.groupComments);
        MyCommentsActivity mc = AppStart.next(main, MyCommentsActivity.class);
        ViewPager pager = mc.findViewById(R.id.bodyPager);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        // Tab 0 holds the test comments.
        assertEquals(mc.getString(R.string.test_label), tabs.getPageTitle(0));
        View test = onlyComment(tabs, 0);
        assertEquals("Fun test", ((TextView) test.findViewById(R.id.textContent)).getText().toString());
        // Tapping textOriginal opens the commented item, passed as the Serializable extra
        // extra_data.
        click(test.findViewById(R.id.textOriginal));
        Intent open = shadowOf(mc).getNextStartedActivity();
        assertEquals(ReadPsychologicalTestActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Who are you", ((PsychologicalTest) open.getSerializableExtra("extra_data")).getTitle());

        // The news tab is selected before its row is read.
        pager.setCurrentItem(1);
        View news = onlyComment(tabs, 1);
        // The row shows the commenter's nickname.
        assertEquals("Mia", ((TextView) news.findViewById(R.id.textUser)).getText().toString());
        click(news.findViewById(R.id.textOriginal));
        open = shadowOf(mc).getNextStartedActivity();
        assertEquals(ReadNewsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Stars tonight", ((News) open.getSerializableExtra("extra_data")).getTitle());
    }

    // ---- an expired session

    @Test
    public void anExpiredSessionLogsOutAndOpensLogin() throws Exception {
        MainActivity main = myTab();
        newUser(main, "ivy09", "secret123", "Ivy");
        UserActivity u = profile(main, "ivy09", "secret123");
        // Emptying _User ends the session on the server, so the next save fails with error211, the
        // profile closes and the login screen opens.
        BmobStore.writeTable("_User", new JsonArray()); // the session ends on the server
        editRow(u, R.id.groupQQ, "123456789");
        assertEquals(u.getString(R.string.error211), toast());
        assertTrue(u.isFinishing());
        AppStart.next(u, LoginActivity.class);
        assertNoUser(main);
    }

    // ---- steps

    /** The app started afresh, on the My tab. */
    private static MainActivity myTab() {
        // Every test calls this first, and a later call inside a test acts as a restart of the
        // app.
        MainActivity main = AppStart.toMain();
        click(main, R.id.btnMy);
        return main;
    }

    private static void click(View v) {
        v.performClick();
        // Every click is followed by AppStart.idle(), while replies that arrive later are awaited
        // separately with waitUntil.
        AppStart.idle();
    }

    private static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns null when the field has no error, which the waits on a non-null error rely on.
     */
    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    private static String toast() {
        // Only the latest toast is read, and an older toast's text stays until a newer one
        // replaces it.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Ticks the agreement box and submits, then returns the screen whether or not the submission
     * succeeded; callers check the result.
     */
    private static SignUpActivity signUp(LoginActivity login, String user, String pwd, String nick) {
        click(login, R.id.btnSignUp);
        SignUpActivity s = AppStart.next(login, SignUpActivity.class);
        type(s, R.id.editUser, user);
        type(s, R.id.editPassword, pwd);
        type(s, R.id.editNickName, nick);
        ((CheckBox) s.findViewById(R.id.checkAgreePrivacyServices)).setChecked(true);
        click(s, R.id.btnSignUp);
        return s;
    }

    /** From the My tab: a new user signs up and comes back logged out. */
    private static void newUser(MainActivity main, String user, String pwd, String nick) throws Exception {
        // Sign-up must finish the screen and leave the user logged out, so later steps start from
        // the login screen again.
        click(main, R.id.groupUser);
        SignUpActivity s = signUp(AppStart.next(main, LoginActivity.class), user, pwd, nick);
        AppStart.waitUntil(s::isFinishing);
        assertNull(User.getCurrentUser(User.class));
    }

    /**
     * The same login screen is reused for retries, and the fields are overwritten each time.
     */
    private static LoginActivity logIn(LoginActivity login, String account, String pwd) {
        type(login, R.id.editUser, account);
        type(login, R.id.editPassword, pwd);
        ((CheckBox) login.findViewById(R.id.checkAgreePrivacyServices)).setChecked(true);
        click(login, R.id.btnLogin);
        return login;
    }

    /** From the My tab: logs in and opens the profile. */
    private static UserActivity profile(MainActivity main, String account, String pwd) {
        // The first click opens the login screen; once the user is logged in, the same row opens
        // the profile.
        click(main, R.id.groupUser);
        assertTrue(logIn(AppStart.next(main, LoginActivity.class), account, pwd).isFinishing());
        click(main, R.id.groupUser);
        return AppStart.next(main, UserActivity.class);
    }

    private static void logOut(UserActivity u) {
        click(u, R.id.btnLogout);
        // Button 2 confirms the logout dialog.
        AppStart.tapDialogButton(2);
        assertTrue(u.isFinishing());
    }

    /** Opens a text row of the profile, types and confirms. */
    private static void editRow(UserActivity u, int rowId, String text) {
        // The row's dialog holds editText1, and appDialogButton2 confirms it.
        click(u, rowId);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editText1)).setText(text);
        click(d.findViewById(R.id.appDialogButton2));
    }

    /** Opens a picker row of the profile and taps the item at index. */
    private static void pick(UserActivity u, int rowId, int index) throws Exception {
        click(u, rowId);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridConstellation);
        // The grid fills after the dialog opens, so the test waits until the item at index exists;
        // index is passed as both position and id.
        AppStart.waitUntil(() -> grid.getChildCount() > index);
        grid.performItemClick(grid.getChildAt(index), index, index);
        AppStart.idle();
    }

    /** "Forgot password" on the login screen, then a way (0 SMS, 1 e-mail). */
    private static ResetPasswordActivity forgot(LoginActivity login, int way) {
        click(login, R.id.btnForgetPassword);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.appDialogList);
        // way indexes the list in the dialog: 0 for SMS, 1 for e-mail.
        shadowOf(list).performItemClick(way);
        return AppStart.next(login, ResetPasswordActivity.class);
    }

    /** Waits for a comments tab's only row and returns its view. */
    private static View onlyComment(FragmentPagerAdapter tabs, int tab) throws Exception {
        ListView list = tabs.getItem(tab).getView().findViewById(R.id.listData);
        // The list's adapter is a HeaderViewListAdapter; unwrapping it counts only data rows, not
        // header or footer views.
        ListAdapter data = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Rows load after the tab opens, so the test waits for the first row and then requires
        // exactly one.
        AppStart.waitUntil(() -> data.getCount() > 0);
        assertEquals(1, data.getCount());
        // A null convertView makes the adapter build a fresh row view.
        return data.getView(0, null, list);
    }

    private static JsonObject row(String username) throws Exception {
        // Scans every _User row and returns the first with a matching username, or null; every row
        // must carry a username field.
        for (JsonElement e : BmobStore.readTable("_User")) {
            if (username.equals(e.getAsJsonObject().get("username").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void assertNoUser(MainActivity main) {
        assertNull(User.getCurrentUser(User.class));
        // Logged out means both no current user and the login prompt showing on the My tab.
        assertTrue(AppStart.visibleTexts(main).contains(main.getString(R.string.login_now)));
    }
}
