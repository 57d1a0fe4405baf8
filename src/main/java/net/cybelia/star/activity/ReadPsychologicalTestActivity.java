/*
 * Shows one psychological test, taken either from a serialized intent extra or, for a deep link,
 * fetched by objectId from Bmob, with its content and its result rendered as HTML in two WebViews.
 * Once mData is set, displayData fills the header, loads both pages, the thumbnail, a native ad
 * and the optional comments fragment, then starts a background task that records the read locally
 * with LitePal and syncs the favorites menu entry. The popup menu routes share, favorite toggling,
 * text size and error reporting, and the text size is one config index applied to both WebViews
 * together. New comments are saved to Bmob and then broadcast so that comment lists elsewhere can
 * add them.
 */
package net.cybelia.star.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;

import com.umeng.analytics.MobclickAgent;

import net.cybelia.star.R;
import net.cybelia.star.app.PopupMenu;
import net.cybelia.star.bmob.PsychologicalComment;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.bmob.User;
import net.cybelia.star.bmob.wrap.PsychologicalCommentWrap;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.data.ShareData;
import net.cybelia.star.fragment.PsychologicalTestCommentFragment;
import net.cybelia.star.litepal.PsychologicalTestFavorites;
import net.cybelia.star.litepal.PsychologicalTestReadRecord;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ConstellationUtils;
import net.cybelia.star.util.DateTimeUtils;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.UserUtils;

import org.litepal.LitePal;

/**
 * Acts as the click and long-click listener for its own buttons, thumbnail and both WebViews, and
 * tells them apart by comparing the view reference.
 */
public class ReadPsychologicalTestActivity extends BaseWebActivity implements View.OnClickListener,
        View.OnLongClickListener {

    /**
     * Null until onCreate reads the extra or the Bmob query returns. displayData, share, the
     * favorites tasks and comment posting all read it.
     */
    private PsychologicalTest mData;

    private ImageButton mBtnBack;
    private ImageButton mBtnRight;
    private ImageButton mBtnRight2;
    private Button mBtnSend;
    private TextView mBtnMoreComments;
    private TextView mBtnReward;

    private EditText mEditComment;
    private PopupMenu mPopupMenu;
    /**
     * Held in a field so that SaveStatusTask and SaveFavorStatusTask can switch its icon and title
     * between the favor and cancel states.
     */
    private PopupMenu.PopupMenuItem mFavoritesItem;

    private View mProgress;
    private View mGroupContent;
    private View mGroupComment;
    private View mGroupAddComment;
    private ProgressBar mProgressbar;
    private TextView mTextEmpty;
    private TextView mTextTitle;

    private TextView mTextNewsTitle;
    private TextView mTextNewsTime;
    private TextView mTextNewsCategory;

    private WebView mWebContent;
    private WebView mWebResult;

    private LinearLayout mGroupNews;
    private ImageView mImageThumbnail;

    private String mProvince;
    private String mCity;
    /**
     * When true, leaving through the back button or the system back key opens MainActivity first.
     * It is set only for ACTION_VIEW launches.
     */
    private boolean mToMain = false;
    /**
     * The comment area appears only when this and mDisplayComments are both true.
     */
    private boolean mDisplayCommentModule = false;
    /**
     * The reward button appears only when this and mOnlineDisplayAds are both true.
     */
    private boolean mDisplayRewardModule = false;
    /**
     * Chooses what the reward button does: true loads an interstitial ad, false opens payment and
     * counts the reward.
     */
    private boolean mRewardOfAD = true;
    private boolean mDisplayComments = true;
    /**
     * Zoom percentages, indexed by the text-size index stored in config.
     */
    private int[] mContentTextSizeValues;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_read_psychological_test);

        mProvince = mConfig.getProvince();
        mCity = mConfig.getCity();

        // Remote config flag, defaulting to true. It hides the comment toolbar button and also
        // gates the comment area.
        mDisplayComments = NormalUtils.getConfigParams("display_comments", true);

        mProgress = findViewById(R.id.progress);
        mGroupContent = findViewById(R.id.groupContent);
        mGroupAddComment = findViewById(R.id.groupAddComment);
        mGroupComment = findViewById(R.id.groupComment);
        mProgressbar = findViewById(R.id.progressbar);
        // Stays visible until the content WebView reports 100 percent in mWebChromeClient.
        mProgressbar.setVisibility(View.VISIBLE);
        mTextEmpty = findViewById(R.id.textEmpty);
        mTextTitle = findViewById(R.id.textTitle);
        mTextNewsTime = findViewById(R.id.textNewsTime);
        mTextNewsCategory = findViewById(R.id.textNewsCategory);

        mBtnBack = findViewById(R.id.btnBack);
        mTextNewsTitle = findViewById(R.id.textNewsTitle);
        mGroupNews = findViewById(R.id.groupNews);

        mWebContent = findViewById(R.id.webContent);
        mWebResult = findViewById(R.id.webResult);

        mImageThumbnail = findViewById(R.id.imageThumbnail);

        mEditComment = findViewById(R.id.editComment);
        mBtnSend = findViewById(R.id.btnSend);
        mBtnMoreComments = findViewById(R.id.btnMoreComments);

        mBtnRight = findViewById(R.id.btnRight);
        mBtnRight.setImageResource(R.drawable.ic_actionbar_menu);
        mBtnRight.setVisibility(View.VISIBLE);

        mBtnRight2 = findViewById(R.id.btnRight2);
        mBtnRight2.setImageResource(R.drawable.ic_actionbar_comment);
        mBtnRight2.setVisibility(mDisplayComments ? View.VISIBLE : View.GONE);

        mBtnReward = findViewById(R.id.btnReward);

        mWebContent.setBackgroundColor(getResources().getColor(R.color.window_background));
        // Both WebViews share one client and one chrome client, so callbacks that care which page
        // fired must compare the view.
        mWebContent.setWebViewClient(mWebViewClient);
        mWebContent.setWebChromeClient(mWebChromeClient);
        mWebContent.getSettings().setPluginState(WebSettings.PluginState.ON);

        mWebResult.setBackgroundColor(getResources().getColor(R.color.window_background));
        mWebResult.setWebViewClient(mWebViewClient);
        mWebResult.setWebChromeClient(mWebChromeClient);
        mWebResult.getSettings().setPluginState(WebSettings.PluginState.ON);

        mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
        int index = mConfig.getContentTextSizeIndex();
        // The stored index must be inside the array bounds, or this lookup throws
        // ArrayIndexOutOfBoundsException.
        mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
        mWebResult.getSettings().setTextZoom(mContentTextSizeValues[index]);

        mBtnBack.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        mBtnRight2.setOnClickListener(this);
        mBtnMoreComments.setOnClickListener(this);
        mImageThumbnail.setOnClickListener(this);
        mBtnReward.setOnClickListener(this);

        mImageThumbnail.setOnLongClickListener(this);
        mWebContent.setOnLongClickListener(this);
        mWebResult.setOnLongClickListener(this);

        previewWebImage(this, mWebContent);
        previewWebImage(this, mWebResult);

        mTextTitle.setText(R.string.details_label);
        // Both flags are needed here, and loadDataFromBmob checks the same pair again when it
        // reshows the input box.
        mGroupComment.setVisibility(mDisplayCommentModule && mDisplayComments ? View.VISIBLE : View.GONE);
        mGroupAddComment.setVisibility(mDisplayCommentModule && mDisplayComments ? View.VISIBLE : View.GONE);
        mBtnReward.setVisibility(mDisplayRewardModule && mOnlineDisplayAds ? View.VISIBLE : View.GONE);

        initMenu();

        Intent intent = getIntent();
        // Picks the data source. A VIEW action means a deep link carrying an objectId; any other
        // action expects the whole object in "extra_data".
        if (null != intent) {
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                // Deep links default to returning to the main screen. open(Context, String) passes
                // false so that in-app navigation just goes back.
                mToMain = intent.getBooleanExtra("extra_to_main", true);
                if (null != uri) {
                    // For a URI such as one built by open with id "abc", this yields "abc", which
                    // is passed to the Bmob query.
                    String objectId = uri.getQueryParameter("objectId");
                    loadDataFromBmob(objectId);
                } else {
                    toast(R.string.open_failure);
                    finish();
                    return;
                }
            } else {
                // If the extra is missing, mData stays null and displayData shows the empty view
                // instead of the content.
                mData = (PsychologicalTest) intent.getSerializableExtra("extra_data");
                displayData();
            }
        } else {
            toast(R.string.open_failure);
            finish();
        }
    }

    /**
     * Hides the content and the comment input while the query runs. On success it stores the
     * result, restores the views and renders; on an error or a null object it shows a toast and
     * closes the activity.
     */
    private void loadDataFromBmob(String objectId) {
        mProgress.setVisibility(View.VISIBLE);
        mGroupContent.setVisibility(View.GONE);
        mGroupAddComment.setVisibility(View.GONE);

        BmobQuery<PsychologicalTest> query = new BmobQuery<>();
        query.getObject(objectId, new QueryListener<PsychologicalTest>() {

            @Override
            public void done(PsychologicalTest test, BmobException e) {
                if (null == e && null != test) {
                    mData = test;

                    mProgress.setVisibility(View.GONE);
                    mGroupContent.setVisibility(View.VISIBLE);
                    // The comment input comes back only under the same two flags used in onCreate.
                    if (mDisplayCommentModule && mDisplayComments) {
                        mGroupAddComment.setVisibility(View.VISIBLE);
                    }

                    displayData();
                } else {
                    toast(R.string.open_failure);
                    finish();
                    return;
                }
            }
        });
    }

    /**
     * Builds the toolbar menu. The ids given here are the ones mPopupMenuClickListener compares
     * against. The favorites item starts in the "not favored" state until SaveStatusTask checks
     * the database.
     */
    private void initMenu() {
        mPopupMenu = new PopupMenu(this);
        mFavoritesItem = new PopupMenu.PopupMenuItem(Constants.ID_FAVORITES, R.drawable.ic_menu_favor_no,
                getString(R.string.favorites_label));
        mPopupMenu.addItem(Constants.ID_SHARE, R.drawable.ic_menu_share, R.string.share_label);
        mPopupMenu.addItem(mFavoritesItem);
        mPopupMenu.addItem(Constants.ID_TEXT_SIZE, R.drawable.ic_menu_text_size, R.string.content_text_size);
        mPopupMenu.addItem(Constants.ID_REPORT_ERROR, R.drawable.ic_menu_report_error, R.string.report_error_label);

        mPopupMenu.setOnItemClickListener(mPopupMenuClickListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void loadThumbnail() {
        // The URL may be null when there is no data, and in that case the default drawable is the
        // fallback Glide shows.
        String url = mData != null ? mData.getThumbnail() : null;
        // When image display is turned off, no network load happens and only the default drawable
        // is set.
        if (NormalUtils.displayImage(getBaseContext())) {
            GlideDisplayUtils.display(getBaseContext(), mImageThumbnail, url, R.drawable.ic_big_default, R.drawable.ic_big_loading);
        } else {
            mImageThumbnail.setImageResource(R.drawable.ic_big_default);
        }
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            if (mToMain) {
                MainActivity.open(this);
            }
            finish();
        } else if (mBtnSend == v) {
            // Logged-out users are sent to login instead of posting; sendComment checks the user
            // again.
            User user = User.getCurrentUser(User.class);
            if (UserUtils.isLogin(user)) {
                sendComment();
            } else {
                LoginActivity.open(this);
            }
        } else if (mBtnMoreComments == v) {
            PsychologicalTestCommentActivity.open(this, mData);
        } else if (mBtnRight == v) {
            // Guards against a click arriving before initMenu has run.
            if (null == mPopupMenu) return;
            mPopupMenu.showAsDropDown(mBtnRight);
        } else if (mBtnRight2 == v) {
            PsychologicalTestCommentActivity.open(this, mData);
        } else if (mBtnReward == v) {
            if (mRewardOfAD) {
                loadInterstitialAD();
            } else {
                reward();
                rewardCount();
            }
        } else if (mImageThumbnail == v) {
            // Passes a null URL to the preview when images are disabled or no data is loaded.
            String url = null;
            if (mData != null && NormalUtils.displayImage(getBaseContext())) {
                url = mData.getThumbnail();
            }
            PreviewImageActivity.open(this, url);
        }
    }

    private void reward() {
        // Reads mData, so it assumes the test has already been loaded.
        PayActivity.open(this, getString(R.string.reward_psychological_test), mData.getTitle(), true, 2.0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request code 5000 gives the success toast; any other result is
        // ignored here.
        if (requestCode == 5000 && resultCode == Activity.RESULT_OK) {
            toast(R.string.reward_success);
        }
    }

    private void share() {
        String title = mData.getTitle();
        String desc = mData.getBrief();
        // The shared link is the app download URL from the base class, not a link to this test.
        String url = mDownloadUrl;
        String img = mData.getImage();
        String appIcon = "http://cdn.example/horoscope_icon_20190826.png";

        // Tests without an image are shared with the fixed app icon image instead.
        if (TextUtils.isEmpty(img)) {
            img = appIcon;
        }

        ShareData shareData = new ShareData(title, desc, 0, null, img, url, 2);
        share(shareData);
    }

    private void displayData() {
        // The else branch covers a null or empty mData and shows the empty text.
        if (!NormalUtils.isEmpty(mData)) {
            mGroupNews.setVisibility(View.VISIBLE);
            mTextEmpty.setVisibility(View.GONE);

            String title = mData.getTitle();
            if (!TextUtils.isEmpty(title)) {
                // Titles may contain HTML markup, so they are parsed rather than shown raw.
                mTextNewsTitle.setText(Html.fromHtml(title));
            } else {
                mTextNewsTitle.setText(R.string.not_available);
            }

            String dateTime = mData.getUpdatedAt();
            // When the server gives no update time, the current time is shown instead.
            if (TextUtils.isEmpty(dateTime)) {
                dateTime = DateTimeUtils.getNowTime(getBaseContext());
            }
            mTextNewsTime.setText(dateTime);

            Integer category = mData.getCategory();
            // With no category, the label keeps whatever text the layout gave it.
            if (null != category) {
                int categoryStringId = ConstellationUtils.getCategoryStringById(category);
                mTextNewsCategory.setText(categoryStringId);
            }

            String content = mData.getContent();
            String result = mData.getResult();

            loadWeb(mWebContent, content);
            loadWeb(mWebResult, result);

            loadThumbnail();
            loadNativeAD();

            if (mDisplayCommentModule && mDisplayComments) {
                displayComments();
            }

            // Runs last, so the read record and favorites state reflect the test that was just
            // displayed.
            saveStatus();
        } else {
            mGroupNews.setVisibility(View.GONE);
            mTextEmpty.setVisibility(View.VISIBLE);
            // No page load will ever finish in this case, so the progress bar is hidden here.
            mProgressbar.setVisibility(View.GONE);
        }
    }

    private void saveStatus() {
        SaveStatusTask task = new SaveStatusTask();
        task.execute();
    }

    /**
     * Runs off the main thread: it records the read and works out the favorites menu state for
     * mData.
     */
    private class SaveStatusTask extends AbstractAsyncTask<Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Saves a read record only the first time a given objectId is opened; rereading keeps
            // the first timestamp.
            if (!LitePal.isExist(PsychologicalTestReadRecord.class, "objectId = ?",
                    mData.getObjectId())) {
                String now = DateTimeUtils.getNowTime(getBaseContext());
                PsychologicalTestReadRecord record = new PsychologicalTestReadRecord(mData, now);
                record.save();
            }

            // Sets the menu entry to match whether this test is already stored as a favorite.
            if (LitePal.isExist(PsychologicalTestFavorites.class, "objectId = ?",
                    mData.getObjectId())) {
                mFavoritesItem.setIcon(R.drawable.ic_menu_favor_yes);
                mFavoritesItem.setTitle(getString(R.string.cancel_favorites_label));
            } else {
                mFavoritesItem.setIcon(R.drawable.ic_menu_favor_no);
                mFavoritesItem.setTitle(getString(R.string.favorites_label));
            }

            String channel = NormalUtils.getChannel(getBaseContext());
            // An empty channel is reported as "unknown", and the event is sent only when the
            // RECORD_UMENG_EVENT constant is on.
            if (TextUtils.isEmpty(channel)) {
                channel = "unknown";
            }
            
            if (Constants.RECORD_UMENG_EVENT) {
                MobclickAgent.onEvent(getBaseContext(), "psychological_test_read", channel);
            }

            return null;
        }

    }

    private void saveFavorStatus() {
        SaveFavorStatusTask task = new SaveFavorStatusTask();
        task.execute();
    }

    /**
     * Toggles the favorite in LitePal and returns whether the insert or delete took effect.
     */
    private class SaveFavorStatusTask extends AbstractAsyncTask<Void, Boolean> {

        // 1 = added to favorites, 2 = removed from favorites
        private int mStatus = -1;

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = false;

            // No row means the test gets added (status 1). An existing row means every row with
            // that objectId is deleted (status 2), and success requires at least one deleted row.
            if (!LitePal.isExist(PsychologicalTestFavorites.class, "objectId = ?",
                    mData.getObjectId())) {
                mStatus = 1;
                String now = DateTimeUtils.getNowTime(getBaseContext());
                PsychologicalTestFavorites favorites =
                        new PsychologicalTestFavorites(mData, now);
                success = favorites.save();
            } else {
                mStatus = 2;
                int count = LitePal.deleteAll(PsychologicalTestFavorites.class, "objectId = ?",
                        mData.getObjectId());
                success = count > 0 ? true : false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // A failed save or delete leaves the menu and the toast untouched, so the UI keeps its
            // previous state.
            if (success) {
                if (mStatus == 1) {
                    mFavoritesItem.setIcon(R.drawable.ic_menu_favor_yes);
                    mFavoritesItem.setTitle(getString(R.string.cancel_favorites_label));
                    toast(R.string.favor_success);
                } else if (mStatus == 2) {
                    mFavoritesItem.setIcon(R.drawable.ic_menu_favor_no);
                    mFavoritesItem.setTitle(getString(R.string.favorites_label));
                    toast(R.string.cancel_favor);
                }
            }
        }
    }

    private void displayComments() {
        // Replaces any earlier fragment in commentContent, so calling this again does not stack
        // comment lists.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        PsychologicalTestCommentFragment fragment = new PsychologicalTestCommentFragment();
        fragment.setArguments(mData, true);
        transaction.replace(R.id.commentContent, fragment);
        transaction.commit();
    }

    /**
     * Posts the typed text as a comment on mData, filling in the user, location and publish time.
     */
    private void sendComment() {
        String content = mEditComment.getText().toString();

        // Empty input shows an error on the field and sends nothing.
        if (!TextUtils.isEmpty(content)) {
            final PsychologicalComment comment = new PsychologicalComment();

            User user = User.getCurrentUser(User.class);
            // A logged-in user is linked and named by nickname; otherwise the comment gets a
            // random display name and no user.
            if (UserUtils.isLogin(user)) {
                comment.setUsername(user.getNickname());
                comment.setUser(user);
            } else {
                comment.setUsername(getRandomUser());
            }

            comment.setContent(content);
            comment.setProvince(mProvince);
            comment.setCity(mCity);
            comment.setTest(mData);

            String publishTime = DateTimeUtils.getNowTime(getBaseContext());
            comment.setPublishAt(publishTime);
            comment.save(new SaveListener<String>() {

                @Override
                public void done(String objectId, BmobException e) {
                    // On success the input is cleared and the keyboard hidden. Listeners then
                    // receive a wrapper with the avatar URL, the display date, the city and the
                    // saved comment.
                    if (null == e && null != objectId) {
                        mEditComment.getText().clear();
                        hiddenInputMethod();

                        Intent intent = new Intent("net.cybelia.star.action.ACTION_UPDATE_PSYCHOLOGICAL_TEST_COMMENTS");
                        BmobFile file = null;
                        User user = comment.getUser();
                        String username = comment.getUsername();
                        // The display date is formatted from the current time minus 1000 ms, so
                        // one second earlier.
                        String date = DateTimeUtils.date2String(getBaseContext(), System.currentTimeMillis() - 1000);
                        String city = NormalUtils.getDisplayCity(mProvince, mCity);

                        String url = null;
                        // The avatar URL comes only from a linked user with an icon; otherwise it
                        // stays null.
                        if (null != user) {
                            file = user.getIcon();
                            if (null != file) url = file.getUrl();
                        }

                        intent.putExtra("extra_comment",
                                new PsychologicalCommentWrap(url, username, date, city, comment));
                        sendBroadcast(intent);
                        toast(R.string.send_comment_success);
                    } else {
                        toast(R.string.send_comment_failure);
                    }
                }
            });
        } else {
            displayInputError(mEditComment, R.string.empty_error_label);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each WebView is destroyed and its field set to null, so the null checks stop a second
        // cleanup.
        if (null != mWebContent) {
            mWebContent.clearCache(true);
            mWebContent.clearHistory();
            mWebContent.destroy();
            mWebContent = null;
        }

        if (null != mWebResult) {
            mWebResult.clearCache(true);
            mWebResult.clearHistory();
            mWebResult.destroy();
            mWebResult = null;
        }

        destroyNativeAD();
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back button in onClick: deep-link launches open the main screen before
        // closing.
        if (mToMain) {
            MainActivity.open(this);
        }
        super.onBackPressed();
    }

    /**
     * Share and favorites do nothing without data, but the error report passes mData even when it
     * is null. The menu is dismissed after every item.
     */
    private AdapterView.OnItemClickListener mPopupMenuClickListener
            = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ids match those given in initMenu.
            if (Constants.ID_SHARE == id) {
                if (null != mData) {
                    share();
                }
            } else if (Constants.ID_FAVORITES == id) {
                if (null != mData) {
                    saveFavorStatus();
                }
            } else if (Constants.ID_TEXT_SIZE == id) {
                displayContentTextSizeOptionsDialog(mCallback);
            } else if (Constants.ID_REPORT_ERROR == id) {
                ReportErrorActivity.open(ReadPsychologicalTestActivity.this, mData);
            }
            mPopupMenu.dismiss();
        }

    };

    /**
     * Called after the text-size dialog, it reads the new index from config and reapplies the zoom
     * to both pages.
     */
    private Callback mCallback = new Callback() {

        @Override
        public void callback() {
            int index = mConfig.getContentTextSizeIndex();
            mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
            mWebResult.getSettings().setTextZoom(mContentTextSizeValues[index]);
        }
    };

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Runs after every page load in either WebView, so images in both pages get click
            // handling.
            setWebImageClick(view);
        }

        // Links inside the content are not followed
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView on the current page.
            return true;
        }

    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Both WebViews feed the same bar, but only the content page finishing hides it.
            mProgressbar.setProgress(newProgress);
            // Scales 0 to 100 onto the Activity progress range of 0 to 10000, so 45 becomes 4500.
            setProgress(newProgress * 100);

            if (view == mWebContent && newProgress == 100) {
                mProgressbar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCloseWindow(WebView window) {
            // Clears both WebViews whichever one closed.
            mWebContent.clearCache(true);
            mWebContent.clearHistory();
            mWebResult.clearCache(true);
            mWebResult.clearHistory();
            super.onCloseWindow(window);
        }
    };

    @Override
    public boolean onLongClick(View v) {
        if (mWebContent == v) {
            return displayWebImageMenu(mWebContent);
        } else if (mWebResult == v) {
            return displayWebImageMenu(mWebResult);
        } else if (mImageThumbnail == v && mData != null) {
            displayImageOptionsDialog(mData.getThumbnail());
            return true;
        }

        return false;
    }

    /**
     * Launches with the whole object in "extra_data", so onCreate takes the non-VIEW path and no
     * network fetch happens.
     */
    public static void open(Context context, PsychologicalTest data) {
        Intent intent = new Intent(context, ReadPsychologicalTestActivity.class);
        intent.putExtra("extra_data", data);
        context.startActivity(intent);
    }

    public static void open(Context context, String id) {
        // Builds an implicit VIEW intent on the horoscope detail URI with the id as objectId, so
        // an intent filter has to resolve it; it goes through the Bmob fetch path.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(String.format("horoscope://detail/test?objectId=%s", id)));
        intent.putExtra("extra_to_main", false);
        context.startActivity(intent);
    }

}
