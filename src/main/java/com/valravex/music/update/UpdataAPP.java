/*
 * Starts an app-update check against a server URL and shows the update dialog when the server
 * reports a newer version. The single static method builds an UpdateAppManager with
 * UpdateAppHttpUtil as its network layer and passes it an anonymous UpdateCallback.
 */
package com.valravex.music.update;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.valravex.music.update.update_app.UpdateAppBean;
import com.valravex.music.update.update_app.UpdateAppManager;
import com.valravex.music.update.update_app.UpdateCallback;
import com.valravex.music.utils.AppUtils;

import java.util.HashMap;

public class UpdataAPP {

    public static void updataApp(Context context,String uri){
        // A null or empty URL skips the update check entirely, with no callback or log.
        if (TextUtils.isEmpty(uri))return;

        HashMap<String, String> params = new HashMap<>();
        // The installed version name goes in the request under the "version" key.
        params.put("version", AppUtils.INSTANCE.getVersionName());
        // The context must be an Activity, or the cast throws ClassCastException before any
        // request is made.
        new UpdateAppManager
                .Builder()
                //当前Activity
                .setActivity((Activity) context)
                .setPost(true)
                .setHttpManager(new UpdateAppHttpUtil(context))
                //更新地址
                .setUpdateUrl(uri)
                .setParams(params)
                .build()
                .checkNewApp(new UpdateCallback() {
                    @Override
                    public void onBefore() {
                    }

                    @Override
                    public void onAfter() {
                    }

                    @Override
                    public void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                        // The manager passed in here opens its own update dialog.
                        updateAppManager.showDialogFragment();
                    }

                    @Override
                    protected void noNewApp(String error) {
                        // The superclass handling is kept, and the error text is also logged.
                        super.noNewApp(error);
                      LogUtils.e("====app更新="+error);
                    }
                });

    }
}
