/*
 * Wraps the estate case endpoints of the server as static calls. Each method builds a parameter
 * map, formats the request path from the case and item ids, and sends it through B8AJAX as a GET,
 * POST, PUT or DELETE. It then passes the result to the caller's CALLBACK. On error every wrapper
 * calls back with (true, null). On success it passes the parsed object or array, one array field
 * taken from it, or null for calls whose reply is ignored. Methods that take user input check it
 * first, and when a check fails they show a DIALOG alert and return without sending or calling
 * back. The class holds no state, so calls can come in any order.
 */
package cn.callera.esate;

import cn.vipapps.AJAX;
import cn.vipapps.CALLBACK;
import cn.vipapps.DIALOG;
import cn.vipapps.STRING;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaseBLL {

    /**
     * Fetches the case list with a GET and no parameters, and passes the array on unchanged.
     */
    public static void cases(CALLBACK<JSONArray> callback) {
        Map<String, Object> params = new HashMap<>();
        B8AJAX.getJSONs(
                "/api/estate/cases",
                params,
                false,
                AJAX.Mode.GET,
                new CALLBACK<JSONArray>() {
                    @Override
                    public void run(boolean isError, JSONArray jsons) {
                        // On error the data is always replaced by null, so callers must test the
                        // flag before reading the second argument.
                        if (isError) callback.run(true, null);
                        else callback.run(false, jsons);
                    }
                }
        );
    }

    /**
     * Same pattern as cases(), but for the other-cases list.
     */
    public static void others(CALLBACK<JSONArray> callback) {
        Map<String, Object> params = new HashMap<>();
        B8AJAX.getJSONs(
                "/api/estate/cases/other",
                params,
                false,
                AJAX.Mode.GET,
                new CALLBACK<JSONArray>() {
                    @Override
                    public void run(boolean isError, JSONArray json) {
                        if (isError) callback.run(true, null);
                        else callback.run(false, json);
                    }
                }
        );
    }

    /**
     * Loads one case. The id is put in with %s, so a null id becomes the literal path segment
     * "null" rather than throwing. detail() requests the same path in the same way.
     */
    public static void Case(String id, CALLBACK<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        B8AJAX.getJSON(
                String.format("/api/estate/cases/%s", id),
                params,
                false,
                AJAX.Mode.GET,
                new CALLBACK<JSONObject>() {
                    @Override
                    public void run(boolean isError, JSONObject json) {
                        if (isError) callback.run(true, null);
                        else callback.run(false, json);
                    }
                }
        );
    }

    /**
     * POSTs an empty body to accept the case. The callback's result is always null even though its
     * type is JSONObject, so only the error flag carries information.
     */
    public static void accept(String id, CALLBACK<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        B8AJAX.getVoid(
                String.format("/api/estate/cases/%s/accept", id),
                params,
                false,
                AJAX.Mode.POST,
                new CALLBACK() {
                    @Override
                    public void run(boolean isError, Object json) {
                        if (isError) callback.run(true, null);
                        else callback.run(false, null);
                    }
                }
        );
    }

    /**
     * Same empty POST and null result as accept(), sent to the re_assign endpoint.
     */
    public static void reassign(String id, CALLBACK<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        B8AJAX.getVoid(
                String.format("/api/estate/cases/%s/re_assign", id),
                params,
                false,
                AJAX.Mode.POST,
                new CALLBACK() {
                    @Override
                    public void run(boolean isError, Object json) {
                        if (isError) callback.run(true, null);
                        else callback.run(false, null);
                    }
                }
        );
    }

    /**
     * Gives the same request and result as Case(); either one can be used to load a case by id.
     */
    public static void detail(String caseID, CALLBACK<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        B8AJAX.getJSON(
                String.format("/api/estate/cases/%s", caseID),
                params,
                false,
                AJAX.Mode.GET,
                new CALLBACK<JSONObject>() {
                    @Override
                    public void run(boolean isError, JSONObject json) {
                        if (isError) callback.run(true, null);
                        else callback.run(false, json);
                    }
                }
        );
    }

    /**
     * Sends the contract_download string unchecked as the only parameter, and returns the server's
     * object for the case.
     */
    public static void toggle_download(String contract_download, String caseID, CALLBACK<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("contract_download", contract_download);
        B8AJAX.getJSON(
                String.format("/api/estate/cases/%s/toggle_download", caseID),
                params,
                false,
                AJAX.Mode.POST,
                new CALLBACK<JSONObject>() {
                    @Override
                    public void run(boolean isError, JSONObject json) {
                        if (isError) callback.run(true, null);
                        else callback.run(false, json);
                    }
                }
        );
    }

    /**
     * This GET overload fetches the cancel form and passes on only its "reasons" array.
     */
    public static void cancel(String caseID, CALLBACK<JSONArray> callback) {
        Map<String, Object> params = new HashMap<>();
        B8AJAX.getJSON(
                String.format("/api/estate/cases/%s/cancel", caseID),
                params,
                false,
                AJAX.Mode.GET,
                new CALLBACK<JSONObject>() {
                    @Override
                    public void run(boolean isError, JSONObject json) {
                        if (isError) callback.run(true, null);
                        else callback.run(false, json.optJSONArray("reasons"));
                    }
                }
        );
    }

    /**
     * This POST overload needs 1 to 3 reasons. For example, a length of 0 shows "select at least
     * one reason", 4 shows "select at most three", and 2 is sent. On the alert paths the callback
     * is never run. cancel_reason must be non-null because length() is called on it directly.
     */
    public static void cancel(String caseID, JSONArray cancel_reason, CALLBACK<JSONObject> callback) {
        if (cancel_reason.length() < 1) {
            DIALOG.alert("至少选择一个理由!");
        } else if (cancel_reason.length() > 3) {
            DIALOG.alert("至多选择三个理由!");
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("cancel_reason", cancel_reason);
            // Unlike the GET overload, this call passes true as the third B8AJAX argument; the
            // reply is dropped.
            B8AJAX.getVoid(
                    String.format("/api/estate/cases/%s/cancel", caseID),
                    params,
                    true,
                    AJAX.Mode.POST,
                    new CALLBACK() {
                        @Override
                        public void run(boolean isError, Object json) {
                            if (isError) callback.run(true, null);
                            else callback.run(false, null);
                        }
                    }
            );
        }
    }

    /**
     * Takes the "visits" array out of the object reply; it is null when that key is absent or not
     * an array.
     */
    public static void visits_list(String caseID, CALLBACK<JSONArray> callback) {
        Map<String, Object> params = new HashMap<>();
        B8AJAX.getJSON(
                String.format("/api/estate/cases/%s/visits", caseID),
                params,
                false,
                AJAX.Mode.GET,
                new CALLBACK<JSONObject>() {
                    @Override
                    public void run(boolean isError, JSONObject json) {
                        if (isError) callback.run(true, null);
                        else callback.run(false, json.optJSONArray("visits"));
                    }
                }
        );
    }

    /**
     * Both ids fill the path in order: caseID "12" and id "3" give /api/estate/cases/12/visits/3.
     */
    public static void visits_detail(String caseID, String id, CALLBACK<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        B8AJAX.getJSON(
                String.format("/api/estate/cases/%s/visits/%s", caseID, id),
                params,
                false,
                AJAX.Mode.GET,
                new CALLBACK<JSONObject>() {
                    @Override
                    public void run(boolean isError, JSONObject json) {
                        if (isError) callback.run(true, null);
                        else callback.run(false, json);
                    }
                }
        );
    }

    /**
     * Checks fields in order (visit time, contact name, contact phone, state) and alerts only for
     * the first one that fails. note is never checked. A state equal to "待完成" is rejected just
     * like an empty state, so the update can only send some other state.
     */
    public static void visits_update(String caseID, String id, String visit_at, String contact_name, String contact_phone, String note, String state, CALLBACK<JSONObject> callback) {
        if (STRING.empty(visit_at)) {
            DIALOG.alert("请输入看房时间!");
        } else if (STRING.empty(contact_name)) {
            DIALOG.alert("请输入联系人名称!");
        } else if (STRING.empty(contact_phone)) {
            DIALOG.alert("请输入联系电话!");
        } else if (STRING.empty(state) || state.equals("待完成")) {
            DIALOG.alert("请选择看房状态");
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("visit_at", visit_at);
            params.put("contact_name", contact_name);
            params.put("contact_phone", contact_phone);
            params.put("note", note);
            params.put("state", state);
            // Updates the visit with PUT. The reply is ignored and the callback gets null.
            B8AJAX.getVoid(
                    String.format("/api/estate/cases/%s/visits/%s", caseID, id),
                    params,
                    false,
                    AJAX.Mode.PUT,
                    new CALLBACK() {
                        @Override
                        public void run(boolean isError, Object json) {
                            if (isError) callback.run(true, null);
                            else callback.run(false, null);
                        }
                    }
            );
        }
    }

    /**
     * GETs the confirm data for the case and passes on the whole object.
     */
    public static void confirm(String caseID, CALLBACK<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        B8AJAX.getJSON(
                String.format("/api/estate/cases/%s/confirm", caseID),
                params,
                false,
                AJAX.Mode.GET,
                new CALLBACK<JSONObject>() {
                    @Override
                    public void run(boolean isError, JSONObject json) {
                        if (isError) callback.run(true, null);
                        else callback.run(false, json);
                    }
                }
        );
    }

    /**
     * Only pay_days and commission_ratio are required. payment_clause and commission_type are sent
     * even when empty or null. All values stay strings; nothing is parsed as a number here.
     */
    public static void contracts(String caseID, String pay_days, String payment_clause, String commission_ratio, String commission_type, CALLBACK<JSONObject> callback) {
        if (STRING.empty(pay_days)) {
            DIALOG.alert("请输入付款时间！");
        } else if (STRING.empty(commission_ratio)) {
            DIALOG.alert("请输入佣金比例！");
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("pay_days", pay_days);
            params.put("payment_clause", payment_clause);
            params.put("commission_ratio", commission_ratio);
            params.put("commission_type", commission_type);
            B8AJAX.getVoid(
                    String.format("/api/estate/cases/%s/contracts", caseID),
                    params,
                    false,
                    AJAX.Mode.POST,
                    new CALLBACK() {
                        @Override
                        public void run(boolean isError, Object json) {
                            if (isError) callback.run(true, null);
                            else callback.run(false, null);
                        }
                    }
            );
        }
    }

    /**
     * This overload takes only an id and a callback, so it runs the GET that lists the case's
     * offers.
     */
    public static void offers(String caseID, CALLBACK<JSONArray> callback) {
        Map<String, Object> params = new HashMap<>();
        B8AJAX.getJSONs(
                String.format("/api/estate/cases/%s/offers", caseID),
                params,
                false,
                AJAX.Mode.GET,
                new CALLBACK<JSONArray>() {
                    @Override
                    public void run(boolean isError, JSONArray jsons) {
                        if (isError) callback.run(true, null);
                        else callback.run(false, jsons);
                    }
                }
        );
    }

    /**
     * Checks rental, lease term, free period, decoration type and furniture in that order,
     * alerting on the first empty one. properties is not checked and is sent as given.
     */
    public static void offers(String caseID, JSONArray properties, String rental, String lease_term, String free_period, String decoration_type, String has_furniture, CALLBACK<JSONObject> callback) {
        if (STRING.empty(rental)) {
            DIALOG.alert("请输入单价租金！");
        } else if (STRING.empty(lease_term)) {
            DIALOG.alert("请输入租期！");
        } else if (STRING.empty(free_period)) {
            DIALOG.alert("请输入免租期！");
        } else if (STRING.empty(decoration_type)) {
            DIALOG.alert("请输入装修情况！");
        } else if (STRING.empty(has_furniture)) {
            DIALOG.alert("请输入家具情况！");
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("properties", properties);
            params.put("rental", rental);
            params.put("lease_term", lease_term);
            params.put("free_period", free_period);
            params.put("decoration_type", decoration_type);
            params.put("has_furniture", has_furniture);
            B8AJAX.getVoid(
                    String.format("/api/estate/cases/%s/offers", caseID),
                    params,
                    false,
                    AJAX.Mode.POST,
                    new CALLBACK() {
                        @Override
                        public void run(boolean isError, Object json) {
                            if (isError) callback.run(true, null);
                            else callback.run(false, null);
                        }
                    }
            );
        }
    }

    /**
     * Requests the offers/new path and passes offerID as the offer_id parameter rather than as a
     * path segment.
     */
    public static void offer_get(String caseID, String offerID, CALLBACK<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("offer_id", offerID);
        B8AJAX.getJSON(
                String.format("/api/estate/cases/%s/offers/new", caseID),
                params,
                false,
                AJAX.Mode.GET,
                new CALLBACK<JSONObject>() {
                    @Override
                    public void run(boolean isError, JSONObject json) {
                        if (isError) callback.run(true, null);
                        else callback.run(false, json);
                    }
                }
        );
    }

    /**
     * Parameters come offer first, then case, while the path is case then offer. For example,
     * offer_delete("7", "12", cb) deletes /api/estate/cases/12/offers/7. The callback always gets
     * null.
     */
    public static void offer_delete(String offer_id, String case_id, CALLBACK callback) {
        Map<String, Object> params = new HashMap<>();
        B8AJAX.getVoid(
                String.format("/api/estate/cases/%s/offers/%s", case_id, offer_id),
                params,
                false,
                AJAX.Mode.DELETE,
                new CALLBACK() {
                    @Override
                    public void run(boolean isError, Object result) {
                        if (isError) callback.run(true, null);
                        else callback.run(false, null);
                    }
                }
        );
    }

    /**
     * GETs the deal record. deal_post() POSTs to the same path and also returns the object.
     */
    public static void deal_get(String caseID, CALLBACK<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        B8AJAX.getJSON(
                String.format("/api/estate/cases/%s/deal", caseID),
                params,
                false,
                AJAX.Mode.GET,
                new CALLBACK<JSONObject>() {
                    @Override
                    public void run(boolean isError, JSONObject json) {
                        if (isError) callback.run(true, null);
                        else callback.run(false, json);
                    }
                }
        );
    }

    /**
     * Sends the note unchecked, so it may be empty or null. The reply is dropped.
     */
    public static void reject_deal(String caseID, String note, CALLBACK<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("note", note);
        B8AJAX.getVoid(
                String.format("/api/estate/cases/%s/reject_deal", caseID),
                params,
                false,
                AJAX.Mode.POST,
                new CALLBACK() {
                    @Override
                    public void run(boolean isError, Object json) {
                        if (isError) callback.run(true, null);
                        else callback.run(false, null);
                    }
                }
        );
    }

    /**
     * Same path as deal_get(), but with POST; the object reply is passed on as is.
     */
    public static void deal_post(String caseID, CALLBACK<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        B8AJAX.getJSON(
                String.format("/api/estate/cases/%s/deal", caseID),
                params,
                false,
                AJAX.Mode.POST,
                new CALLBACK<JSONObject>() {
                    @Override
                    public void run(boolean isError, JSONObject json) {
                        if (isError) callback.run(true, null);
                        else callback.run(false, json);
                    }
                }
        );
    }

    /**
     * Fetches the history list with no parameters and passes the array on unchanged.
     */
    public static void history(CALLBACK<JSONArray> callback) {
        Map<String, Object> params = new HashMap<>();
        B8AJAX.getJSONs(
                "/api/estate/cases/history",
                params,
                false,
                AJAX.Mode.GET,
                new CALLBACK<JSONArray>() {
                    @Override
                    public void run(boolean isError, JSONArray jsons) {
                        if (isError) callback.run(true, null);
                        else callback.run(false, jsons);
                    }
                }
        );
    }
}
