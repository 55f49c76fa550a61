// Stand-in for JPush (cn.jpush.android / cn.jiguang): push does nothing here; not the library.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    public static void enableAutoWakeup(Context context, boolean enable) {
    }
}
