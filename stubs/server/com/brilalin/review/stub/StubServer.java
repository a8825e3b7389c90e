// Stand-in server for the app's tests and start: the real API (service.example) and upload
// (api.example) servers can't be had, so this small stub does their work on loopback, from
// stub-data.json beside this file.
package com.brilalin.review.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * The API (plain HTTP, reached as the JVM's HTTP proxy) and the upload service (HTTPS, reached
 * as the JVM's HTTPS tunnel proxy). {@link #start()} starts both on loopback and points
 * http(s).proxyHost/Port and javax.net.ssl.trustStore at them.
 */
public final class StubServer {
    /** The app's CorrectCode. */
    public static final int OK = 200;
    /**
     * The app's com.brilalin.review.appframe.corehttp.config.ErrorCode.ERROR_UNKNOW: a literal,
     * as the app's main code may not compile yet.
     */
    public static final int ERROR = 1001;
    public static final String API_HOST = "service.example";
    public static final String UPLOAD_HOST = "api.example";
    public static final String DATA = "stubs/server/com/brilalin/review/stub/stub-data.json";
    private static final String STORE_PASSWORD = "changeit";
    private static final List<String> API_PATHS = Arrays.asList("login/login", "index/getLatestVersion",
            "index/storeList", "index/signIn", "index/questionnaireList", "index/questionnaireDetails",
            "index/submitAnswer");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static StubServer running;

    private final File dir;
    private final JsonObject data;
    private final MockWebServer api = new MockWebServer();
    private final MockWebServer upload = new MockWebServer();
    private final File trustStore;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<JsonObject> submissions = new CopyOnWriteArrayList<>();
    private final List<SignIn> signIns = new CopyOnWriteArrayList<>();
    private final LatestVersion latest = new LatestVersion();

    /** What getLatestVersion answers; tests may change it. */
    public static final class LatestVersion {
        public volatile int versioncode;
        public volatile String url;
        public volatile String mark;
    }

    /** One accepted index/signIn. */
    public static final class SignIn {
        public final String loginUser;
        public final String store;
        public final String storeName;
        public final long time;

        SignIn(String loginUser, String store, String storeName, long time) {
            this.loginUser = loginUser;
            this.store = store;
            this.storeName = storeName;
            this.time = time;
        }
    }

    /** A refusal: answered as HTTP 200 with code ERROR and this message. */
    private static final class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    /** Starts the stub once (later calls return the same one) and points this JVM at it. */
    public static synchronized StubServer start() {
        try {
            if (running == null) {
                running = new StubServer(findRoot());
            }
            running.pointJvmHere();
            return running;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public static synchronized void stop() throws IOException {
        if (running == null) {
            return;
        }
        if (String.valueOf(running.api.getPort()).equals(System.getProperty("http.proxyPort"))) {
            for (String p : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost",
                    "https.proxyPort", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
                    "javax.net.ssl.trustStoreType"}) {
                System.clearProperty(p);
            }
        }
        running.api.shutdown();
        running.upload.shutdown();
        running = null;
    }

    private StubServer(File root) throws Exception {
        File dataFile = new File(root, DATA);
        dir = dataFile.getParentFile();
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        reset();
        HeldCertificate cert = certificate();
        upload.useHttps(serverSockets(cert), true);
        upload.setProtocolNegotiationEnabled(false);
        api.setDispatcher(dispatcher(false));
        upload.setDispatcher(dispatcher(true));
        api.start(InetAddress.getByName("127.0.0.1"), 0);
        upload.start(InetAddress.getByName("127.0.0.1"), 0);
        trustStore = new File(root, "target/stub-server/truststore-" + upload.getPort() + ".p12");
        writeTrustStore(cert.certificate(), trustStore);
    }

    /** Forgets tokens, uploads, submissions and sign-ins, and reloads the latest version. */
    public synchronized void reset() {
        tokens.clear();
        uploads.clear();
        submissions.clear();
        signIns.clear();
        JsonObject v = data.getAsJsonObject("latest_version");
        latest.versioncode = v.get("versioncode").getAsInt();
        latest.mark = str(v, "mark");
        latest.url = "http://" + API_HOST + "/download/" + str(v, "apk");
    }

    /** Accepted index/submitAnswer bodies, oldest first. */
    public List<JsonObject> submissions() {
        return submissions;
    }

    public List<SignIn> signIns() {
        return signIns;
    }

    public LatestVersion latestVersion() {
        return latest;
    }

    /** The parsed data file (a copy). */
    public JsonObject data() {
        return data.deepCopy();
    }

    /** The APK file that /download/ serves. */
    public File apkFile() {
        return new File(dir, str(data.getAsJsonObject("latest_version"), "apk"));
    }

    /** The upload signature: uppercase hex MD5 of the Base64 text of apiCode + requestTs. */
    public static String sign(String apiCode, String requestTs) {
        try {
            String base64 = Base64.getEncoder().encodeToString((apiCode + requestTs).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(base64.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Great-circle distance in metres (haversine, earth radius 6371000 m). */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** The project folder: -Dstub.root, else user.dir or the nearest folder above it holding DATA. */
    private static File findRoot() {
        if (System.getProperty("stub.root") != null) {
            return new File(System.getProperty("stub.root"));
        }
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            if (new File(d, DATA).isFile()) {
                return d;
            }
        }
        throw new IllegalStateException(DATA + " not found from " + System.getProperty("user.dir"));
    }

    /**
     * The api.example certificate: one per JVM, kept in system properties so that every class
     * loader's copy of this class (Robolectric has one per sandbox) serves the same one.
     */
    private static HeldCertificate certificate() throws Exception {
        String pem = System.getProperty("stub.server.cert");
        if (pem == null) {
            HeldCertificate cert = new HeldCertificate.Builder().commonName(UPLOAD_HOST)
                    .addSubjectAlternativeName(UPLOAD_HOST).duration(2, TimeUnit.DAYS).build();
            System.setProperty("stub.server.cert", cert.certificatePem());
            System.setProperty("stub.server.key", cert.privateKeyPkcs8Pem());
            return cert;
        }
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
        byte[] key = Base64.getMimeDecoder().decode(System.getProperty("stub.server.key").replaceAll("-----[^-]*-----", ""));
        PrivateKey privateKey = KeyFactory.getInstance(cert.getPublicKey().getAlgorithm())
                .generatePrivate(new PKCS8EncodedKeySpec(key));
        return new HeldCertificate(new KeyPair(cert.getPublicKey(), privateKey), cert);
    }

    /**
     * TLS for the tunnel, from the security provider that comes first now (Conscrypt once
     * Robolectric installed it), used at once: SunJSSE first used later, with Conscrypt installed
     * ahead of it, fails in its NamedGroup initializer. OkHttp's own Platform is left alone, so
     * it is still chosen by the app's first call.
     */
    private static SSLSocketFactory serverSockets(HeldCertificate cert) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry(UPLOAD_HOST, cert.keyPair().getPrivate(), STORE_PASSWORD.toCharArray(),
                new Certificate[] {cert.certificate()});
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        context.createSSLEngine();
        return context.getSocketFactory();
    }

    private static void writeTrustStore(X509Certificate cert, File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry(UPLOAD_HOST, cert);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, STORE_PASSWORD.toCharArray());
        }
    }

    private void pointJvmHere() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(api.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(upload.getPort()));
        System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private Dispatcher dispatcher(final boolean tls) {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request, tls);
            }

            @Override
            public MockResponse peek() {
                // The tunnel proxy answers one CONNECT and then speaks TLS on that socket.
                return tls ? new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END) : super.peek();
            }
        };
    }

    private synchronized MockResponse handle(RecordedRequest request, boolean tls) {
        String[] line = request.getRequestLine().split(" ");
        String method = line[0];
        if (tls && method.equals("CONNECT")) {
            return line[1].equals(UPLOAD_HOST + ":443")
                    ? new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
                    : new MockResponse().setResponseCode(404);
        }
        // A proxied request names its absolute URL; a direct one names a path and a Host header.
        HttpUrl url = HttpUrl.parse(line[1].startsWith("/")
                ? (tls ? "https://" : "http://") + request.getHeader("Host") + line[1] : line[1]);
        if (url == null) {
            return new MockResponse().setResponseCode(404);
        }
        String path = url.encodedPath();
        try {
            if (!tls && url.host().matches(Pattern.quote(API_HOST) + "|127\\.0\\.0\\.1|localhost")) {
                if (method.equals("POST") && path.startsWith("/index/") && API_PATHS.contains(path.substring(7))) {
                    return api(path.substring(7), request);
                }
                if (method.equals("GET") && path.equals("/download/" + apkFile().getName())) {
                    return download(request);
                }
            }
            if (tls && url.host().equals(UPLOAD_HOST)) {
                if (method.equals("POST") && path.equals("/V1/UploadImage")) {
                    return upload(url, request);
                }
                byte[] file = uploads.get("https://" + UPLOAD_HOST + path);
                if (method.equals("GET") && file != null) {
                    String type = URLConnection.guessContentTypeFromName(path);
                    return new MockResponse().setHeader("Content-Type", type == null ? "application/octet-stream" : type)
                            .setBody(new Buffer().write(file));
                }
            }
            return new MockResponse().setResponseCode(404);
        } catch (Refusal r) {
            return reply(ERROR, r.getMessage(), null, null);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private MockResponse api(String endpoint, RecordedRequest request) {
        JsonObject body;
        try {
            JsonElement parsed = JsonParser.parseString(request.getBody().readUtf8());
            body = parsed.isJsonNull() ? new JsonObject() : parsed.getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Refusal("请求内容不是JSON对象");
        }
        if (endpoint.equals("index/getLatestVersion")) {
            JsonObject out = new JsonObject();
            out.addProperty("versioncode", latest.versioncode);
            out.addProperty("url", latest.url);
            out.addProperty("mark", latest.mark);
            return reply(OK, "获取成功", out, null);
        }
        if (endpoint.equals("login/login")) {
            return login(body);
        }
        String user = need(body, "login_user");
        if (!user.equals(tokens.get(need(body, "token")))) {
            throw new Refusal("token无效，请重新登录");
        }
        if (endpoint.equals("index/storeList")) {
            return storeList(number(body, "lat"), number(body, "lng"));
        }
        if (endpoint.equals("index/signIn")) {
            JsonObject store = store(need(body, "store"));
            signIns.add(new SignIn(user, str(store, "store_id"), str(store, "store_name"), System.currentTimeMillis()));
            JsonObject out = new JsonObject();
            out.addProperty("store", str(store, "store_id"));
            out.addProperty("store_name", str(store, "store_name"));
            return reply(OK, "签到成功", out, null);
        }
        if (endpoint.equals("index/questionnaireList")) {
            String store = str(store(need(body, "store")), "store_id");
            JsonArray out = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("questionnaires")) {
                JsonObject q = e.getAsJsonObject();
                if (store.equals(str(q, "store"))) {
                    JsonObject item = new JsonObject();
                    for (String f : new String[] {"id", "name", "store", "state"}) {
                        item.addProperty(f, str(q, f));
                    }
                    out.add(item);
                }
            }
            return reply(OK, "获取成功", out, null);
        }
        if (endpoint.equals("index/questionnaireDetails")) {
            return reply(OK, "获取成功", questionnaire(need(body, "id")).get("questions").deepCopy(), null);
        }
        return submit(body);
    }

    private MockResponse login(JsonObject body) {
        String name = need(body, "login_user");
        String password = need(body, "password");
        JsonObject user = find(data.getAsJsonArray("users"), "login_user", name);
        if (user == null) {
            throw new Refusal("用户不存在");
        }
        if (!password.equals(str(user, "password"))) {
            throw new Refusal("密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, name);
        JsonObject out = new JsonObject();
        out.addProperty("id", str(user, "id"));
        out.addProperty("login_user", name);
        return reply(OK, "登录成功", out, token);
    }

    private MockResponse storeList(double lat, double lng) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("stores")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("store_id", str(s, "store_id"));
            item.addProperty("store_name", str(s, "store_name"));
            item.addProperty("store_manager", str(s, "store_manager"));
            item.addProperty("distance", distance(lat, lng, s.get("lat").getAsDouble(), s.get("lng").getAsDouble()));
            list.add(item);
        }
        list.sort(Comparator.comparingDouble(o -> o.get("distance").getAsDouble()));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return reply(OK, "获取成功", out, null);
    }

    private MockResponse submit(JsonObject body) {
        JsonObject q = questionnaire(need(body, "questionnaire_id"));
        if (!"1".equals(str(q, "state"))) {
            throw new Refusal("问卷已关闭：" + str(q, "name"));
        }
        if (!uploads.containsKey(need(body, "sign_image"))) {
            throw new Refusal("签名图片不是已上传的文件");
        }
        if (!body.has("answerData") || !body.get("answerData").isJsonArray()) {
            throw new Refusal("缺少字段：answerData");
        }
        JsonArray questions = q.getAsJsonArray("questions");
        Set<String> answered = new HashSet<>();
        for (JsonElement e : body.getAsJsonArray("answerData")) {
            JsonObject a = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            JsonObject question = find(questions, "id", need(a, "question_id"));
            if (question == null) {
                throw new Refusal("问题不属于该问卷：" + str(a, "question_id"));
            }
            if (find(question.getAsJsonArray("answer"), "answerId", need(a, "answer_id")) == null) {
                throw new Refusal("答案不是该问题的选项：" + str(a, "answer_id"));
            }
            answered.add(str(question, "id"));
        }
        for (JsonElement e : questions) {
            if (!answered.contains(str(e.getAsJsonObject(), "id"))) {
                throw new Refusal("问题未作答：" + str(e.getAsJsonObject(), "title"));
            }
        }
        submissions.add(body);
        JsonObject out = new JsonObject();
        out.addProperty("id", submissions.size());
        return reply(OK, "提交成功", out, null);
    }

    private MockResponse upload(HttpUrl url, RecordedRequest request) {
        String apiCode = url.queryParameter("api_code");
        String ts = url.queryParameter("request_ts");
        if (!str(data, "api_code").equals(apiCode)) {
            throw new Refusal("api_code错误");
        }
        long seconds;
        try {
            seconds = Long.parseLong(ts);
        } catch (NumberFormatException e) {
            throw new Refusal("request_ts无效");
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - seconds) > 300) {
            throw new Refusal("request_ts已过期");
        }
        if (!sign(apiCode, ts).equals(url.queryParameter("sign"))) {
            throw new Refusal("签名错误");
        }
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(request.getHeader("Content-Type")));
        if (!boundary.find()) {
            throw new Refusal("请求不是multipart/form-data");
        }
        // ISO-8859-1 maps each byte to one char, so the file bytes come back unchanged.
        String body = request.getBody().readString(StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.endsWith("\r\n") || !part.substring(0, end).matches("(?s).*[; ]name=\"file\".*")) {
                continue;
            }
            Matcher name = Pattern.compile("filename=\"[^\"]*\\.([A-Za-z0-9]{1,5})\"").matcher(part.substring(0, end));
            String fileUrl = "https://" + UPLOAD_HOST + "/V1/files/" + (uploads.size() + 1) + "."
                    + (name.find() ? name.group(1).toLowerCase() : "bin");
            uploads.put(fileUrl, part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            JsonObject out = new JsonObject();
            out.addProperty("url", fileUrl);
            return reply(OK, "上传成功", out, null);
        }
        throw new Refusal("缺少上传文件：file");
    }

    private MockResponse download(RecordedRequest request) throws IOException {
        byte[] apk = Files.readAllBytes(apkFile().toPath());
        MockResponse response = new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                .setHeader("Accept-Ranges", "bytes");
        Matcher range = Pattern.compile("bytes=(\\d+)-").matcher(String.valueOf(request.getHeader("Range")).trim());
        if (!range.matches()) {
            return response.setBody(new Buffer().write(apk));
        }
        long start = Long.parseLong(range.group(1));
        if (start >= apk.length) {
            return response.setStatus("HTTP/1.1 416 Range Not Satisfiable").setHeader("Content-Range", "bytes */" + apk.length);
        }
        return response.setStatus("HTTP/1.1 206 Partial Content")
                .setHeader("Content-Range", "bytes " + start + "-" + (apk.length - 1) + "/" + apk.length)
                .setBody(new Buffer().write(apk, (int) start, apk.length - (int) start));
    }

    private JsonObject store(String id) {
        JsonObject store = find(data.getAsJsonArray("stores"), "store_id", id);
        if (store == null) {
            throw new Refusal("门店不存在：" + id);
        }
        return store;
    }

    private JsonObject questionnaire(String id) {
        JsonObject q = find(data.getAsJsonArray("questionnaires"), "id", id);
        if (q == null) {
            throw new Refusal("问卷不存在：" + id);
        }
        return q;
    }

    private static JsonObject find(JsonArray array, String field, String value) {
        for (JsonElement e : array) {
            if (value.equals(str(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static String need(JsonObject o, String field) {
        String value = str(o, field);
        if (value == null || value.isEmpty()) {
            throw new Refusal("缺少字段：" + field);
        }
        return value;
    }

    private static double number(JsonObject o, String field) {
        try {
            double d = Double.parseDouble(need(o, field));
            if (!Double.isNaN(d) && !Double.isInfinite(d)) {
                return d;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refusal("字段不是数字：" + field);
    }

    private static MockResponse reply(int code, String message, JsonElement data, String token) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        out.add("data", data);
        out.addProperty("token", token);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=UTF-8").setBody(GSON.toJson(out));
    }
}
