/*
 * Parsing helpers that never throw on bad text: parse and parses turn null or unparsable input
 * into an empty object or array. contains and remove compare items with equals, so the number 1
 * and the string "1" count as different. remove builds a new array and leaves the given one
 * unchanged.
 */
package cn.vipapps;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSON {
    /**
     * The object that the text holds; an empty object for no text.
     */
    public static JSONObject parse(Object text) {
        try {
            // Any object is parsed through its toString text.
            return text == null ? new JSONObject() : new JSONObject(text.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static JSONArray parses(Object text) {
        try {
            return text == null ? new JSONArray() : new JSONArray(text.toString());
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static String stringify(Object json) {
        return json.toString();
    }

    public static boolean contains(JSONArray array, Object value) {
        if (array == null) {
            return false;
        }
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new array without the items equal to value.
     */
    public static JSONArray remove(JSONArray array, Object value) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (!array.opt(i).equals(value)) {
                result.put(array.opt(i));
            }
        }
        return result;
    }
}
