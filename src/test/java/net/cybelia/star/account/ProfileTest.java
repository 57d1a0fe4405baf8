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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import com.jzxiang.pickerview.TimePickerDialog;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import me.nereo.multi_image_selector.bean.Image;

import net.cybelia.star.AppStart;
import net.cybelia.star.R;
import net.cybelia.star.activity.LoginActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.UserActivity;
import net.cybelia.star.bmob.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Issue 9, job 5: the profile (edits, avatar, log out, delete the account). */
public class ProfileTest extends AccountSteps {

    @Test
    public void editsAndAnAvatarPersistAfterARestart() throws Exception {
        MainActivity main = myTab();
        newUser(main, "jack10", "secret123", "Jack");
        final UserActivity u = profile(main, "jack10", "secret123");

        editRow(u, R.id.groupNickName, "赌博王");
        await(() -> u.getString(R.string.content_censor_conclusion_error).equals(toast()));
        assertEquals("Jack", text(u, R.id.textNickName));
        editRow(u, R.id.groupNickName, "Jackie");
        await(() -> "Jackie".equals(text(u, R.id.textNickName)));

        u.findViewById(R.id.groupGender).performClick();
        Dialog gender = ShadowDialog.getLatestDialog();
        ((RadioButton) gender.findViewById(R.id.radioFemale)).setChecked(true);
        gender.findViewById(R.id.appDialogButton2).performClick();
        AppStart.idle();

        u.findViewById(R.id.groupBirthday).performClick();
        AppStart.idle();
        TimePickerDialog picker = (TimePickerDialog) u.getSupportFragmentManager().findFragmentByTag("year_month_day");
        picker.update(new GregorianCalendar(1990, 4, 17, 15, 42).getTimeInMillis());
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();

        pick(u, R.id.groupConstellation, 4);
        pick(u, R.id.groupZodiac, 6);
        editRow(u, R.id.groupQQ, "123456789");
        AppStart.idle();

        // the avatar: the selector returns a picture, which is checked, uploaded and shown
        assertFalse(((ImageView) u.findViewById(R.id.imageUser)).getDrawable() instanceof BitmapDrawable);
        u.findViewById(R.id.groupUserIcon).performClick();
        ShadowActivity.IntentForResult request = shadowOf(u).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        File picked = new File(u.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(null, picked.getPath(), picked.getName()));
        shadowOf(u).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, images));
        await(() -> User.getCurrentUser(User.class).getIcon() != null);
        String url = User.getCurrentUser(User.class).getIcon().getUrl();
        assertTrue(new File(Uri.parse(url).getPath()).isFile());
        assertFalse(picked.exists());

        // the app restarts: the My tab and the profile still show everything
        MainActivity again = myTab();
        assertTrue(AppStart.visibleTexts(again).contains("Jackie"));
        tapUser(again);
        UserActivity v = next(again, UserActivity.class);
        assertEquals("女", text(v, R.id.textGender));
        assertTrue(text(v, R.id.textBirthday).startsWith("1990"));
        assertEquals("1990-05-17 00:00:00", row("jack10").get("birthday").getAsString());
        assertEquals(v.getResources().getStringArray(R.array.constellation_options)[4], text(v, R.id.textConstellation));
        assertEquals(6, row("jack10").get("zodiac").getAsInt());
        assertEquals("123456789", text(v, R.id.textQQ));
        assertEquals(url, row("jack10").getAsJsonObject("icon").get("url").getAsString());
        final ImageView face = v.findViewById(R.id.imageUser);
        await(() -> face.getDrawable() instanceof BitmapDrawable); // the picture, not the default shape
    }

    /** Opens a picker row and taps the item at index. */
    private static void pick(UserActivity u, int rowId, int index) throws Exception {
        u.findViewById(rowId).performClick();
        AppStart.idle();
        final GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridConstellation);
        await(() -> grid.getAdapter() != null && grid.getChildCount() > index);
        grid.performItemClick(grid.getChildAt(index), index, index);
        AppStart.idle();
    }

    @Test
    public void deletingTheAccountRemovesItFromTheStore() throws Exception {
        MainActivity main = myTab();
        newUser(main, "kate11", "secret123", "Kate");
        newUser(main, "leo12", "secret123", "Leo");
        UserActivity u = profile(main, "kate11", "secret123");
        u.findViewById(R.id.groupLogoff).performClick();
        AppStart.tapDialogButton(2);
        AppStart.idle();
        assertEquals(u.getString(R.string.logoff_success), toast());
        assertTrue(u.isFinishing());
        assertNull(row("kate11"));
        assertEquals("Leo", row("leo12").get("nickname").getAsString());
        assertNoUser(main);
        tapUser(main);
        assertFalse(logIn(next(main, LoginActivity.class), "kate11", "secret123").isFinishing());
    }
}
