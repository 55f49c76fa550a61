// Stand-in for the cn.wh.auth identity sign-in SDK: every request completes with a fresh opaque token; not the library.
package cn.wh.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import cn.wh.auth.bean.AuthData;
import cn.wh.auth.bean.WParams;
import cn.wh.auth.bean.WResult;

public class WAuthService {
    public interface OnAuthResultListener {
        void onResult(WResult result);
    }

    public WAuthService(Context context, WParams params) {
    }

    /** Answers on the main thread, like a finished sign-in: code "C0000000" and a new opaque idCardAuthData. */
    public void getAuthResult(OnAuthResultListener listener) {
        String token = UUID.randomUUID().toString().replace("-", "");
        WResult result = new WResult("C0000000", "认证成功", new AuthData(token, "", ""));
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(result));
    }
}
