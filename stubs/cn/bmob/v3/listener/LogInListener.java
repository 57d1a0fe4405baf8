/*
 * Stand-in for the Bmob SDK's cn.bmob.v3.listener.LogInListener: called once, on the main thread.
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class LogInListener<T> {

    public abstract void done(T user, BmobException e);
}
