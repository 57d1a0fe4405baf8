/*
 * Parcelable value object describing one share request, so it can travel in an Intent or Bundle.
 * The Parcel constructor reads fields in exactly the order writeToParcel writes them, so adding or
 * reordering a field means changing both together. isEmpty checks only the fields that the chosen
 * type needs.
 */
package net.cybelia.star.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * What to share: title and text, an image (drawable id, local file or URL, in that order of
 * preference), a link and the kind of share (0 for text, {@link #TYPE_IMAGE} or
 * {@link #TYPE_WEB}).
 */
public class ShareData implements Parcelable {

	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_WEB = 2;

	private String mTitle;
	private String mText;
	private int mImageId;
	private String mImagePath;
	private String mImageUrl;
	private String mUrl;
	private int mType;

	public ShareData(String title, String text, int imageId, String imagePath, String imageUrl,
			String url, int type) {
		mTitle = title;
		mText = text;
		mImageId = imageId;
		mImagePath = imagePath;
		mImageUrl = imageUrl;
		mUrl = url;
		mType = type;
	}

	protected ShareData(Parcel in) {
		// Order must mirror writeToParcel: title, text, imageId, imagePath, imageUrl, url, type.
		mTitle = in.readString();
		mText = in.readString();
		mImageId = in.readInt();
		mImagePath = in.readString();
		mImageUrl = in.readString();
		mUrl = in.readString();
		mType = in.readInt();
	}

	/**
	 * Required by Parcelable so the system can rebuild single instances and arrays from a Parcel.
	 */
	public static final Creator<ShareData> CREATOR = new Creator<ShareData>() {
		@Override
		public ShareData createFromParcel(Parcel in) {
			return new ShareData(in);
		}

		@Override
		public ShareData[] newArray(int size) {
			return new ShareData[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mTitle);
		dest.writeString(mText);
		dest.writeInt(mImageId);
		dest.writeString(mImagePath);
		dest.writeString(mImageUrl);
		dest.writeString(mUrl);
		dest.writeInt(mType);
	}

	@Override
	public int describeContents() {
		// 0 because no field holds a file descriptor.
		return 0;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getText() {
		return mText;
	}

	public int getImageId() {
		return mImageId;
	}

	public String getImagePath() {
		return mImagePath;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public String getUrl() {
		return mUrl;
	}

	public int getType() {
		return mType;
	}

	/**
	 * An image share needs an image, a web share needs a link, a text share needs a title, text
	 * or link.
	 */
	public boolean isEmpty() {
		switch (mType) {
		case TYPE_IMAGE:
			// Example: TYPE_IMAGE with only imageUrl set is not empty, and title and text are
			// ignored for this type.
			return mImageId == 0 && TextUtils.isEmpty(mImagePath) && TextUtils.isEmpty(mImageUrl);
		case TYPE_WEB:
			return TextUtils.isEmpty(mUrl);
		default:
			// Any type other than 1 or 2, including 0, falls under the text rule.
			return TextUtils.isEmpty(mTitle) && TextUtils.isEmpty(mText) && TextUtils.isEmpty(mUrl);
		}
	}

	@Override
	public String toString() {
		return "ShareData [title=" + mTitle + ", text=" + mText + ", imageId=" + mImageId
				+ ", imagePath=" + mImagePath + ", imageUrl=" + mImageUrl + ", url=" + mUrl
				+ ", type=" + mType + "]";
	}
}
