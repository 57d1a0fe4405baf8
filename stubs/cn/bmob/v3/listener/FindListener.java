/*
 * Stand-in for the Bmob SDK's cn.bmob.v3.listener.FindListener: called once, on the main thread.
 */
package cn.bmob.v3.listener;

import java.util.List;

import cn.bmob.v3.exception.BmobException;

public abstract class FindListener<T> {

    public abstract void done(List<T> list, BmobException e);
}
