// Stand-in for the Huawei HMS push SDK 2.x: a token request hands out a local token (kept in SharedPreferences) by broadcast to the app's PushReceiver; no push server is reached.
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HuaweiPush {

    private static final String PREFS = "hms_push";
    private static final String KEY_TOKEN = "token";
    private static final String BELONG_ID = "1";

    /** Delivers the device's push token to PushReceiver.onToken (asynchronously, by broadcast). */
    public static void getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        Intent intent = new Intent(PushReceiver.ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushReceiver.EXTRA_DEVICE_TOKEN, token.getBytes(StandardCharsets.UTF_8));
        intent.putExtra(PushReceiver.EXTRA_BELONG_ID, BELONG_ID);
        context.sendBroadcast(intent);
    }
}
