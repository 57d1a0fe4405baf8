/*
 * Stand-in for the Bmob SDK's cn.bmob.v3.listener.QueryListener: called once, on the main thread.
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class QueryListener<T> {

    public abstract void done(T result, BmobException e);
}
