/*
 * Displays one Joke passed in the intent. Its content is loaded into a WebView, and when it has an
 * image, the image is shown with GIF or static loading chosen by the URL suffix, along with the
 * update time. The WebView's text zoom follows the stored size index and is reapplied through
 * mCallback when a new size is picked from the popup menu, which also offers sharing. Opening a
 * joke also loads an ad and runs SaveStatusTask, which logs a read event when event recording is
 * enabled.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

import net.cybelia.star.R;
import net.cybelia.star.app.PopupMenu;
import net.cybelia.star.bmob.Joke;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NormalUtils;

public class ReadJokeActivity extends BaseWebActivity implements View.OnClickListener, View.OnLongClickListener {

	/** ImageJoke **/
	private ImageView mImageJoke;
	/** mData **/
	private Joke mData;
	/** TextTitle **/
	private TextView mTextTitle;
	/** BtnBack **/
	private ImageButton mBtnBack;
	/** Progressbar **/
	private ProgressBar mProgressbar;
	/** WebContent **/
	private WebView mWebContent;
	/** TextTime **/
	private TextView mTextTime;
	/** 原始Size值数组 **/
	private int[] mContentTextSizeValues;
	/** 菜单按钮 **/
	private ImageButton mBtnRight;
	/** 菜单 **/
	private PopupMenu mPopupMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_joke);

		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
		mBtnRight = (ImageButton) findViewById(R.id.btnRight);
		mWebContent = (WebView) findViewById(R.id.webContent);
		// Set before loadWeb runs below, so that the page's load progress reaches mProgressbar.
		mWebContent.setWebChromeClient(mWebChromeClient);
		mWebContent.getSettings().setDomStorageEnabled(true);
		mWebContent.setBackgroundColor(getResources().getColor(R.color.window_background));
		mImageJoke = (ImageView) findViewById(R.id.imageJoke);
		mTextTime = (TextView) findViewById(R.id.textTime);

		mBtnRight.setImageResource(R.drawable.ic_actionbar_menu);

		mTextTitle.setText(R.string.details_label);

		mBtnRight.setVisibility(View.VISIBLE);

		mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);

		int position = mConfig.getContentTextSizeIndex();
		// The stored index must lie within the array; each value is a percentage, so 100 keeps the
		// default text size.
		mWebContent.getSettings().setTextZoom(mContentTextSizeValues[position]);

		mImageJoke.setOnLongClickListener(this);

		// Built before the intent is read, so the menu exists even when no joke arrives.
		initMenu();

		Intent intent = getIntent();
		if (intent != null) {
			mData = (Joke) intent.getSerializableExtra("extra_data");
			if (mData != null) {
				String content = mData.getContent();
				String imageUrl = mData.getImage();
				String timeShow = getString(R.string.updated_at_format, mData.getUpdatedAt());
				boolean displayImage = mData.getWithImage();

				loadWeb(mWebContent, content);
				if (displayImage) {
					// When NormalUtils.displayImage returns false, the URL becomes null, so the
					// GIF path is skipped and null is passed to display and to the preview click.
					String showUrl = NormalUtils.displayImage(getBaseContext()) ? imageUrl : null;
					// Lowercased before the suffix check, so ".GIF" also takes the animated path.
					if (!TextUtils.isEmpty(showUrl) && showUrl.toLowerCase(Locale.CHINESE).endsWith(".gif")) {
						GlideDisplayUtils.displayAsGif(getBaseContext(), mImageJoke, showUrl, R.drawable.ic_big_default,
								R.drawable.ic_big_loading);
					} else {
						GlideDisplayUtils.display(getBaseContext(), mImageJoke, showUrl, R.drawable.ic_big_default,
								R.drawable.ic_big_loading);
					}
					mImageJoke.setVisibility(View.VISIBLE);
					mImageJoke.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PreviewImageActivity.open(ReadJokeActivity.this, showUrl);
						}
					});
				} else {
					mImageJoke.setVisibility(View.GONE);
				}
				mTextTime.setText(timeShow);

				// The ad and the read record are handled only when a joke was supplied.
				loadNativeAD();

				saveStatus();
			} else {
				// With no joke, the no-data string is loaded as the page content, and the image
				// and time views keep their layout defaults.
				loadWeb(mWebContent, getString(R.string.no_data));
			}
		}

		// Attached whatever the intent held, so back and menu always respond.
		mBtnBack.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);

	}

	/**
	 * 保存记录
	 **/
	private void saveStatus() {

		new SaveStatusTask().execute();

	}

	/**
	 * initMenu
	 **/
	private void initMenu() {
		mPopupMenu = new PopupMenu(this);
		// The item ids must match the branches in mPopupMenuClickListener.
		mPopupMenu.addItem(Constants.ID_SHARE, R.drawable.ic_menu_share, R.string.share_label);
		mPopupMenu.addItem(Constants.ID_TEXT_SIZE, R.drawable.ic_menu_text_size,
				R.string.content_text_size);
		mPopupMenu.setOnItemClickListener(mPopupMenuClickListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the cache and history before destroying the view, then drops the reference.
		if (mWebContent != null) {
			mWebContent.clearCache(true);
			mWebContent.clearHistory();
			mWebContent.destroy();
			mWebContent = null;
		}
		destroyNativeAD();
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		} else if (v == mBtnRight) {
			if (mPopupMenu != null) {
				mPopupMenu.showAsDropDown(mBtnRight);
			}
		}
	}

	/**
	 * mWebChromeClient
	 **/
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
			mProgressbar.setProgress(newProgress);
			// Activity.setProgress uses a 0 to 10000 scale, so full load maps to 100 * 100 =
			// 10000.
			setProgress(newProgress * 100);
			// The bar hides only at full load and reappears for any later progress below 100.
			if (newProgress == 100) {
				mProgressbar.setVisibility(View.GONE);
			} else {
				mProgressbar.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public boolean onLongClick(View v) {
		if (mImageJoke == v) {
			if (mData != null) {
				// The event is consumed only when a joke is loaded; returning false otherwise lets
				// normal handling continue.
				displayImageOptionsDialog(mData.getImage());
				return true;
			}
		}
		return false;
	}

	/**
	 * mPopupMenuClickListener
	 **/
	private AdapterView.OnItemClickListener mPopupMenuClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The id compared here is the row id the popup passes to its listener.
			if (Constants.ID_SHARE == id) {
				// 分享
				if (mData != null) {
					shareJoke(mData);
				}
			} else if (Constants.ID_TEXT_SIZE == id) {
				// TextSize
				displayContentTextSizeOptionsDialog(mCallback);
			}
			// The menu closes after every item, whether or not the item acted.
			mPopupMenu.dismiss();
		}
	};

	private BaseActivity.Callback mCallback = new BaseActivity.Callback() {

		@Override
		public void callback() {
			// 切换文本大小
			int position = mConfig.getContentTextSizeIndex();
			// Re-reads the index that the text size dialog has just stored and applies the
			// matching zoom.
			mWebContent.getSettings().setTextZoom(mContentTextSizeValues[position]);
		}
	};

	/**
	 * open
	 * 
	 * @param context
	 * @param data
	 **/
	public static void open(Context context, Joke data) {
		Intent intent = new Intent(context, ReadJokeActivity.class);
		intent.putExtra("extra_data", data);
		// A failure to start the activity is printed and swallowed, so callers get no signal of
		// it.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * SaveStatusTask
	 **/
	private class SaveStatusTask extends AbstractAsyncTask<Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// An empty channel is replaced with "unknown", so the event always carries a label.
			String channel = NormalUtils.getChannel(getBaseContext());
			if (TextUtils.isEmpty(channel)) {
				channel = "unknown";
			}
			// 统计记录
			if (Constants.RECORD_UMENG_EVENT) {
				MobclickAgent.onEvent(getBaseContext(), "joke_read", channel);
			}
			return null;
		}
	}
}
