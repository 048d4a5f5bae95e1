/*
 * Registers a device for push: it POSTs the registration id and platform to the receivers endpoint
 * and reports only success or failure.
 */
package cn.callera.esate;

import cn.vipapps.AJAX;
import cn.vipapps.CALLBACK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushBLL {


    public static void receivers(String registration_id, String platform, CALLBACK<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("registration_id", registration_id);
        params.put("platform", platform);
        // The third argument is true here. The reply is discarded and the callback always gets a
        // null result.
        B8AJAX.getVoid("/api/receivers", params, true, AJAX.Mode.POST, new CALLBACK() {
            @Override
            public void run(boolean isError, Object json) {
                if (isError) {
                    callback.run(true, null);
                } else {
                    callback.run(false, null);
                }
            }
        });
    }


}
