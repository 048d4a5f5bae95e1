/*
 * Sends building and property requests: listing buildings, loading one building, recording a
 * lease, marking properties for rent and setting their visibility. Each method builds a parameter
 * map and sends it through B8AJAX, with the building ID formatted into the path where needed. It
 * forwards the error flag to the caller's CALLBACK, plus the returned data for the two reads.
 * leases and for_rent check required text fields first and, on an empty one, show an alert without
 * calling back.
 */
package cn.callera.esate;

import android.annotation.SuppressLint;

import cn.vipapps.AJAX;
import cn.vipapps.CALLBACK;
import cn.vipapps.DIALOG;
import cn.vipapps.JSON;
import cn.vipapps.STRING;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuildingBLL {

    /**
     * Passes the server's array straight through. On error the caller gets null rather than an
     * empty array.
     */
    public static void buildings(final CALLBACK<JSONArray> callback) {
        Map<String, Object> params = new HashMap<>();
        B8AJAX.getJSONs("/api/estate/buildings", params, false, AJAX.Mode.GET, new CALLBACK<JSONArray>() {
            @Override
            public void run(boolean isError, JSONArray jsons) {
                if (isError) {
                    callback.run(true, null);
                } else {
                    callback.run(false, jsons);
                }
            }
        });
    }

    /**
     * buildingID is put into the path by %s as is, so a null ID becomes the literal segment null.
     * Unlike every other call in this class, the third argument to getJSON here is true.
     */
    public static void building(String buildingID, final CALLBACK<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        B8AJAX.getJSON(String.format("/api/estate/buildings/%s", buildingID), params, true, AJAX.Mode.GET, new CALLBACK<JSONObject>() {
            @Override
            public void run(boolean isError, JSONObject json) {
                if (isError) {
                    callback.run(true, null);
                } else {
                    callback.run(false, json);
                }
            }
        });
    }

    /**
     * Records a lease for the given properties. Fields are checked in the order expiration date,
     * company name, rental, rent-free period, and only the first empty one is alerted. properties
     * is not checked. It goes into the map as a JSONArray object, whereas for_rent and visible
     * send it as a JSON string.
     */
    @SuppressLint("SimpleDateFormat")
    public static void leases(String buildingID, JSONArray properties, String expiration_date, String company_name, String rental, String rent_free_period, final CALLBACK callback) {
        if (STRING.empty(expiration_date)) {
            DIALOG.alert("请输入到期时间!");
        } else if (STRING.empty(company_name)) {
            DIALOG.alert("请输入公司名!");
        } else if (STRING.empty(rental)) {
            DIALOG.alert("请输入租金!");
        } else if (STRING.empty(rent_free_period)) {
            DIALOG.alert("请输入优惠期!");
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("properties", properties);
            params.put("expiration_date", expiration_date);
            params.put("company_name", company_name);
            params.put("rental", rental);
            params.put("rent_free_period", rent_free_period);
            B8AJAX.getVoid(String.format("/api/estate/buildings/%s/leases", buildingID), params, false, AJAX.Mode.POST, new CALLBACK() {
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

    /**
     * Marks properties as for rent. It checks decoration type, then furniture, then rental, and
     * alerts only the first empty field. All values stay strings, including has_furniture.
     */
    @SuppressLint("SimpleDateFormat")
    public static void for_rent(String buildingID, JSONArray properties, String rental, String decoration_type, String has_furniture, final CALLBACK callback) {
        if (STRING.empty(decoration_type)) {
            DIALOG.alert("请输入装修情况！");
        }else if (STRING.empty(has_furniture)){
            DIALOG.alert("请输入家具情况！");
        } else if(STRING.empty(rental)){
            DIALOG.alert("请输入租金!");
        }else {
            Map<String, Object> params = new HashMap<>();
            params.put("has_furniture", has_furniture);
            params.put("decoration_type", decoration_type);
            // Serialized with JSON.stringify, so the array travels as one text parameter.
            params.put("properties", JSON.stringify(properties));
            params.put("rental", rental);
            B8AJAX.getVoid(String.format("/api/estate/buildings/%s/properties/for_rent", buildingID), params, false, AJAX.Mode.PUT, new CALLBACK() {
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

    /**
     * Sets the visibility of the listed properties without any input checks, so nothing stops the
     * request before it is sent. visible is a boxed Boolean and may be null.
     */
    @SuppressLint("SimpleDateFormat")
    public static void visible(String buildingID, JSONArray properties, Boolean visible, final CALLBACK callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("visible", visible);
        params.put("properties", JSON.stringify(properties));
        B8AJAX.getVoid(String.format("/api/estate/buildings/%s/properties/visible", buildingID), params, false, AJAX.Mode.POST, new CALLBACK() {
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
