/*
 * Shows and edits the app's settings screen, loading stored preferences from the shared
 * Configuration into checkboxes and labels and writing each change back. Row clicks go through
 * onClick and checkbox changes through onCheckedChanged; when a row flips its checkbox, the
 * checkbox listener also runs and stores the same value. The cache size is measured and the image
 * disk cache cleared on an IO thread with RxJava, and results are posted to the main thread. The
 * alarm time comes from a time picker built once per view, and a new time restarts the notify
 * service. A language change is announced to the rest of the app through EventBus.
 */
package net.cybelia.star.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Calendar;

import net.cybelia.star.NotifyService;
import net.cybelia.star.R;
import net.cybelia.star.activity.AboutActivity;
import net.cybelia.star.activity.BaseActivity;
import net.cybelia.star.activity.LoginActivity;
import net.cybelia.star.activity.VipActivity;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.bmob.User;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.permission.PermissionAgent;
import net.cybelia.star.update.AppUpdateAgent;
import net.cybelia.star.util.LanguageUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.UserUtils;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, OnDateSetListener, CompoundButton.OnCheckedChangeListener {
    private View mGroupClearCache;
    private View mGroupAlarm;
    private View mGroupCheckUpdate;
    private View mGroupAbout;
    private View mGroupNoImageNoWifi;
    private View mGroupPersonalizedAds;
    private View mGroupLanguage;
    private View mGroupBlockAds;
    private View mGroupContentTextSize;
    /**
     * Shown only while the alarm checkbox is checked, as "HH:MM" built by initTime.
     */
    private TextView mTextAlarmTime;
    private TextView mTextCacheSize;
    private TextView mTextLanguage;
    private TextView mTextVersion;
    private CheckBox mCheckAlarm;
    private CheckBox mCheckNoImageNoWifi;
    private CheckBox mCheckPersonalizedAds;
    private TextView mTextContentTextSize;
    /**
     * Shared preference store, read for initial state and written on every toggle, pick and
     * selection.
     */
    private Configuration mConfig;
    private FragmentManager mFragmentManager;
    /**
     * Base context of the hosting activity, used for configuration, Glide, formatting and starting
     * the notify service.
     */
    private Context mContext;
    /**
     * Built once in onCreateView after initView runs, so it is still null while initView restores
     * the checkboxes.
     */
    private TimePickerDialog mTimePickerDialog;
    private PermissionAgent mPermissionAgent;
    /**
     * Labels for the content text size, indexed by the stored text size index; that index must lie
     * within this array's bounds.
     */
    private String[] mContentTextSizeOptions;
    /**
     * Defaults to true and is replaced by a remote config value in onCreateView; it is one of the
     * conditions for showing the block ads row.
     */
    private boolean mDisplayUserModule = true;
    /**
     * Defaults to true and is replaced by a remote config value; it is one of the conditions for
     * showing the personalized ads row.
     */
    private boolean mDisplayPersonalizedAds = true;

    // Refreshes the shown text size after the options dialog changes it
    private BaseActivity.Callback mCallback = new BaseActivity.Callback() {
        @Override
        public void callback() {
            // Reads the index again after the dialog stores it, so the label matches the saved
            // choice.
            int index = mConfig.getContentTextSizeIndex();
            mTextContentTextSize.setText(mContentTextSizeOptions[index]);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // The base context rather than the activity itself is kept for work that needs no UI
        // context.
        mContext = getActivity().getBaseContext();
        mFragmentManager = getFragmentManager();
        mConfig = Configuration.getInstance(mContext);
        mTextVersion = view.findViewById(R.id.textVersion);
        mTextCacheSize = view.findViewById(R.id.textCacheSize);
        mCheckAlarm = view.findViewById(R.id.checkAlarm);
        mCheckNoImageNoWifi = view.findViewById(R.id.checkNoImageNoWifi);
        mCheckPersonalizedAds = view.findViewById(R.id.checkPersonalizedAds);
        mGroupClearCache = view.findViewById(R.id.groupClearCache);
        mGroupAlarm = view.findViewById(R.id.groupAlarm);
        mGroupCheckUpdate = view.findViewById(R.id.groupCheckUpdate);
        mGroupAbout = view.findViewById(R.id.groupAbout);
        mGroupNoImageNoWifi = view.findViewById(R.id.groupNoImageNoWifi);
        mGroupPersonalizedAds = view.findViewById(R.id.groupPersonalizedAds);
        mGroupLanguage = view.findViewById(R.id.groupLanguage);
        mGroupContentTextSize = view.findViewById(R.id.groupContentTextSize);
        mTextAlarmTime = view.findViewById(R.id.textAlarmTime);
        mTextLanguage = view.findViewById(R.id.textLanguage);
        mTextContentTextSize = view.findViewById(R.id.textContentTextSize);
        mGroupBlockAds = view.findViewById(R.id.groupBlockAds);
        mGroupAlarm.setOnClickListener(this);
        mGroupCheckUpdate.setOnClickListener(this);
        mGroupAbout.setOnClickListener(this);
        mGroupClearCache.setOnClickListener(this);
        mGroupNoImageNoWifi.setOnClickListener(this);
        mGroupPersonalizedAds.setOnClickListener(this);
        mGroupLanguage.setOnClickListener(this);
        mGroupBlockAds.setOnClickListener(this);
        mGroupContentTextSize.setOnClickListener(this);
        // Listeners are attached before initView, so restoring a checkbox state that differs from
        // the layout's default fires onCheckedChanged during setup.
        mCheckAlarm.setOnCheckedChangeListener(this);
        mCheckNoImageNoWifi.setOnCheckedChangeListener(this);
        mCheckPersonalizedAds.setOnCheckedChangeListener(this);
        mContentTextSizeOptions = getResources().getStringArray(R.array.content_text_size_options);
        mPermissionAgent = PermissionAgent.create(this);
        // Remote flag with true as the fallback; a false value hides the block ads row in
        // initView.
        mDisplayUserModule = NormalUtils.getConfigParams("display_user_module", true);
        mDisplayPersonalizedAds = NormalUtils.getConfigParams("display_personalized_ads", true);
        // Must run before initTimePickerDialog: if restoring the alarm checkbox fires the
        // listener, pickTimeDialog finds the picker still null and shows nothing, so no picker
        // pops up on open.
        initView();
        initTimePickerDialog();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initView() {
        // The alarm row is shown only when the build constant enables the notify service.
        mGroupAlarm.setVisibility(Constants.OPEN_NOTIFY_SERVICE ? View.VISIBLE : View.GONE);
        int index = mConfig.getContentTextSizeIndex();
        mTextContentTextSize.setText(mContentTextSizeOptions[index]);
        boolean alarmConstellation = mConfig.getAlarmConstellation();
        mCheckAlarm.setChecked(alarmConstellation);
        boolean noImageWhereNoWifi = mConfig.getNoImageWhereNoWifi();
        mCheckNoImageNoWifi.setChecked(noImageWhereNoWifi);
        boolean personalizedAds = mConfig.getPersonalizedAds();
        mCheckPersonalizedAds.setChecked(personalizedAds);
        // The time label follows the restored alarm state, and its text is filled only when the
        // alarm is on.
        mTextAlarmTime.setVisibility(alarmConstellation ? View.VISIBLE : View.GONE);
        if (alarmConstellation) {
            initTime();
        }
        String versionName = NormalUtils.getAppVersionName(mContext);
        // An empty or missing version name hides the version label instead of showing a format
        // with a blank value.
        if (!TextUtils.isEmpty(versionName)) {
            mTextVersion.setText(getString(R.string.version_settings_format, versionName));
            mTextVersion.setVisibility(View.VISIBLE);
        } else {
            mTextVersion.setVisibility(View.GONE);
        }
        // The block ads row needs all four flags; any one being false hides it.
        if (BaseActivity.mDisplayVip && BaseActivity.mOnlineDisplayAds && BaseActivity.mDisplayDelayAds
                && mDisplayUserModule) {
            mGroupBlockAds.setVisibility(View.VISIBLE);
        } else {
            mGroupBlockAds.setVisibility(View.GONE);
        }
        // The personalized ads row needs the build constant, both ad flags and the remote flag all
        // to be true.
        if (Constants.DISPLAY_PERSONALIZED_ADS && BaseActivity.mDisplayAds && BaseActivity.mOnlineDisplayAds
                && mDisplayPersonalizedAds) {
            mGroupPersonalizedAds.setVisibility(View.VISIBLE);
        } else {
            mGroupPersonalizedAds.setVisibility(View.GONE);
        }
        int languageIndex = mConfig.getLanguageIndex();
        // The stored language index picks the label from the same array the language dialog lists,
        // so it must be a valid position in it.
        displayLanguage(languageIndex);
        displayCacheSize();
    }

    /**
     * Measures the image cache folder off the main thread and shows its human-readable size once
     * it is known.
     */
    private void displayCacheSize() {
        Observable.just(Glide.getPhotoCacheDir(mContext))
                .map(new Function<File, String>() {
                    @Override
                    public String apply(File dir) {
                        // Walking the folder can be slow, which is why this map runs on the IO
                        // scheduler set below.
                        long size = NormalUtils.getFolderSize(dir);
                        return Formatter.formatFileSize(mContext, size);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) {
                        mTextCacheSize.setText(result);
                    }
                });
    }

    /**
     * Builds the alarm label from the stored hour and minute, so hour 7 and minute 5 become the
     * format filled with "07" and "05".
     */
    private void initTime() {
        Configuration config = Configuration.getInstance(mContext);
        int hour = config.getAlarmHour();
        int minute = config.getAlarmMinute();
        String text = getString(R.string.alarm_time_format, formatNumber(hour), formatNumber(minute));
        mTextAlarmTime.setText(text);
        // Records the shown alarm time as an analytics event only when the build constant enables
        // event recording.
        if (Constants.RECORD_UMENG_EVENT) {
            MobclickAgent.onEvent(mContext, "alarm_time", text);
        }
    }

    /**
     * Pads values below 10 with one leading zero so times line up: 9 becomes "09", while 10 and 45
     * are unchanged.
     */
    private String formatNumber(int number) {
        StringBuffer buffer = new StringBuffer();
        if (number < 10) {
            buffer.append("0");
        }
        buffer.append(number);
        return buffer.toString();
    }

    @Override
    public void onClick(View v) {
        if (v == mGroupAlarm) {
            // A row click inverts its checkbox; setChecked then fires onCheckedChanged, which
            // stores the same value and, for the alarm, updates the time label and opens the
            // picker.
            boolean isChecked = !mCheckAlarm.isChecked();
            mCheckAlarm.setChecked(isChecked);
            mConfig.setAlarmConstellation(isChecked);
        } else if (v == mGroupNoImageNoWifi) {
            boolean isChecked = !mCheckNoImageNoWifi.isChecked();
            mCheckNoImageNoWifi.setChecked(isChecked);
            mConfig.setNoImageWhereNoWifi(isChecked);
        } else if (v == mGroupPersonalizedAds) {
            boolean isChecked = !mCheckPersonalizedAds.isChecked();
            mCheckPersonalizedAds.setChecked(isChecked);
            mConfig.setPersonalizedAds(isChecked);
        } else if (v == mGroupCheckUpdate) {
            // The update check is started explicitly from this row.
            AppUpdateAgent.forceUpdate(getActivity());
        } else if (v == mGroupAbout) {
            AboutActivity.open(getActivity());
        } else if (v == mGroupClearCache) {
            clearCacheDialog();
        } else if (v == mGroupLanguage) {
            setLanguage();
        } else if (v == mGroupBlockAds) {
            // Only a logged-in user reaches the VIP screen; anyone else is sent to login first.
            if (UserUtils.isLogin(User.getCurrentUser(User.class))) {
                VipActivity.open(getActivity());
            } else {
                LoginActivity.open(getActivity());
            }
        } else if (v == mGroupContentTextSize) {
            FragmentActivity activity = getActivity();
            // The text size dialog belongs to BaseActivity, so it opens only when the host is one,
            // and mCallback refreshes the label after a choice.
            if (activity != null && activity instanceof BaseActivity) {
                ((BaseActivity) activity).displayContentTextSizeOptionsDialog(mCallback);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code is forwarded; the permission agent handles the rest.
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    public void setLanguage() {
        // Captured before the dialog opens so the handler can ignore a tap on the language that is
        // already selected.
        final int languageIndex = mConfig.getLanguageIndex();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.selectMode(true)
                .setSelectIndex(languageIndex)
                .setDialogTitle(R.string.language_settings)
                .setDialogItems(R.array.language_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int index) {
                        // Choosing the current language again does nothing; any other index is
                        // saved, applied to the context, shown in the label and announced.
                        if (languageIndex != index) {
                            mConfig.setLanguageIndex(index);
                            String language = LanguageUtils.getLanguage(index);
                            LanguageUtils.switchLanguage(mContext, language);
                            displayLanguage(index);
                            // Other EventBus subscribers listen for this string to refresh their
                            // text in the new language.
                            EventBus.getDefault().post("event_refresh_language");
                        }
                    }
                })
                .show();
    }

    private void displayLanguage(int index) {
        String language = getResources().getStringArray(R.array.language_options)[index];
        mTextLanguage.setText(language);
    }

    private void clearCacheDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setDialogTitle(R.string.clear_cache)
                .setDialogMessage(R.string.clear_cache_message)
                .setButton2(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The cache is cleared only after the user confirms; the cancel button has
                        // no handler and just closes the dialog.
                        clearCache();
                    }
                })
                .setButton1(R.string.cancel, null)
                .show();
    }

    private void pickTimeDialog() {
        // The null check covers calls made before initTimePickerDialog has built the dialog, such
        // as a listener fired during initView.
        if (mTimePickerDialog != null) {
            mTimePickerDialog.show(mFragmentManager, "hour_minute");
        }
    }

    private void initTimePickerDialog() {
        int hour = mConfig.getAlarmHour();
        int minute = mConfig.getAlarmMinute();
        // Starts from the current date and time and replaces only the hour and minute, so the
        // picker opens at the stored alarm time on today's date.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        long milliseconds = calendar.getTimeInMillis();
        // Hours and minutes only, not cyclic, with this fragment receiving the picked time in
        // onDateSet.
        mTimePickerDialog = new TimePickerDialog.Builder(mContext)
                .setTitleString(getString(R.string.picker_time_title))
                .setType(Type.HOURS_MINS)
                .setCyclic(false)
                .setCallBack(this)
                .setCurrentMilliseconds(milliseconds)
                .build();
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        Calendar calendar = Calendar.getInstance();
        // Only the hour of day and minute are taken from the picked instant; the date part is
        // ignored.
        calendar.setTimeInMillis(millseconds);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // The minute is stored only if storing the hour returns true, and the label refresh and
        // service restart happen only when both succeed.
        if (mConfig.setAlarmHour(hour) && mConfig.setAlarmMinute(minute)) {
            initTime();
            // The notify service is restarted so it uses the new alarm time.
            NotifyService.open(mContext);
        }
    }

    private void clearCache() {
        // Glide's disk cache is cleared on the IO scheduler, since clearing the disk cache blocks.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                Glide.get(mContext).clearDiskCache();
                e.onNext(true);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) {
                        if (result) {
                            // After clearing, the label shows a formatted zero instead of
                            // measuring the folder again.
                            mTextCacheSize.setText(Formatter.formatFileSize(mContext, 0));
                            toast(R.string.clear_cache_success);
                        } else {
                            toast(R.string.clear_cache_failure);
                        }
                    }
                });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The alarm checkbox saves its state, shows or hides the time label, and opens the picker
        // when turned on so the user sets a time.
        if (mCheckAlarm == compoundButton) {
            mConfig.setAlarmConstellation(isChecked);
            mTextAlarmTime.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (isChecked) {
                pickTimeDialog();
            }
        } else if (mCheckNoImageNoWifi == compoundButton) {
            mConfig.setNoImageWhereNoWifi(isChecked);
        } else if (mCheckPersonalizedAds == compoundButton) {
            mConfig.setPersonalizedAds(isChecked);
        }
    }//end of onCheckedChanged
}//end of class
