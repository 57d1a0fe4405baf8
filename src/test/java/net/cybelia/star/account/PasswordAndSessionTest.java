package net.cybelia.star.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.bmob.v3.BmobStore;

import com.google.gson.JsonArray;

import net.cybelia.star.AppStart;
import net.cybelia.star.R;
import net.cybelia.star.activity.LoginActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.UpdatePasswordActivity;
import net.cybelia.star.activity.UserActivity;
import net.cybelia.star.bmob.User;

import org.junit.Test;

/** Issue 9, jobs 4 and 7: change the password; an expired session. */
public class PasswordAndSessionTest extends AccountSteps {

    @Test
    public void changesThePasswordAfterCheckingTheOldOne() throws Exception {
        MainActivity main = myTab();
        newUser(main, "henry08", "secret123", "Henry");
        UserActivity u = profile(main, "henry08", "secret123");
        u.findViewById(R.id.groupUpdatePassword).performClick();
        UpdatePasswordActivity p = next(u, UpdatePasswordActivity.class);

        type(p, R.id.editOldPassword, "secret123");
        type(p, R.id.editNewPassword, "secret123");
        p.findViewById(R.id.btnUpdatePassword).performClick();
        assertEquals(p.getString(R.string.old_new_password_equal_failure), toast());
        type(p, R.id.editNewPassword, "short");
        p.findViewById(R.id.btnUpdatePassword).performClick();
        assertEquals(p.getString(R.string.password_error_label), error(p, R.id.editNewPassword));
        type(p, R.id.editNewPassword, "newpass88");
        type(p, R.id.editOldPassword, "notmine1");
        p.findViewById(R.id.btnUpdatePassword).performClick();
        AppStart.idle();
        assertEquals(p.getString(R.string.error210), error(p, R.id.editOldPassword));
        assertFalse(p.isFinishing());
        type(p, R.id.editOldPassword, "secret123");
        p.findViewById(R.id.btnUpdatePassword).performClick();
        AppStart.idle();
        assertEquals(p.getString(R.string.update_success), toast());
        assertTrue(p.isFinishing());

        u.findViewById(R.id.btnLogout).performClick();
        AppStart.tapDialogButton(2);
        tapUser(main);
        LoginActivity login = logIn(next(main, LoginActivity.class), "henry08", "secret123");
        assertFalse(login.isFinishing());
        assertTrue(logIn(login, "henry08", "newpass88").isFinishing());
    }

    @Test
    public void anExpiredSessionLogsOutAndOpensLogin() throws Exception {
        MainActivity main = myTab();
        newUser(main, "ivy09", "secret123", "Ivy");
        UserActivity u = profile(main, "ivy09", "secret123");
        // the account's session ends on the server (its row is gone)
        BmobStore.writeTable("_User", new JsonArray());
        editRow(u, R.id.groupQQ, "123456789");
        AppStart.idle();
        assertEquals(u.getString(R.string.error211), toast());
        assertTrue(u.isFinishing());
        assertNull(User.getCurrentUser(User.class));
        next(u, LoginActivity.class);
        assertNoUser(main);
    }
}
