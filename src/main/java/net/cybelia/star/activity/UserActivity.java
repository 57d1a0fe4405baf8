/*
 * Shows the signed-in user's profile and lets each field be edited through dialogs, a date picker,
 * an image selector and broadcasts. Each edit sends a fresh User holding only the changed field to
 * update(objectId). On success it posts "event_update_user_data" on EventBus, and
 * onEventMainThread answers that event by rerunning initUser, which is how the labels refresh. A
 * new icon takes a longer path: the permission request opens the selector under request code 3000,
 * onActivityResult copies the pick to a local file, uploadIcon censors and uploads it, updateIcon
 * links it to the user, and deleteOldUserIcon removes the previous remote file. Constellation and
 * zodiac choices arrive as broadcasts handled by mReceiver, which is registered in onCreate and
 * unregistered in onDestroy.
 */
package net.cybelia.star.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.ypy.eventbus.EventBus;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.bean.Image;

import net.cybelia.star.R;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.app.CustomDialog;
import net.cybelia.star.bmob.User;
import net.cybelia.star.censor.BaiduContentCensor;
import net.cybelia.star.censor.ImageType;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.permission.PermissionAgent;
import net.cybelia.star.text.LimitLengthFilter;
import net.cybelia.star.util.DateTimeUtils;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.SaveUtils;
import net.cybelia.star.util.UserUtils;

/**
 * Serves as the click listener for every row and as the birthday picker's date callback, so
 * onClick dispatches by view identity and onDateSet receives the chosen day.
 */
public class UserActivity extends BaseActivity implements View.OnClickListener, OnDateSetListener {

    private TextView mTextTitle;

    private ImageButton mBtnBack;

    private CircleImageView mImageUser;

    /**
     * Clickable rows for the profile fields; onClick compares the clicked view against these
     * references to pick the action.
     */
    private RelativeLayout mGroupUserIcon, mGroupUserName, mGroupNickName, mGroupGender, mGroupConstellation, mGroupZodiac, mGroupBirthday, mGroupMobile;
    private RelativeLayout mGroupEmail, mGroupQQ, mGroupUpdatePassword, mGroupLogoff, mGroupVip;

    /**
     * Value labels filled by initUser; the nickname, mobile, email and QQ labels also supply the
     * starting text of their edit dialogs.
     */
    private TextView mTextNickName, mTextGender, mTextConstellation, mTextZodiac, mTextBirthday, mTextUserName, mTextMobile;
    private TextView mTextEmail, mTextQQ, mTextVip, mTextVipDate, mTextCreateAt;

    private Button mBtnLogout;

    /**
     * Loaded from R.array.gender_options and indexed directly by the stored gender code, so code 0
     * shows the first entry and code 1 the second.
     */
    private String[] mGenderOptions;
    /**
     * Starts at -1 and is overwritten by initUser only when the server value is non-null, so a
     * refresh that finds no value keeps the last id. The same holds for mZodiacId below.
     */
    private int mConstellationId = -1;
    private int mZodiacId = -1;

    /**
     * Built once in onCreate from the birthday known at that time and then reused by every
     * displayUpdateBirthday call.
     */
    private TimePickerDialog mTimePickerDialog;

    /* Permissions */
    private PermissionAgent mPermissionAgent;

    /**
     * Request code given to requestMorePermissions; onRequestPermissionsResult forwards each
     * result's code back to the agent.
     */
    public static final int PERMISSION_REQUEST_CODE = 8;

    // From Android 13 these are never granted, and the system picker behind the selector needs none.
    public static final String[] PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[0] : new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * URL of the icon shown by the last initUser, opened by PreviewImageActivity when the avatar
     * is tapped; null when the user has no icon.
     */
    private String mIconUrl;

    /**
     * Passed to imageCensorConclusion and textCensorConclusion; onCreate replaces it with the
     * "content_censor" config parameter, giving true as the second argument.
     */
    private boolean mContentCensor = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup order: bind views, wire every row to onClick, fill the labels, build the birthday
        // picker, then register the receiver. initUser may call finish() when nobody is signed in,
        // but finish() does not stop this method, so the remaining steps still run. The receiver
        // is therefore registered in every case, which gives the unregister in onDestroy a
        // matching call.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        mTextTitle = findViewById(R.id.textTitle);
        mBtnBack = findViewById(R.id.btnBack);

        mTextTitle.setText(R.string.personal_information);
        mImageUser = findViewById(R.id.imageUser);

        mGroupUserIcon = findViewById(R.id.groupUserIcon);
        mGroupUserName = findViewById(R.id.groupUserName);
        mGroupNickName = findViewById(R.id.groupNickName);
        mGroupGender = findViewById(R.id.groupGender);
        mGroupConstellation = findViewById(R.id.groupConstellation);
        mGroupZodiac = findViewById(R.id.groupZodiac);
        mGroupBirthday = findViewById(R.id.groupBirthday);
        mGroupMobile = findViewById(R.id.groupMobile);
        mGroupEmail = findViewById(R.id.groupEmail);
        mGroupQQ = findViewById(R.id.groupQQ);
        mGroupUpdatePassword = findViewById(R.id.groupUpdatePassword);
        mGroupLogoff = findViewById(R.id.groupLogoff);
        mGroupVip = findViewById(R.id.groupVip);

        mTextNickName = findViewById(R.id.textNickName);
        mTextGender = findViewById(R.id.textGender);
        mTextConstellation = findViewById(R.id.textConstellation);
        mTextZodiac = findViewById(R.id.textZodiac);
        mTextBirthday = findViewById(R.id.textBirthday);
        mTextUserName = findViewById(R.id.textUserName);
        mTextMobile = findViewById(R.id.textMobile);
        mTextEmail = findViewById(R.id.textEmail);
        mTextQQ = findViewById(R.id.textQQ);
        mTextVip = findViewById(R.id.textVip);
        mTextVipDate = findViewById(R.id.textVipDate);
        mTextCreateAt = findViewById(R.id.textCreateAt);
        mBtnLogout = findViewById(R.id.btnLogout);

        mGenderOptions = getResources().getStringArray(R.array.gender_options);

        // Every row, the avatar, logout and back share this activity as their listener; onClick
        // tells them apart.
        mImageUser.setOnClickListener(this);
        mGroupUserIcon.setOnClickListener(this);
        mGroupUserName.setOnClickListener(this);
        mBtnLogout.setOnClickListener(this);
        mGroupNickName.setOnClickListener(this);
        mGroupGender.setOnClickListener(this);
        mGroupConstellation.setOnClickListener(this);
        mGroupZodiac.setOnClickListener(this);
        mGroupBirthday.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mGroupMobile.setOnClickListener(this);
        mGroupEmail.setOnClickListener(this);
        mGroupQQ.setOnClickListener(this);
        mGroupUpdatePassword.setOnClickListener(this);
        mGroupLogoff.setOnClickListener(this);
        mGroupVip.setOnClickListener(this);

        mPermissionAgent = PermissionAgent.create(this);
        mContentCensor = NormalUtils.getConfigParams("content_censor", true);

        // Runs before initTimePickerDialog; both read the same current user.
        initUser();

        initTimePickerDialog();

        // The two actions handled by mReceiver; the chosen id travels in the intent extras.
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.cybelia.star.action.ACTION_PICK_CONSTELLATION");
        filter.addAction("net.cybelia.star.action.ACTION_PICK_ZODIAC");
        // On Android 13 and later the receiver is registered as not exported, so other apps'
        // broadcasts are not delivered to it. Earlier versions instead require senders to hold
        // Constants.PERMISSION_OWN_BROADCAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, Constants.PERMISSION_OWN_BROADCAST, null);
        }
    }

    /**
     * Copies each profile field of the current user into its label, or closes the screen when
     * UserUtils.isLogin rejects the user. It runs again on every refresh event, so each label is
     * overwritten on each run; only the constellation and zodiac ids keep their earlier values
     * when the server field is null.
     */
    private void initUser() {
        User currentUser = User.getCurrentUser(User.class);
        if (UserUtils.isLogin(currentUser)) {

            // -1 marks a missing gender, so the range check below falls through to the unknown
            // label.
            int iGender = -1;
            if (null != currentUser.getGender()) {
                iGender = currentUser.getGender();
            }

            mTextNickName.setText(currentUser.getNickname());

            BmobFile icon = currentUser.getIcon();
            String iconUrl = null;
            if (null != icon) {
                iconUrl = icon.getUrl();
            }

            // Guards the array index. With a two-entry array, a stored 1 shows mGenderOptions[1],
            // while a stored 5 or a missing value (-1) shows the unknown label instead of
            // throwing.
            if (iGender >= 0 && mGenderOptions.length > iGender) {
                mTextGender.setText(mGenderOptions[iGender]);
            } else {
                mTextGender.setText(R.string.unknown_label);
            }

            if (null != currentUser.getConstellation()) {
                mConstellationId = currentUser.getConstellation();
            }
            // mConfig turns the id into display text; when no constellation was ever stored, -1 is
            // passed as is. The zodiac line below works the same way.
            mTextConstellation.setText(mConfig.getConstellationById(mConstellationId));

            if (null != currentUser.getZodiac()) {
                mZodiacId = currentUser.getZodiac();
            }
            mTextZodiac.setText(mConfig.getZodiacById(mZodiacId));

            BmobDate birthday = currentUser.getBirthday();
            if (null == birthday) {
                mTextBirthday.setText(R.string.unknown_label);
            } else {
                mTextBirthday.setText(DateTimeUtils.getDateString(getBaseContext(), birthday));
            }
            mTextUserName.setText(currentUser.getUsername());
            mTextMobile.setText(currentUser.getMobilePhoneNumber());
            mTextEmail.setText(currentUser.getEmail());
            mTextQQ.setText(currentUser.getQq());
            mTextCreateAt.setText(currentUser.getCreatedAt());

            // With no deadline, the label offers buying VIP. With a deadline, UserUtils.isVip
            // chooses between the active and expired texts, and the deadline date is shown. The
            // VIP row's visibility is set to GONE in both branches.
            BmobDate vipDeadline = currentUser.getVipDeadline();
            if (null == vipDeadline) {
                mTextVip.setText(R.string.buy_vip_block_ads);
                mGroupVip.setVisibility(View.GONE);
            } else {
                if (UserUtils.isVip(currentUser)) {
                    mTextVip.setText(R.string.vip_block_ads_date);
                } else {
                    mTextVip.setText(R.string.vip_block_ads_overdue);
                }
                mTextVipDate.setText(vipDeadline.getDate());
                mGroupVip.setVisibility(View.GONE);
            }

            // Set together with the avatar below, so a preview tap opens the URL that was just
            // displayed. ic_user_default is passed as both drawables for the display call, which
            // covers a null URL.
            mIconUrl = iconUrl;
            GlideDisplayUtils.display(getBaseContext(), mImageUser, iconUrl, R.drawable.ic_user_default, R.drawable.ic_user_default);
        } else {
            // No signed-in user means there is nothing to show. onCreate continues its setup after
            // this returns.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate, which runs whether or not initUser
        // finished the activity.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onEventMainThread(String eventType) {
        // Posted after every successful edit, logout and account deletion in this class; rereading
        // the user here is how the labels pick up the change.
        if ("event_update_user_data".equals(eventType)) {
            initUser();
        }
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view against each stored reference in turn; a view with no branch
        // here does nothing.
        if (v == mBtnBack) {
            finish();
        } else if (v == mGroupUpdatePassword) {
            UpdatePasswordActivity.open(this);
        } else if (v == mBtnLogout) {
            logout();
        } else if (v == mGroupLogoff) {
            logoff();
        } else if (v == mGroupNickName) {
            displayUpdateNickName();
        } else if (v == mGroupGender) {
            displayUpdateGender();
        } else if (v == mGroupMobile) {
            displayUpdateMobile();
        } else if (v == mGroupEmail) {
            displayUpdateEmail();
        } else if (v == mGroupUserIcon) {
            // Before Android 13 the image selector needs storage access, so it is opened only once
            // both permissions are held.
            String reason = getString(R.string.reason_permission_read_write_external_storage);
            // The selector opens only through the onHasPermission action, never straight from the
            // click.
            mPermissionAgent.requestMorePermissions(reason, PERMISSIONS, PERMISSION_REQUEST_CODE)
                    .onHasPermission(new PermissionAgent.Action() {
                        @Override
                        public void call() {
                            displayUpdateUserIcon();
                        }
                    });
        } else if (v == mGroupConstellation) {
            // Passes the stored id, which is -1 when initUser never loaded one.
            pickConstellation(mConstellationId);
        } else if (v == mGroupZodiac) {
            pickZodiac(mZodiacId);
        } else if (v == mGroupVip) {
            VipActivity.open(this);
        } else if (v == mImageUser) {
            // mIconUrl may be null when the user has no icon; it is passed on unchanged.
            PreviewImageActivity.open(this, mIconUrl);
        } else if (v == mGroupQQ) {
            displayUpdateQQ();
        } else if (v == mGroupBirthday) {
            displayUpdateBirthday();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3000 is the code displayUpdateUserIcon passes when starting the selector; any other code
        // is left to the superclass call above.
        if (requestCode == 3000) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the first entry is used, which matches the single-selection mode set in
                // displayUpdateUserIcon.
                ArrayList<Image> arraylist = data.getParcelableArrayListExtra("select_result");
                if (null != arraylist && arraylist.size() > 0) {
                    Image image = arraylist.get(0);
                    if (null != image) {
                        Uri uri = image.uri;
                        String iconPath = image.path;
                        String iconName = image.name;

                        // A content URI is first copied into a file named after the image under
                        // the external image root, because uploadIcon works on a file path. The
                        // copy's absolute path replaces image.path only when the copy succeeds,
                        // and a failed copy uploads nothing. When there is no URI, the selector's
                        // own path is uploaded directly.
                        if (null != uri) {
                            boolean success = false;
                            File iconDir = NormalUtils.getExternalImageRoot(this);
                            File iconFile = new File(iconDir, iconName);

                            try {
                                // A missing source throws FileNotFoundException, which is logged
                                // below; success then stays false, so no upload starts.
                                InputStream is = getContentResolver().openInputStream(uri);
                                success = SaveUtils.writeInputStreamToFile(getBaseContext(), is, iconFile, false);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            if (success) {
                                iconPath = iconFile.getAbsolutePath();
                                uploadIcon(iconPath);
                            }
                        } else if (null != iconPath) {
                            uploadIcon(iconPath);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code reaches the agent; the permission names and grant results are not
        // passed on.
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    /**
     * Runs the image censor first, then uploads the file, then hands it to updateIcon. The local
     * file at iconPath is deleted after the upload ends either way, or right away when the censor
     * rejects it, so a copy made by onActivityResult does not stay behind. The progress dialog
     * created here belongs to this chain, and whichever step ends the chain dismisses it.
     */
    private void uploadIcon(String iconPath) {
        NormalUtils.imageCensorConclusion(mContentCensor, iconPath, ImageType.FILE, new BaiduContentCensor.ResultCallback<Boolean>() {
            @Override
            public void callback(Boolean result) {
                if (result) {
                    // The dialog appears only once the censor has passed the image, so a rejection
                    // shows just a toast.
                    final BmobFile iconFile = new BmobFile(new File(iconPath));
                    final CustomDialog dialog = new CustomDialog(UserActivity.this, R.string.uploading_icon);
                    dialog.show();
                    iconFile.uploadblock(new UploadFileListener() {
                        @Override
                        public void done(BmobException e) {
                            if (null == e) {
                                // On success the dialog is not dismissed here; it is passed on to
                                // updateIcon, which dismisses it once the user record and any old
                                // file are handled.
                                updateIcon(dialog, iconFile);
                            } else {
                                toast(R.string.upload_icon_failure);
                                dialog.dismiss();
                            }
                            // Runs right after updateIcon has been started, which needs only the
                            // uploaded BmobFile and not the local file, so removing the local copy
                            // here is in order.
                            deleteLocalUserIcon(iconPath);
                        }
                    });
                } else {
                    toast(R.string.content_censor_conclusion_error);
                    deleteLocalUserIcon(iconPath);
                }
            }
        });
    }

    /**
     * Points the user's icon field at the uploaded file, then deletes the previous remote file if
     * there was one. The old URL is captured before the update is sent, so the callback still
     * knows which file to remove.
     */
    private void updateIcon(final CustomDialog dialog, final BmobFile iconFile) {
        final User currentUser = User.getCurrentUser(User.class);
        BmobFile icon = currentUser.getIcon();
        String oldIconUrl = null;
        if (null != icon) {
            oldIconUrl = icon.getUrl();
        }
        // A new User carrying only the icon, updated by the current user's objectId, so the
        // request holds just that column.
        final User user = new User();
        user.setIcon(iconFile);
        final String finalOldIconUrl = oldIconUrl;
        user.update(currentUser.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (null == e) {
                    // With no old icon there is nothing to delete, so success is reported here.
                    // Otherwise deleteOldUserIcon reports success after its delete call returns.
                    if (!TextUtils.isEmpty(finalOldIconUrl)) {
                        deleteOldUserIcon(dialog, finalOldIconUrl);
                    } else {
                        toast(R.string.update_success);
                        EventBus.getDefault().post("event_update_user_data");
                        dialog.dismiss();
                    }
                } else {
                    // A failed link also closes the progress dialog; the uploaded file stays on
                    // the server, because only the old URL is ever deleted.
                    doneBmobException(e);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Deletes the replaced file by its URL. The new icon is already saved, so the result is
     * ignored: the toast, the refresh event and the dismissal happen even when e is non-null.
     */
    private void deleteOldUserIcon(final CustomDialog dialog, final String oldIconUrl) {
        BmobFile iconFile = new BmobFile();
        iconFile.setUrl(oldIconUrl);
        iconFile.delete(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                toast(R.string.update_success);
                EventBus.getDefault().post("event_update_user_data");
                dialog.dismiss();
            }
        });
    }

    /**
     * Called after an upload ends or a censor rejection; a missing file is skipped, and the result
     * of delete() is not checked.
     */
    private void deleteLocalUserIcon(String iconPath) {
        File iconFile = new File(iconPath);
        if (iconFile.exists()) {
            iconFile.delete();
        }
    }

    /**
     * Asks for confirmation first. Cancel only closes the dialog. OK signs out through
     * BmobUser.logOut, posts the refresh event so anything listening sees the signed-out state,
     * and closes this screen.
     */
    private void logout() {
        showDialog(R.string.friend_hint,
                R.string.logout_account_message,
                R.string.cancel,
                R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        BmobUser.logOut();
                        toast(R.string.logout_success);
                        EventBus.getDefault().post("event_update_user_data");
                        finish();
                    }
                });
    }

    /**
     * Deletes the account after confirmation. The icon URL is read before the user is deleted, so
     * the remote icon file can still be removed afterwards. That file deletion's result is
     * ignored: the user is signed out and the screen closes either way. If deleting the user
     * itself fails, the user stays signed in and the screen stays open.
     */
    private void logoff() {
        showDialog(R.string.friend_hint,
                R.string.confirm_logoff,
                R.string.cancel,
                R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        User currentUser = User.getCurrentUser(User.class);
                        BmobFile icon = currentUser.getIcon();
                        String iconUrl = null;
                        if (null != icon) {
                            iconUrl = icon.getUrl();
                        }
                        final String finalIconUrl = iconUrl;
                        currentUser.delete(new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                if (null == e) {
                                    // Only a null check here, unlike the empty check in
                                    // updateIcon, so an empty URL would still go through a delete
                                    // call.
                                    if (null != finalIconUrl) {
                                        BmobFile iconFile = new BmobFile();
                                        iconFile.setUrl(finalIconUrl);
                                        iconFile.delete(new UpdateListener() {
                                            @Override
                                            public void done(BmobException e) {
                                                toast(R.string.logoff_success);
                                                BmobUser.logOut();
                                                EventBus.getDefault().post("event_update_user_data");
                                                finish();
                                            }
                                        });
                                    } else {
                                        toast(R.string.logoff_success);
                                        BmobUser.logOut();
                                        EventBus.getDefault().post("event_update_user_data");
                                        finish();
                                    }
                                } else {
                                    toast(R.string.logoff_failure);
                                    doneBmobException(e);
                                }
                            }
                        });
                    }
                });
    }

    private void displayUpdateNickName() {
        // Inflated against the nickname row only for its layout parameters, since attachToRoot is
        // false; the view ends up inside the dialog.
        View view = mLayoutInflater.inflate(R.layout.input_layout, mGroupNickName, false);
        final EditText editText = view.findViewById(R.id.editText1);

        String nick = mTextNickName.getText().toString();
        editText.setHint(R.string.nickname_hint_label);
        // LimitLengthFilter with 32 bounds what can be typed, before updateNick sees the text.
        editText.setFilters(new InputFilter[]{new LimitLengthFilter(32)});

        // Prefills the current nickname fully selected, so typing replaces it in one step; an
        // empty label leaves the hint showing.
        if (!TextUtils.isEmpty(nick)) {
            editText.setText(nick);
            editText.setSelection(0, nick.length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Auto-dismiss is off: the dialog stays open until updateNick dismisses it on a successful
        // save, so a rejected or failed edit can be retried without retyping.
        builder.setAutoDismiss(false)
                .setDialogTitle(R.string.update_nickname_label)
                .setDialogView(view)
                .setButton1(R.string.cancel_label, null)
                .setButton2(R.string.update_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newNick = editText.getText().toString();
                        updateNick(dialog, newNick);
                    }
                }).show();
    }

    /**
     * Empty text is rejected before any network call. Non-empty text goes through the text censor,
     * and only approved text is written. The dialog closes only when the server update succeeds; a
     * censor rejection or an update error leaves it open.
     */
    private void updateNick(final DialogInterface dialog, final String newNick) {
        if (!TextUtils.isEmpty(newNick)) {
            NormalUtils.textCensorConclusion(mContentCensor, newNick, new BaiduContentCensor.ResultCallback<Boolean>() {
                @Override
                public void callback(Boolean result) {
                    if (result) {
                        User currentUser = User.getCurrentUser(User.class);
                        User user = new User();
                        user.setNickname(newNick);
                        user.update(currentUser.getObjectId(), new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                if (null == e) {
                                    dialog.dismiss();
                                    toast(R.string.update_success);
                                    EventBus.getDefault().post("event_update_user_data");
                                } else {
                                    doneBmobException(e);
                                }
                            }
                        });
                    } else {
                        toast(R.string.content_censor_conclusion_error);
                    }
                }
            });
        } else {
            toast(R.string.empty_error_label);
        }
    }

    private void displayUpdateGender() {
        // Reads the gender straight from the current user rather than from mTextGender, because
        // the label may hold the unknown text.
        User currentUser = User.getCurrentUser(User.class);

        int iGender;

        if (null != currentUser.getGender()) {
            iGender = currentUser.getGender();
        } else {
            // With no stored gender, the dialog starts on the male option.
            iGender = 1;
        }

        // The inflated root is itself the RadioGroup, so it can be read directly when the update
        // button is pressed.
        final RadioGroup groupGender = (RadioGroup) mLayoutInflater.inflate(R.layout.gender_layout, mGroupGender, false);
        RadioButton radioMale = (RadioButton) groupGender.findViewById(R.id.radioMale);
        RadioButton radioFemale = (RadioButton) groupGender.findViewById(R.id.radioFemale);

        // 1 = male, 0 = female
        if (iGender == 1) {
            radioMale.setChecked(true);
        } else if (iGender == 0) {
            radioFemale.setChecked(true);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAutoDismiss(false)
                .setDialogTitle(R.string.update_gender_label)
                .setDialogView(groupGender)
                .setButton1(R.string.cancel_label, null)
                .setButton2(R.string.update_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Maps the checked button back to the stored code. With nothing checked,
                        // -1 is sent, which updateGender turns into a failure toast.
                        int optGender;
                        int radioGenderId = groupGender.getCheckedRadioButtonId();
                        if (radioGenderId == R.id.radioMale) {
                            optGender = 1;
                        } else if (radioGenderId == R.id.radioFemale) {
                            optGender = 0;
                        } else {
                            optGender = -1;
                        }
                        updateGender(dialog, optGender);
                    }
                }).show();
    }

    /**
     * A negative value means no option was chosen and only shows a failure toast. Any value from 0
     * up is saved, and the dialog closes when the save succeeds.
     */
    private void updateGender(final DialogInterface dialog, int iGender) {
        if (iGender >= 0) {
            User currentUser = User.getCurrentUser(User.class);
            User user = new User();
            user.setGender(iGender);
            user.update(currentUser.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if (null == e) {
                        dialog.dismiss();
                        toast(R.string.update_success);
                        EventBus.getDefault().post("event_update_user_data");
                    } else {
                        doneBmobException(e);
                    }
                }
            });
        } else {
            toast(R.string.update_failure);
        }
    }

    private void displayUpdateMobile() {
        // Same prefilled dialog as the nickname one, but with no length filter; all checks happen
        // in updateMobile.
        View view = mLayoutInflater.inflate(R.layout.input_layout, mGroupMobile, false);
        final EditText editText = view.findViewById(R.id.editText1);

        String mobile = mTextMobile.getText().toString();
        editText.setHint(R.string.mobile_hint_label);

        if (!TextUtils.isEmpty(mobile)) {
            editText.setText(mobile);
            editText.setSelection(0, mobile.length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAutoDismiss(false)
                .setDialogTitle(R.string.update_mobile_label)
                .setDialogView(view)
                .setButton1(R.string.cancel_label, null)
                .setButton2(R.string.update_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newMobile = editText.getText().toString();
                        updateMobile(dialog, newMobile);
                    }
                }).show();
    }

    /**
     * Checks for empty text, then for format with UserUtils.isMobile, before anything is sent.
     * Each failure has its own toast and leaves the dialog open.
     */
    private void updateMobile(final DialogInterface dialog, String newMobile) {
        if (TextUtils.isEmpty(newMobile)) {
            toast(R.string.empty_error_label);
        } else {
            if (!UserUtils.isMobile(newMobile)) {
                toast(R.string.mobile_format_error_label);
            } else {
                User currentUser = User.getCurrentUser(User.class);
                User user = new User();
                user.setMobilePhoneNumber(newMobile);
                user.update(currentUser.getObjectId(), new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        if (null == e) {
                            dialog.dismiss();
                            toast(R.string.update_success);
                            EventBus.getDefault().post("event_update_user_data");
                        } else {
                            doneBmobException(e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Starts the selector in single mode with camera capture and cropping to a file name built
     * from the username. The result comes back to onActivityResult under 3000, the code checked
     * there.
     */
    private void displayUpdateUserIcon() {
        String username = User.getCurrentUser(User.class).getUsername();
        String userIcon = UserUtils.getUserIconName(username);

        MultiImageSelector.create()
                .single()
                .cropImage(userIcon)
                .showCamera(true)
                .start(this, 3000);
    }

    private void displayUpdateEmail() {
        // Same prefilled dialog pattern as the mobile one; validation is left to updateEmail.
        View view = mLayoutInflater.inflate(R.layout.input_layout, mGroupEmail, false);
        final EditText editText = view.findViewById(R.id.editText1);

        String email = mTextEmail.getText().toString();
        editText.setHint(R.string.email_hint_label);

        if (!TextUtils.isEmpty(email)) {
            editText.setText(email);
            editText.setSelection(0, email.length());
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAutoDismiss(false)
                .setDialogTitle(R.string.update_email_label)
                .setDialogView(view)
                .setButton1(R.string.cancel_label, null)
                .setButton2(R.string.update_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newEmail = editText.getText().toString();
                        updateEmail(dialog, newEmail);
                    }
                }).show();
    }

    /**
     * Empty text is rejected, then UserUtils.isEmail checks the format; only valid text is
     * written, and the dialog closes on a successful save.
     */
    private void updateEmail(final DialogInterface dialog, String email) {
        if (TextUtils.isEmpty(email)) {
            toast(R.string.empty_error_label);
        } else {
            if (!UserUtils.isEmail(email)) {
                toast(R.string.email_format_error_label);
            } else {
                User currentUser = User.getCurrentUser(User.class);
                User user = new User();
                user.setEmail(email);
                user.update(currentUser.getObjectId(), new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        if (null == e) {
                            dialog.dismiss();
                            toast(R.string.update_success);
                            EventBus.getDefault().post("event_update_user_data");
                        } else {
                            doneBmobException(e);
                        }
                    }
                });
            }
        }
    }

    private void displayUpdateQQ() {
        View view = mLayoutInflater.inflate(R.layout.input_layout, mGroupQQ, false);
        final EditText editText = view.findViewById(R.id.editText1);

        String qq = mTextQQ.getText().toString();
        editText.setHint(R.string.qq_label);
        // TYPE_CLASS_NUMBER brings up a numeric keyboard; updateQQ still checks the text with
        // UserUtils.isQQ.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        if (!TextUtils.isEmpty(qq)) {
            editText.setText(qq);
            editText.setSelection(0, qq.length());
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAutoDismiss(false)
                .setDialogTitle(R.string.update_qq_label)
                .setDialogView(view)
                .setButton1(R.string.cancel_label, null)
                .setButton2(R.string.update_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newQQ = editText.getText().toString();
                        updateQQ(dialog, newQQ);
                    }
                }).show();
    }

    private void displayUpdateBirthday() {
        // Shows the picker built in onCreate under the tag "year_month_day"; the chosen date is
        // delivered to onDateSet.
        if (null != mTimePickerDialog) {
            mTimePickerDialog.show(mFragmentManager, "year_month_day");
        }
    }

    /**
     * The selectable range runs from 1 January 1930 at 00:00 local time up to the moment the
     * picker is built. The starting position is the stored birthday converted by
     * UserUtils.getTimeMillis, or the current time when there is none.
     */
    private void initTimePickerDialog() {
        User currentUser = User.getCurrentUser(User.class);
        // Tolerates a null user, because onCreate builds the picker even after initUser has called
        // finish().
        BmobDate bmobDate = null != currentUser ? currentUser.getBirthday() : null;

        long currentDate = System.currentTimeMillis();
        long curDate = currentDate;
        if (null != bmobDate) {
            curDate = UserUtils.getTimeMillis(bmobDate);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 1930);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long minDate = calendar.getTimeInMillis();

        // Taken at build time, so no date after the moment the screen opened can be picked.
        long maxDate = System.currentTimeMillis();

        mTimePickerDialog = new TimePickerDialog.Builder(getBaseContext())
                .setTitleString(getString(R.string.picker_date_title))
                .setType(Type.YEAR_MONTH_DAY)
                .setCyclic(false)
                .setMinMilliseconds(minDate)
                .setMaxMilliseconds(maxDate)
                .setCurrentMilliseconds(curDate)
                .setCallBack(this)
                .build();
    }

    /**
     * Clears hour, minute and second on the picked instant before saving, so the stored birthday
     * is the start of that local day. For example, a value falling at 15:42 is saved as 00:00 of
     * the same date. Unlike the text edits there is no dialog to dismiss; success refreshes the
     * label through the event.
     */
    @Override
    public void onDateSet(TimePickerDialog timePickerDialog, long millseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millseconds);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        User currentUser = User.getCurrentUser(User.class);
        User user = new User();
        user.setBirthday(new BmobDate(calendar.getTime()));
        user.update(currentUser.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (null == e) {
                    toast(R.string.update_success);
                    EventBus.getDefault().post("event_update_user_data");
                } else {
                    doneBmobException(e);
                }
            }
        });
    }

    /**
     * Same order of checks as updateEmail: empty text first, then UserUtils.isQQ, then a save that
     * closes the dialog only on success.
     */
    private void updateQQ(final DialogInterface dialog, String qq) {
        if (TextUtils.isEmpty(qq)) {
            toast(R.string.empty_error_label);
        } else {
            if (!UserUtils.isQQ(qq)) {
                toast(R.string.qq_format_error_label);
            } else {
                User currentUser = User.getCurrentUser(User.class);
                User user = new User();
                user.setQq(qq);
                user.update(currentUser.getObjectId(), new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        if (null == e) {
                            dialog.dismiss();
                            toast(R.string.update_success);
                            EventBus.getDefault().post("event_update_user_data");
                        } else {
                            doneBmobException(e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Called from mReceiver with an id already checked to be zero or more, and writes only that
     * field. mConstellationId is not changed here; it picks up the new value when the success
     * event reruns initUser.
     */
    private void updateConstellation(int constellationId) {
        User currentUser = User.getCurrentUser(User.class);
        User user = new User();
        user.setConstellation(constellationId);
        user.update(currentUser.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (null == e) {
                    toast(R.string.update_success);
                    EventBus.getDefault().post("event_update_user_data");
                } else {
                    doneBmobException(e);
                }
            }
        });
    }

    /**
     * Mirrors updateConstellation for the zodiac id; mZodiacId likewise updates only through the
     * refresh event.
     */
    private void updateZodiac(int zodiacId) {
        User currentUser = User.getCurrentUser(User.class);
        User user = new User();
        user.setZodiac(zodiacId);
        user.update(currentUser.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (null == e) {
                    toast(R.string.update_success);
                    EventBus.getDefault().post("event_update_user_data");
                } else {
                    doneBmobException(e);
                }
            }
        });
    }

    /**
     * Reads each id with -1 as the default, so a broadcast lacking the extra or carrying a
     * negative id changes nothing. Registered without a handler, it runs on the main thread, where
     * the update calls and toasts are made.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("net.cybelia.star.action.ACTION_PICK_CONSTELLATION".equals(action)) {
                int constellationId = intent.getIntExtra("extra_constellation_id", -1);
                if (constellationId >= 0) {
                    updateConstellation(constellationId);
                }
            } else if ("net.cybelia.star.action.ACTION_PICK_ZODIAC".equals(action)) {
                int zodiacId = intent.getIntExtra("extra_zodiac_id", -1);
                if (zodiacId >= 0) {
                    updateZodiac(zodiacId);
                }
            }
        }
    };

    /**
     * Starts this screen with no extras, since everything it shows comes from the current user.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, UserActivity.class);
        context.startActivity(intent);
    }

}
