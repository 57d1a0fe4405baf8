/*
 * Stand-in for the Bmob SDK's cn.bmob.v3.listener.BmobUpdateListener (update check result).
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.update.UpdateResponse;

public interface BmobUpdateListener {

    void onUpdateReturned(int status, UpdateResponse updateResponse);
}
