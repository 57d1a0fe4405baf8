package net.cybelia.star.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.CheckBox;
import android.widget.EditText;

import cn.bmob.v3.BmobStore;

import net.cybelia.star.AppStart;
import net.cybelia.star.R;
import net.cybelia.star.activity.LoginActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.SignUpActivity;

import org.junit.Test;

/** Issue 9, job 1: sign up from the My tab. */
public class SignUpTest extends AccountSteps {

    @Test
    public void twoUsersSignUpAndATakenNameIsRefused() throws Exception {
        MainActivity main = myTab();
        newUser(main, "alice01", "secret123", "Alice");
        assertEquals(main.getString(R.string.sign_up_success), toast());
        newUser(main, "bob_02", "hunter22", "鲍勃");
        assertEquals("鲍勃", row("bob_02").get("nickname").getAsString());

        tapUser(main);
        final SignUpActivity s = signUp(next(main, LoginActivity.class), "alice01", "other777", "Al");
        await(() -> error(s, R.id.editUser) != null);
        assertEquals(s.getString(R.string.error202), error(s, R.id.editUser));
        assertFalse(s.isFinishing());
        assertEquals(2, BmobStore.readTable("_User").size());
        assertNoUser(main);
    }

    @Test
    public void formChecksAndTheContentCheckStopTheSignUp() throws Exception {
        MainActivity main = myTab();
        tapUser(main);
        final SignUpActivity s = signUp(next(main, LoginActivity.class), "9lives", "secret123", "Cat");
        assertEquals(s.getString(R.string.username_error_label), error(s, R.id.editUser));
        type(s, R.id.editUser, "carol03");
        type(s, R.id.editPassword, "12345");
        s.findViewById(R.id.btnSignUp).performClick();
        assertEquals(s.getString(R.string.password_error_label), error(s, R.id.editPassword));
        type(s, R.id.editPassword, "pass word");
        s.findViewById(R.id.btnSignUp).performClick();
        assertEquals(s.getString(R.string.password_format_error_label), error(s, R.id.editPassword));
        type(s, R.id.editPassword, "secret123");
        type(s, R.id.editNickName, "");
        s.findViewById(R.id.btnSignUp).performClick();
        assertEquals(s.getString(R.string.empty_error_label), error(s, R.id.editNickName));
        ((CheckBox) s.findViewById(R.id.checkAgreePrivacyServices)).setChecked(false);
        type(s, R.id.editNickName, "Carol");
        s.findViewById(R.id.btnSignUp).performClick();
        assertEquals(s.getString(R.string.check_privacy_services_format,
                s.getString(R.string.services_agreement), s.getString(R.string.privacy_policy)), toast());

        // the nickname is capped at 32 (a Chinese character counts 2)
        EditText nick = s.findViewById(R.id.editNickName);
        nick.setText("星星星星星星星星星星星星星星星星星星星");
        assertEquals(16, nick.length());

        // a blocked word in the nickname: the content check refuses it, nothing is stored
        ((CheckBox) s.findViewById(R.id.checkAgreePrivacyServices)).setChecked(true);
        nick.setText("赌博达人");
        nick.setError(null);
        s.findViewById(R.id.btnSignUp).performClick();
        await(() -> error(s, R.id.editNickName) != null);
        assertEquals(s.getString(R.string.content_censor_conclusion_error), error(s, R.id.editNickName));
        assertNull(row("carol03"));

        nick.setText("Carol");
        s.findViewById(R.id.btnSignUp).performClick();
        await(s::isFinishing);
        assertNotNull(row("carol03"));
        AppStart.idle();
    }
}
