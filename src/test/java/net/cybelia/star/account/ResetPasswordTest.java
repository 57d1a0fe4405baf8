package net.cybelia.star.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import cn.bmob.v3.BmobStore;

import java.util.List;

import net.cybelia.star.AppStart;
import net.cybelia.star.R;
import net.cybelia.star.activity.LoginActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.ResetPasswordActivity;
import net.cybelia.star.activity.UserActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Issue 9, job 3: reset a forgotten password by SMS code or by e-mail. */
public class ResetPasswordTest extends AccountSteps {

    @Test
    public void resetBySmsCodeThenLogInWithTheNewPassword() throws Exception {
        MainActivity main = myTab();
        newUser(main, "frank06", "secret123", "Frank");
        UserActivity u = profile(main, "frank06", "secret123");
        editRow(u, R.id.groupMobile, "13800138000");
        AppStart.idle();
        u.findViewById(R.id.btnLogout).performClick();
        AppStart.tapDialogButton(2);

        tapUser(main);
        LoginActivity login = next(main, LoginActivity.class);
        ResetPasswordActivity r = forgot(login, 0);
        r.findViewById(R.id.btnForgetPassword).performClick();
        assertEquals(r.getString(R.string.empty_error_label), error(r, R.id.editMobile));
        type(r, R.id.editMobile, "1380013800");
        r.findViewById(R.id.btnForgetPassword).performClick();
        assertEquals(r.getString(R.string.mobile_format_error_label), error(r, R.id.editMobile));
        type(r, R.id.editMobile, "13800138000");
        r.findViewById(R.id.btnForgetPassword).performClick();
        AppStart.idle();

        // the code goes out and the button stays locked for 120 s
        Button send = r.findViewById(R.id.btnSendCode);
        send.performClick();
        AppStart.passTime(1000);
        assertEquals(r.getString(R.string.sms_code_send_success), toast());
        assertFalse(send.isEnabled());
        AppStart.passTime(118_000);
        assertFalse(send.isEnabled());
        AppStart.passTime(2000);
        assertTrue(send.isEnabled());
        assertEquals(r.getString(R.string.get_sms_code_label), send.getText().toString());

        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("BmobSMS");
        String msg = sms.get(sms.size() - 1).msg;
        assertTrue(msg.startsWith("SMS code for 13800138000: "));
        String code = msg.substring(msg.length() - 6);
        String wrong = (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
        type(r, R.id.editCode, wrong);
        type(r, R.id.editNewPassword, "newpass88");
        r.findViewById(R.id.btnUpdatePassword).performClick();
        AppStart.idle();
        assertEquals(r.getString(R.string.update_failure), toast());
        assertFalse(r.isFinishing());
        type(r, R.id.editCode, code);
        r.findViewById(R.id.btnUpdatePassword).performClick();
        AppStart.idle();
        assertEquals(r.getString(R.string.update_success), toast());
        assertTrue(r.isFinishing());

        assertFalse(logIn(login, "frank06", "secret123").isFinishing());
        assertTrue(logIn(login, "13800138000", "newpass88").isFinishing());
    }

    @Test
    public void resetByEmailSendsTheMailOnlyForAKnownAddress() throws Exception {
        BmobStore.writeTable("_User", com.google.gson.JsonParser.parseString("[{\"objectId\":\"g1\","
                + "\"username\":\"grace07\",\"email\":\"grace@example.com\",\"password\":\""
                + BmobStore.hashPassword("secret123") + "\"}]").getAsJsonArray());
        MainActivity main = myTab();
        tapUser(main);
        ResetPasswordActivity r = forgot(next(main, LoginActivity.class), 1);
        type(r, R.id.editEmail, "grace@example");
        r.findViewById(R.id.btnForgetPassword).performClick();
        assertEquals(r.getString(R.string.email_format_error_label), error(r, R.id.editEmail));
        type(r, R.id.editEmail, "grace@example.com");
        r.findViewById(R.id.btnForgetPassword).performClick();
        AppStart.idle();
        r.findViewById(R.id.btnUpdatePassword).performClick();
        AppStart.idle();
        assertEquals(r.getString(R.string.reset_password_by_email_success, "grace@example.com"),
                text(r, R.id.textHint));
        assertEquals(1, ShadowLog.getLogsForTag("BmobEmail").size());
        r.findViewById(R.id.btnUpdatePassword).performClick();
        assertTrue(r.isFinishing());

        tapUser(main);
        r = forgot(next(main, LoginActivity.class), 1);
        type(r, R.id.editEmail, "nobody@example.com");
        r.findViewById(R.id.btnForgetPassword).performClick();
        AppStart.idle();
        r.findViewById(R.id.btnUpdatePassword).performClick();
        AppStart.idle();
        assertEquals(r.getString(R.string.reset_password_by_email_failure), text(r, R.id.textHint));
    }
}
