/*
 * Lets the user report a mistake in a psychological test or a news item. loadCauses turns a string
 * array into one checkbox per cause, and typing free text auto-checks the last checkbox. On
 * commit, report joins the numbered checked causes and the free text. It then reads the item that
 * an open overload stored under "extra_data" and builds a matching remote error and local error
 * record. The remote record is saved first; only after it succeeds is the local copy saved and the
 * screen closed.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import java.io.Serializable;

import net.cybelia.star.R;
import net.cybelia.star.bmob.News;
import net.cybelia.star.bmob.NewsError;
import net.cybelia.star.bmob.PsychologicalError;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.litepal.LocalNewsError;
import net.cybelia.star.litepal.LocalPsychologicalTestError;
import net.cybelia.star.util.DateTimeUtils;

import org.litepal.crud.LitePalSupport;

/**
 * 上报错题的Activity
 */

public class ReportErrorActivity extends BaseActivity implements View.OnClickListener{
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private Button mBtnCommit;
    private LinearLayout mGroupCause;
    private EditText mEditCause;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_error);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mEditCause = (EditText) findViewById(R.id.editCause);
        mBtnCommit = (Button) findViewById(R.id.btnCommit);
        mGroupCause = (LinearLayout) findViewById(R.id.groupCause);
        mTextTitle.setText(R.string.report_error_label);
        mBtnBack.setOnClickListener(this);
        mBtnCommit.setOnClickListener(this);
        // Keeps the free-text box tied to the last cause option: any edit re-checks the last
        // checkbox, even if the user unchecked it earlier.
        mEditCause.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skipped while the group is still empty.
                if (mGroupCause.getChildCount() > 0) {
                    View lastView = mGroupCause.getChildAt(mGroupCause.getChildCount() - 1);
                    if (lastView instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) lastView;
                        if (!checkBox.isChecked()) {
                            checkBox.setChecked(true);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        loadCauses();
        hiddenInputMethod();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adds one checkbox per array entry, in array order. report numbers the causes by this order.
     */
    private void loadCauses() {
        String[] options = getResources().getStringArray(R.array.cause_options);
        for (String option : options) {
            // Inflated with attachToRoot false so the group's layout params apply, then added
            // explicitly.
            CheckBox checkBox = (CheckBox) mLayoutInflater.inflate(R.layout.error_item, mGroupCause, false);
            checkBox.setText(option);
            mGroupCause.addView(checkBox);
        }
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnCommit == v) {
            report();
        }
    }

    private void report() {
        StringBuffer causeContents = new StringBuffer();
        // index advances for every child, checked or not, so each cause keeps its list position.
        // If options 1 and 3 are checked, the text carries 1 and 3, not 1 and 2.
        int index = 1;
        for (int i = 0; i < mGroupCause.getChildCount(); i++) {
            View currentView = mGroupCause.getChildAt(i);
            if (currentView instanceof CheckBox) {
                CheckBox cause = (CheckBox) currentView;
                if (cause.isChecked()) {
                    // cause_format receives the 1-based position and the checkbox text.
                    String content = getString(R.string.cause_format, String.valueOf(index), cause.getText());
                    causeContents.append(content);
                }
            }
            index++;
        }
        // The free text is appended after the numbered causes; no separator is added here.
        String otherCause = mEditCause.getText().toString();
        if (!TextUtils.isEmpty(otherCause)) {
            causeContents.append(otherCause);
        }
        String cause = causeContents.toString();
        Intent intent = getIntent();
        Serializable serializableExtra = null;
        if (intent != null) {
            serializableExtra = intent.getSerializableExtra("extra_data");
        }
        // A report needs both some cause text and an item. If either is missing, it shows
        // content_is_empty and saves nothing.
        if (TextUtils.isEmpty(cause) || serializableExtra == null) {
            toast(R.string.content_is_empty);
            return;
        }
        BmobObject error = null;
        LitePalSupport localError = null;
        // The item's runtime type picks the remote and local record classes. Any other
        // Serializable leaves error null and ends in report_failure.
        if (serializableExtra instanceof PsychologicalTest) {
            PsychologicalTest psychologicalTest = (PsychologicalTest) serializableExtra;
            String id = psychologicalTest.getObjectId();
            String title = psychologicalTest.getTitle();
            error = new PsychologicalError(id, title, cause, psychologicalTest);
            String now = DateTimeUtils.getNowTime(getBaseContext());
            localError = new LocalPsychologicalTestError(psychologicalTest, cause, now);
        } else if (serializableExtra instanceof News) {
            News news = (News) serializableExtra;
            String id = news.getObjectId();
            String title = news.getTitle();
            error = new NewsError(id, title, cause, news);
            String now = DateTimeUtils.getNowTime(getBaseContext());
            localError = new LocalNewsError(news, cause, now);
        }
        if (error != null) {
            // Final copy so the anonymous listener can capture it.
            final LitePalSupport finalLocalError = localError;
            // The remote save is asynchronous, and its outcome arrives in done.
            error.save(new SaveListener<String>() {
                @Override
                public void done(String s, BmobException e) {
                    if (e == null) {
                        toast(R.string.report_success);
                        // The local record is written only after the remote save succeeds, so
                        // local history holds only reports that reached the server. On failure the
                        // screen stays open for another try.
                        if (finalLocalError != null) {
                            finalLocalError.save();
                        }
                        finish();
                    } else {
                        toast(R.string.report_failure);
                    }
                }
            });
        } else {
            toast(R.string.report_failure);
        }
    }

    /**
     * The key must match the "extra_data" key that report reads back.
     */
    public static void open(Context context, PsychologicalTest psychologicalTest) {
        Intent intent = new Intent(context, ReportErrorActivity.class);
        intent.putExtra("extra_data", psychologicalTest);
        context.startActivity(intent);
    }

    public static void open(Context context, News news) {
        Intent intent = new Intent(context, ReportErrorActivity.class);
        intent.putExtra("extra_data", news);
        context.startActivity(intent);
    }
}
