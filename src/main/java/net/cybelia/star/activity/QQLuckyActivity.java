/*
 * Looks up a reading for a QQ number that the user enters. Pressing search checks the network and
 * starts LoadDataTask. The task queries JuheUtils off the UI thread and translates the result. On
 * the UI thread, the task then rebuilds a result group from the conclusion and analysis texts. If
 * there is no network or no data, a message replaces the result group.
 */
package net.cybelia.star.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.data.QQData;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JuheUtils;
import net.cybelia.star.util.NetworkUtils;

public class QQLuckyActivity extends DiscoverBaseActivity implements View.OnClickListener {

    private View mProgress;
    private LinearLayout mGroupResult;
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private TextView mTextEmpty;
    private Button mBtnSearch;
    private EditText mEditQQ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qq_lucky);

        mProgress = findViewById(R.id.progress);
        mGroupResult = (LinearLayout) findViewById(R.id.groupResult);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mBtnSearch = (Button) findViewById(R.id.btnSearch);
        mEditQQ = (EditText) findViewById(R.id.editQQ);

        mBtnBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);

        mTextTitle.setText(mTitle);
    }

    private void loadData() {
        boolean hasNetwork = NetworkUtils.hasNetwork(getBaseContext());
        if (hasNetwork) {
            String qq = mEditQQ.getText().toString();
            // An empty number starts no request and leaves the screen unchanged.
            if (!TextUtils.isEmpty(qq)) {
                LoadDataTask task = new LoadDataTask();
                task.execute(qq);
            }
        } else {
            mTextEmpty.setVisibility(View.VISIBLE);
            mGroupResult.setVisibility(View.GONE);
            mTextEmpty.setText(R.string.no_network);
        }
    }

    private class LoadDataTask extends AbstractAsyncTask<String, QQData> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            mGroupResult.setVisibility(View.GONE);
            mTextEmpty.setVisibility(View.GONE);
        }

        @Override
        protected QQData doInBackground(String... params) {
            QQData data = null;
            if (params != null && params.length > 0) {
                String qqNum = params[0];
                data = JuheUtils.queryQQ(qqNum);
                if (data != null) {
                    // Translation uses the application-level base context and runs before the data
                    // reaches the UI thread.
                    data.translate(getBaseContext());
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(QQData data) {
            super.onPostExecute(data);
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            if (data != null) {
                // Clearing first keeps repeated searches from stacking old items under new ones.
                mGroupResult.removeAllViews();
                QQData.Result result = data.getResult();
                if (result != null) {
                    QQData.Data qqData = result.getData();
                    // If the result or its inner data is null, the group is still shown but stays
                    // empty, because the views were already removed.
                    if (qqData != null) {
                        // Each entry is built by the inherited createLuckVerticalItem from a
                        // localized label and the returned text, with false as its last argument;
                        // the conclusion is added before the analysis.
                        View conclusion = createLuckVerticalItem(mGroupResult, getString(R.string.qq_conclusion),
                                qqData.getConclusion(), false);
                        mGroupResult.addView(conclusion);
                        View analysis = createLuckVerticalItem(mGroupResult, getString(R.string.qq_analysis),
                                qqData.getAnalysis(), false);
                        mGroupResult.addView(analysis);
                    }
                }
                mTextEmpty.setVisibility(View.GONE);
                mGroupResult.setVisibility(View.VISIBLE);
                mTextEmpty.setText("");
            } else {
                mTextEmpty.setVisibility(View.VISIBLE);
                mGroupResult.setVisibility(View.GONE);
                mTextEmpty.setText(R.string.no_data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnSearch == v) {
            loadData();
        }
    }
}
