// Stand-in for the product's backend servers (see the class comment below and README).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Backend stand-in: the in-memory state of the product's servers. What the child phones report
 * (apps, app use, web history, intercepted calls/SMS, bookmark requests, phone book, location,
 * battery) and the service's own catalogue (menus, goods, help, messages, invite activity) come
 * from the seed file; accounts, parent devices, bindings and everything the parent edits are made
 * at run time. Callers hold the Store's lock (synchronized on the Store) while they read or change it.
 */
final class Store {

    static final class Account {
        int id;
        String cCode, mobile, email, password, token, deviceId;
        boolean vip;
        long vipSince, vipUntil, created;
        final List<String> children = new ArrayList<>();
        final Set<String> thirdParty = new HashSet<>();
        final Set<Integer> readSys = new HashSet<>(), delSys = new HashSet<>();
        final Set<Integer> readAct = new HashSet<>(), delAct = new HashSet<>();
        final Set<Integer> claimed = new HashSet<>();
        final List<String> invitees = new ArrayList<>();
    }

    static final class Device {
        String id, unique, token, model, systemVer, type, brand, appVersion, imToken;
        boolean umeng;
    }

    static final class Child {
        String id, model, systemVer, type, name = "", sex = "", birthday = "", relationship = "";
        String isLocked = "1", isUninstall = "0";
        int intercept, battery, passwordResets;
        boolean online;
        long boundSince;
        JsonObject location;
        final Set<Integer> parents = new HashSet<>();
        final List<JsonObject> apps = new ArrayList<>();      // id, app_name, app_icon, is_control, group_id
        final List<JsonObject> groups = new ArrayList<>();    // id, key, name, control_text, group_time_type
        final List<JsonObject> appUse = new ArrayList<>();    // day, app_id, seconds
        final List<JsonObject> web = new ArrayList<>();       // day, title, url
        final List<JsonObject> calls = new ArrayList<>();     // call_name, number, time
        final List<JsonObject> sms = new ArrayList<>();       // number, content, time
        final List<JsonObject> bookmarks = new ArrayList<>(); // Marker fields
        final List<JsonObject> requests = new ArrayList<>();  // Marker fields, awaiting review
        final List<JsonObject> contacts = new ArrayList<>();  // Contact fields
    }

    static final class Order {
        String chargeId, goodsId, currency, amount, payType;
        int uid, months, num1, num2;
        char symbol;
        boolean paid;
        long time;
    }

    final SecureRandom random = new SecureRandom();
    JsonObject seed = new JsonObject();
    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, Child> children = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();     // "c_code mobile" or e-mail -> code
    final Map<String, String> thirdPartyPending = new HashMap<>(); // tp_incr_id -> "third_party_id user_id"
    final List<JsonObject> feedback = new ArrayList<>();
    final List<JsonObject> systemMsgs = new ArrayList<>(), activities = new ArrayList<>();
    final Map<String, JsonObject> rechargeCodes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Set<String> uploadTokens = new HashSet<>();
    private int seq = 1000;

    /** Loads the seed (null or missing path: an empty service). */
    Store(String seedPath) throws IOException {
        if (seedPath != null && Files.exists(Paths.get(seedPath))) {
            try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(seedPath)), StandardCharsets.UTF_8)) {
                seed = new JsonParser().parse(r).getAsJsonObject();
            }
        }
        long now = now();
        for (JsonElement e : list(seed, "children")) {
            addChild(e.getAsJsonObject(), now);
        }
        for (JsonElement e : list(seed, "feedback")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject f = feedbackEntry(0, str(s, "lang"), str(s, "text"), str(s, "mobile_or_type"), str(s, "picture"),
                    now - 86400L * s.get("days_ago").getAsLong());
            f.addProperty("hot", s.has("hot") && s.get("hot").getAsBoolean());
            f.addProperty("solve_num", str(s, "solve_num").isEmpty() ? "0" : str(s, "solve_num"));
            if (s.has("reply")) {
                f.addProperty("reply", str(s, "reply"));
                f.addProperty("reply_time", String.valueOf(now - 86400L * s.get("reply_days_ago").getAsLong()));
            }
            feedback.add(f);
        }
        JsonObject msgs = seed.has("messages") ? seed.getAsJsonObject("messages") : new JsonObject();
        for (JsonElement e : list(msgs, "system")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("msg_id", nextId());
            m.addProperty("create_time", now - 60L * m.remove("minutes_ago").getAsLong());
            systemMsgs.add(m);
        }
        for (JsonElement e : list(msgs, "activities")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.addProperty("act_id", nextId());
            a.addProperty("act_time", Endpoints.date(now - 86400L * a.remove("days_ago").getAsLong(), "yyyy-MM-dd"));
            activities.add(a);
        }
        for (JsonElement e : list(seed, "recharge_codes")) {
            rechargeCodes.put(str(e.getAsJsonObject(), "code"), e.getAsJsonObject().deepCopy());
        }
    }

    /** One child phone as its own app reports it; times in the seed are relative to now. */
    private void addChild(JsonObject s, long now) {
        Child c = new Child();
        c.id = str(s, "device_id");
        c.model = str(s, "device");
        c.systemVer = str(s, "system_ver");
        c.type = str(s, "device_type");
        c.battery = s.has("battery") ? s.get("battery").getAsInt() : 100;
        c.online = !s.has("online") || s.get("online").getAsBoolean();
        c.location = s.has("location") ? s.getAsJsonObject("location") : null;
        Map<String, String> appIds = new HashMap<>();
        for (JsonElement e : list(s, "apps")) {
            JsonObject a = e.getAsJsonObject(), app = new JsonObject();
            String id = String.valueOf(nextId());
            appIds.put(str(a, "package"), id);
            app.addProperty("id", id);
            app.addProperty("app_name", str(a, "app_name"));
            app.addProperty("app_icon", "http://images.example/icons/" + str(a, "package") + ".png");
            app.addProperty("is_control", "0");
            app.addProperty("group_id", "0");
            c.apps.add(app);
        }
        for (JsonElement e : list(seed, "groups")) {
            JsonObject g = new JsonObject();
            int id = nextId();
            if ((id + c.groups.size()) % 2 == 0) {
                id = nextId();   // the app reads an odd group id as social (the first), an even one as games
            }
            g.addProperty("id", String.valueOf(id));
            g.add("name", e.getAsJsonObject().get("name"));
            g.addProperty("group_name", "");
            g.addProperty("control_text", "");
            g.addProperty("group_time_type", "0");
            c.groups.add(g);
        }
        for (JsonElement e : list(s, "app_use")) {
            JsonObject u = e.getAsJsonObject(), use = new JsonObject();
            use.addProperty("day", Endpoints.dayStart(now) - 86400L * u.get("day").getAsLong());
            use.addProperty("app_id", appIds.get(str(u, "package")));
            use.addProperty("seconds", u.get("seconds").getAsLong());
            c.appUse.add(use);
        }
        for (JsonElement e : list(s, "web_history")) {
            JsonObject w = e.getAsJsonObject().deepCopy();
            w.addProperty("day", Endpoints.dayStart(now) - 86400L * w.get("day").getAsLong());
            c.web.add(w);
        }
        for (JsonElement e : list(s, "calls")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            r.addProperty("time", now - 60L * r.remove("minutes_ago").getAsLong());
            c.calls.add(r);
        }
        for (JsonElement e : list(s, "sms")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            r.addProperty("time", now - 60L * r.remove("minutes_ago").getAsLong());
            c.sms.add(r);
        }
        for (JsonElement e : list(s, "bookmarks")) {
            c.bookmarks.add(marker(str(e.getAsJsonObject(), "title"), str(e.getAsJsonObject(), "url"), ""));
        }
        for (JsonElement e : list(s, "bookmark_requests")) {
            c.requests.add(marker(str(e.getAsJsonObject(), "title"), str(e.getAsJsonObject(), "url"), ""));
        }
        for (JsonElement e : list(s, "contacts")) {
            c.contacts.add(contact(str(e.getAsJsonObject(), "name"), str(e.getAsJsonObject(), "phone"), ""));
        }
        children.put(c.id, c);
    }

    JsonObject marker(String title, String url, String pic) {
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(nextId()));
        m.addProperty("marker_title", title);
        m.addProperty("marker_ftitle", title);
        m.addProperty("marker_adress", url);
        m.addProperty("marker_pic", pic == null ? "" : pic);
        return m;
    }

    JsonObject contact(String name, String phone, String head) {
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(nextId()));
        m.addProperty("contact_name", name);
        m.addProperty("phone_num", phone);
        m.addProperty("head_img", head == null ? "" : head);
        return m;
    }

    JsonObject feedbackEntry(int uid, String lang, String text, String mobileOrType, String picture, long time) {
        JsonObject f = new JsonObject();
        f.addProperty("id", String.valueOf(nextId()));
        f.addProperty("uid", uid);
        f.addProperty("lang", lang);
        f.addProperty("text", text);
        f.addProperty("mobile_or_type", mobileOrType);
        f.addProperty("create_time", String.valueOf(time));
        f.addProperty("solve_num", "0");
        f.addProperty("picture", picture == null ? "" : picture);
        f.addProperty("remark_picture", "");
        f.addProperty("reply", "");
        f.addProperty("reply_time", "");
        return f;
    }

    Account account(String cCode, String mobile) {
        for (Account a : accounts.values()) {
            if (mobile != null && mobile.equals(a.mobile) && String.valueOf(cCode).equals(a.cCode)) {
                return a;
            }
        }
        return null;
    }

    Account accountByEmail(String email) {
        for (Account a : accounts.values()) {
            if (email != null && email.equalsIgnoreCase(a.email)) {
                return a;
            }
        }
        return null;
    }

    Account byToken(String token) {
        for (Account a : accounts.values()) {
            if (token != null && token.equals(a.token)) {
                return a;
            }
        }
        return null;
    }

    Account newAccount() {
        Account a = new Account();
        a.id = nextId();
        a.token = hex(16);
        a.created = now();
        accounts.put(a.id, a);
        return a;
    }

    synchronized int nextId() {
        return ++seq;
    }

    String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static JsonArray list(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    /** A member as text: "" when missing or null, a nested object or array as its JSON text. */
    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A seed text given either plainly or per language ("en", "zh-cn", "zh-tw"); English as fallback. */
    static String text(JsonElement e, String lang) {
        if (e == null || e.isJsonNull()) {
            return "";
        }
        if (e.isJsonPrimitive()) {
            return e.getAsString();
        }
        JsonObject o = e.getAsJsonObject();
        if (lang != null && o.has(lang)) {
            return o.get(lang).getAsString();
        }
        if (lang != null && lang.startsWith("zh") && o.has("zh-cn")) {
            return o.get("zh-cn").getAsString();
        }
        return o.has("en") ? o.get("en").getAsString() : "";
    }
}
