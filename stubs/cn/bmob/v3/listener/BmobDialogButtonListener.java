/*
 * Stand-in for the Bmob SDK's cn.bmob.v3.listener.BmobDialogButtonListener (update dialog
 * buttons; status values as in cn.bmob.v3.update.UpdateStatus).
 */
package cn.bmob.v3.listener;

public interface BmobDialogButtonListener {

    void onClick(int status);
}
