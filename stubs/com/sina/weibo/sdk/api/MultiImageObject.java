/* Stand-in for the Weibo share SDK's image part (see openapi.IWBAPI). */
package com.sina.weibo.sdk.api;

import android.net.Uri;

import java.util.ArrayList;

public class MultiImageObject {

    public ArrayList<Uri> imageList;
}
