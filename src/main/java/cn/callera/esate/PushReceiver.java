package cn.callera.esate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.vipapps.CONFIG;
import cn.vipapps.MESSAGE;

/**
 * Receives the push service's broadcasts. When the user opens a notification, its alert text is
 * stored as "EXTRA_ALERT" and "PUSH" is sent, which MainActivity handles.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            CONFIG.set(Common.CONFIG_EXTRA_ALERT, intent.getStringExtra(JPushInterface.EXTRA_ALERT));
            MESSAGE.send(Common.MSG_PUSH, new Bundle());
        }
    }
}
