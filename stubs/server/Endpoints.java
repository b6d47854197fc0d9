// Stand-in for the product's backend servers (see the class comment below and README).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privenex.parent.utils.AESHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import server.Store.Account;
import server.Store.Child;
import server.Store.Device;
import server.Store.Order;

import static server.Store.list;
import static server.Store.now;
import static server.Store.str;
import static server.Store.text;

/**
 * Backend stand-in: every endpoint the app calls, grouped by family, answered from the Store in
 * exactly the shape its model parses. Requests carry one AES "data" parameter (query or form);
 * replies carry an integer "code" and, where the model decrypts one, an AES "data".
 */
final class Endpoints {

    /** One request as the proxy read it; d is the decrypted "data" JSON, arg the last path segment. */
    static final class Req {
        String method, host, path, arg, contentType = "";
        Map<String, String> params = new HashMap<>();
        byte[] body = new byte[0];
        JsonObject d = new JsonObject();

        String p(String key) {
            return str(d, key);
        }
    }

    /** A reply; JSON unless type says otherwise. */
    static final class Res {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** An app-level failure: answered {"code": code}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            super("code " + code);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private final Store s;
    private final Map<String, Handler> routes = new HashMap<>();

    Endpoints(Store s) {
        this.s = s;
        userRoutes();
        childRoutes();
        appRoutes();
        recordRoutes();
        bookmarkAndContactRoutes();
        feedbackRoutes();
        payRoutes();
        messageRoutes();
    }

    /** Routes a request: exact path first, then "parent/{}" with the last segment as arg. */
    Res handle(Req r) {
        String path = r.path.replaceAll("^/+|/+$", "");
        Handler h = routes.get(path);
        if (h == null && path.contains("/")) {
            h = routes.get(path.substring(0, path.lastIndexOf('/')) + "/{}");
            r.arg = path.substring(path.lastIndexOf('/') + 1);
        }
        if (h == null && "images.example".equals(r.host)) {
            h = this::image;
        }
        if (h == null) {
            return json(404, reply(404));
        }
        String data = r.params.get("data");
        if (data != null) {
            // Base64 has no spaces: a '+' that arrived unescaped was decoded to ' '.
            String plain = AESHelper.decrypt(data.replace(' ', '+'), AESHelper.getKey());
            if (plain != null && plain.trim().startsWith("{")) {
                r.d = new JsonParser().parse(plain).getAsJsonObject();
            }
        }
        synchronized (s) {
            try {
                Object out = h.handle(r);
                return out instanceof Res ? (Res) out : json(200, (JsonObject) out);
            } catch (Fail f) {
                return json(200, reply(f.code));
            } catch (Exception e) {
                e.printStackTrace();
                return json(500, reply(500));
            }
        }
    }

    // ---------------------------------------------------------------- accounts, devices, binding

    private void userRoutes() {
        // parent phone registration (UserModel, RegService, RegisterService)
        routes.put("device", r -> {
            Device dev = null;
            for (Device x : s.devices.values()) {
                if (!r.p("device_unique").isEmpty() && r.p("device_unique").equals(x.unique)) {
                    dev = x;
                }
            }
            if (dev == null) {
                dev = new Device();
                dev.id = String.valueOf(s.nextId());
                dev.unique = r.p("device_unique");
                dev.imToken = s.hex(12);
                s.devices.put(dev.id, dev);
            }
            dev.token = r.p("device_token");
            dev.model = r.p("device");
            dev.systemVer = r.p("system_ver");
            dev.type = r.p("device_type");
            dev.brand = r.p("mobile_brand");
            dev.appVersion = r.p("app_version");
            dev.umeng = "1".equals(r.p("is_umeng"));
            JsonObject o = reply(200);
            o.addProperty("device_id", dev.id);
            o.addProperty("rong_cloud_token", dev.imToken);
            return o;
        });
        routes.put("device/{}", r -> {
            Device dev = device(r.arg);
            if (!r.p("device_token").isEmpty()) {
                dev.token = r.p("device_token");
            }
            if (!r.p("device_unique").isEmpty()) {
                dev.unique = r.p("device_unique");
            }
            dev.umeng = dev.umeng || "1".equals(r.p("is_umeng"));
            return reply(200);
        });
        routes.put("custom/getRongCloudImToken", r -> {
            JsonObject o = reply(200);
            o.addProperty("rong_cloud_token", device(r.p("device_id")).imToken);
            return o;
        });

        // mobile accounts: SMS code, register / forgotten password, login. setPassword takes a mobile
        // whose code checkMobileCode accepted (the screens send the country as v_code) or the code
        // itself as v_code (as UserModel.SetPassword's comment has it).
        final java.util.Set<String> checked = new java.util.HashSet<>();
        routes.put("parents/user/checkMobile", r -> {
            String c = r.p("c_code"), mobile = r.p("mobile");
            if (c.isEmpty() || mobile.isEmpty()) {
                throw new Fail(1012);
            }
            String code = String.format("%04d", s.random.nextInt(10000));
            s.smsCodes.put(c + " " + mobile, code);
            System.out.println("SMS to +" + c + " " + mobile + ": " + code);
            JsonObject o = reply(200);
            o.addProperty("is_exist", s.account(c, mobile) != null ? "1" : "0");
            return o;
        });
        routes.put("parents/user/checkMobileCode", r -> {
            String c = r.p("c_code"), mobile = r.p("mobile");
            String issued = s.smsCodes.get(c + " " + mobile);
            if (issued == null || !issued.equals(r.p("code"))) {
                throw new Fail(1020);
            }
            checked.add(c + " " + mobile);
            boolean exists = s.account(c, mobile) != null;
            if ("1".equals(r.p("scene"))) {
                return reply(exists ? 1013 : 200);   // register: only a new number
            }
            return reply(exists ? 200 : 1023);       // bind (2) / forgotten password (3): a known number
        });
        routes.put("parents/user/setPassword", r -> {
            String c = r.p("c_code"), mobile = r.p("mobile");
            String issued = s.smsCodes.get(c + " " + mobile);
            if (!checked.contains(c + " " + mobile) && (issued == null || !issued.equals(r.p("v_code")))) {
                throw new Fail(1020);
            }
            checkPassword(r.p("password"), r.p("repassword"));
            Account a = s.account(c, mobile);
            if (a == null) {
                a = s.newAccount();
                a.cCode = c;
                a.mobile = mobile;
            }
            a.password = r.p("password");
            a.deviceId = r.p("device_id");
            s.smsCodes.remove(c + " " + mobile);
            checked.remove(c + " " + mobile);
            return reply(200);
        });
        routes.put("parents/user/login", r -> {
            Account a = s.account(r.p("c_code"), r.p("mobile"));
            if (a == null) {
                throw new Fail(1023);   // not registered (1013 is "already registered")
            }
            if (a.password == null || !a.password.equals(r.p("password"))) {
                throw new Fail(1014);
            }
            a.deviceId = r.p("device_id");
            return user(a, 200);
        });
        routes.put("parents/home/all", r -> {
            Account a = auth(r);
            if (!String.valueOf(a.id).equals(r.p("parents_users_id"))) {
                throw new Fail(1016);
            }
            return user(a, 200);
        });
        routes.put("parents/user/changePassWord", r -> {
            Account a = auth(r);
            if (!String.valueOf(a.id).equals(r.p("parents_users_id"))) {
                throw new Fail(1016);
            }
            if (!r.p("oldpassword").equals(a.password)) {
                throw new Fail(1014);
            }
            checkPassword(r.p("password"), r.p("repassword"));
            a.password = r.p("password");
            return reply(200);
        });

        // third-party sign-in: an unknown platform user (platform id + its user id, sent as auth_token)
        // gets a tp_incr_id to bind to a mobile account
        routes.put("parents/user/thirdPartyLogin", r -> {
            String user = r.p("third_party_id") + " " + r.p("auth_token");
            for (Account a : s.accounts.values()) {
                if (a.thirdParty.contains(user)) {
                    a.deviceId = r.p("device_id");
                    return user(a, 200);
                }
            }
            String tp = String.valueOf(s.nextId());
            s.thirdPartyPending.put(tp, user);
            JsonObject o = reply(1036);
            o.addProperty("tp_incr_id", tp);
            return o;
        });
        routes.put("parents/user/bindThirdPartyUser", r -> {
            Account a = s.account(r.p("c_code"), r.p("mobile"));
            if (a == null) {
                throw new Fail(1023);
            }
            String tp = s.thirdPartyPending.remove(r.p("tp_incr_id"));
            if (tp != null) {
                a.thirdParty.add(tp);
            }
            a.deviceId = r.p("device_id");
            return user(a, 200);
        });

        // e-mail accounts (the older screens)
        routes.put("parents/user/register", r -> {
            if (r.p("email").isEmpty()) {
                throw new Fail(1012);
            }
            if (s.accountByEmail(r.p("email")) != null) {
                throw new Fail(1022);
            }
            checkPassword(r.p("password"), r.p("repassword"));
            Account a = s.newAccount();
            a.email = r.p("email");
            a.password = r.p("password");
            a.deviceId = r.p("device_id");
            return reply(200);
        });
        routes.put("parents/user/forgetPassword", r -> {
            if (s.accountByEmail(r.p("email")) == null) {
                throw new Fail(1013);
            }
            String code = String.format("%04d", s.random.nextInt(10000));
            s.smsCodes.put(r.p("email").toLowerCase(), code);
            System.out.println("Mail to " + r.p("email") + ": " + code);
            return reply(200);
        });
        routes.put("parents/user/checkVerifyCode", r -> {
            String issued = s.smsCodes.get(r.p("email").toLowerCase());
            return reply(issued != null && issued.equals(r.p("code")) ? 200 : 1020);
        });
        routes.put("parents/user/checkForgetPassword", r -> {
            Account a = s.accountByEmail(r.p("email"));
            String issued = s.smsCodes.get(r.p("email").toLowerCase());
            if (a == null) {
                throw new Fail(1013);
            }
            if (issued == null || !issued.equals(r.p("code"))) {
                throw new Fail(1020);
            }
            checkPassword(r.p("password"), r.p("repassword"));
            a.password = r.p("password");
            s.smsCodes.remove(r.p("email").toLowerCase());
            return reply(200);
        });

        // home screen, version check
        routes.put("parents/home/info", r -> {
            Account a = auth(r);
            String lang = r.p("lang");
            Child c = a.children.contains(r.p("device_id")) ? s.children.get(r.p("device_id")) : null;
            long days = c == null ? 0 : (now() - c.boundSince) / 86400;
            JsonObject time = new JsonObject();
            time.addProperty("monitor_months", String.valueOf(days / 30));
            time.addProperty("monitor_days", String.valueOf(days % 30));
            JsonArray menus = new JsonArray();
            for (JsonElement e : list(s.seed, "menus")) {
                JsonObject m = e.getAsJsonObject(), h = new JsonObject();
                h.addProperty("id", str(m, "func_id"));
                h.addProperty("func_id", str(m, "func_id"));
                h.addProperty("title", text(m.get("title"), lang));
                h.addProperty("detail_title", text(m.get("detail_title"), lang));
                h.addProperty("image", str(m, "image"));
                h.addProperty("bind_data", c == null ? "0" : "1");
                h.addProperty("language", lang);
                h.addProperty("ispro", str(m, "ispro"));
                h.addProperty("count", String.valueOf(c == null ? 0 : count(c, str(m, "func_id"))));
                menus.add(h);
            }
            JsonObject o = reply(200);
            o.add("monitor_time", time);
            o.add("menus", menus);
            return o;
        });
        routes.put("custom/version", r -> {
            JsonObject rel = s.seed.has("release") ? s.seed.getAsJsonObject("release") : null;
            if (rel == null || compareVersions(r.p("version"), str(rel, "version")) >= 0) {
                return reply(202);
            }
            JsonObject o = reply(200);
            o.add("data", rel);
            return o;
        });
        // the release's APK at its download_url (UpdateManage downloads it): stand-in bytes
        if (s.seed.has("release")) {
            routes.put(str(s.seed.getAsJsonObject("release"), "download_url").replaceAll("^\\w+://[^/]+/+", ""),
                    r -> new Res(200, "application/vnd.android.package-archive", new byte[256 * 1024]));
        }
        routes.put("parents/user/checkFunUsePer", r -> {
            auth(r);
            JsonObject fun = s.seed.has("functions") ? s.seed.getAsJsonObject("functions") : new JsonObject();
            if (!fun.has(r.p("fun_name"))) {
                throw new Fail(1047);
            }
            JsonObject f = fun.getAsJsonObject(r.p("fun_name"));
            String lang = r.p("c_code").replace("+", "").matches("86|852|853|886") ? "zh-cn" : "en";
            JsonObject desc = new JsonObject();
            desc.add("fun_desc", f.has(lang) ? f.get(lang) : f.get("en"));
            return data(desc);
        });
    }

    // ---------------------------------------------------------------- child phones

    private void childRoutes() {
        routes.put("parents/reg/bindDevice", r -> {
            Account a = auth(r);
            Child c = s.children.get(r.p("children_device_id"));
            if (c == null) {
                throw new Fail(1017);
            }
            if (a.children.contains(c.id)) {
                throw new Fail(1019);
            }
            a.children.add(c.id);
            if (c.parents.isEmpty()) {
                c.boundSince = now();
            }
            c.parents.add(a.id);
            if (!r.p("device_name").isEmpty()) {
                c.name = r.p("device_name");
            }
            JsonObject info = new JsonObject();
            info.addProperty("device", c.model);
            info.addProperty("system_ver", c.systemVer);
            JsonObject o = reply(200);
            o.add("device_info", info);
            return o;
        });
        routes.put("parents/reg/unbindDevice", r -> {
            Account a = auth(r);
            Child c = child(a, r.p("children_device_id"));
            a.children.remove(c.id);
            c.parents.remove(a.id);
            return reply(200);
        });
        routes.put("parents/user/getChildInfo/{}", r -> {
            Child c = child(auth(r), r.arg);
            JsonObject o = childJson(c);
            o.addProperty("is_locked", c.isLocked);
            o.addProperty("is_uninstall", c.isUninstall);
            return data(o);
        });
        routes.put("parents/user/changeChildName", r -> {
            child(auth(r), r.p("device_id")).name = r.p("name");
            return reply(200);
        });
        routes.put("parents/user/updateChildInfo", r -> {
            Child c = child(auth(r), r.p("device_id"));
            JsonObject u = r.d.has("update_data") && r.d.get("update_data").isJsonObject()
                    ? r.d.getAsJsonObject("update_data") : new JsonObject();
            if (u.has("name")) c.name = str(u, "name");
            if (u.has("sex")) c.sex = str(u, "sex");
            if (u.has("birthday")) c.birthday = str(u, "birthday");
            if (u.has("relationship")) c.relationship = str(u, "relationship");
            if (u.has("is_locked")) c.isLocked = str(u, "is_locked");
            if (u.has("is_uninstall")) c.isUninstall = str(u, "is_uninstall");
            return reply(200);
        });
        routes.put("parents/user/resetPassword", r -> {
            child(auth(r), r.p("device_id")).passwordResets++;
            return reply(200);
        });
        // lock screen: 66656 unlocks (is_locked 1), 77757 locks (is_locked 0)
        routes.put("parents/instruction/command", r -> {
            Child c = child(auth(r), r.p("device_id"));
            if ("66656".equals(r.p("command"))) {
                c.isLocked = "1";
            } else if ("77757".equals(r.p("command"))) {
                c.isLocked = "0";
            } else {
                throw new Fail(1012);
            }
            return reply(200);
        });
        routes.put("parents/location/getRealTimeLocation/{}", r -> {
            Account a = auth(r);
            if (!String.valueOf(a.id).equals(r.arg)) {
                throw new Fail(1016);
            }
            JsonArray out = new JsonArray();
            for (String id : a.children) {
                Child c = s.children.get(id);
                if (c.location != null) {
                    JsonObject l = new JsonObject();
                    l.addProperty("device_id", c.id);
                    l.addProperty("childName", c.name);
                    l.addProperty("latitude", str(c.location, "latitude"));
                    l.addProperty("longitude", str(c.location, "longitude"));
                    l.addProperty("address", str(c.location, "address"));
                    out.add(l);
                }
            }
            return data(out);
        });
        // reverse geocoding (AddressModel): the address a child phone reported at that point
        routes.put("maps/api/geocode/json", r -> {
            // Unlike the Google Geocoding API, which reverse-geocodes any valid coordinate and
            // refuses requests without an API key, this stub reads only the latlng parameter and
            // ignores the key and every other one. It answers only with the address stored for a
            // child location within 0.001 degrees of both latitude and longitude. It gives
            // ZERO_RESULTS everywhere else and whenever latlng does not split into two numbers.
            // Each result carries formatted_address alone, without the geometry, place_id or
            // address_components the real service returns.
            String[] latLng = r.params.getOrDefault("latlng", "").split(",");
            JsonArray results = new JsonArray();
            for (Child c : s.children.values()) {
                if (c.location != null && latLng.length == 2 && near(c.location, latLng[0], latLng[1])) {
                    JsonObject one = new JsonObject();
                    one.addProperty("formatted_address", str(c.location, "address"));
                    results.add(one);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
            o.add("results", results);
            return o;
        });
    }

    // ---------------------------------------------------------------- restricted apps, groups

    private void appRoutes() {
        routes.put("parents/app/getAllAppInfo/{}", r -> data(toArray(child(auth(r), r.arg).apps)));
        routes.put("parents/app/getControlAppInfo/{}", r -> {
            String want = r.params.getOrDefault("is_control", "1");
            JsonArray out = new JsonArray();
            for (JsonObject app : child(auth(r), r.arg).apps) {
                if (want.equals(str(app, "is_control"))) {
                    out.add(app);
                }
            }
            return data(out);
        });
        routes.put("parents/app/updateControlAppInfo", r -> {
            Child c = child(auth(r), r.p("device_id"));
            setApps(c, r.p("is_control_app_id"), "is_control", "1");
            setApps(c, r.p("cancle_control_app_id"), "is_control", "0");
            return reply(200);
        });
        routes.put("parents/app/updateGroupAppInfo", r -> {
            Child c = child(auth(r), r.p("device_id"));
            group(c, r.p("group_id"));
            setApps(c, r.p("is_control_app_id"), "group_id", r.p("group_id"));
            setApps(c, r.p("cancle_control_app_id"), "group_id", "0");
            return reply(200);
        });
        routes.put("parents/app/getGroupInfo", r -> {
            Child c = child(auth(r), r.p("device_id"));
            String today = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sta"}[
                    Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
            JsonArray groups = new JsonArray();
            for (JsonObject g : c.groups) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(g, "id"));
                o.addProperty("group_name", str(g, "group_name").isEmpty() ? text(g.get("name"), r.p("lang")) : str(g, "group_name"));
                o.addProperty("control_text", str(g, "control_text"));
                o.addProperty("group_time_type", str(g, "group_time_type"));
                if (!str(g, "control_text").isEmpty()) {
                    JsonObject plan = new JsonParser().parse(str(g, "control_text")).getAsJsonObject();
                    if (plan.has(today)) {
                        o.addProperty("availabletime", str(plan.getAsJsonObject(today), "availabletime"));
                    }
                }
                groups.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("groups", groups);
            return data(out);
        });
        routes.put("parents/app/getGroupAppInfo/{}", r -> {
            Account a = auth(r);
            for (String id : a.children) {
                Child c = s.children.get(id);
                for (JsonObject g : c.groups) {
                    if (str(g, "id").equals(r.arg)) {
                        JsonArray out = new JsonArray();
                        for (JsonObject app : c.apps) {
                            if (r.arg.equals(str(app, "group_id"))) {
                                out.add(app);
                            }
                        }
                        return data(out);
                    }
                }
            }
            throw new Fail(1012);
        });
        routes.put("parents/app/editGroupInfo", r -> {
            JsonObject g = group(child(auth(r), r.p("device_id")), r.p("group_id"));
            if (!r.p("group_name").isEmpty()) {
                g.addProperty("group_name", r.p("group_name"));
            }
            g.addProperty("control_text", r.d.has("control_text") ? r.d.get("control_text").toString() : "");
            g.addProperty("group_time_type", r.p("group_time_type"));
            return reply(200);
        });
    }

    // ---------------------------------------------------------------- activity and interception records

    private void recordRoutes() {
        // app use per day, today first, seven days; a day without use is []
        routes.put("parents/monitor/getAppRecord/{}", r -> {
            Child c = child(auth(r), r.arg);
            JsonArray days = new JsonArray();
            long today = dayStart(now());
            for (int i = 0; i < 7; i++) {
                long day = today - 86400L * i, total = 0;
                JsonArray info = new JsonArray();
                for (JsonObject u : c.appUse) {
                    if (u.get("day").getAsLong() == day) {
                        JsonObject app = find(c.apps, str(u, "app_id"));
                        JsonObject one = new JsonObject();
                        one.addProperty("app_name", str(app, "app_name"));
                        one.addProperty("app_icon", str(app, "app_icon"));
                        one.addProperty("use_time", str(u, "seconds"));
                        info.add(one);
                        total += u.get("seconds").getAsLong();
                    }
                }
                if (info.size() == 0) {
                    days.add(new JsonArray());
                } else {
                    JsonObject d = new JsonObject();
                    d.addProperty("all_use_time", String.valueOf(total));
                    d.add("app_info", info);
                    days.add(d);
                }
            }
            return data(days);
        });
        routes.put("parents/monitor/deleteAppRecord", r -> {
            child(auth(r), r.p("device_id")).appUse.clear();
            return reply(200);
        });
        routes.put("parents/monitor/getBrowerRecord/{}", r -> {
            Child c = child(auth(r), r.arg);
            JsonArray days = new JsonArray();
            long today = dayStart(now());
            for (int i = 0; i < 7; i++) {
                JsonArray day = new JsonArray();
                for (JsonObject w : c.web) {
                    if (w.get("day").getAsLong() == today - 86400L * i) {
                        JsonObject one = new JsonObject();
                        one.addProperty("title", str(w, "title"));
                        one.addProperty("url", str(w, "url"));
                        day.add(one);
                    }
                }
                days.add(day);
            }
            return data(days);
        });
        routes.put("parents/monitor/deleteBrowerRecord", r -> {
            child(auth(r), r.p("device_id")).web.clear();
            return reply(200);
        });
        routes.put("parents/intercept/getCallRecord/{}", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject call : child(auth(r), r.arg).calls) {
                JsonObject o = new JsonObject();
                o.addProperty("call_name", str(call, "call_name"));
                o.addProperty("number", str(call, "number"));
                o.addProperty("call_time", date(call.get("time").getAsLong(), "yyyy-MM-dd HH:mm"));
                out.add(o);
            }
            return data(out);
        });
        routes.put("parents/intercept/getSmsRecord/{}", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject sms : child(auth(r), r.arg).sms) {
                JsonObject o = new JsonObject();
                o.addProperty("number", str(sms, "number"));
                o.addProperty("content", str(sms, "content"));
                o.addProperty("create_time", str(sms, "time"));
                o.addProperty("send_time", date(sms.get("time").getAsLong(), "yyyy-MM-dd HH:mm"));
                out.add(o);
            }
            return data(out);
        });
        routes.put("parents/intercept/deleteRecord", r -> {
            child(auth(r), r.p("device_id")).sms.clear();
            return reply(200);
        });
        // 0 = interception on, 1 = off (the app flips its own copy the same way)
        routes.put("parents/intercept/updateInterceptStatus", r -> {
            Child c = child(auth(r), r.p("device_id"));
            if (!"open".equals(r.p("oper")) && !"close".equals(r.p("oper"))) {
                throw new Fail(1012);
            }
            c.intercept = "open".equals(r.p("oper")) ? 0 : 1;
            return reply(200);
        });
    }

    // ---------------------------------------------------------------- bookmarks and phone book

    private void bookmarkAndContactRoutes() {
        routes.put("parents/browse/getBookmarkInfo/{}", r -> marks(child(auth(r), r.arg).bookmarks));
        routes.put("parents/browse/getReviewBookmarkInfo/{}", r -> marks(child(auth(r), r.arg).requests));
        routes.put("parents/browse/addBookmarkInfo", r -> {
            Child c = child(auth(r), r.p("device_id"));
            c.bookmarks.add(s.marker(r.p("marker_title"), r.p("marker_adress"), image(r.p("marker_pic"))));
            return reply(200);
        });
        // review_status "0" allows a request (or edits a bookmark), "2" refuses the request
        routes.put("parents/browse/updateBookmarkInfo", r -> {
            Account a = auth(r);
            for (String id : a.children) {
                Child c = s.children.get(id);
                JsonObject m = find(c.requests, r.p("marker_id"));
                boolean request = m != null;
                if (m == null) {
                    m = find(c.bookmarks, r.p("marker_id"));
                }
                if (m == null) {
                    continue;
                }
                if (r.d.has("marker_title")) {
                    m.addProperty("marker_title", r.p("marker_title"));
                    m.addProperty("marker_ftitle", r.p("marker_title"));
                }
                if (r.d.has("marker_adress")) m.addProperty("marker_adress", r.p("marker_adress"));
                if (r.d.has("marker_pic")) m.addProperty("marker_pic", image(r.p("marker_pic")));
                if (request) {
                    c.requests.remove(m);
                    if ("0".equals(r.p("review_status"))) {
                        c.bookmarks.add(m);
                    }
                }
                return reply(200);
            }
            throw new Fail(1012);
        });
        routes.put("bookmark/{}", r -> {
            for (Child c : s.children.values()) {
                JsonObject m = find(c.bookmarks, r.arg);
                if (m != null) {
                    m.addProperty("marker_pic", image(r.p("head_img")));
                    return reply(200);
                }
            }
            throw new Fail(1012);
        });
        routes.put("parents/browse/deleteBookmarkInfo", r -> {
            Account a = auth(r);
            for (String id : a.children) {
                JsonObject m = find(s.children.get(id).bookmarks, r.p("marker_id"));
                if (m != null) {
                    s.children.get(id).bookmarks.remove(m);
                    return reply(200);
                }
            }
            throw new Fail(1012);
        });

        routes.put("parents/dial/getPhonebookInfo/{}", r -> data(toArray(child(auth(r), r.arg).contacts)));
        routes.put("parents/dial/addPhonebookInfo", r -> {
            Child c = child(auth(r), r.p("device_id"));
            JsonArray added = new JsonArray();
            for (JsonElement e : list(r.d, "contacts")) {
                JsonObject row = s.contact(str(e.getAsJsonObject(), "contact_name"), str(e.getAsJsonObject(), "phone_num"), "");
                c.contacts.add(row);
                added.add(row);
            }
            return data(added);
        });
        routes.put("parents/dial/deletePhonebookInfo", r -> {
            Account a = auth(r);
            for (String id : a.children) {
                JsonObject row = find(s.children.get(id).contacts, r.p("id"));
                if (row != null) {
                    s.children.get(id).contacts.remove(row);
                    return reply(200);
                }
            }
            throw new Fail(1012);
        });
        // edit one row: by id, or after adding by device_id + phone_num
        routes.put("parents/dial/updatePhonebookInfo", r -> {
            Child c = child(auth(r), r.p("device_id"));
            JsonObject row = find(c.contacts, r.p("id"));
            for (int i = c.contacts.size() - 1; row == null && i >= 0; i--) {
                if (str(c.contacts.get(i), "phone_num").equals(r.p("phone_num"))) {
                    row = c.contacts.get(i);
                }
            }
            if (row == null) {
                throw new Fail(1012);
            }
            if (r.d.has("contact_name")) row.addProperty("contact_name", r.p("contact_name"));
            if (r.d.has("phone_num")) row.addProperty("phone_num", r.p("phone_num"));
            if (r.d.has("head_img")) row.addProperty("head_img", image(r.p("head_img")));
            return reply(200);
        });
    }

    // ---------------------------------------------------------------- help and feedback, uploads

    private void feedbackRoutes() {
        routes.put("custom/helpquestion/{}", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : list(s.seed, "help_questions")) {
                JsonObject q = e.getAsJsonObject();
                if (sameLang(str(q, "lang"), r.arg)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", str(q, "id"));
                    o.addProperty("text", str(q, "text"));
                    o.addProperty("reply", str(q, "reply"));
                    out.add(o);
                }
            }
            return data(out);
        });
        routes.put("feedback/getFeedbackInfo/{}", r -> {
            JsonArray hot = new JsonArray(), all = new JsonArray();
            for (JsonObject f : s.feedback) {
                if (sameLang(str(f, "lang"), r.arg)) {
                    (f.get("hot").getAsBoolean() ? hot : all).add(f);
                }
            }
            JsonObject fb = new JsonObject();
            fb.add("hot_feedback_info", hot);
            fb.add("feedback_info", all);
            String token = s.hex(12);
            s.uploadTokens.add(token);
            JsonObject out = new JsonObject();
            out.add("feedback", fb);
            out.addProperty("uptoken", token);
            return data(out);
        });
        routes.put("feedback/feedback", r -> {
            Account a = s.accounts.get(parseInt(r.p("uid")));
            if (a == null) {
                throw new Fail(1013);
            }
            if (r.p("text").trim().isEmpty()) {
                throw new Fail(1012);
            }
            String who = a.mobile != null ? "+" + a.cCode + " " + a.mobile : a.email;
            JsonObject f = s.feedbackEntry(a.id, r.p("lang"), r.p("text"), who, r.p("picture"), now());
            f.addProperty("hot", false);
            f.addProperty("device_id", r.p("device_id"));
            s.feedback.add(f);
            return reply(200);
        });
        routes.put("feedback/getFeedbackInfoByUserId", r -> {
            JsonArray mine = new JsonArray();
            for (JsonObject f : s.feedback) {
                if (String.valueOf(f.get("uid").getAsInt()).equals(r.p("uid"))) {
                    mine.add(f);
                }
            }
            if (mine.size() == 0) {
                JsonObject o = reply(200);
                o.add("data", JsonNull.INSTANCE);
                return o;
            }
            JsonObject out = new JsonObject();
            out.add("feedback_info", mine);
            return data(out);
        });
        routes.put("feedback/getFeedbackDetail", r -> {
            JsonObject f = find(s.feedback, r.p("feedback_id"));
            if (f == null) {
                throw new Fail(1012);
            }
            JsonArray one = new JsonArray();
            one.add(f);
            JsonObject out = new JsonObject();
            out.add("feedback", one);
            return data(out);
        });
        routes.put("feedback/updateIsSolve", r -> {
            auth(r);
            JsonObject f = find(s.feedback, r.p("feedback_id"));
            if (f == null) {
                throw new Fail(1012);
            }
            if ("0".equals(r.p("is_solve"))) {   // the app sends 0 for solved, 1 for not solved
                f.addProperty("solve_num", String.valueOf(parseInt(str(f, "solve_num")) + 1));
            }
            return reply(200);
        });
        // image upload (ApiUtil): multipart "token" (an uptoken handed out above) + "file"
        routes.put("upload", r -> {
            Map<String, byte[]> parts = multipart(r);
            JsonObject o = new JsonObject();
            byte[] file = parts.get("file");
            if (file == null || !parts.containsKey("token")
                    || !s.uploadTokens.contains(new String(parts.get("token"), StandardCharsets.UTF_8).trim())) {
                o.addProperty("error", "invalid upload token or no file");
                return o;
            }
            o.addProperty("key", store(file));
            return o;
        });
    }

    // ---------------------------------------------------------------- goods, orders, recharge, invites

    private void payRoutes() {
        routes.put("parents/pay/goods/{}", r -> {
            auth(r);
            JsonArray out = new JsonArray();
            for (JsonElement e : list(s.seed, "goods")) {
                JsonObject g = new JsonObject();
                g.addProperty("within_goods_id", str(e.getAsJsonObject(), "within_goods_id"));
                out.add(g);
            }
            JsonObject o = reply(200);
            o.add("goods", out);
            return o;
        });
        routes.put("parents/pay/allgoods", r -> {
            auth(r);
            JsonArray out = new JsonArray();
            for (JsonElement e : list(s.seed, "goods")) {
                JsonObject g = new JsonObject(), x = e.getAsJsonObject();
                g.addProperty("good_id", str(x, "good_id"));
                g.addProperty("good_name", str(x, "good_name"));
                g.addProperty("price", str(x, "price"));
                out.add(g);
            }
            JsonObject o = reply(200);
            o.add("goods", out);
            return o;
        });
        // an order plus the little sum the app must solve before the payment is prepared
        routes.put("parents/pay/charge", r -> {
            Account a = auth(r);
            JsonObject goods = null;
            for (JsonElement e : list(s.seed, "goods")) {
                if (str(e.getAsJsonObject(), "good_id").equals(r.p("goods_id"))) {
                    goods = e.getAsJsonObject();
                }
            }
            if (goods == null) {
                throw new Fail(1012);
            }
            Order o = new Order();
            o.chargeId = "ch_" + s.nextId() + s.hex(4);
            o.uid = a.id;
            o.goodsId = r.p("goods_id");
            o.amount = str(goods, "price");
            o.currency = r.p("currency");
            o.months = goods.get("months").getAsInt();
            o.payType = r.p("pay_type");
            o.time = now();
            o.num1 = 1 + s.random.nextInt(9);
            o.num2 = 1 + s.random.nextInt(9);
            o.symbol = "+-*".charAt(s.random.nextInt(3));
            s.orders.put(o.chargeId, o);
            JsonObject c = new JsonObject();
            c.addProperty("charge_id", o.chargeId);
            c.addProperty("num1", String.valueOf(o.num1));
            c.addProperty("num2", String.valueOf(o.num2));
            c.addProperty("symbol", String.valueOf(o.symbol));
            JsonObject out = reply(200);
            out.addProperty("charge", AESHelper.encrypt(c.toString(), AESHelper.getKey()));
            return out;
        });
        routes.put("parents/pay/validateCharge", r -> {
            auth(r);
            Order o = s.orders.get(r.p("charge_id"));
            if (o == null) {
                throw new Fail(1012);
            }
            int want = o.symbol == '+' ? o.num1 + o.num2 : o.symbol == '-' ? o.num1 - o.num2 : o.num1 * o.num2;
            if (!String.valueOf(want).equals(r.p("result").trim())) {
                throw new Fail(1031);
            }
            JsonObject pay = s.seed.has("pay") ? s.seed.getAsJsonObject("pay") : new JsonObject();
            TreeMap<String, String> req = new TreeMap<>();
            req.put("appid", str(pay, "wechat_app_id"));
            req.put("partnerid", str(pay, "partner_id"));
            req.put("prepayid", "wx" + o.chargeId);
            req.put("package", "Sign=WXPay");
            req.put("noncestr", s.hex(8));
            req.put("timestamp", String.valueOf(now()));
            StringBuilder sign = new StringBuilder();
            for (Map.Entry<String, String> e : req.entrySet()) {
                sign.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
            sign.append("key=").append(str(pay, "api_key"));
            JsonObject order = new JsonObject();
            for (Map.Entry<String, String> e : req.entrySet()) {
                order.addProperty(e.getKey(), e.getValue());
            }
            order.addProperty("sign", md5(sign.toString()).toUpperCase());
            JsonObject t = new JsonObject();
            t.addProperty("charge_id", o.chargeId);
            t.addProperty("order_string", order.toString());
            t.addProperty("key", md5(o.chargeId + str(pay, "api_key")));
            JsonObject out = reply(200);
            out.addProperty("charge_token", AESHelper.encrypt(t.toString(), AESHelper.getKey()));
            return out;
        });
        // unpaid (1030) unless a test marked the order paid; never the pending code 1037
        routes.put("parents/pay/getOrderStatus/{}", r -> {
            auth(r);
            Order o = s.orders.get(r.arg);
            if (o == null) {
                throw new Fail(1012);
            }
            return reply(o.paid ? 200 : 1030);
        });
        routes.put("parents/pay/validatePay", r -> {
            String t = AESHelper.decrypt(r.p("charge_token"), AESHelper.getKey());
            Order o = t == null ? null : s.orders.get(str(new JsonParser().parse(t).getAsJsonObject(), "charge_id"));
            if (o == null) {
                throw new Fail(1012);
            }
            return reply(o.paid ? 200 : 1030);
        });
        routes.put("parents/pay/historyOrder", r -> {
            Account a = auth(r);
            JsonArray out = new JsonArray();
            for (Order o : s.orders.values()) {
                if (o.uid == a.id) {
                    JsonObject p = new JsonObject();
                    p.addProperty("status", o.paid ? 2 : 3);
                    p.addProperty("currency", o.currency);
                    p.addProperty("amount", o.amount);
                    p.addProperty("month", String.valueOf(o.months));
                    p.addProperty("number", String.valueOf(o.months));
                    p.addProperty("time_unit", "m");
                    p.addProperty("order_time", String.valueOf(o.time));
                    out.add(p);
                }
            }
            if (out.size() == 0) {
                JsonObject o = reply(200);
                o.add("data", JsonNull.INSTANCE);
                return o;
            }
            return data(out);
        });
        // recharge codes: unknown 1044, used -3, expired 1045
        routes.put("parents/pay/recharge", r -> {
            Account a = auth(r);
            JsonObject code = s.rechargeCodes.get(r.p("recharge_code").trim());
            if (code == null) {
                throw new Fail(1044);
            }
            if (code.has("used") && code.get("used").getAsBoolean()) {
                throw new Fail(-3);
            }
            if (code.has("expired") && code.get("expired").getAsBoolean()) {
                throw new Fail(1045);
            }
            code.addProperty("used", true);
            grantVip(a, code.get("months").getAsInt());
            return reply(200);
        });

        routes.put("parents/share/active", r -> {
            Account a = auth(r);
            JsonObject act = s.seed.has("share") ? s.seed.getAsJsonObject("share") : null;
            if (act == null) {
                JsonObject o = reply(200);
                o.addProperty("data", "");
                return o;
            }
            int size = act.get("group_size").getAsInt();
            JsonArray groups = new JsonArray();
            for (int i = 0; i < act.get("groups").getAsInt(); i++) {
                JsonArray users = new JsonArray();
                for (int j = i * size; j < Math.min(a.invitees.size(), (i + 1) * size); j++) {
                    Account f = s.accounts.get(parseInt(a.invitees.get(j)));
                    JsonObject u = new JsonObject();
                    u.addProperty("mobile", f.mobile.replaceAll("(?<=...).(?=....)", "*"));
                    u.addProperty("reg_time", date(f.created, "yyyy-MM-dd"));
                    users.add(u);
                }
                JsonObject g = new JsonObject();
                g.addProperty("ap_id", i + 1);
                g.addProperty("status", a.claimed.contains(i + 1) ? 2 : users.size() == size ? 1 : 0);
                g.add("reg_user", users);
                groups.add(g);
            }
            JsonObject out = new JsonObject();
            out.addProperty("act_id", act.get("act_id").getAsInt());
            out.addProperty("invite_num", String.valueOf(a.invitees.size()));
            out.addProperty("act_url", str(act, "act_url"));
            out.addProperty("rule_url", str(act, "rule_url"));
            out.add("group_data", groups);
            return data(out);
        });
        routes.put("parents/share/reward", r -> {
            Account a = auth(r);
            JsonObject act = s.seed.has("share") ? s.seed.getAsJsonObject("share") : null;
            int ap = parseInt(r.p("ap_id"));
            if (act == null) {
                throw new Fail(1042);
            }
            if (a.claimed.contains(ap)) {
                throw new Fail(1041);
            }
            int size = act.get("group_size").getAsInt();
            if (ap < 1 || ap > act.get("groups").getAsInt() || a.invitees.size() < ap * size) {
                throw new Fail(1040);
            }
            a.claimed.add(ap);
            grantVip(a, act.get("reward_months").getAsInt());
            return reply(200);
        });
    }

    // ---------------------------------------------------------------- message centre (OkGo)

    private void messageRoutes() {
        routes.put("parents/msg/unreadnum", r -> {
            Account a = auth(r);
            int sys = 0, act = 0;
            for (JsonObject m : s.systemMsgs) {
                int id = m.get("msg_id").getAsInt();
                if (!a.readSys.contains(id) && !a.delSys.contains(id)) sys++;
            }
            for (JsonObject m : s.activities) {
                int id = m.get("act_id").getAsInt();
                if (!a.readAct.contains(id) && !a.delAct.contains(id)) act++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("all_num", sys + act);
            o.addProperty("system_num", sys);
            o.addProperty("act_num", act);
            return data(o);
        });
        routes.put("parents/msg/msgbox", r -> {
            Account a = auth(r);
            JsonObject last = null;
            int unread = 0;
            for (JsonObject m : s.systemMsgs) {
                int id = m.get("msg_id").getAsInt();
                if (!a.delSys.contains(id)) {
                    if (last == null || m.get("create_time").getAsLong() > last.get("create_time").getAsLong()) last = m;
                    if (!a.readSys.contains(id)) unread++;
                }
            }
            JsonObject sys = new JsonObject();
            sys.addProperty("content", last == null ? "" : str(last, "content"));
            sys.addProperty("last_time", last == null ? 0 : last.get("create_time").getAsLong());
            sys.addProperty("unread_num", unread);
            JsonArray acts = new JsonArray();
            for (JsonObject m : s.activities) {
                if (!a.delAct.contains(m.get("act_id").getAsInt())) {
                    acts.add(m);
                    a.readAct.add(m.get("act_id").getAsInt());
                }
            }
            JsonObject o = new JsonObject();
            o.add("system_msg", sys);
            o.add("act_list", acts);
            return data(o);
        });
        routes.put("parents/msg/systemlist", r -> {
            Account a = auth(r);
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject m : s.systemMsgs) {
                if (!a.delSys.contains(m.get("msg_id").getAsInt())) mine.add(m);
            }
            mine.sort((x, y) -> Long.compare(y.get("create_time").getAsLong(), x.get("create_time").getAsLong()));
            int page = Math.max(1, parseInt(r.p("page"))), limit = Math.max(1, parseInt(r.p("limit")));
            JsonArray out = new JsonArray();
            for (int i = (page - 1) * limit; i < Math.min(mine.size(), page * limit); i++) {
                JsonObject m = mine.get(i), o = new JsonObject();
                o.addProperty("msg_id", m.get("msg_id").getAsInt());
                o.addProperty("msg_type", m.has("msg_type") ? m.get("msg_type").getAsInt() : 1);
                o.addProperty("title", str(m, "title"));
                o.addProperty("content", str(m, "content"));
                o.addProperty("create_time", m.get("create_time").getAsLong());
                out.add(o);
                a.readSys.add(m.get("msg_id").getAsInt());
            }
            JsonObject o = new JsonObject();
            o.add("list", out);
            o.addProperty("all_page_num", (mine.size() + limit - 1) / limit);
            return data(o);
        });
        // msg_type 1 with msg_id 0 clears every system message; msg_type 2 deletes one activity
        routes.put("parents/msg/delmsg", r -> {
            Account a = auth(r);
            int id = parseInt(r.p("msg_id"));
            if ("1".equals(r.p("msg_type"))) {
                for (JsonObject m : s.systemMsgs) {
                    if (id == 0 || id == m.get("msg_id").getAsInt()) a.delSys.add(m.get("msg_id").getAsInt());
                }
            } else if ("2".equals(r.p("msg_type"))) {
                a.delAct.add(id);
            } else {
                throw new Fail(1012);
            }
            return reply(200);
        });
    }

    // ---------------------------------------------------------------- helpers

    /** Uploaded images, served back at http://images.example/<key>. */
    private Object image(Req r) {
        byte[] b = s.uploads.get(r.path.replaceAll("^/+", ""));
        return b == null ? new Res(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8))
                : new Res(200, "image/jpeg", b);
    }

    /** An image sent inline as Base64 is stored and referred to by its URL from then on. */
    private String image(String value) {
        if (value == null || value.isEmpty() || value.startsWith("http")) {
            return value == null ? "" : value;
        }
        try {
            return "http://images.example/" + store(Base64.getMimeDecoder().decode(value));
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    private String store(byte[] b) {
        String key = "upload/" + s.hex(8);
        s.uploads.put(key, b);
        return key;
    }

    private Account auth(Req r) {
        Account a = s.byToken(r.p("u_token"));
        if (a == null) {
            throw new Fail(1016);
        }
        return a;
    }

    private Child child(Account a, String id) {
        if (!a.children.contains(id)) {
            throw new Fail(1018);
        }
        return s.children.get(id);
    }

    private Device device(String id) {
        Device d = s.devices.get(id);
        if (d == null) {
            throw new Fail(1017);
        }
        return d;
    }

    private JsonObject group(Child c, String id) {
        JsonObject g = find(c.groups, id);
        if (g == null) {
            throw new Fail(1012);
        }
        return g;
    }

    private static void checkPassword(String p, String again) {
        if (!p.matches("[A-Za-z0-9]{6,16}") || !p.equals(again)) {
            throw new Fail(1005);
        }
    }

    private void setApps(Child c, String ids, String field, String value) {
        for (String id : ids.split(",")) {
            JsonObject app = find(c.apps, id.trim());
            if (app != null) {
                app.addProperty(field, value);
            }
        }
    }

    /** The number a home tile shows for one child. */
    private int count(Child c, String funcId) {
        int n = 0;
        switch (funcId) {
            case "1":
                for (JsonObject a : c.apps) if ("1".equals(str(a, "is_control"))) n++;
                return n;
            case "2":
                return c.contacts.size();
            case "3":
                return c.bookmarks.size();
            case "4":
                return c.calls.size() + c.sms.size();
            case "5":
                for (JsonObject u : c.appUse) if (u.get("day").getAsLong() == dayStart(now())) n++;
                return n;
            case "6":
                for (JsonObject a : c.apps) if (!"0".equals(str(a, "group_id"))) n++;
                return n;
            default:
                return 0;
        }
    }

    void grantVip(Account a, int months) {
        long now = now();
        if (!a.vip || (a.vipUntil != 0 && a.vipUntil < now)) {
            a.vipSince = now;
            a.vipUntil = now;
        }
        a.vip = true;
        if (a.vipUntil != 0) {
            a.vipUntil += months * 30L * 86400;
        }
    }

    JsonObject user(Account a, int code) {
        JsonObject o = reply(code);
        o.addProperty("users_id", String.valueOf(a.id));
        o.addProperty("u_token", a.token);
        JsonArray kids = new JsonArray();
        for (String id : a.children) {
            kids.add(childJson(s.children.get(id)));
        }
        o.add("children_list", kids);
        JsonObject vip = new JsonObject();
        boolean on = a.vip && (a.vipUntil == 0 || a.vipUntil > now());
        vip.addProperty("id", String.valueOf(a.id));
        vip.addProperty("uid", String.valueOf(a.id));
        vip.addProperty("create_time", a.vip ? String.valueOf(a.vipSince) : "");
        vip.addProperty("expire_time", a.vip && a.vipUntil != 0 ? String.valueOf(a.vipUntil) : "");
        vip.addProperty("vip_status", on);
        vip.addProperty("service_time", String.valueOf(now()));
        o.add("vip", vip);
        return o;
    }

    private static JsonObject childJson(Child c) {
        JsonObject o = new JsonObject();
        o.addProperty("device_id", c.id);
        o.addProperty("name", c.name);
        o.addProperty("device_type", c.model);   // the app shows it as the phone model
        o.addProperty("device_system", c.systemVer);
        o.addProperty("child_sex", c.sex);
        o.addProperty("child_parent", c.relationship);
        o.addProperty("child_birth", c.birthday);
        o.addProperty("intercept", c.intercept);
        return o;
    }

    private JsonObject marks(List<JsonObject> list) {
        JsonObject o = new JsonObject();
        o.add("marks", toArray(list));
        return data(o);
    }

    static JsonObject reply(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", code == 200 ? "success" : "error " + code);
        return o;
    }

    static JsonObject data(JsonElement payload) {
        JsonObject o = reply(200);
        o.addProperty("data", AESHelper.encrypt(payload.toString(), AESHelper.getKey()));
        return o;
    }

    private static Res json(int status, JsonObject o) {
        return new Res(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    private static JsonObject find(List<JsonObject> list, String id) {
        for (JsonObject o : list) {
            if (id != null && id.equals(str(o, "id"))) {
                return o;
            }
        }
        return null;
    }

    /** Seed entries are "en" or "zh-cn"; any Chinese asks for "zh-cn", anything else for "en". */
    private static boolean sameLang(String entry, String asked) {
        return entry.equals(asked != null && asked.startsWith("zh") ? "zh-cn" : "en");
    }

    private static boolean near(JsonObject loc, String lat, String lng) {
        try {
            return Math.abs(Double.parseDouble(str(loc, "latitude")) - Double.parseDouble(lat.trim())) < 0.001
                    && Math.abs(Double.parseDouble(str(loc, "longitude")) - Double.parseDouble(lng.trim())) < 0.001;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? parseInt(x[i]) : 0, i < y.length ? parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    static int parseInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String date(long secs, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(secs * 1000));
    }

    static long dayStart(long secs) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(secs * 1000);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The named parts of a multipart/form-data body. */
    private static Map<String, byte[]> multipart(Req r) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = r.contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] sep = ("--" + r.contentType.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = r.body;
        int pos = indexOf(b, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;   // past the boundary and its CRLF
            int next = indexOf(b, sep, start);
            if (next < 0 || start >= b.length) {
                break;
            }
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
                int n = head.indexOf("name=\"");
                if (n >= 0) {
                    String name = head.substring(n + 6, head.indexOf('"', n + 6));
                    parts.put(name, Arrays.copyOfRange(b, headEnd + 4, next - 2));
                }
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (b[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
