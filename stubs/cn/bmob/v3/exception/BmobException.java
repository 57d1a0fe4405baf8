/*
 * Stand-in for the Bmob SDK's cn.bmob.v3.exception.BmobException: an error code and message
 * (codes used by the stand-ins are listed in cn.bmob.v3.BmobUser).
 */
package cn.bmob.v3.exception;

public class BmobException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public BmobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ",errorMsg:" + getMessage();
    }
}
