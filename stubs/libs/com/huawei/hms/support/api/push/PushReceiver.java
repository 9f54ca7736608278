// Stand-in for the Huawei HMS push SDK 2.x: the app's receiver base class; it turns HuaweiPush's token broadcast into onToken.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;

public abstract class PushReceiver extends BroadcastReceiver {

    /** The action HuaweiPush.getToken sends to the app's receivers (declared in the app's manifest). */
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    static final String EXTRA_DEVICE_TOKEN = "device_token";
    static final String EXTRA_BELONG_ID = "belongId";

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only the token broadcast is handled; this stub never calls onPushMsg, onEvent or
        // onPushState, which the real SDK calls for messages, events and push state.
        if (!ACTION_REGISTRATION.equals(intent.getAction())) {
            return;
        }
        byte[] token = intent.getByteArrayExtra(EXTRA_DEVICE_TOKEN);
        if (token == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString(EXTRA_BELONG_ID, intent.getStringExtra(EXTRA_BELONG_ID));
        onToken(context, new String(token, StandardCharsets.UTF_8), extras);
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
