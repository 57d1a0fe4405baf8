/*
 * Stand-in for the Bmob SDK's cn.bmob.v3.listener.BmobDialogButtonListener (update dialog
 * buttons).
 */
package cn.bmob.v3.listener;

public interface BmobDialogButtonListener {

    void onClick(int status);
}
