/*
 * Shows one news item in a WebView, taking it either as a serialized News from the launching
 * intent or as an objectId in a VIEW uri that is first fetched with a Bmob query. Both paths end
 * in displayData(), which runs LoadDataTask to prepare the HTML content off the main thread. Its
 * result then fills the title, time, source and web content, loads the native ad, optionally
 * attaches the comment fragment, and runs SaveStatusTask to record the read in LitePal and set the
 * favorites menu item. The popup menu, reward, comment and favorite actions all read the shared
 * mData field, so they depend on a load having set it, while mToMain decides whether leaving the
 * screen also opens MainActivity.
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
import net.cybelia.star.bmob.News;
import net.cybelia.star.bmob.NewsComment;
import net.cybelia.star.bmob.User;
import net.cybelia.star.bmob.wrap.NewsCommentWrap;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.data.ShareData;
import net.cybelia.star.fragment.NewsCommentFragment;
import net.cybelia.star.litepal.NewsFavorites;
import net.cybelia.star.litepal.NewsReadRecord;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.DateTimeUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.UserUtils;

import org.litepal.LitePal;

public class ReadNewsActivity extends BaseWebActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Built once in initMenu and shown below mBtnRight; its item clicks go to
     * mPopupMenuClickListener.
     */
    private PopupMenu mPopupMenu;
    /**
     * Kept as its own reference so SaveStatusTask and SaveFavorStatusTask can switch its icon and
     * title between the favorited and not favorited states without rebuilding the menu.
     */
    private PopupMenu.PopupMenuItem mFavoritesItem;
    /**
     * Text zoom percentages from the content_text_size_values resource, indexed by the configured
     * text size index, so that index must stay within the array's length.
     */
    private int[] mContentTextSizeValues;
    private ImageButton mBtnRight;
    /**
     * Set only on the uri path, from extra_to_main with a default of true, so a link from outside
     * the app returns to MainActivity on back; open(Context, String) passes false.
     */
    private boolean mToMain = false;
    private boolean mDisplayCommentModule = false; // 是否显示评论功能
    private boolean mDisplayRewardModule = false; // 是否显示打赏功能
    private boolean mRewardOfAD = true; // 是否通过广告打赏
    private boolean mDisplayComments = true; // 在线参数控制，是否显示评论
    private ImageButton mBtnRight2;
    private View mProgress;
    private View mGroupContent;
    private ProgressBar mProgressbar;
    private TextView mTextEmpty;
    private TextView mTextTitle;
    private LinearLayout mGroupNews;
    private TextView mTextNewsTitle;
    private TextView mTextNewsTime;
    private TextView mTextNewsSource;
    private ImageButton mBtnBack;
    private WebView mWebContent;
    private View mGroupComment;
    private View mGroupAddComment;
    private EditText mEditComment;
    private Button mBtnSend;
    private TextView mBtnMoreComments;
    private TextView mBtnReward;
    /**
     * The item on screen; null until the intent extra is read or the Bmob query succeeds.
     */
    private News mData;
    /**
     * Read once from config in onCreate and copied onto every sent comment and into the display
     * city of its broadcast.
     */
    private String mProvince;
    private String mCity;

    /**
     * Share and favorites do nothing while mData is null, report error passes mData as it is, and
     * the text size dialog reports back through mCallback; the menu is dismissed after every
     * click, including ids that match no branch.
     */
    private AdapterView.OnItemClickListener mPopupMenuClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The ids here are the ids given to the items in initMenu, not list positions,
            // so adding or reordering items there must keep these branches in step.
            if (Constants.ID_SHARE == l) {
                if (mData != null) {
                    share();
                }
            } else if (Constants.ID_FAVORITES == l) {
                if (mData != null) {
                    saveFavorStatus();
                }
            } else if (Constants.ID_TEXT_SIZE == l) {
                // 正文字号大小
                displayContentTextSizeOptionsDialog(mCallback);
            } else if (Constants.ID_REPORT_ERROR == l) {
                ReportErrorActivity.open(ReadNewsActivity.this, mData);
            }
            mPopupMenu.dismiss();
        }
    };
    private Callback mCallback = new Callback() {

        @Override
        public void callback() {
            // Re-reads the stored index after the dialog changes it, so with index 2 the zoom
            // becomes the third value of mContentTextSizeValues.
            int i = mConfig.getContentTextSizeIndex();
            mWebContent.getSettings().setTextZoom(mContentTextSizeValues[i]);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_news);
        mProvince = mConfig.getProvince();
        mCity = mConfig.getCity();
        // The online display_comments switch, true when absent, hides the comment toolbar button
        // and is needed together with mDisplayCommentModule for the comment areas.
        mDisplayComments = NormalUtils.getConfigParams("display_comments", true);
        mProgress = findViewById(R.id.progress);
        mGroupContent = findViewById(R.id.groupContent);
        mGroupAddComment = findViewById(R.id.groupAddComment);
        mGroupComment = findViewById(R.id.groupComment);

        mProgressbar = findViewById(R.id.progressbar);
        // Visible until WebChromeClient reports 100 percent, or until displayData(String) finds no
        // data and hides it.
        mProgressbar.setVisibility(View.VISIBLE);

        mTextEmpty = findViewById(R.id.textEmpty);
        mTextTitle = findViewById(R.id.textTitle);
        mTextNewsTime = findViewById(R.id.textNewsTime);
        mTextNewsSource = findViewById(R.id.textNewsSource);
        mBtnBack = findViewById(R.id.btnBack);
        mTextNewsTitle = findViewById(R.id.textNewsTitle);
        mGroupNews = findViewById(R.id.groupNews);
        mWebContent = findViewById(R.id.webContent);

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
        mWebContent.setWebViewClient(mWebViewClient);
        mWebContent.setWebChromeClient(mWebChromeClient);
        WebSettings webSettings = mWebContent.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
        int i = mConfig.getContentTextSizeIndex();
        // Applied before any content is loaded so the first render already uses the saved size.
        mWebContent.getSettings().setTextZoom(mContentTextSizeValues[i]);

        mBtnBack.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        mBtnRight2.setOnClickListener(this);
        mBtnMoreComments.setOnClickListener(this);
        mBtnReward.setOnClickListener(this);
        mWebContent.setOnLongClickListener(this);
        mTextTitle.setText(R.string.details_label);
        // Comment list and input appear only when both the module flag and the online switch are
        // true; the reward button needs both mDisplayRewardModule and mOnlineDisplayAds.
        mGroupComment.setVisibility(mDisplayCommentModule && mDisplayComments ? View.VISIBLE : View.GONE);
        mGroupAddComment.setVisibility(mDisplayCommentModule && mDisplayComments ? View.VISIBLE : View.GONE);
        mBtnReward.setVisibility(!mDisplayRewardModule || !mOnlineDisplayAds ? View.GONE : View.VISIBLE);
        previewWebImage(this, mWebContent);
        // Must run before any load starts, because SaveStatusTask writes to mFavoritesItem, which
        // initMenu creates.
        initMenu();
        // 加载数据
        Intent intent = getIntent();
        if (null != intent) {
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                // 跳转过来的
                Uri uri = intent.getData();
                // The extra defaults to true, so only callers that pass false, such as
                // open(Context, String), skip MainActivity on exit.
                mToMain = intent.getBooleanExtra("extra_to_main", true);
                if (null != uri) {
                    String objectId = uri.getQueryParameter("objectId");
                    loadDataFromBmob(objectId);
                } else {
                    toast(R.string.open_failure);
                    ReadNewsActivity.this.finish();
                }
            } else {
                // 列表过来的
                mData = (News) intent.getSerializableExtra("extra_data");
                displayData();
            }
        } else {
            toast(R.string.open_failure);
            ReadNewsActivity.this.finish();
        }
    }

    /**
     * 远程获取数据
     */
    private void loadDataFromBmob(String objectId) {
        // Content and comment input stay hidden while the query runs; success restores them,
        // failure shows a toast and closes the screen.
        mProgress.setVisibility(View.VISIBLE);
        mGroupContent.setVisibility(View.GONE);
        mGroupAddComment.setVisibility(View.GONE);
        BmobQuery<News> query = new BmobQuery<>();
        query.getObject(objectId, new QueryListener<News>() {

            @Override
            public void done(News data, BmobException ex) {
                // A null object without an exception is treated as a failure too.
                if (null == ex && null != data) {
                    mData = data;
                    mProgress.setVisibility(View.GONE);
                    mGroupContent.setVisibility(View.VISIBLE);
                    // The add-comment row comes back only under the same two flags used in
                    // onCreate.
                    if (mDisplayCommentModule && mDisplayComments) {
                        mGroupAddComment.setVisibility(View.VISIBLE);
                    }
                    displayData();
                } else {
                    toast(R.string.open_failure);
                    ReadNewsActivity.this.finish();
                }
            }
        });
    }

    private void initMenu() {
        mPopupMenu = new PopupMenu(this);
        // Created as an object rather than through addItem(id, ...) so a reference remains; it
        // starts as not favorited until SaveStatusTask checks the database.
        mFavoritesItem = new PopupMenu.PopupMenuItem(Constants.ID_FAVORITES, R.drawable.ic_menu_favor_no, getString(R.string.favorites_label));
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

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            // Same exit rule as onBackPressed: open MainActivity first when mToMain is set, then
            // finish.
            if (mToMain) {
                MainActivity.open(ReadNewsActivity.this);
            }
            finish();
        } else if (mBtnSend == v) {
            // Logged-out users are sent to the login screen instead of sending.
            if (UserUtils.isLogin(User.getCurrentUser(User.class))) {
                sendComment();
            } else {
                LoginActivity.open(ReadNewsActivity.this);
            }
        } else if (mBtnMoreComments == v) {
            NewsCommentActivity.open(ReadNewsActivity.this, mData);
        } else if (mBtnRight == v) {
            // 菜单
            if (null != mPopupMenu) {
                mPopupMenu.showAsDropDown(mBtnRight);
            }
        } else if (mBtnRight2 == v) {
            // 跳转到评论页面
            NewsCommentActivity.open(ReadNewsActivity.this, mData);
        } else if (mBtnReward == v) {
            // With mRewardOfAD at its initial true the button loads an interstitial ad; otherwise
            // it opens PayActivity and records the reward count.
            if (mRewardOfAD) {
                loadInterstitialAD();
            } else {
                reward();
                rewardCount();
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mWebContent == v) {
            return displayWebImageMenu(mWebContent);
        }
        return false;
    }

    private void reward() {
        // Opens the payment screen with the news title and an amount of 2.0.
        PayActivity.open(this, getString(R.string.reward_news), mData.getTitle(), true, 2.0d);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5000 with RESULT_OK shows the reward success toast; every other result
        // is ignored.
        if (5000 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // 打赏成功
                toast(R.string.reward_success);
            }
        }
    }

    private void share() {
        String title = mData.getTitle();
        String description = mData.getBrief();
        // The image url comes from the inherited mDownloadUrl, and a fixed image replaces a
        // missing thumbnail so the share always carries one.
        String imageUrl = mDownloadUrl;
        String thumbnail = mData.getThumbnail();
        if (TextUtils.isEmpty(thumbnail)) {
            thumbnail = "http://images.example/horoscope_icon_20190826.png";
        }
        share(new ShareData(title, description, 0, null, thumbnail, imageUrl, 2));
    }

    /**
     * The no-argument form only starts LoadDataTask, whose onPostExecute calls displayData(String)
     * with the prepared content.
     */
    private void displayData() {
        // 显示数据
        new LoadDataTask().execute();
    }

    private void displayData(String content) {
        // When there is no data the empty message shows and the progress bar is hidden here, since
        // no page will load to drive it to 100.
        if (!NormalUtils.isEmpty(mData)) {
            mGroupNews.setVisibility(View.VISIBLE);
            mTextEmpty.setVisibility(View.GONE);

            String title = mData.getTitle();
            if (!TextUtils.isEmpty(title)) {
                mTextNewsTitle.setText(Html.fromHtml(title));
            } else {
                mTextNewsTitle.setText(R.string.not_available);
            }

            // Uses the server's updatedAt and falls back to the current time when it is empty.
            String time = mData.getUpdatedAt();
            if (TextUtils.isEmpty(time)) {
                time = DateTimeUtils.getNowTime(getBaseContext());
            }
            mTextNewsTime.setText(time);
            mTextNewsSource.setText(mData.getSource());
            loadWeb(mWebContent, content);
            loadNativeAD();
            if (mDisplayCommentModule && mDisplayComments) {
                displayComments();
            }
            // Runs after the views are filled, so the read record and the favorites state follow
            // each display.
            saveStatus();
        } else {
            mGroupNews.setVisibility(View.GONE);
            mTextEmpty.setVisibility(View.VISIBLE);
            mProgressbar.setVisibility(View.GONE);
        }
    }

    private void saveStatus() {
        new SaveStatusTask().execute();
    }

    private void saveFavorStatus() {
        new SaveFavorStatusTask().execute();
    }

    private void displayComments() {
        // replace keeps a single comment fragment in commentContent even if displayData runs more
        // than once.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        NewsCommentFragment fragment = new NewsCommentFragment();
        fragment.setArguments(mData, true);
        transaction.replace(R.id.commentContent, fragment);
        transaction.commit();
    }

    private void sendComment() {
        String content = mEditComment.getText().toString();
        // TextUtils.isEmpty only checks length, so whitespace-only text is still sent; empty text
        // shows an input error instead.
        if (!TextUtils.isEmpty(content)) {
            final NewsComment comment = new NewsComment();
            User user = User.getCurrentUser(User.class);
            if (UserUtils.isLogin(user)) {
                comment.setUsername(user.getNickname());
                comment.setUser(user);
            } else {
                // A logged-out sender gets a random name and no linked user.
                String username = getRandomUser();
                comment.setUsername(username);
            }

            comment.setContent(content);
            comment.setProvince(mProvince);
            comment.setCity(mCity);
            comment.setNews(mData);
            String time = DateTimeUtils.getNowTime(getBaseContext());
            comment.setPublishAt(time);
            comment.save(new SaveListener<String>() {

                @Override
                public void done(String objectId, BmobException ex) {
                    // Success needs both no exception and a non-null objectId; on failure the
                    // typed text stays in the field.
                    if (null == ex && null != objectId) {
                        mEditComment.getText().clear();
                        hiddenInputMethod();
                        // 通知评论页面刷新数据
                        Intent intent = new Intent("net.cybelia.star.action.ACTION_UPDATE_NEWS_COMMENT");
                        User user = comment.getUser();
                        String username = comment.getUsername();
                        String time = DateTimeUtils.date2String(getBaseContext(), System.currentTimeMillis() - 1000);
                        String city = NormalUtils.getDisplayCity(mProvince, mCity);
                        String iconUrl = null;
                        // The icon url stays null when the comment has no user or the user has no
                        // icon.
                        if (null != user) {
                            BmobFile icon = user.getIcon();
                            if (null != icon) {
                                iconUrl = icon.getUrl();
                            }
                        }
                        NewsCommentWrap commentWrap = new NewsCommentWrap(iconUrl, username, time, city, comment);
                        intent.putExtra("extra_comment", commentWrap);
                        sendBroadcast(intent);
                        toast(R.string.send_comment_success);
                    } else {
                        toast(R.string.send_comment_failure);
                    }
                }
            });
        } else {
            // 请输入评论
            displayInputError(mEditComment, R.string.empty_error_label);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is cleared, destroyed and nulled after super.onDestroy, then the native ad
        // is released.
        if (null != mWebContent) {
            mWebContent.clearCache(true);
            mWebContent.clearHistory();
            mWebContent.destroy();
            mWebContent = null;
        }
        destroyNativeAD();
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs setWebImageClick on every finished page, so each loaded document gets it.
            setWebImageClick(view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true cancels every navigation, so tapping a link inside the article leaves
            // the page as it is.
            return true;
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onCloseWindow(WebView window) {
            mWebContent.clearCache(true);
            mWebContent.clearHistory();
            super.onCloseWindow(window);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // newProgress runs 0 to 100; the window progress is scaled to the 0 to 10000 range, so
            // 45 becomes 4500, and the bar hides at 100.
            mProgressbar.setProgress(newProgress);
            ReadNewsActivity.this.setProgress(newProgress * 100);
            if (newProgress == 100) {
                mProgressbar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Same rule as the back button: MainActivity opens before this screen finishes when
        // mToMain is set.
        if (mToMain) {
            MainActivity.open(ReadNewsActivity.this);
        }
        super.onBackPressed();
    }

    /**
     * An intent without an action, so onCreate takes the list path and mToMain stays false.
     */
    public static void open(Context context, News data) {
        Intent intent = new Intent(context, ReadNewsActivity.class);
        intent.putExtra("extra_data", data);
        context.startActivity(intent);
    }

    /**
     * 通过资讯的 objectId 打开
     */
    public static void open(Context context, String objectId) {
        // Builds an implicit VIEW intent whose uri carries the objectId, and sets extra_to_main to
        // false so back does not open MainActivity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(String.format("horoscope://detail/news?objectId=%s", objectId)));
        intent.putExtra("extra_to_main", false);
        context.startActivity(intent);
    }

    /**
     * 保存资讯的阅读状态
     *
     */
    private class SaveStatusTask extends AbstractAsyncTask<Void, Void> {

        private SaveStatusTask() {
        }

        @Override
        protected Void doInBackground(Void... pararms) {
            // 保存阅读状态
            if (!LitePal.isExist(NewsReadRecord.class, "objectId = ?", mData.getObjectId())) {
                String time = DateTimeUtils.getNowTime(getBaseContext());
                NewsReadRecord record = new NewsReadRecord(mData, time);
                record.save();
            }
            // 是否收藏过
            if (LitePal.isExist(NewsFavorites.class, "objectId = ?", mData.getObjectId())) {
                mFavoritesItem.setIcon(R.drawable.ic_menu_favor_yes);
                mFavoritesItem.setTitle(getString(R.string.cancel_favorites_label));
            } else {
                mFavoritesItem.setIcon(R.drawable.ic_menu_favor_no);
                mFavoritesItem.setTitle(getString(R.string.favorites_label));
            }
            // 友盟数据统计
            String channel = NormalUtils.getChannel(getBaseContext());
            // An empty channel is reported as unknown, and the event is sent only when
            // RECORD_UMENG_EVENT is set.
            if (TextUtils.isEmpty(channel)) {
                channel = "unknown";
            }
            if (Constants.RECORD_UMENG_EVENT) {
                MobclickAgent.onEvent(getBaseContext(), "news_read", channel);
            }
            return null;
        }
    }

    /**
     * 保存资讯的收藏状态
     *
     */
    private class SaveFavorStatusTask extends AbstractAsyncTask<Void, Boolean> {
        /**
         * -1 until doInBackground decides; 1 means a favorite was added, 2 means it was removed,
         * and onPostExecute picks the menu state from it.
         */
        private int mStatus = -1;

        private SaveFavorStatusTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // 是否收藏过
            if (!LitePal.isExist(NewsFavorites.class, "objectId = ?", mData.getObjectId())) {
                // 收藏
                mStatus = 1;
                String time = DateTimeUtils.getNowTime(getBaseContext());
                NewsFavorites favorites = new NewsFavorites(mData, time);
                // The result of the LitePal save becomes the task result.
                return favorites.save();
            } else {
                // 取消收藏
                mStatus = 2;
                // Deletes every favorite row with this objectId; zero deleted rows yields false
                // and leaves the menu unchanged.
                int i = LitePal.deleteAll(NewsFavorites.class, "objectId = ?", mData.getObjectId());
                if (0 < i) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Only a true result updates the menu and shows a toast; a failed save or delete is
            // silent.
            if (result) {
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

    /**
     * 加载数据
     *
     */
    private class LoadDataTask extends AbstractAsyncTask<Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            boolean isConnected = NetworkUtils.isConnected(getBaseContext());
            String content = mData.getContent();
            // Images are swapped for the bundled default asset when image display is off or there
            // is no connection, for example offline even with images enabled.
            if (!NormalUtils.displayImage(getBaseContext()) || !isConnected) {
                content = NormalUtils.replaceAllImage(content, "file:///android_asset/ic_default.png");
            }
            if (!TextUtils.isEmpty(content)) {
                // Non-empty content is then passed through addErrorImage with the same default
                // asset; empty content is returned as it is.
                content = NormalUtils.addErrorImage(content, "file:///android_asset/ic_default.png");
            }
            return content;
        }

        @Override
        protected void onPostExecute(String content) {
            super.onPostExecute(content);
            // Hands the prepared content back on the main thread to displayData(String), which
            // loads it into the WebView.
            displayData(content);
        }
    }

}
