/*
 * Shows the details of one historical event whose id arrives in the launching intent under "e_id".
 * onCreate wires the views, sets up a FinalBitmap image loader with a size-filtering downloader,
 * and starts LoadDataTask. The task fetches the detail through JuheUtils on a background thread,
 * translates it, and then fills in the title, the content and at most one picture. If nothing
 * comes back, it shows a no-data message instead. The static startHistoryTodayDetailed helper
 * builds the intent that onCreate later reads.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.data.HistoryEventDetail;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JuheUtils;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.download.Downloader;
import net.tsz.afinal.bitmap.download.SimpleDownloader;

public class HistoryTodayDetailedActivity extends BaseActivity implements
        View.OnClickListener {

    private View mProgress;
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private TextView mTextEmpty;
    private TextView mTextEventTitle;
    private TextView mTextEventContent;
    private TextView mTextPicTitle;
    private ImageView mImagePic;
    private View mGroupEvent;

    /**
     * Image loader shared by onCreate, onResume and LoadDataTask; its downloader is replaced in
     * onCreate and its placeholder images are set in onResume.
     */
    private FinalBitmap mFinalBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_today_detailed);

        mProgress = findViewById(R.id.progress);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mTextEventTitle = (TextView) findViewById(R.id.textEventTitle);
        mTextEventContent = (TextView) findViewById(R.id.textEventContent);
        mTextPicTitle = (TextView) findViewById(R.id.textPicTitle);
        mImagePic = (ImageView) findViewById(R.id.imagePic);
        mGroupEvent = findViewById(R.id.groupEvent);

        mBtnBack.setOnClickListener(this);

        mTextTitle.setText(R.string.news_detailed);
        mFinalBitmap = FinalBitmap.create(this);
        final SimpleDownloader downloader = new SimpleDownloader();
        // Downloads under 1 KB are replaced by a dummy buffer so the default image is shown
        mFinalBitmap.configDownlader(new Downloader() {
            @Override
            public byte[] download(String urlString) {
                byte[] data = downloader.download(urlString);
                // A null result passes through unchanged, and a 1024-byte body is kept; a 500-byte
                // body becomes 8 zero bytes.
                if (data != null && data.length < 1024) {
                    data = new byte[8];
                }
                return data;
            }
        });

        // The key "e_id" must match the one written by startHistoryTodayDetailed, or the task runs
        // with a null id.
        Intent intent = getIntent();
        if (intent != null) {
            String eId = intent.getStringExtra("e_id");
            loadData(eId);
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same drawable serves as both the loading and the failure image, and both are set
        // again on every resume.
        mFinalBitmap.configLoadfailImage(R.drawable.ic_news_default);
        mFinalBitmap.configLoadingImage(R.drawable.ic_news_default);
    }

    /**
     * The argument is the event id taken from "e_id".
     */
    private void loadData(String eventId) {
        LoadDataTask task = new LoadDataTask();
        task.execute(eventId);
    }

    private class LoadDataTask extends AbstractAsyncTask<String, HistoryEventDetail> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress view may be missing from the layout, hence the null checks here and in
            // onPostExecute.
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            mTextEmpty.setVisibility(View.GONE);
            mGroupEvent.setVisibility(View.GONE);
        }

        @Override
        protected HistoryEventDetail doInBackground(String... params) {
            HistoryEventDetail data = null;
            if (params != null && params.length > 0) {
                String eId = params[0];
                data = JuheUtils.queryHistoryDetail(eId);
                // translate gets the application-level base context, not the activity, and runs
                // off the UI thread before the result is handed to onPostExecute.
                if (data != null) {
                    data.translate(getBaseContext());
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(HistoryEventDetail data) {
            super.onPostExecute(data);
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            // Both ad loads run after every request, whether or not data arrived.
            loadNativeAD();
            loadBannerAD();
            if (data != null) {
                mGroupEvent.setVisibility(View.VISIBLE);
                // Only the first result item is shown; further items are ignored.
                HistoryEventDetail.EventDetailItem[] items = data.getResult();
                if (items != null && items.length > 0) {
                    HistoryEventDetail.EventDetailItem item = items[0];
                    if (item != null) {
                        mTextEventTitle.setText(item.getTitle());
                        mTextEventContent.setText(item.getContent());
                        String picCount = item.getPicNo();
                        // The digits-only check keeps parseInt from meeting text such as "n/a"; a
                        // count of "2" becomes 2 and enables the picture branch, while a
                        // non-numeric count leaves the picture views as they were.
                        if (!TextUtils.isEmpty(picCount) && TextUtils.isDigitsOnly(picCount)) {
                            int count = Integer.parseInt(picCount);
                            if (count > 0) {
                                HistoryEventDetail.PicData[] picData = item.getPicUrl();
                                // If the count is positive but no picture entries exist, the
                                // picture views are left untouched.
                                if (picData != null && picData.length > 0) {
                                    // Only the first picture is used; the image and its caption
                                    // are shown or hidden independently, depending on whether each
                                    // string is empty.
                                    HistoryEventDetail.PicData picItem = picData[0];
                                    String url = picItem.getUrl();
                                    String title = picItem.getPic_title();
                                    if (!TextUtils.isEmpty(url)) {
                                        mFinalBitmap.display(mImagePic, url);
                                        mImagePic.setVisibility(View.VISIBLE);
                                    } else {
                                        mImagePic.setVisibility(View.GONE);
                                    }
                                    if (!TextUtils.isEmpty(title)) {
                                        mTextPicTitle.setText(title);
                                        mTextPicTitle.setVisibility(View.VISIBLE);
                                    } else {
                                        mTextPicTitle.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                mTextPicTitle.setVisibility(View.GONE);
                                mImagePic.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                mTextEmpty.setVisibility(View.GONE);
                mTextEmpty.setText("");
            } else {
                mTextEmpty.setVisibility(View.VISIBLE);
                mTextEmpty.setText(R.string.no_data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        }
    }

    /**
     * Helper that other screens call to open this activity for one event id, stored under the same
     * "e_id" key that onCreate reads.
     */
    public static void startHistoryTodayDetailed(Context context, String eId) {
        Intent intent = new Intent(context, HistoryTodayDetailedActivity.class);
        intent.putExtra("e_id", eId);
        context.startActivity(intent);
    }
}
