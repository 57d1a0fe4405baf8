/*
 * Shows one dream interpretation fetched by document id. onCreate binds views, sizes the content
 * text from the saved size index, builds the popup menu, then passes the id extra to LoadDataTask.
 * The task shows the spinner, queries and translates the detail off the main thread, and fills in
 * the title and body or a no-data message. The popup menu either shares the displayed text or
 * opens the text-size dialog, whose callback repeats the size calculation from onCreate, so the
 * two must stay in step.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.app.PopupMenu;
import net.cybelia.star.data.DreamDetail;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JuheUtils;

/**
 * 解梦详情
 */
public class DreamDetailsActivity extends BaseActivity implements View.OnClickListener {

    private View mProgress;

    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private ImageButton mBtnRight;

    private TextView mTextEmpty;
    private TextView mTextDreamTitle, mTextDreamContent;
    private View mGroupDream;

    /**
     * Percentage factors, indexed by the configured content text size index.
     */
    private int[] mContentTextSizeValues;

    private PopupMenu mPopupMenu;

    private AdapterView.OnItemClickListener mPopupMenuClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Ids match those passed to addItem in initMenu; no item uses id 1.
            if (0L == id) {

                String title = mTextDreamTitle.getText().toString();
                String content = mTextDreamContent.getText().toString();
                shareText(title, content);

            } else if (2L == id) {
                // mCallback is handed to the dialog so the size can be reapplied from the saved
                // index.
                displayContentTextSizeOptionsDialog(mCallback);
            }

            // The menu closes after any item, including one that matches neither id.
            mPopupMenu.dismiss();
        }

    };

    private Callback mCallback = new Callback() {

        @Override
        public void callback() {

            // The index must lie within the values array or the lookup throws.
            int index = mConfig.getContentTextSizeIndex();
            int value = mContentTextSizeValues[index];
            int textSize = getResources().getDimensionPixelSize(R.dimen.history_today_text_size);
            // Scales the base size by a percentage using integer math: a 40 px base with value 115
            // gives 4600 / 100 = 46 px.
            textSize = textSize * value / 100;

            mTextDreamContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    };

    public static void open(Context context, String id) {
        Intent intent = new Intent(context, DreamDetailsActivity.class);
        intent.putExtra("extra_id", id);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dream_details);

        mProgress = findViewById(R.id.progress);

        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);

        mTextEmpty = (TextView) findViewById(R.id.textEmpty);

        mTextDreamTitle = (TextView) findViewById(R.id.textDreamTitle);
        mTextDreamContent = (TextView) findViewById(R.id.textDreamContent);

        mBtnRight = (ImageButton) findViewById(R.id.btnRight);

        mGroupDream = findViewById(R.id.groupDream);

        mBtnBack.setOnClickListener(this);

        mTextTitle.setText(R.string.details_label);

        mBtnRight.setImageResource(R.drawable.ic_actionbar_menu);
        mBtnRight.setOnClickListener(this);
        mBtnRight.setVisibility(View.VISIBLE);

        mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
        int index = mConfig.getContentTextSizeIndex();
        // Same calculation as mCallback, applied once at start-up.
        int value = mContentTextSizeValues[index];
        int textSize = getResources().getDimensionPixelSize(R.dimen.history_today_text_size);
        textSize = textSize * value / 100;
        mTextDreamContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        initMenu();

        Intent intent = getIntent();
        if (null != intent) {
            // A missing extra passes null to the task, which hands it on to queryDreamDetail.
            String id = intent.getStringExtra("extra_id");
            loadData(id);
        } else {
            finish();
        }
    }

    private void loadData(String id) {
        new LoadDataTask().execute(id);
    }

    private void initMenu() {
        mPopupMenu = new PopupMenu(this);

        mPopupMenu.addItem(0L, R.drawable.ic_menu_share, R.string.share_label);
        mPopupMenu.addItem(2L, R.drawable.ic_menu_text_size, R.string.content_text_size);

        mPopupMenu.setOnItemClickListener(mPopupMenuClickListener);
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnRight == v) {
            if (null != mPopupMenu) {
                mPopupMenu.showAsDropDown(mBtnRight);
            }
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    private class LoadDataTask extends AbstractAsyncTask<String, DreamDetail> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (null != mProgress) {
                mProgress.setVisibility(View.VISIBLE);
            }
            // Both result views stay hidden until onPostExecute chooses between content and the
            // no-data message.
            mTextEmpty.setVisibility(View.GONE);
            mGroupDream.setVisibility(View.GONE);
        }

        @Override
        protected DreamDetail doInBackground(String... params) {
            DreamDetail dream = null;
            if (null != params && params.length > 0) {
                String id = params[0];
                // Runs on the background thread; translate is also applied here, so the main
                // thread only sets text.
                dream = JuheUtils.queryDreamDetail(id);
                if (null != dream) {
                    dream.translate(getBaseContext());
                }
            }
            return dream;
        }

        @Override
        protected void onPostExecute(DreamDetail dream) {
            super.onPostExecute(dream);
            if (null != mProgress) {
                mProgress.setVisibility(View.GONE);
            }

            // A non-null detail with a null result shows the group with whatever text it already
            // holds.
            if (null != dream) {
                mGroupDream.setVisibility(View.VISIBLE);
                DreamDetail.DreamResult dreamResult = dream.getResult();
                if (null != dreamResult) {
                    String title = dreamResult.getTitle();
                    mTextDreamTitle.setText(title);

                    String[] list = dreamResult.getList();
                    StringBuffer content = new StringBuffer();
                    if (null != list && 0 < list.length) {
                        for (String text : list) {
                            content.append(text);
                            // Every line, including the last, is followed by a newline.
                            content.append("\n");
                        }
                    }
                    mTextDreamContent.setText(content.toString());
                }

                mTextEmpty.setVisibility(View.GONE);
                mTextEmpty.setText("");
            } else {
                mTextEmpty.setVisibility(View.VISIBLE);
                mTextEmpty.setText(R.string.no_data);
            }
        }

    }

}
