// Stand-in for the XG push SDK's XGPushManager (com.tencent.android.tpush), which no registry here
// serves and whose service cannot be reached: registration hands back at once this install's device
// token (40 hex chars from SecureRandom, made on the first registration, kept in SharedPreferences "xg_push").
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class XGPushManager {

    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("xg_push", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            byte[] bytes = new byte[20];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            token = hex.toString();
            prefs.edit().putString("token", token).commit();
        }
        callback.onSuccess(token, 0);
    }
}
