package net.cybelia.star.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import net.cybelia.star.AppStart;
import net.cybelia.star.R;
import net.cybelia.star.activity.LoginActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.UserActivity;
import net.cybelia.star.bmob.User;

import java.util.List;

import org.junit.Test;

/** Issue 9, job 2: log in by user name or e-mail from the My tab. */
public class LoginTest extends AccountSteps {

    @Test
    public void logsInByNameAndByEmailAndTheMyTabShowsTheUser() throws Exception {
        MainActivity main = myTab();
        newUser(main, "dave04", "secret123", "Dave");

        tapUser(main);
        LoginActivity login = logIn(next(main, LoginActivity.class), "dave04", "wrong999");
        assertEquals(login.getString(R.string.login_failure), toast());
        assertFalse(login.isFinishing());
        logIn(login, "dave04", "secret123");
        assertTrue(login.isFinishing());
        List<String> shown = AppStart.visibleTexts(main);
        assertTrue(shown.contains("Dave") && shown.contains("dave04"));

        // the user gives an e-mail address in the profile, logs out and logs in with it
        tapUser(main);
        UserActivity u = next(main, UserActivity.class);
        editRow(u, R.id.groupEmail, "dave@example.com");
        AppStart.idle();
        assertEquals("dave@example.com", text(u, R.id.textEmail));
        u.findViewById(R.id.btnLogout).performClick();
        AppStart.tapDialogButton(2);
        assertTrue(u.isFinishing());
        assertNoUser(main);

        tapUser(main);
        login = next(main, LoginActivity.class);
        assertEquals("dave04", text(login, R.id.editUser)); // the last account is filled in
        assertTrue(logIn(login, "dave@example.com", "secret123").isFinishing());
        assertEquals("dave04", User.getCurrentUser(User.class).getUsername());
    }

    @Test
    public void theFormIsCheckedBeforeAnythingIsSent() {
        MainActivity main = myTab();
        tapUser(main);
        LoginActivity login = logIn(next(main, LoginActivity.class), "", "secret123");
        assertEquals(login.getString(R.string.username_error_label), error(login, R.id.editUser));
        logIn(login, "eve05", "");
        assertEquals(login.getString(R.string.password_format_error_label), error(login, R.id.editPassword));
        logIn(login, "eve05", "abc12");
        assertEquals(login.getString(R.string.password_error_label), error(login, R.id.editPassword));
        type(login, R.id.editPassword, "secret123");
        ((CheckBox) login.findViewById(R.id.checkAgreePrivacyServices)).setChecked(false);
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.check_privacy_services_format,
                login.getString(R.string.services_agreement), login.getString(R.string.privacy_policy)), toast());
        assertFalse(login.isFinishing());
    }
}
