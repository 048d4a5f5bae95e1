// Stand-in for the estate API server (Common.URL_BASE), used in runs and tests. Not production code.
package stubserver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Case step endpoints: visits, customer confirmation (contracts), offers and the deal. The step
 * data lives here, seeded from seed/steps.json, and each step moves the case's "status" (see
 * CaseApi): a contract following → confirmed, an offer → offered (deleting the last one goes back
 * to confirmed), deal dealing → finished, reject_deal dealing → offered. The pages it hands out
 * (confirmation, deal) are served by s.page.
 */
class StepApi {
    final EstateServer s;
    final JSONObject options;
    final JSONObject contracts;
    /** case id -> its visits / its offers. */
    final Map<String, JSONArray> visits = new HashMap<>();
    final Map<String, JSONArray> offers = new HashMap<>();
    int nextVisit = 1;
    int nextOffer = 1;

    StepApi(EstateServer s) throws JSONException {
        this.s = s;
        JSONObject seed = new JSONObject(s.readSeed("steps.json", "{}"));
        options = seed.optJSONObject("options") == null ? new JSONObject() : seed.getJSONObject("options");
        contracts = seed.optJSONObject("contracts") == null ? new JSONObject() : seed.getJSONObject("contracts");
        JSONObject v = seed.optJSONObject("visits") == null ? new JSONObject() : seed.getJSONObject("visits");
        for (Iterator<String> it = v.keys(); it.hasNext(); ) {
            String id = it.next();
            visits.put(id, v.getJSONArray(id));
            nextVisit = Math.max(nextVisit, EstateServer.nextId(v.getJSONArray(id)));
        }
        JSONObject o = seed.optJSONObject("offers") == null ? new JSONObject() : seed.getJSONObject("offers");
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String id = it.next();
            offers.put(id, o.getJSONArray(id));
            nextOffer = Math.max(nextOffer, EstateServer.nextId(o.getJSONArray(id)));
        }
    }

    static void register(EstateServer s) {
        StepApi api;
        try {
            api = new StepApi(s);
        } catch (JSONException e) {
            throw new IllegalStateException("bad seed steps.json: " + e, e);
        }
        api.routes();
    }

    void routes() {
        // ---- visits ----
        s.on("GET", "/api/estate/cases/:id/visits", r -> {
            JSONObject c = CaseApi.find(s, r);
            JSONArray list = new JSONArray();
            for (int i = 0; i < visits(c).length(); i++) {
                list.put(visitView(c, visits(c).getJSONObject(i)));
            }
            return new JSONObject().put("visits", list);
        });

        s.on("GET", "/api/estate/cases/:id/visits/:visit", r -> {
            JSONObject c = CaseApi.find(s, r);
            return visitView(c, visit(c, r));
        });

        s.on("PUT", "/api/estate/cases/:id/visits/:visit", r -> {
            JSONObject c = own(r);
            JSONObject v = visit(c, r);
            if (!visitView(c, v).getBoolean("editable")) {
                throw new EstateServer.Fail(422, "该看房记录不能修改");
            }
            String visitAt = r.require("visit_at", "请输入看房时间");
            String name = r.require("contact_name", "请输入联系人名称");
            String phone = r.require("contact_phone", "请输入联系电话");
            String state = r.param("state");
            if (!"完成".equals(state) && !"取消".equals(state)) {
                throw new EstateServer.Fail(422, "请选择看房状态");
            }
            v.put("visit_at", visitAt).put("contact_name", name).put("contact_phone", phone)
                    .put("note", r.param("note") == null ? "" : r.param("note")).put("state", state);
            if (state.equals("完成")) {
                c.put("visit_at", visitAt);
            }
            return visitView(c, v);
        });

        // ---- customer confirmation ----
        s.on("GET", "/api/estate/cases/:id/confirm", r -> {
            JSONObject c = CaseApi.find(s, r);
            String path = "/pages/cases/" + c.opt("id") + "/confirm";
            JSONObject contract = contracts.optJSONObject(c.optString("id"));
            s.page(path, page("客户确认", "客户：" + c.getJSONObject("customer").optString("name"),
                    "中介：" + c.getJSONObject("agent").optString("company_name") + " " + c.getJSONObject("agent").optString("name"),
                    "楼盘：" + c.getJSONObject("building").optString("name"),
                    contract == null ? "客户尚未确认" : "付款时间：" + contract.optString("pay_days") + "天，"
                            + contract.optString("payment_clause") + "，佣金" + contract.optString("commission_ratio")
                            + "%（" + contract.optString("commission_type") + "）"));
            return new JSONObject().put("url", r.baseUrl() + path)
                    .put("customer", c.getJSONObject("customer")).put("agent", c.getJSONObject("agent"))
                    .put("building", c.getJSONObject("building")).put("options", options);
        });

        s.on("POST", "/api/estate/cases/:id/contracts", r -> {
            JSONObject c = own(r);
            if (!c.optString("status").equals("following")) {
                throw new EstateServer.Fail(422, "该单不能确认");
            }
            String payDays = r.require("pay_days", "请输入付款时间");
            String ratio = r.require("commission_ratio", "请输入佣金比例");
            if (!payDays.matches("\\d+")) {
                throw new EstateServer.Fail(422, "付款时间须为天数");
            }
            if (!ratio.matches("\\d+(\\.\\d+)?") || Double.parseDouble(ratio) > 100) {
                throw new EstateServer.Fail(422, "佣金比例须在0到100之间");
            }
            String clause = r.param("payment_clause");
            String type = r.param("commission_type");
            if (!contains(options.optJSONArray("payment_clauses"), clause)) {
                throw new EstateServer.Fail(422, "请选择付款条件");
            }
            if (!contains(options.optJSONArray("commission_types"), type)) {
                throw new EstateServer.Fail(422, "请选择佣金类型");
            }
            contracts.put(c.optString("id"), new JSONObject().put("pay_days", payDays).put("payment_clause", clause)
                    .put("commission_ratio", ratio).put("commission_type", type));
            c.put("status", "confirmed");
            return CaseApi.view(s, c);
        });

        // ---- offers ----
        s.on("GET", "/api/estate/cases/:id/offers", r -> {
            JSONObject c = CaseApi.find(s, r);
            JSONArray groups = new JSONArray();
            for (int i = 0; i < offers(c).length(); i++) {
                JSONObject offer = offerView(offers(c).getJSONObject(i));
                String label = offer.optString("building");
                JSONObject group = null;
                for (int g = 0; g < groups.length(); g++) {
                    if (groups.getJSONObject(g).optString("label").equals(label)) {
                        group = groups.getJSONObject(g);
                    }
                }
                if (group == null) {
                    group = new JSONObject().put("label", label).put("offers", new JSONArray());
                    groups.put(group);
                }
                group.getJSONArray("offers").put(offer);
            }
            return groups;
        });

        s.on("GET", "/api/estate/cases/:id/offers/new", r -> {
            JSONObject c = CaseApi.find(s, r);
            JSONObject offer = EstateServer.byId(offers(c), r.param("offer_id"));
            if (offer == null) {
                throw new EstateServer.Fail(404, "没有这个报价");
            }
            return offerView(offer);
        });

        s.on("POST", "/api/estate/cases/:id/offers", r -> {
            JSONObject c = offering(r);
            List<String> ids = r.params("properties");
            if (ids.isEmpty()) {
                throw new EstateServer.Fail(422, "请选择单元");
            }
            for (String id : ids) {
                JSONObject unit = unit(id);
                if (unit == null || !unit.optString("status").equals("un_rent")) {
                    throw new EstateServer.Fail(422, (unit == null ? id : unit.optString("house_number")) + "不可租");
                }
            }
            String rental = r.require("rental", "请输入单价租金！");
            String leaseTerm = r.require("lease_term", "请输入租期！");
            String freePeriod = r.require("free_period", "请输入免租期！");
            if (!rental.matches("\\d+(\\.\\d+)?") || !leaseTerm.matches("\\d+") || !freePeriod.matches("\\d+")) {
                throw new EstateServer.Fail(422, "租金、租期和免租期须为数字");
            }
            String decoration = r.param("decoration_type");
            if (decoration == null || !decoration.matches("[0-3]")) {
                throw new EstateServer.Fail(422, "请输入装修情况！");
            }
            String furniture = String.valueOf(r.param("has_furniture"));
            if (!furniture.matches("0|1|true|false")) {
                throw new EstateServer.Fail(422, "请输入家具情况！");
            }
            JSONObject offer = new JSONObject().put("id", nextOffer++).put("properties", new JSONArray(ids))
                    .put("rental", rental).put("lease_term", leaseTerm).put("free_period", freePeriod)
                    .put("decoration_type", Integer.parseInt(decoration))
                    .put("has_furniture", furniture.equals("1") || furniture.equals("true"));
            offers(c).put(offer);
            c.put("status", "offered");
            return offerView(offer);
        });

        s.on("DELETE", "/api/estate/cases/:id/offers/:offer", r -> {
            JSONObject c = offering(r);
            JSONArray list = offers(c);
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).optString("id").equals(r.path("offer"))) {
                    list.remove(i);
                    if (list.length() == 0) {
                        c.put("status", "confirmed");
                    }
                    return CaseApi.view(s, c);
                }
            }
            throw new EstateServer.Fail(404, "没有这个报价");
        });

        // ---- deal ----
        s.on("GET", "/api/estate/cases/:id/deal", r -> {
            JSONObject c = CaseApi.find(s, r);
            String status = c.optString("status");
            if (!status.equals("dealing") && !status.equals("finished")) {
                throw new EstateServer.Fail(422, "中介尚未提交成交");
            }
            String path = "/pages/cases/" + c.opt("id") + "/deal";
            JSONArray list = offers(c);
            JSONObject offer = list.length() == 0 ? null : offerView(list.getJSONObject(list.length() - 1));
            s.page(path, page(status.equals("finished") ? "已成交" : "成交确认",
                    "客户：" + c.getJSONObject("customer").optString("name"),
                    "楼盘：" + c.getJSONObject("building").optString("name"),
                    offer == null ? "无报价" : "单元：" + offer.optString("house_numbers") + "，面积："
                            + offer.optString("floorage") + "㎡，单价：" + offer.optString("rental") + "元/平方米/月"));
            return new JSONObject().put("url", r.baseUrl() + path);
        });

        s.on("POST", "/api/estate/cases/:id/deal", r -> {
            JSONObject c = dealing(r);
            c.put("status", "finished");
            return CaseApi.view(s, c);
        });

        s.on("POST", "/api/estate/cases/:id/reject_deal", r -> {
            JSONObject c = dealing(r);
            c.put("deal_rejected_note", r.require("note", "请输入退回理由"));
            c.put("status", "offered");
            return CaseApi.view(s, c);
        });
    }

    /** The case of the path, which must be the signed-in user's. */
    JSONObject own(EstateServer.Request r) {
        JSONObject c = CaseApi.find(s, r);
        if (!CaseApi.mine(c, r)) {
            throw new EstateServer.Fail(403, "不是您的单子");
        }
        return c;
    }

    JSONObject offering(EstateServer.Request r) {
        JSONObject c = own(r);
        if (!c.optString("status").equals("confirmed") && !c.optString("status").equals("offered")) {
            throw new EstateServer.Fail(422, "该单不能报价");
        }
        return c;
    }

    JSONObject dealing(EstateServer.Request r) {
        JSONObject c = own(r);
        if (!c.optString("status").equals("dealing")) {
            throw new EstateServer.Fail(422, "该单不在成交确认中");
        }
        return c;
    }

    /** A case's visits; one with none on record has the visit it was booked with. */
    JSONArray visits(JSONObject c) throws JSONException {
        String id = c.optString("id");
        if (!visits.containsKey(id)) {
            JSONObject customer = c.getJSONObject("customer");
            boolean open = c.optString("status").equals("new") || c.optString("status").equals("following");
            visits.put(id, new JSONArray().put(new JSONObject().put("id", nextVisit++)
                    .put("visit_at", c.optString("visit_at")).put("contact_name", customer.optString("contact_name"))
                    .put("contact_phone", customer.optString("contact_phone")).put("note", "")
                    .put("state", open ? "待完成" : "完成")));
        }
        return visits.get(id);
    }

    JSONObject visit(JSONObject c, EstateServer.Request r) throws JSONException {
        JSONObject v = EstateServer.byId(visits(c), r.path("visit"));
        if (v == null) {
            throw new EstateServer.Fail(404, "没有这个看房记录");
        }
        return v;
    }

    /** A visit as the app reads it: editable while still to be done on an open case. */
    static JSONObject visitView(JSONObject c, JSONObject v) throws JSONException {
        return EstateServer.copy(v).put("editable", v.optString("state").equals("待完成") && !CaseApi.closed(c));
    }

    JSONArray offers(JSONObject c) {
        return offers.computeIfAbsent(c.optString("id"), k -> new JSONArray());
    }

    /** An offer with its units ({id, house_number, floorage}), their total floorage and building. */
    JSONObject offerView(JSONObject offer) throws JSONException {
        JSONObject view = EstateServer.copy(offer);
        JSONArray units = new JSONArray();
        double floorage = 0;
        StringBuilder numbers = new StringBuilder();
        JSONArray ids = offer.getJSONArray("properties");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject unit = unit(ids.optString(i));
            if (unit != null) {
                units.put(new JSONObject().put("id", unit.opt("id")).put("house_number", unit.optString("house_number"))
                        .put("floorage", unit.opt("floorage")));
                floorage += unit.optDouble("floorage");
                numbers.append(numbers.length() == 0 ? "" : " ").append(unit.optString("house_number"));
                view.put("building", view.optString("building", unit.optString("building")));
            }
        }
        return view.put("properties", units).put("house_numbers", numbers.toString())
                .put("floorage", floorage == Math.rint(floorage) ? (Object) (long) floorage : (Object) floorage);
    }

    /** The unit of that id in any building, with its building's name under "building"; or null. */
    JSONObject unit(String id) throws JSONException {
        for (int b = 0; b < s.buildings.length(); b++) {
            JSONObject building = s.buildings.getJSONObject(b);
            JSONObject unit = EstateServer.byId(building.optJSONArray("properties"), id);
            if (unit != null) {
                return EstateServer.copy(unit).put("building", building.optString("name"));
            }
        }
        return null;
    }

    static String page(String title, String... lines) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>");
        for (String line : lines) {
            html.append("<p>").append(line).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }
}
