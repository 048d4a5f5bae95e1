// Stand-in for the estate API server (Common.URL_BASE), used in runs and tests. Not production code.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.EstateServer.Fail;

/**
 * Building endpoints: the list, one building with its units (in_rent_ratio counted from them),
 * and the three unit edits (leases, for_rent, visible).
 */
class BuildingApi {

    /** Common.Decoration's labels in ordinal order (Unknown, Deluxe, Simple, Clear). */
    static final List<String> DECORATIONS = Arrays.asList("不详", "精装", "简装", "清水");

    static void register(EstateServer s) {
        s.on("GET", "/api/estate/buildings", r -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < s.buildings.length(); i++) {
                JSONObject b = s.buildings.optJSONObject(i);
                list.put(new JSONObject().put("id", b.opt("id")).put("name", b.optString("name")));
            }
            return list;
        });

        s.on("GET", "/api/estate/buildings/:id", r -> {
            JSONObject b = EstateServer.copy(building(s, r));
            JSONArray units = b.optJSONArray("properties");
            int leased = 0;
            for (int i = 0; i < units.length(); i++) {
                if (units.optJSONObject(i).optString("status").equals("in_rent")) {
                    leased++;
                }
            }
            return b.put("in_rent_ratio", (units.length() == 0 ? 0 : Math.round(leased * 100f / units.length())) + "%");
        });

        s.on("POST", "/api/estate/buildings/:id/leases", r -> {
            List<JSONObject> units = units(building(s, r), r);
            String date = r.require("expiration_date", "请输入到期时间!");
            String company = r.require("company_name", "请输入公司名!");
            double rental = number(r.require("rental", "请输入租金!"), "租金");
            double period = number(r.require("rent_free_period", "请输入优惠期!"), "优惠期");
            for (JSONObject unit : units) {
                JSONObject info = unit.optJSONObject("un_rent_info");
                unit.put("lease_info", new JSONObject().put("company", company).put("expiration_date", date)
                        .put("rental", rental).put("rent_free_period", period)
                        .put("recommended_count", info == null ? 0 : info.optInt("recommended_count")));
                unit.remove("un_rent_info");
                unit.put("status", "in_rent").put("current_rent", rental);
            }
            return new JSONObject();
        });

        s.on("PUT", "/api/estate/buildings/:id/properties/for_rent", r -> {
            List<JSONObject> units = units(building(s, r), r);
            int decoration = DECORATIONS.indexOf(r.require("decoration_type", "请输入装修情况！"));
            String furniture = r.require("has_furniture", "请输入家具情况！");
            double rental = number(r.require("rental", "请输入租金!"), "租金");
            for (JSONObject unit : units) {
                JSONObject lease = unit.optJSONObject("lease_info");
                unit.put("un_rent_info", new JSONObject().put("rental", rental).put("decoration_type", decoration)
                        .put("has_furniture", furniture.equals("有"))
                        .put("recommended_count", lease == null ? 0 : lease.optInt("recommended_count")));
                unit.remove("lease_info");
                unit.put("status", "un_rent").put("current_rent", rental);
            }
            return new JSONObject();
        });

        s.on("POST", "/api/estate/buildings/:id/properties/visible", r -> {
            List<JSONObject> units = units(building(s, r), r);
            String visible = r.param("visible");
            if (!"true".equals(visible) && !"false".equals(visible)) {
                throw new Fail(422, "请设置是否可见");
            }
            for (JSONObject unit : units) {
                unit.put("visible", visible.equals("true"));
            }
            return new JSONObject();
        });
    }

    static JSONObject building(EstateServer s, EstateServer.Request r) {
        JSONObject b = EstateServer.byId(s.buildings, r.path("id"));
        if (b == null) {
            throw new Fail(404, "大楼不存在");
        }
        return b;
    }

    /** The building's units named by "properties": repeated fields or one JSON array text. */
    static List<JSONObject> units(JSONObject building, EstateServer.Request r) throws Exception {
        List<String> ids = new ArrayList<>(r.params("properties"));
        if (ids.size() == 1 && ids.get(0).startsWith("[")) {
            JSONArray array = new JSONArray(ids.remove(0));
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.optString(i));
            }
        }
        if (ids.isEmpty()) {
            throw new Fail(422, "请选择单元格！");
        }
        List<JSONObject> units = new ArrayList<>();
        for (String id : ids) {
            JSONObject unit = EstateServer.byId(building.optJSONArray("properties"), id);
            if (unit == null) {
                throw new Fail(422, "单元不存在: " + id);
            }
            units.add(unit);
        }
        return units;
    }

    static double number(String text, String name) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new Fail(422, name + "必须是数字");
        }
    }
}
