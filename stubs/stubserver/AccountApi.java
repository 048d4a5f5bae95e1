// Stand-in for the estate API server (Common.URL_BASE), used in runs and tests. Not production code.
package stubserver;

import org.json.JSONObject;

import stubserver.EstateServer.Fail;

/** Account endpoints: sign in/out, SMS codes, profile, password, app info, push receivers. */
class AccountApi {

    static void register(EstateServer s) {
        s.guest("POST", "/api/estate/sign_in", r -> {
            String phone = r.require("phone", "请输入手机号");
            JSONObject account = s.accountByPhone(phone);
            String password = r.param("password");
            String code = r.param("token");
            if (password != null && !password.isEmpty()) {
                if (account == null || !password.equals(account.optString("password"))) {
                    throw new Fail(400, "手机号或密码错误");
                }
            } else if (code != null && !code.isEmpty()) {
                if (account == null || !s.takeCode("sign_in", phone, code)) {
                    throw new Fail(400, "验证码错误");
                }
            } else {
                throw new Fail(400, "请输入密码");
            }
            String token = EstateServer.newToken();
            s.tokens.put(token, account);
            return profile(account).put("token", token);
        });

        s.guest("POST", "/verification/sign_in", r -> {
            s.sendCode("sign_in", knownPhone(s, r.require("phone", "请输入手机号")));
            return new JSONObject();
        });

        s.guest("POST", "/verification/password_reset", r -> {
            s.sendCode("reset", knownPhone(s, r.require("phone", "请输入手机号")));
            return new JSONObject();
        });

        s.on("PUT", "/verification/password_reset", r -> {
            s.sendCode("reset", r.user.optString("phone"));
            return new JSONObject();
        });

        s.on("PUT", "/api/user/password", r -> {
            String code = r.require("token", "请输入验证码");
            String password = r.require("password", "请输入新密码");
            if (!s.takeCode("reset", r.user.optString("phone"), code)) {
                throw new Fail(400, "验证码错误");
            }
            r.user.put("password", password);
            s.tokens.values().removeIf(a -> a == r.user);
            String token = EstateServer.newToken();
            s.tokens.put(token, r.user);
            return new JSONObject().put("token", token);
        });

        s.on("PUT", "/api/user", r -> {
            String name = r.require("name", "请输入姓名");
            byte[] avatar = r.file("avatar");
            r.user.put("name", name);
            if (r.param("position") != null) {
                r.user.put("position", r.param("position"));
            }
            if (r.param("email") != null) {
                r.user.put("email", r.param("email"));
            }
            if (avatar != null) {
                int n = 1;
                String id = String.valueOf(r.user.opt("id"));
                while (s.files.containsKey("/files/avatars/" + id + "-" + n + ".png")) {
                    n++;
                }
                String path = "/files/avatars/" + id + "-" + n + ".png";
                s.files.put(path, avatar);
                s.files.put(path + ".mini", avatar);
                r.user.put("avatar", path);
            }
            return profile(r.user).put("token", r.token);
        });

        s.on("DELETE", "/api/estate/sign_out", r -> {
            s.tokens.remove(r.token);
            return new JSONObject();
        });

        s.guest("GET", "/api/app_info/estate", r -> {
            String url = s.appInfo.optString("download_url", "/download/estate");
            if (url.startsWith("/")) {
                url = r.baseUrl() + url;
            }
            return EstateServer.copy(s.appInfo).put("download_url", url);
        });
        s.page("/download/estate", "<html><head><meta charset=\"utf-8\"><title>下载</title></head>"
                + "<body><h1>房产管家 安卓版</h1><p>测试服务器没有安装包。</p></body></html>");

        s.on("POST", "/api/receivers", r -> {
            String id = r.require("registration_id", "缺少推送ID");
            String platform = r.param("platform");
            s.receivers.removeIf(x -> x.optString("registration_id").equals(id));
            s.receivers.add(new JSONObject()
                    .put("account_id", r.user.opt("id"))
                    .put("phone", r.user.optString("phone"))
                    .put("registration_id", id)
                    .put("platform", platform == null ? "" : platform));
            return new JSONObject();
        });
    }

    /** The account as the client sees it: everything but the password. */
    static JSONObject profile(JSONObject account) {
        JSONObject p = EstateServer.copy(account);
        p.remove("password");
        return p;
    }

    private static String knownPhone(EstateServer s, String phone) {
        if (s.accountByPhone(phone) == null) {
            throw new Fail(400, "该手机号未注册");
        }
        return phone;
    }
}
