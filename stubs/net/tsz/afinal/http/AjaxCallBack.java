/* Stand-in for afinal's AjaxCallBack (afinal is not served): the result of a FinalHttp call, on the main thread. */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, String strMsg) {
    }
}
