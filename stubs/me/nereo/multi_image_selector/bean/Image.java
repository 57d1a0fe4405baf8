/*
 * Stand-in for the image bean of the MultiImageSelector fork the app was written against (no
 * registry serves it). Written for this project.
 */
package me.nereo.multi_image_selector.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/** One picked image: a content uri and/or a file path, and a file name. */
public class Image implements Parcelable {

    public Uri uri;
    public String path;
    public String name;

    public Image(Uri uri, String path, String name) {
        this.uri = uri;
        this.path = path;
        this.name = name;
    }

    protected Image(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        path = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(path);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
