/*
 * Stand-in for the Bmob SDK's cn.bmob.v3.listener.UploadFileListener: called once, on the main thread.
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UploadFileListener {

    public abstract void done(BmobException e);
}
