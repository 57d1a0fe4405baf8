/*
 * Stand-in for the QQ open SDK (com.tencent.tauth; no registry serves it). Written for this
 * project: see Tencent, which hands shares to the installed QQ app.
 */
package com.tencent.tauth;

/** Why a QQ operation failed. */
public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    @Override
    public String toString() {
        return "UiError{" + errorCode + ", " + errorMessage + ", " + errorDetail + "}";
    }
}
