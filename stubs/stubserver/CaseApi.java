// Stand-in for the estate API server (Common.URL_BASE), used in runs and tests. Not production code.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Case endpoints: the lists, a case's detail, accept, re_assign, toggle_download and cancel.
 * A case (seed/cases.json) keeps its progress in one field, "status", which StepApi sets too:
 * new → following → confirmed → offered → dealing → finished, or canceled. Everything shown is
 * computed from it by view(): "state" (新单/跟进/交易/完成/取消), "navs", "action_tip", and the
 * owner's "estate" from "estate_id".
 */
class CaseApi {

    static final List<String> REASONS = Arrays.asList(
            "客户放弃", "价格不合适", "面积不合适", "位置不合适", "已租其他楼盘", "中介撤单");

    static void register(EstateServer s) {
        for (int i = 0; i < s.cases.length(); i++) {
            String avatar = s.cases.optJSONObject(i).optJSONObject("agent").optString("avatar");
            if (avatar.startsWith("/files/")) {
                s.files.computeIfAbsent(avatar, k -> EstateServer.solidPng(k.hashCode()));
            }
        }

        s.on("GET", "/api/estate/cases", r -> {
            JSONArray mine = new JSONArray();
            for (int i = 0; i < s.cases.length(); i++) {
                JSONObject c = s.cases.getJSONObject(i);
                if (mine(c, r) && !closed(c)) mine.put(view(s, c));
            }
            return sections(mine, true);
        });

        s.on("GET", "/api/estate/cases/other", r -> {
            if (!String.valueOf(r.user.optJSONArray("permissons")).contains("\"properties\"")) {
                throw new EstateServer.Fail(403, "没有查看其他单子的权限");
            }
            JSONArray others = new JSONArray();
            for (int i = 0; i < s.cases.length(); i++) {
                JSONObject c = s.cases.getJSONObject(i);
                if (!mine(c, r) && !closed(c)) others.put(view(s, c));
            }
            return sections(others, false);
        });

        // My finished and cancelled cases, grouped by building.
        s.on("GET", "/api/estate/cases/history", r -> {
            JSONArray groups = new JSONArray();
            for (int i = 0; i < s.cases.length(); i++) {
                JSONObject c = s.cases.getJSONObject(i);
                if (!mine(c, r) || !closed(c)) continue;
                String label = c.getJSONObject("building").optString("name");
                JSONObject group = null;
                for (int g = 0; g < groups.length(); g++) {
                    if (groups.getJSONObject(g).optString("label").equals(label)) group = groups.getJSONObject(g);
                }
                if (group == null) {
                    group = new JSONObject().put("label", label).put("cases", new JSONArray());
                    groups.put(group);
                }
                group.getJSONArray("cases").put(view(s, c));
            }
            return groups;
        });

        s.on("GET", "/api/estate/cases/:id", r -> view(s, find(s, r)));

        s.on("POST", "/api/estate/cases/:id/accept", r -> {
            JSONObject c = find(s, r);
            if (!mine(c, r) || !c.optString("status").equals("new")) {
                throw new EstateServer.Fail(422, "该单不能接受");
            }
            c.put("status", "following");
            return view(s, c);
        });

        // Hands a new case of mine to a colleague.
        s.on("POST", "/api/estate/cases/:id/re_assign", r -> {
            JSONObject c = find(s, r);
            if (!mine(c, r) || !c.optString("status").equals("new")) {
                throw new EstateServer.Fail(422, "该单不能让出");
            }
            for (int i = 0; i < s.accounts.length(); i++) {
                JSONObject a = s.accounts.getJSONObject(i);
                if (a.optInt("id") != r.user.optInt("id")) {
                    c.put("estate_id", a.optInt("id"));
                    return view(s, c);
                }
            }
            throw new EstateServer.Fail(422, "没有可接手的同事");
        });

        s.on("POST", "/api/estate/cases/:id/toggle_download", r -> {
            JSONObject c = find(s, r);
            c.put("contract_download", !c.optBoolean("contract_download"));
            return new JSONObject().put("contract_download", c.optBoolean("contract_download"));
        });

        s.on("GET", "/api/estate/cases/:id/cancel", r -> {
            find(s, r);
            return new JSONObject().put("reasons", new JSONArray(REASONS));
        });

        s.on("POST", "/api/estate/cases/:id/cancel", r -> {
            JSONObject c = find(s, r);
            List<String> reasons = r.params("cancel_reason");
            if (closed(c)) {
                throw new EstateServer.Fail(422, "该单已结束");
            }
            if (reasons.size() < 1 || reasons.size() > 3 || !REASONS.containsAll(reasons)) {
                throw new EstateServer.Fail(422, "请选择一至三个理由");
            }
            c.put("status", "canceled");
            c.put("canceled_by", r.user.optString("name"));
            c.put("canceled_at", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            c.put("canceled_reason", String.join("，", reasons));
            return view(s, c);
        });
    }

    /** The case named by the path's :id, or 404. */
    static JSONObject find(EstateServer s, EstateServer.Request r) {
        JSONObject c = EstateServer.byId(s.cases, r.path("id"));
        if (c == null) {
            throw new EstateServer.Fail(404, "没有这个单子");
        }
        return c;
    }

    static boolean mine(JSONObject c, EstateServer.Request r) {
        return c.optInt("estate_id") == r.user.optInt("id");
    }

    static boolean closed(JSONObject c) {
        return c.optString("status").equals("finished") || c.optString("status").equals("canceled");
    }

    /** The state the app shows for a status. */
    static String state(String status) {
        switch (status) {
            case "new":
                return "新单";
            case "dealing":
                return "交易";
            case "finished":
                return "完成";
            case "canceled":
                return "取消";
            default:
                return "跟进";
        }
    }

    /**
     * The detail's step buttons for a status: clickable "true"/"false" and nav_to "form" (a step
     * to do) or "html5" (a page of a step done).
     */
    static JSONObject navs(String status) throws JSONException {
        List<String> order = Arrays.asList("new", "following", "confirmed", "offered", "dealing", "finished");
        int at = order.indexOf(status);
        return new JSONObject()
                .put("visit", nav(at >= 1, "form"))
                .put("customer_confirm", nav(at >= 1, at == 1 ? "form" : "html5"))
                .put("offer", nav(at >= 2, "form"))
                .put("deal", nav(at >= 4, at == 4 ? "form" : "html5"));
    }

    static JSONObject nav(boolean clickable, String navTo) throws JSONException {
        return new JSONObject().put("clickable", String.valueOf(clickable)).put("nav_to", navTo);
    }

    static String actionTip(String status) {
        switch (status) {
            case "new":
                return "请接受或让出此单";
            case "following":
                return "请安排看房，并请客户确认";
            case "confirmed":
                return "客户已确认，请报价";
            case "offered":
                return "已报价，等待中介提交成交";
            case "dealing":
                return "中介已提交成交，请确认";
            default:
                return "";
        }
    }

    /** A case as the app reads it: the stored fields plus state, navs, action_tip and estate. */
    static JSONObject view(EstateServer s, JSONObject c) throws JSONException {
        String status = c.optString("status");
        JSONObject owner = EstateServer.byId(s.accounts, c.opt("estate_id"));
        JSONObject estate = new JSONObject();
        if (owner != null) {
            estate.put("id", owner.opt("id")).put("name", owner.optString("name")).put("phone", owner.optString("phone"));
        }
        return EstateServer.copy(c)
                .put("state", state(status))
                .put("navs", navs(status))
                .put("action_tip", actionTip(status))
                .put("estate", estate);
    }

    /** Open cases in sections 新单, 跟进, 交易; the 新单 section comes first even when empty if keepFirst. */
    static JSONArray sections(JSONArray cases, boolean keepFirst) throws JSONException {
        JSONArray sections = new JSONArray();
        for (String label : new String[]{"新单", "跟进", "交易"}) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < cases.length(); i++) {
                if (cases.getJSONObject(i).optString("state").equals(label)) list.put(cases.getJSONObject(i));
            }
            if (list.length() > 0 || (keepFirst && sections.length() == 0)) {
                sections.put(new JSONObject().put("label", label).put("cases", list));
            }
        }
        return sections;
    }
}
