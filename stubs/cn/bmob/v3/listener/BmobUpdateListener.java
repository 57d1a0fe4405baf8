/*
 * Stand-in for the Bmob SDK's cn.bmob.v3.listener.BmobUpdateListener (update check result;
 * status values as in cn.bmob.v3.update.UpdateStatus).
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.update.UpdateResponse;

public interface BmobUpdateListener {

    void onUpdateReturned(int status, UpdateResponse updateResponse);
}
