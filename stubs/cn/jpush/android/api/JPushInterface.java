// Stand-in for JPush (cn.jpush.android / cn.jiguang): no push service is reached; it keeps what the app hands it (the
// registration made by init, the alias set for the signed-in user) so the app's calls take effect. Not the library.
package cn.jpush.android.api;

import android.content.Context;

import java.util.UUID;

public class JPushInterface {
    private static String registrationId = "";
    private static String alias = "";

    /** Registers this install: from then on it has a registration id, as the service hands one out. */
    public static void init(Context context) {
        if (registrationId.isEmpty()) registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
    }

    /** The alias pushes are addressed to (the app sets its user id); the last one set counts. */
    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias == null ? "" : alias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = "";
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }

    /** Stand-in only: the alias now set (the real SDK reports it to a receiver). */
    public static String currentAlias() {
        return alias;
    }
}
