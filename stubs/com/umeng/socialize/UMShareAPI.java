// Stand-in for Umeng share (com.umeng.socialize): third-party sign-in completes at once with an id for the chosen
// platform, kept for this install, so that the app's own path after it (bind phone, login) can run. No real service.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import com.umeng.socialize.bean.SHARE_MEDIA;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    /** Umeng's common SDK (UMConfigure.init) looks for this field to tell a share SDK of 7.1 or later; without it,
     *  init toasts a version error. */
    private boolean isZyb;

    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context);
    }

    /** Sign-in completes at once here, so there is no result to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        SharedPreferences prefs = context.getSharedPreferences("umeng_socialize_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString(platform.name(), null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(platform.name(), id).apply();
        }
        Map<String, String> data = new HashMap<>();
        data.put("openid", id);
        data.put("unionid", platform == SHARE_MEDIA.WEIXIN ? id : "");
        listener.onComplete(platform, 2, data);
    }
}
