/*
 * Builds one clickable channel row from an inflated layout, filling in its title, icon and
 * optional message, and hands the row out through getView. The object is the row's own click
 * listener. A click opens the news screen with the stored title, URL and browser flag, or shows a
 * load-failed toast when no URL was given.
 */
package net.cybelia.star.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.activity.NewsActivity;
import net.cybelia.star.app.ToastUtils;

public class NewsChannelView implements View.OnClickListener {
	private Context mContext;
	private String mUrl;
	private String mName;
	private boolean mToBrowser = false;

	private LayoutInflater mLayoutInflater;
	private View mContentView;

	private TextView mTextTitle;
	private TextView mTextMessage;
	private ImageView mImgIcon;

	public NewsChannelView(Context context, int imageId, String name,
			String message, String url, boolean toBrowser) {
		mContext = context;
		mUrl = url;
		mName = name;
		mToBrowser = toBrowser;

		mLayoutInflater = LayoutInflater.from(context);
		// Inflated with a null parent, so the row has no layout params until the caller adds it to
		// a container.
		mContentView = mLayoutInflater.inflate(
				R.layout.news_channel_horitical_item, null);
		mContentView.setOnClickListener(this);
		mTextTitle = (TextView) mContentView.findViewById(R.id.txtTitle);
		mTextMessage = (TextView) mContentView.findViewById(R.id.txtMessage);
		mImgIcon = (ImageView) mContentView.findViewById(R.id.imgIcon);

		mTextTitle.setText(name);
		mImgIcon.setImageResource(imageId);

		// An empty or null message leaves the message view at whatever visibility the layout
		// declares.
		if (!TextUtils.isEmpty(message)) {
			mTextMessage.setText(message);
			mTextMessage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == mContentView) {
			// Only null takes the toast path; an empty URL still launches the screen.
			if (mUrl != null) {
				Intent intent = new Intent(mContext, NewsActivity.class);
				intent.putExtra("title", mName);
				intent.putExtra("url", mUrl);
				intent.putExtra("to_browser", mToBrowser);
				mContext.startActivity(intent);
			} else {
				toast(R.string.load_failed);
			}
		}
	}

	public View getView() {
		return mContentView;
	}

	protected void toast(int resId) {
		ToastUtils.toast(mContext, resId);
	}

	public void setBackground(int resid) {
		mContentView.setBackgroundResource(resid);
	}
}
