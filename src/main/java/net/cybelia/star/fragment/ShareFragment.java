/*
 * Shows a dialog with a grid of share targets, loaded on a background thread, and sends the
 * ShareData payload from the fragment arguments to whichever target is tapped. A tap dismisses the
 * dialog and starts ShareAsyncTask. That task builds a WeChat thumbnail off the UI thread, then
 * routes the payload to the WeChat, Weibo or QQ SDK, or to the clipboard. The SDK handles, mData
 * and the retained context and activity are all set in onCreateView, so setArguments must be
 * called before the view is created. SDK outcomes are reported back through toasts.
 */
package net.cybelia.star.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.utils.FileUtils;

import net.cybelia.star.R;
import net.cybelia.star.app.CustomDialog;
import net.cybelia.star.data.ShareData;
import net.cybelia.star.data.ShareItem;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ClipboardUtils;
import net.cybelia.star.util.ImageUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.ShareUtils;

/**
 * Dialog fragment listing share targets; the fragment is also the grid's click listener, so every
 * tap on a target cell arrives in onItemClick.
 */
public class ShareFragment extends BaseDialogFragment implements
AdapterView.OnItemClickListener
{

	private IWXAPI 				mWXApi;
	private IWBAPI              mWBApi;
	private Tencent				mTencent;
	private GridView            mGridShare;
    private TextView            mDialogTitle;
	private View				mProgress;
	private LayoutInflater      mLayoutInflater;
    private ShareAdapter		mAdapter;
    /**
     * Thumbnail edge in pixels, read from a dimension resource; a decoded image is scaled to a
     * square of this size only when both of its sides exceed it.
     */
    private int  				mShareThumbSize;
    /**
     * Payload restored from the "extra_data" argument; it stays null when no arguments were set,
     * and then every tap shows a failure toast instead of sharing.
     */
    private ShareData	 		mData;
    private Context     		mContext;
    // The share runs after the dialog is dismissed, when getActivity() is already null.
    private Activity    		mActivity;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_Dialog_Custom);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
		// mContext is kept alongside mActivity so resource lookups and install checks in the share
		// task do not depend on the fragment staying attached.
		mContext = getActivity().getBaseContext();
		mActivity = getActivity();

        mLayoutInflater = inflater;
		View view = inflater.inflate( R.layout.fragment_share, container, false );

        mProgress = view.findViewById(R.id.progress);

        mGridShare = ( GridView ) view.findViewById( R.id.gridShare );
        mDialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
        mGridShare.setOnItemClickListener(this);
        mDialogTitle.setText(R.string.share_to_label);

		// The WeChat handle is registered with the same app id before isWXAppInstalled or sendReq
		// are used in the share paths.
		mWXApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WEIXIN_APP_ID");
		mWXApi.registerApp("YOUR_WEIXIN_APP_ID");

		mWBApi = WBAPIFactory.createWBAPI(mContext);
		// AuthInfo carries only the app key; the two null arguments leave the redirect URL and
		// scope unset.
		AuthInfo authInfo = new AuthInfo(mContext,"YOUR_WEIBO_APP_KEY",null,null);
		mWBApi.registerApp(mContext, authInfo);

		// The QQ instance gets the image selector's file provider authority, so local image paths
		// can be exposed to QQ.
		String authority = FileUtils.getAuthority();
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				mContext, authority);


        // Arguments come from setArguments(ShareData) and must be set before the view is created,
        // or mData stays null.
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            mData = bundle.getParcelable("extra_data");
        }
		mShareThumbSize = getResources().getDimensionPixelSize(R.dimen.share_thumb_size);

		// Loading starts only after mProgress and mGridShare exist, because the task's pre and
		// post steps touch both.
		loadData();

		return view;
    }

	@Override
	public void onStart()
	{
		super.onStart();
		// Sizing is done in onStart, when the dialog window exists. Width is 90 percent of the
		// screen, so a 1080 px screen gives 972 px; height wraps the content.
		Dialog dialog = getDialog();
		if (dialog != null) {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			dialog.getWindow().setLayout((int) (dm.widthPixels * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Wraps the payload in a Bundle under "extra_data", the same key onCreateView reads. Because
	 * it goes through fragment arguments and ShareData is Parcelable, the payload survives
	 * fragment recreation.
	 */
	public void setArguments( ShareData data )
    {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_data", data);

        setArguments(bundle);
    }

	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
	}

	private void loadData()
	{
		new LoadDataAsyncTask().execute();
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id )
	{
		// Guards against a tap before the adapter exists or at a stale position; a tap that fails
		// this check leaves the dialog open.
		if (mAdapter != null && position < mAdapter.getCount())
		{
			ShareItem item = mAdapter.get(position);
			if (item != null)
			{
				int itemId =  item.getId();

				// A missing or empty payload still dismisses the dialog, after showing the failure
				// toast.
				if (mData == null || mData.isEmpty())
				{
					toast(R.string.share_failure);
				}
				else {
					share(itemId);
				}
			}
			// Dismissal follows the start of the share task, so the task and the SDK calls it
			// makes finish after the dialog has closed.
			dismiss();
		}
	}

	private void share( int itemId )
	{
		new ShareAsyncTask(itemId).execute();
	}

	/**
	 * Two-phase share: doInBackground makes an optional thumbnail, then onPostExecute hides the
	 * loading dialog and routes mData by mItemId (0 WeChat chat, 1 WeChat timeline, 2 Weibo, 3
	 * Qzone, 4 QQ, 5 clipboard). Any other id does nothing.
	 */
	private class ShareAsyncTask extends AbstractAsyncTask<Void, Bitmap>
	{
		private int mItemId;
		private CustomDialog mDialog;

		public ShareAsyncTask( int itemId )
		{
			mItemId = itemId;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// The loading dialog is shown only for an attached, non-finishing activity; otherwise
			// mDialog stays null and onPostExecute skips dismissing it.
			Activity activity = getActivity();
			if (activity != null && !activity.isFinishing())
			{
				mDialog = new CustomDialog(activity, R.string.loading);
				mDialog.show();
			}
		}

		@Override
		protected Bitmap doInBackground( Void... params )
		{
			Bitmap thumb = null;

			// Only the two WeChat targets need a thumbnail, and only when WeChat is installed; for
			// every other case the result is null.
			if ((mItemId == 0 || mItemId == 1) && mWXApi.isWXAppInstalled())
			{
				Bitmap tmp = null;

				// Image sources are tried in order: resource id, then local path, then a URL
				// fetched at thumb size, then the bundled default icon. For example, data with
				// both a path and a URL decodes the path.
				if (mData.getImageId() != 0)
				{
					tmp = BitmapFactory.decodeResource(mContext.getResources(), mData.getImageId());
				}
				else if (mData.getImagePath() != null)
				{
					tmp = BitmapFactory.decodeFile(mData.getImagePath());
				}
				else if (mData.getImageUrl() != null)
				{
					tmp = ImageUtils.getBitmapFromUrl(mContext, mData.getImageUrl(),
							mShareThumbSize, mShareThumbSize);
				}
				else
				{
					tmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.wx_default_icon_144);
				}

				if (tmp != null)
				{
					final int width = tmp.getWidth();
					final int height = tmp.getHeight();
					// Both sides must exceed the thumb size, so a 400x100 image with a 150 px
					// thumb size is passed through unscaled. The scaled copy is square, stretching
					// non-square sources, and the source is recycled because only the copy is
					// kept.
					if (width > mShareThumbSize && height > mShareThumbSize)
					{
						thumb = Bitmap.createScaledBitmap(tmp,
								mShareThumbSize, mShareThumbSize, true);
						tmp.recycle();
					}
					else
					{
						thumb = tmp;
					}
				}
			}
			
			return thumb;
		}

		@Override
		protected void onPostExecute( Bitmap thumb )
		{
			super.onPostExecute(thumb);

			if (mDialog != null && mDialog.isShowing())
			{
				mDialog.dismiss();
			}
			// Both WeChat targets use the same thumbnail; only the scene constant differs,
			// choosing a chat or the timeline.
			if (mItemId == 0) // 微信
			{
				shareToWeixin(mData, thumb, SendMessageToWX.Req.WXSceneSession);
			}
			else if (mItemId == 1) // 朋友圈
			{
				shareToWeixin(mData, thumb, SendMessageToWX.Req.WXSceneTimeline);
			}
			else if (mItemId == 2) // 微博
			{
				shareToWeibo(mData);
			}
			else if (mItemId == 3) // Qzone
			{
				shareToQzone(mData);
			}
			else if (mItemId == 4) // QQ
			{
				shareToQQ(mData);
			}
			else if (mItemId == 5) // 复制
			{
				copy(mData);
			}
		}
	}

	/**
	 * Adapter over the share targets; positions double as item ids, and an out-of-range index
	 * returns null instead of throwing.
	 */
	private class ShareAdapter extends BaseAdapter
	{
		public List<ShareItem>  mAllData;

		public ShareAdapter( List<ShareItem> data )
		{
			mAllData = data;
		}

		@Override
		public int getCount()
		{
			return mAllData != null ? mAllData.size() : 0;
		}

		public ShareItem get( int index )
		{
			return mAllData != null && index >= 0 && index < mAllData.size() ? mAllData.get(index) : null;
		}

		@Override
		public Object getItem( int index )
		{
			return mAllData != null && index >= 0 && index < mAllData.size() ? mAllData.get(index) : null;
		}

		@Override
		public long getItemId( int index )
		{
			return index;
		}

		@Override
		public View getView( int index, View convertView, ViewGroup parent )
		{
			// A new cell is inflated with a ViewHolder stored as its tag, and recycled cells reuse
			// that holder, so findViewById runs once per cell.
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = mLayoutInflater.inflate( R.layout.share_item, parent, false );
				holder = new ViewHolder();
				holder.mImageIcon = ( ImageView ) convertView.findViewById( R.id.imageIcon );
				holder.mTextName = ( TextView ) convertView.findViewById( R.id.textName );
				
				convertView.setTag( holder );
			}
			else
			{
				holder = ( ViewHolder ) convertView.getTag();
			}
			
			ShareItem data = get(index);
			if (data != null)
			{
				// The item resolves its icon resource id from the context, and the id goes
				// straight to setImageResource.
				int icon = data.getIcon(mContext);
				holder.mImageIcon.setImageResource(icon);
				
				String name = data.getName();
				holder.mTextName.setText(name);
			}

			return convertView;
		}
		
		private class ViewHolder
		{
			private ImageView mImageIcon;
			private TextView  mTextName;
		}
	}
	
	/**
	 * Fetches the share targets from ShareUtils on a background thread, showing the progress view
	 * before and hiding it after, whatever the result.
	 */
	private class LoadDataAsyncTask extends AbstractAsyncTask<Void, List<ShareItem>>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			if (mProgress != null)
			{
				mProgress.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected List<ShareItem> doInBackground( Void... params )
		{
			return ShareUtils.getShares(mContext);
		}

		@Override
		protected void onPostExecute( List<ShareItem> result )
		{
			super.onPostExecute(result);

			// A null or empty list leaves the grid without an adapter, so mAdapter stays null and
			// onItemClick ignores taps.
			if (result != null && result.size() > 0)
			{
				mAdapter = new ShareAdapter(result);
				mGridShare.setAdapter(mAdapter);
			}
			
			if (mProgress != null)
			{
				mProgress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Text payloads go through a system chooser limited to the QQ package rather than the QQ SDK;
	 * image and link payloads go through Tencent.shareToQQ with a params bundle.
	 */
	private void shareToQQ( ShareData shareData )
	{
		// type 0: text, 1: image, 2: url
		if(shareData.getType() == 0)
		{
			if (mTencent.isQQInstalled(mContext)) {

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.setPackage("com.tencent.mobileqq");

				intent.putExtra(Intent.EXTRA_TITLE, shareData.getTitle());
				intent.putExtra(Intent.EXTRA_TEXT, shareData.getText());
				// If starting the chooser throws, for example when no activity matches, the
				// exception is caught and reported as a failure toast.
				try {
					mActivity.startActivity(Intent.createChooser(intent, mContext.getText(R.string.share_label)));
				} catch (Exception e) {
					e.printStackTrace();
					toast(R.string.share_failure);
				}

			} else {
				toast(R.string.not_installed_qq);
			}

		}
		else
		{
			if (mTencent.isQQInstalled(mContext)) {

				Tencent.setIsPermissionGranted(true);

				Bundle params = new Bundle();

				// req_type 5 marks an image share and 1 any other payload; targetUrl is put in
				// both cases.
				if(shareData.getType() == 1)
				{
					params.putInt("req_type", 5);
				}
				else
				{
					params.putInt("req_type", 1);
				}
				params.putString("targetUrl", shareData.getUrl());
				// A local path takes precedence over a remote URL and uses a different key; with
				// neither, no image key is set.
				if(shareData.getImagePath() != null)
				{
					params.putString("imageLocalUrl", shareData.getImagePath());
				}
				else if(shareData.getImageUrl() != null)
				{
					params.putString("imageUrl", shareData.getImageUrl());
				}
				params.putString("appName", mContext.getString(R.string.app_name));
				params.putString("title", shareData.getTitle());
				params.putString("summary", shareData.getText());

				mTencent.shareToQQ(mActivity, params, new MyQQShareUIListener());


			} else {
				toast(R.string.not_installed_qq);
			}
		}

	}

	/**
	 * Maps each QQ SDK outcome to a toast; warnings are reported as failures too.
	 */
	private class MyQQShareUIListener implements IUiListener {

		@Override
		public void onCancel() {
			toast(R.string.cancel_share);
		}

		@Override
		public void onComplete(Object results) {
			toast(R.string.share_success);
		}

		@Override
		public void onError(UiError error) {
			toast(R.string.share_failure);
		}

		@Override
		public void onWarning(int code) {
			toast(R.string.share_failure);
		}
	}

	/**
	 * Text and image payloads use publishToQzone with req_type 3. Link payloads use shareToQzone
	 * with req_type 1, a target URL and a title.
	 */
	private void shareToQzone( ShareData shareData )
	{
		if(shareData.getType() == 0 || shareData.getType() == 1)
		{
			if (mTencent.isQQInstalled(mContext)) {

				Tencent.setIsPermissionGranted(true);

				Bundle params = new Bundle();
				params.putInt("req_type", 3);

				// The list holds at most one image, preferring the path over the URL; with
				// neither, an empty list is still sent.
				ArrayList<String> imageUrls = new ArrayList<String>();
				if(shareData.getImagePath() != null)
				{
					imageUrls.add(shareData.getImagePath());
				}
				else if(shareData.getImageUrl() != null)
				{
					imageUrls.add(shareData.getImageUrl());
				}
				params.putStringArrayList("imageUrl", imageUrls);

				params.putString("summary", shareData.getText());

				mTencent.publishToQzone(mActivity, params, new MyQQShareUIListener());

			} else {
				toast(R.string.not_installed_qq);
			}

		}
		else
		{
			if (mTencent.isQQInstalled(mContext)) {

				Tencent.setIsPermissionGranted(true);

				Bundle params = new Bundle();

				params.putInt("req_type", 1);

				params.putString("targetUrl", shareData.getUrl());
				ArrayList<String> imageUrls = new ArrayList<String>();
				if(shareData.getImagePath() != null)
				{
					imageUrls.add(shareData.getImagePath());
				}
				else if(shareData.getImageUrl() != null)
				{
					imageUrls.add(shareData.getImageUrl());
				}
				params.putStringArrayList("imageUrl", imageUrls);
				params.putString("title", shareData.getTitle());
				params.putString("summary", shareData.getText());

				mTencent.shareToQzone(mActivity, params, new MyQQShareUIListener());

			} else {
				toast(R.string.not_installed_qq);
			}
		}
	}

	/**
	 * Returns false when Weibo is missing, or when an image payload has no local path; otherwise
	 * it sends and returns true. Links are formatted with share_weibo_format; any other type sends
	 * a message with no content object.
	 */
	private boolean shareToWeibo( ShareData data )
	{
		if (!mWBApi.isWBAppInstalled())
		{
			toast(R.string.not_installed_weibo);
			return false;
		}
		WeiboMultiMessage multiMessage = new WeiboMultiMessage();

		if (data.getType() == 2)
		{
			TextObject object = new TextObject();
			object.text = mContext.getString(R.string.share_weibo_format, data.getText(), data.getUrl());
			multiMessage.textObject = object;
		}
		else if (data.getType() == 0)
		{
			TextObject object = new TextObject();
			object.text = data.getText();
			multiMessage.textObject = object;
		}
		else if (data.getType() == 1)
		{
			MultiImageObject object = new MultiImageObject();

			String path = data.getImagePath();
			if (path == null)
			{
				toast(R.string.share_failure);
				return false;
			}
			File file = new File(path);
			Uri imageUri = Uri.fromFile(file);

			// From Android N, file URIs cannot be handed to other apps, so the file is wrapped in
			// a content URI from the provider registered as the package name plus
			// ".wbsdk.fileprovider".
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				String authority = mContext.getPackageName() + ".wbsdk.fileprovider";
				imageUri = FileProvider.getUriForFile(mContext, authority, file);
			}

			ArrayList<Uri> uris = new ArrayList<Uri>();
			uris.add(imageUri);
			object.imageList = uris;

			multiMessage.multiImageObject = object;
		}

		mWBApi.shareMessage(mActivity, multiMessage, true);
		return true;
	}

	/**
	 * Every type fills the message title and description; the media object depends on the type,
	 * and the thumbnail, possibly null, is attached in each branch. Returns the result of sendReq,
	 * or false when WeChat is missing or an image payload has no path.
	 */
	private boolean shareToWeixin( ShareData data, Bitmap thumbnail, int scene )
	{
		if (!mWXApi.isWXAppInstalled())
		{
			toast(R.string.not_installed_weixin);
			return false;
		}
		
		WXMediaMessage message = new WXMediaMessage();
		message.title = data.getTitle();
		message.description = data.getText();

		if (data.getType() == 2)
		{
			WXWebpageObject media = new WXWebpageObject();
			media.webpageUrl = data.getUrl();
			message.mediaObject = media;
			message.setThumbImage(thumbnail);
		}
		else if (data.getType() == 0)
		{
			WXTextObject object = new WXTextObject();
			object.text = data.getText();
			message.mediaObject = object;
			message.setThumbImage(thumbnail);
		}
		else if (data.getType() == 1)
		{
			WXImageObject media = new WXImageObject();
			String imagePath = data.getImagePath();
			if (imagePath == null)
			{
				toast(R.string.share_failure);
				return false;
			}
			// The content URI is used only when both the WeChat API check and Android N hold;
			// otherwise the raw file path is sent. For a file that does not exist, getFileUri
			// returns null, so imagePath becomes null.
			if (checkWeixinVersionValid() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				File file = new File(imagePath);
				imagePath = getFileUri(mContext,file);
			}
			media.imagePath = imagePath;
			message.mediaObject = media;
			message.setThumbImage(thumbnail);
		}
		
		SendMessageToWX.Req request = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id for this request.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = message;
		request.scene = scene;
		return mWXApi.sendReq(request);
	}

	private void copy( ShareData data )
	{
		// Links copy the URL and every other type copies the text; the success toast appears
		// either way.
		if (data.getType() == 2)
		{
			ClipboardUtils.copy(mContext, data.getUrl());
		} else
		{
			ClipboardUtils.copy(mContext, data.getText());
		}
		toast(R.string.copy_success);
	}

	private boolean checkWeixinInstalled()
	{
		return checkPackageInstalled("com.tencent.mm");
	}

	private boolean checkWeiboInstalled()
	{
		return checkPackageInstalled("com.sina.weibo");
	}

	private boolean checkQzoneInstalled()
	{
		return checkPackageInstalled("com.qzone");
	}

	private boolean checkQQInstalled()
	{
		return checkPackageInstalled("com.tencent.mobileqq");
	}

	/**
	 * The four named checks differ only in the package name passed here.
	 */
	private boolean checkPackageInstalled( String packageName )
	{
		return NormalUtils.checkPackageInstalled(mContext, packageName, false);
	}

	/**
	 * For an existing file, grants the WeChat package read access to a content URI and returns
	 * that URI as a string; a null or missing file gives null.
	 */
	public String getFileUri(Context context, File file)
	{
		if(file != null)
		{
			if(file.exists())
			{
				Uri uri = FileUtils.fromFile(context, file);
				context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

				return uri.toString();
			}
		}
		return null;
	} 

	/**
	 * Whether the installed WeChat reports an API level of at least 0x27000D00.
	 */
	public boolean checkWeixinVersionValid() {
		return mWXApi.getWXAppSupportAPI()>= 0x27000D00;
	}
}
