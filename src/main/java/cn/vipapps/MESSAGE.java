package cn.vipapps;

import android.app.Activity;
import android.os.Bundle;

import cn.vipapps.android.ACTIVITY;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * In-app message bus: receivers registered by name, each run when that name is sent. A receiver
 * registered by an activity is dropped once that activity is destroyed.
 */
public class MESSAGE {
    static final Map<String, List<Object[]>> receivers = new HashMap<>();

    public static void receive(String name, CALLBACK callback) {
        List<Object[]> list = receivers.get(name);
        if (list == null) {
            list = new ArrayList<>();
            receivers.put(name, list);
        }
        list.add(new Object[]{ACTIVITY.context, callback});
    }

    public static void send(String name, Bundle bundle) {
        List<Object[]> list = receivers.get(name);
        if (list == null) {
            return;
        }
        List<CALLBACK> callbacks = new ArrayList<>();
        for (Iterator<Object[]> it = list.iterator(); it.hasNext(); ) {
            Object[] receiver = it.next();
            if (receiver[0] != null && ((Activity) receiver[0]).isDestroyed()) {
                it.remove();
            } else {
                callbacks.add((CALLBACK) receiver[1]);
            }
        }
        for (CALLBACK callback : callbacks) {
            callback.run(false, bundle);
        }
    }
}
