/*
 * Stand-in for the Bmob SDK's cn.bmob.v3.update.UpdateStatus: the status values passed to the
 * update and dialog listeners.
 */
package cn.bmob.v3.update;

public class UpdateStatus {

    public static final int TimeOut = -1;
    public static final int Yes = 0;
    public static final int No = 1;
    public static final int EmptyField = 2;
    public static final int IGNORED = 3;
    public static final int ErrorSizeFormat = 4;
    public static final int Update = 6;
    public static final int NotNow = 7;
    public static final int Close = 8;
}
