// Stand-in for the product's backend servers (see the class comment below and README).
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privenex.parent.utils.AESHelper;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import server.Endpoints.Req;
import server.Endpoints.Res;

/**
 * Backend stand-in for the product's servers: one plain Java program with in-memory state.
 * <ul>
 * <li>An HTTP proxy on 127.0.0.1:proxyPort that the app reaches through the JVM's
 * http(s).proxyHost/Port: absolute-form http requests, and CONNECT host:443 answered with TLS
 * (key store target/standin.jks, made by build/prepare-android.sh). Every host the app names is
 * answered by {@link Endpoints}, whatever the host.</li>
 * <li>The TCP relay of client/ClientServer on 127.0.0.1:socketPort: one AES line per message;
 * register (code 1) is acknowledged with code 0, heartbeat 2 with 2; battery (1) and offline (9)
 * news of the parent's children follow the register and come from the seed or a test.</li>
 * <li>Test-only calls on the proxy port, host "standin.admin" (see the static client methods).</li>
 * </ul>
 * Start: {@code java -cp <class path> server.BackendStandIn} with -Dstandin.proxyPort (18080),
 * -Dstandin.socketPort (18099), -Dstandin.seed (stubs/server/seed.json), -Dstandin.keystore
 * (target/standin.jks). Tests call {@link #launch()}: TLS on the server side fails inside
 * Robolectric's sandbox, so the stand-in then runs in its own JVM.
 */
public final class BackendStandIn {

    static final String ADMIN_HOST = "standin.admin";
    private static final long LINE_GAP_MS = 400;   // separate messages go out apart

    private static volatile ServerSocket proxy, relay;
    private static volatile SSLContext tls;
    private static volatile List<String> tlsHosts = new ArrayList<>();   // the certificate's DNS names
    private static volatile Store store;
    private static volatile Endpoints endpoints;
    private static volatile String seedPath;
    private static volatile CountDownLatch stopped;
    private static final List<Link> links = new CopyOnWriteArrayList<>();
    private static Process process;
    private static volatile String failPath = "";
    private static volatile int failStatus;     // 0: app requests are answered from the store

    private BackendStandIn() {
    }

    public static void main(String[] args) throws Exception {
        start(proxyPort(), socketPort(), seed(), keystore());
        System.out.println("Backend stand-in: HTTP(S) proxy on 127.0.0.1:" + proxy.getLocalPort()
                + ", socket relay on 127.0.0.1:" + relay.getLocalPort() + ", seed " + seedPath);
        stopped.await();
    }

    // ------------------------------------------------------------------ in-process start / stop

    /** Starts the stand-in in this JVM (outside Robolectric's sandbox). */
    public static synchronized void start(int proxyPort, int socketPort, String seed, String keystore) throws IOException {
        if (proxy != null) {
            return;
        }
        seedPath = seed;
        store = new Store(seed);
        endpoints = new Endpoints(store);
        tls = loadTls(keystore);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        proxy = new ServerSocket();
        proxy.setReuseAddress(true);
        proxy.bind(new InetSocketAddress(loopback, proxyPort));
        relay = new ServerSocket();
        relay.setReuseAddress(true);
        relay.bind(new InetSocketAddress(loopback, socketPort));
        stopped = new CountDownLatch(1);
        final ServerSocket p = proxy, r = relay;
        daemon(() -> {
            while (!p.isClosed()) {
                try {
                    Socket s = p.accept();
                    daemon(() -> serveHttp(s, null));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        daemon(() -> {
            while (!r.isClosed()) {
                try {
                    Socket s = r.accept();
                    daemon(() -> serveSocket(s));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    public static synchronized void stop() {
        try {
            if (proxy != null) proxy.close();
            if (relay != null) relay.close();
            for (Link l : links) l.sock.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        links.clear();
        proxy = relay = null;
        if (stopped != null) stopped.countDown();
    }

    private static SSLContext loadTls(String keystore) {
        if (keystore == null || !new File(keystore).exists()) {
            System.out.println("Backend stand-in: no key store at " + keystore + ", https is not served");
            return null;
        }
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, "standin".toCharArray());
            List<String> hosts = new ArrayList<>();
            X509Certificate cert = (X509Certificate) ks.getCertificate("standin");
            if (cert != null && cert.getSubjectAlternativeNames() != null) {
                for (List<?> san : cert.getSubjectAlternativeNames()) {
                    if (Integer.valueOf(2).equals(san.get(0))) hosts.add(String.valueOf(san.get(1)));
                }
            }
            tlsHosts = hosts;
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "standin".toCharArray());
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(kmf.getKeyManagers(), null, null);
            return c;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read key store " + keystore, e);
        }
    }

    // ------------------------------------------------------------------ HTTP proxy

    /** Serves requests on one connection; tunnelHost is the CONNECT target once inside TLS. */
    private static void serveHttp(Socket sock, String tunnelHost) {
        try (Socket s = sock) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                String line = readLine(in);
                if (line == null) {
                    return;
                }
                if (line.isEmpty()) {
                    continue;
                }
                String[] first = line.split(" ");
                Map<String, String> headers = new HashMap<>();
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int c = h.indexOf(':');
                    if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
                }
                if (first.length < 2) {
                    return;
                }
                if ("CONNECT".equals(first[0])) {
                    String host = first[1].replaceAll(":\\d+$", "");
                    if (tls == null || !tlsHosts.contains(host)) {   // not a host of the app's backend
                        out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        return;
                    }
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, s.getPort(), true);
                    ssl.setUseClientMode(false);
                    serveHttp(ssl, host);
                    return;
                }
                Req r = new Req();
                r.method = first[0];
                r.body = readBody(in, headers);
                r.contentType = headers.getOrDefault("content-type", "");
                String target = first[1], query;
                if (target.startsWith("http://") || target.startsWith("https://")) {
                    URI u = URI.create(target);
                    r.host = u.getHost();
                    r.path = u.getRawPath();
                    query = u.getRawQuery();
                } else {
                    r.host = tunnelHost != null ? tunnelHost : headers.getOrDefault("host", "").replaceAll(":\\d+$", "");
                    int q = target.indexOf('?');
                    r.path = q < 0 ? target : target.substring(0, q);
                    query = q < 0 ? null : target.substring(q + 1);
                }
                r.path = URLDecoder.decode(r.path, "UTF-8");
                parseForm(query, r.params);
                if (r.contentType.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
                }
                Res res = ADMIN_HOST.equals(r.host) ? admin(r)
                        : failStatus != 0 && r.path.contains(failPath) ? text(failStatus, "") : endpoints.handle(r);
                if (!ADMIN_HOST.equals(r.host)) {
                    System.out.println("[stand-in] " + r.method + " " + r.host + r.path + " -> " + res.status
                            + (res.type.startsWith("application/json") ? " " + codeOf(res) : ""));
                }
                out.write(("HTTP/1.1 " + res.status + (res.status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + res.type
                        + "\r\nContent-Length: " + res.body.length + "\r\nConnection: keep-alive\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(res.body);
                out.flush();
                if ("close".equalsIgnoreCase(headers.get("connection"))) {
                    return;
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String codeOf(Res res) {
        try {
            JsonObject o = new JsonParser().parse(new String(res.body, StandardCharsets.UTF_8)).getAsJsonObject();
            return o.has("code") ? "code " + o.get("code").getAsString() : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); n > 0;
                 n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                body.write(readN(in, n));
                readLine(in);
            }
            readLine(in);
        } else if (headers.containsKey("content-length")) {
            body.write(readN(in, Integer.parseInt(headers.get("content-length"))));
        }
        return body.toByteArray();
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int got = 0; got < n; ) {
            int k = in.read(b, got, n - got);
            if (k < 0) throw new IOException("short body");
            got += k;
        }
        return b;
    }

    /** One CRLF- (or LF-) terminated line, null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) return b.size() == 0 ? null : b.toString("UTF-8");
            if (c != '\r') b.write(c);
        }
        return b.toString("UTF-8");
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    // ------------------------------------------------------------------ TCP relay (ClientServer)

    /** One parent phone's socket; writes are spaced, and a write of several messages sends them together. */
    private static final class Link {
        final Socket sock;
        volatile String uid;
        private long lastSend;

        Link(Socket sock) {
            this.sock = sock;
        }

        /** code and data may each list several messages, comma-separated and pairwise: one write. */
        synchronized void send(String code, String data) {
            try {
                long wait = lastSend + LINE_GAP_MS - System.currentTimeMillis();
                if (wait > 0) Thread.sleep(wait);
                String[] codes = code.split(","), values = data.split(",");
                StringBuilder lines = new StringBuilder();
                for (int i = 0; i < codes.length; i++) {
                    JsonObject m = new JsonObject();
                    m.addProperty("code", codes[i]);
                    m.addProperty("data", values[i]);
                    lines.append(AESHelper.encrypt(m.toString(), AESHelper.getKey())).append("\n");
                }
                OutputStream out = sock.getOutputStream();
                out.write(lines.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
                lastSend = System.currentTimeMillis();
            } catch (IOException | InterruptedException e) {
                // the phone went away; the reader ends the link
            }
        }
    }

    private static void serveSocket(Socket s) {
        Link link = new Link(s);
        links.add(link);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String text = AESHelper.decrypt(line, AESHelper.getKey());
                if (text == null || !text.trim().startsWith("{")) {
                    continue;
                }
                JsonObject m = new JsonParser().parse(text).getAsJsonObject();
                String code = Store.str(m, "code"), uid = Store.str(m, "uid");
                if ("1".equals(code)) {                    // register this parent phone
                    link.uid = uid;
                    link.send("0", uid);
                    for (String[] news : childNews(uid)) {
                        link.send(news[0], news[1]);
                    }
                } else if ("2".equals(code)) {             // heartbeat
                    link.send("2", "pong");
                } else if ("0".equals(code)) {             // lock command for child uid
                    synchronized (store) {
                        Store.Child c = store.children.get(uid);
                        if (c != null && "66656".equals(Store.str(m, "data"))) c.isLocked = "1";
                        if (c != null && "77757".equals(Store.str(m, "data"))) c.isLocked = "0";
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // closed
        } finally {
            links.remove(link);
        }
    }

    /** Battery (1) and offline (9) news of the children bound to the account signed in on that phone. */
    private static List<String[]> childNews(String parentDevice) {
        List<String[]> news = new ArrayList<>();
        synchronized (store) {
            for (Store.Account a : store.accounts.values()) {
                if (parentDevice.equals(a.deviceId)) {
                    for (String id : a.children) {
                        Store.Child c = store.children.get(id);
                        news.add(new String[]{"1", String.valueOf(c.battery)});
                        if (!c.online) news.add(new String[]{"9", c.id});
                    }
                }
            }
        }
        return news;
    }

    // ------------------------------------------------------------------ test-only calls (server side)

    private static Res admin(Req r) throws IOException {
        String op = r.path.replaceAll("^/+", ""), out;
        Map<String, String> p = r.params;
        synchronized (store) {
            switch (op) {
                case "ping":
                    out = "ok";
                    break;
                case "reset":
                    store = new Store(seedPath);
                    endpoints = new Endpoints(store);
                    failStatus = 0;
                    out = "ok";
                    break;
                case "fail":
                    failPath = p.get("path");
                    failStatus = Integer.parseInt(p.get("status"));
                    out = "ok";
                    break;
                case "vip": {
                    Store.Account a = store.account(p.get("c_code"), p.get("mobile"));
                    if (a == null) return text(404, "no such account");
                    a.vip = Boolean.parseBoolean(p.get("on"));
                    a.vipSince = Store.now();
                    a.vipUntil = 0;
                    out = "ok";
                    break;
                }
                case "name": {
                    Store.Child c = store.children.get(p.get("child"));
                    if (c == null) return text(404, "no such child");
                    c.name = p.get("name");
                    out = "ok";
                    break;
                }
                case "paid": {
                    Store.Order o = null;
                    for (Store.Order x : store.orders.values()) {
                        if (p.getOrDefault("charge_id", "").isEmpty() ? !x.paid : x.chargeId.equals(p.get("charge_id"))) o = x;
                    }
                    if (o == null) return text(404, "no such order");
                    if (!o.paid) {
                        o.paid = true;
                        endpoints.grantVip(store.accounts.get(o.uid), o.months);
                    }
                    out = o.chargeId;
                    break;
                }
                case "bind": {
                    Store.Account a = store.account(p.get("c_code"), p.get("mobile"));
                    Store.Child c = store.children.get(p.get("child"));
                    if (a == null || c == null) return text(404, "no such account or child");
                    if (!a.children.contains(c.id)) {
                        a.children.add(c.id);
                        c.parents.add(a.id);
                        c.boundSince = Store.now();
                    }
                    out = "ok";
                    break;
                }
                case "invite": {   // a friend registers through the account's shared link
                    Store.Account a = store.account(p.get("c_code"), p.get("mobile"));
                    if (a == null) return text(404, "no such account");
                    Store.Account f = store.newAccount();
                    f.cCode = p.get("c_code");
                    f.mobile = p.get("friend");
                    a.invitees.add(String.valueOf(f.id));
                    out = "ok";
                    break;
                }
                case "child": {   // what the parent side has set on a child phone
                    Store.Child c = store.children.get(p.get("id"));
                    if (c == null) return text(404, "no such child");
                    JsonObject o = new JsonObject();
                    o.addProperty("name", c.name);
                    o.addProperty("sex", c.sex);
                    o.addProperty("birthday", c.birthday);
                    o.addProperty("relationship", c.relationship);
                    o.addProperty("is_locked", c.isLocked);
                    o.addProperty("is_uninstall", c.isUninstall);
                    o.addProperty("password_resets", c.passwordResets);
                    o.addProperty("parents", c.parents.size());
                    out = o.toString();
                    break;
                }
                case "sms":
                    out = store.smsCodes.getOrDefault(p.get("c_code") + " " + p.get("mobile"), "");
                    break;
                case "notice": {                           // a system message from the service's operators
                    JsonObject m = new JsonObject();
                    m.addProperty("msg_id", store.nextId());
                    m.addProperty("msg_type", Integer.parseInt(p.get("type")));
                    m.addProperty("title", "");
                    m.addProperty("content", p.get("content"));
                    m.addProperty("create_time", Store.now());
                    store.systemMsgs.add(m);
                    out = m.get("msg_id").getAsString();
                    break;
                }
                case "screenshot": {                       // the child's phone uploads a screenshot
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(new BufferedImage(36, 64, BufferedImage.TYPE_INT_RGB), "png", png);
                    out = "screenshot/" + store.hex(8);
                    store.uploads.put(out, png.toByteArray());
                    break;
                }
                case "push": {
                    int n = 0;
                    for (Link l : links) {
                        if (l.uid != null && (p.getOrDefault("uid", "").isEmpty() || p.get("uid").equals(l.uid))) {
                            final Link target = l;
                            daemon(() -> target.send(p.get("code"), p.get("data")));
                            n++;
                        }
                    }
                    out = String.valueOf(n);
                    break;
                }
                case "stop":
                    daemon(BackendStandIn::stop);
                    out = "ok";
                    break;
                default:
                    return text(404, "unknown call " + op);
            }
        }
        return text(200, out);
    }

    private static Res text(int status, String body) {
        return new Res(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ test-only calls (client side)

    /**
     * For tests: makes sure a stand-in answers on the proxy port, starting one in its own JVM
     * (java.home's java, the current class path, output in target/standin.log) when none does.
     * Ports, seed and key store come from the standin.* properties, else from the app's settings
     * (http.proxyPort, client.server.port, javax.net.ssl.trustStore). Stopped when the JVM exits.
     */
    public static synchronized void launch() throws IOException {
        if (ping()) {
            return;
        }
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> cmd = new ArrayList<>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        cmd.add("-cp");
        cmd.add(cp);
        cmd.add("-Dstandin.proxyPort=" + proxyPort());
        cmd.add("-Dstandin.socketPort=" + socketPort());
        cmd.add("-Dstandin.seed=" + seed());
        cmd.add("-Dstandin.keystore=" + keystore());
        cmd.add(BackendStandIn.class.getName());
        File log = new File("target/standin.log");
        log.getAbsoluteFile().getParentFile().mkdirs();
        process = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
        final Process started = process;
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        for (int i = 0; i < 300 && !ping(); i++) {
            if (!started.isAlive()) {
                throw new IOException("the backend stand-in did not start; see " + log.getAbsolutePath());
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        if (!ping()) {
            throw new IOException("the backend stand-in does not answer on port " + proxyPort());
        }
    }

    /** Stops the stand-in answering on the proxy port (one launched or started elsewhere). */
    public static synchronized void shutdown() throws IOException {
        if (ping()) {
            call("stop");
        }
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    /** Forgets every account, device, binding and edit: the state right after loading the seed. */
    public static void reset() throws IOException {
        call("reset");
    }

    /** App requests whose path holds pathPart are answered with HTTP status and no body (0: from the store again). */
    public static void failRequests(String pathPart, int status) throws IOException {
        call("fail", "path", pathPart, "status", String.valueOf(status));
    }

    /** Sets the VIP status of the account of +cCode mobile. */
    public static void setVip(String cCode, String mobile, boolean vip) throws IOException {
        call("vip", "c_code", cCode, "mobile", mobile, "on", String.valueOf(vip));
    }

    /** Names a child phone, as its parent does when binding it. */
    public static void nameChild(String childId, String name) throws IOException {
        call("name", "child", childId, "name", name);
    }

    /** Marks an order paid (null: the latest unpaid one) and returns its charge id. */
    public static String markOrderPaid(String chargeId) throws IOException {
        return call("paid", "charge_id", chargeId == null ? "" : chargeId);
    }

    /**
     * Sends socket messages (1 battery, 9 offline, ...) to every registered parent phone in one write, so that
     * they arrive together: codes ("1,9") and data ("40,20001") pairwise; returns how many phones.
     */
    public static int pushSocketEvents(String codes, String data) throws IOException {
        return Integer.parseInt(call("push", "code", codes, "data", data));
    }

    /** Binds the seed child phone childId to the account of +cCode mobile, as the child's scan would. */
    public static void bind(String cCode, String mobile, String childId) throws IOException {
        call("bind", "c_code", cCode, "mobile", mobile, "child", childId);
    }

    /** A friend (friendMobile) registers through the shared invite link of the account of +cCode mobile. */
    public static void invite(String cCode, String mobile, String friendMobile) throws IOException {
        call("invite", "c_code", cCode, "mobile", mobile, "friend", friendMobile);
    }

    /** What the parent side has set on child phone id: name, sex, birthday, relationship, is_locked, ... */
    public static JsonObject child(String id) throws IOException {
        return new JsonParser().parse(call("child", "id", id)).getAsJsonObject();
    }

    /** The SMS code last issued for +cCode mobile by checkMobile, "" when none is pending. */
    public static String lastSmsCode(String cCode, String mobile) throws IOException {
        return call("sms", "c_code", cCode, "mobile", mobile);
    }

    /** Sends every account a system message of msgType (3 bookmark review, 4 feedback reply, 1 notice). */
    public static void addSystemMessage(int msgType, String content) throws IOException {
        call("notice", "type", String.valueOf(msgType), "content", content);
    }

    /** A screenshot as the child's phone uploads it; returns its key on the image host (the push's hash). */
    public static String uploadScreenshot() throws IOException {
        return call("screenshot");
    }

    private static boolean ping() {
        try {
            return "ok".equals(call("ping"));
        } catch (IOException e) {
            return false;
        }
    }

    /** One request to the admin host over a plain socket to the proxy port; the reply body. */
    private static String call(String op, String... kv) throws IOException {
        StringBuilder q = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            q.append(q.length() == 0 ? "?" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), proxyPort()), 2000);
            s.setSoTimeout(10000);
            s.getOutputStream().write(("GET http://" + ADMIN_HOST + "/" + op + q + " HTTP/1.1\r\nHost: " + ADMIN_HOST
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            InputStream in = new BufferedInputStream(s.getInputStream());
            String status = readLine(in);
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int c = h.indexOf(':');
                if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
            }
            String body = new String(readBody(in, headers), StandardCharsets.UTF_8);
            if (status == null || !status.contains(" 200 ")) {
                throw new IOException("stand-in " + op + ": " + status + " " + body);
            }
            return body;
        }
    }

    // ------------------------------------------------------------------ settings

    private static int proxyPort() {
        return Integer.getInteger("standin.proxyPort", Integer.getInteger("http.proxyPort", 18080));
    }

    private static int socketPort() {
        return Integer.getInteger("standin.socketPort", Integer.getInteger("client.server.port", 18099));
    }

    private static String seed() {
        return System.getProperty("standin.seed", "stubs/server/seed.json");
    }

    private static String keystore() {
        return System.getProperty("standin.keystore", System.getProperty("javax.net.ssl.trustStore", "target/standin.jks"));
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in");
        t.setDaemon(true);
        t.start();
    }
}
