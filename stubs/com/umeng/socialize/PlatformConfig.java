// Stand-in for Umeng share (com.umeng.socialize): keeps the platform keys the app configures; no real service behind it.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    static final Map<String, String> KEYS = new HashMap<>();

    public static void setWeixin(String id, String secret) {
        KEYS.put("weixin", id);
    }

    public static void setQQZone(String id, String key) {
        KEYS.put("qq", id);
    }
}
