/*
 * Stand-in for the QQ open SDK (com.tencent.tauth; no registry serves it). Written for this
 * project: see Tencent, which hands shares to the installed QQ app.
 */
package com.tencent.tauth;

/** Result of a QQ operation. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
