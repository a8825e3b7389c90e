/*
 * Checks CoreHttpManager's request builders, upload, error routing and screen-bound cancellation
 * against a local MockWebServer; the manager reports through subscriber callbacks, which Rec
 * records. Each test first resets app singletons through TestSupport.freshApp. useLocalServer then
 * queues the replies and points CoreHttpServiceManager's shared base, request and error configs at
 * that server, so the configs must be set before any request is sent. Every callback sequence ends
 * in "final", and await polls the main looper until it appears. Only after that does a test read
 * the recorded requests in order with takeRequest.
 */
package com.brilalin.review.appframe.corehttp;

import com.brilalin.review.TestSupport;
import com.brilalin.review.appframe.corehttp.config.*;
import com.brilalin.review.appframe.corehttp.core.CoreHttpServiceManager;
import com.brilalin.review.appframe.corehttp.entrance.*;
import com.brilalin.review.appframe.corehttp.util.*;
import com.brilalin.review.login.LoginActivity;
import com.brilalin.review.session.UserInfo;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Consumer;

import kotlin.Pair;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.*;
import okhttp3.tls.*;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CoreHttpManagerTest {

    /** Records the callbacks; the subclasses name the data type as the app's subscribers do. */
    static class Rec<T> {
        /**
         * The callbacks append to this list while idleUntil's loop reads it, so a copy-on-write
         * list keeps those reads consistent; every sequence asserted below ends with "final".
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        Object data;
        CoreHttpBaseModle modle;
        CoreHttpThrowable error;

        /**
         * Each data callback keeps the last payload and envelope; onFailed keeps only the error,
         * so data and modle stay as they were.
         */
        public void onSuccess(T t, CoreHttpBaseModle m) { calls.add("success"); data = t; modle = m; }
        public void onUnExpectCode(T t, CoreHttpBaseModle m) { calls.add("unexpected"); data = t; modle = m; }
        public void onFailed(CoreHttpThrowable e) { calls.add("failed"); error = e; }
        public void onFinal() { calls.add("final"); }
    }

    /**
     * The payload is parsed into UserInfo, which is why the tests cast data to UserInfo and read
     * its id.
     */
    static class Users extends Rec<UserInfo> implements CoreHttpSubscriber<UserInfo> { }

    /**
     * Its single field k = "1" makes the Modle builders send the same k=1 pair as the map and pair
     * builders, so all eight requests can be checked against one expected signature.
     */
    public static class Model { public String k = "1"; }

    private final CoreHttpManager http = CoreHttpManager.INSTANCE;
    private MockWebServer server;

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.shutdown();
    }

    /**
     * singletonMap is immutable, so it is copied into a HashMap to give each builder a fresh,
     * modifiable map.
     */
    private static Map<String, Object> map(String key, String value) {
        return new HashMap<>(Collections.singletonMap(key, value));
    }

    /**
     * Waits for "final" because it is the last callback in every sequence, so the full call list
     * is settled when this returns.
     */
    private static <R extends Rec<?>> R await(R rec) {
        TestSupport.idleUntil(() -> rec.calls.contains("final"));
        return rec;
    }

    /**
     * Builds the standard envelope; for example reply(200, "3") gives a body whose data.id is "3",
     * which is how each test matches a reply to its request.
     */
    private static MockResponse reply(int code, String id) {
        return new MockResponse().setBody("{\"code\":" + code + ",\"message\":\"m\",\"data\":{\"id\":\"" + id + "\"}}");
    }

    /**
     * A local server (unless a test made its own) for what the stub does not answer: common params
     * kept in one map, a header, and a signature that is what it signs.
     */
    private void useLocalServer(MockResponse... replies) throws Exception {
        // A test that needs HTTPS creates its own server first, and that one is kept.
        if (server == null) server = new MockWebServer();
        for (MockResponse reply : replies) server.enqueue(reply);
        String base = server.url("/index/").toString();
        Map<String, String> common = new HashMap<>(Collections.singletonMap("app", "review"));
        // The base URL ends in "/index/", so a relative path such as "get/map" arrives as
        // "/index/get/map".
        CoreHttpServiceManager.INSTANCE.setBaseConfig(new CoreHttpBaseConfig() {
            public String getBaseUrl() { return base; }
            public long getTimeoutBySeconds() { return 5; }
        });
        CoreHttpServiceManager.INSTANCE.setRequestConfig(new CoreHttpRequestConfig() {
            public Map<String, String> getCommonParams() { return common; }
            public String getUserAgent() { return "review-test"; }
            public Map<String, String> getCustomerHeaders() { return Collections.singletonMap("X-Client", "review"); }
            // Returning the input string unchanged as the "sign" value lets a test rebuild that
            // string and compare it with the query parameter.
            public Pair<String, String> getSign(String params) { return new Pair<>("sign", params); }
        });
        // Called only after both configs are set, so the requests below are sent with them.
        CoreHttpServiceManager.INSTANCE.initialized();
    }

    @Test
    public void everyBuilderSendsCommonParamsTimestampSignatureAndHeaders() throws Exception {
        // Eight replies for eight builders, in order; the last carries no envelope because
        // postByNonStandard parses the raw body into the data type, leaving modle null (checked at
        // i == 7).
        useLocalServer(reply(200, "0"), reply(200, "1"), reply(200, "2"), reply(200, "3"), reply(200, "4"),
                reply(200, "5"), reply(200, "6"), new MockResponse().setBody("{\"id\":\"7\"}"));
        List<Consumer<Users>> builders = asList(u -> http.getByMap(null, "get/map", map("k", "1")).subscribe(u),
                u -> http.getByPairs(null, "get/pairs", new Pair<>("k", "1")).subscribe(u),
                u -> http.getByModle(null, "get/modle", new Model()).subscribe(u),
                u -> http.get(null, "get/plain?k=1").subscribe(u),
                u -> http.postByMap(null, "post/map", map("k", "1")).subscribe(u),
                u -> http.postByPairs(null, "post/pairs", new Pair<>("k", "1")).subscribe(u),
                u -> http.postByModle(null, "post/modle", new Model()).subscribe(u),
                u -> http.postByNonStandard(null, "post/raw", new Model()).subscribe(u));
        // Indices 0 to 3 are GETs, whose k=1 goes into the query, and 4 to 7 are POSTs, whose pair
        // goes into a JSON body.
        for (int i = 0; i < 8; i++) {
            Users users = new Users();
            builders.get(i).accept(users);
            assertEquals(asList("success", "final"), await(users).calls);
            assertEquals(String.valueOf(i), ((UserInfo) users.data).id);
            assertEquals(i == 7, users.modle == null);
            RecordedRequest request = server.takeRequest();
            HttpUrl url = request.getRequestUrl();
            String body = request.getBody().readUtf8();
            assertEquals(i < 4 ? "GET" : "POST", request.getMethod());
            assertTrue(url.encodedPath().startsWith(i < 4 ? "/index/get/" : "/index/post/"));
            assertEquals(i < 4 ? "" : "{\"k\":\"1\"}", body);
            assertEquals(1, url.queryParameterValues("timestamp").size());
            // The expected signature joins each key and value, common params first, then k for
            // GETs, then the timestamp, then the body. For a GET with timestamp 123 that is
            // "appreviewk1timestamp123"; for a POST it is "appreviewtimestamp123{"k":"1"}".
            String signed = "appreview" + (i < 4 ? "k1" : "") + "timestamp" + url.queryParameter("timestamp") + body;
            assertEquals(signed, url.queryParameter("sign"));
            assertEquals("review review-test", request.getHeader("X-Client") + " " + request.getHeader("User-Agent"));
        }
    }

    /** A caller's own manager, as upload is protected. */
    static class Uploader extends BaseHttpManager {
        /**
         * The base URL returned here is empty, yet the request below still arrives at
         * "/index/upload" on the configured server.
         */
        public String dynamicBaseUrl() { return ""; }
        public Map<String, String> dynamicHeaders() { return new HashMap<>(); }
        public Map<String, String> dynamicCommonParams() { return new HashMap<>(); }

        void send(Users users, String... contents) throws Exception {
            List<File> files = new ArrayList<>();
            for (String content : contents) {
                // One file per content string in the cache dir, holding that string, so a recorded
                // request body can be matched to its file.
                files.add(new File(RuntimeEnvironment.getApplication().getCacheDir(), content + ".jpg"));
                Files.write(files.get(files.size() - 1).toPath(), content.getBytes());
            }
            upload(null, "upload", null, files, map("dir", "review")).uploadSubscirbe(users);
        }
    }

    @Test
    public void aConfigThatKeepsTheDefaultChecksTheServerCertificate() throws Exception {
        server = new MockWebServer();
        // A self-issued certificate that the client's trust store does not hold, so the TLS
        // handshake fails before any HTTP request is made, and the server records none.
        HeldCertificate unknown = new HeldCertificate.Builder().addSubjectAlternativeName(server.getHostName()).build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(unknown).build().sslSocketFactory(), false);
        useLocalServer(reply(200, "1"));
        Users users = new Users();
        http.postByMap(null, "x", map("k", "1")).subscribe(users);
        assertEquals(asList("failed", "final"), await(users).calls);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void uploadSendsEachFileAsItsOwnRequestWithItsParameters() throws Exception {
        // Two envelopes with code 200 for the two files of the first upload, then code 1001 for
        // the third file.
        useLocalServer(reply(200, "1"), reply(200, "2"),
                new MockResponse().setBody("{\"code\":1001,\"message\":\"m\"}"));
        Users users = new Users();
        new Uploader().send(users, "first", "second");
        // Each file succeeds on its own request, and a single "final" closes the whole upload.
        assertEquals(asList("success", "success", "final"), await(users).calls);
        Users refused = new Users();
        new Uploader().send(refused, "third");
        assertEquals(asList("failed", "final"), await(refused).calls);
        for (String content : new String[] {"first", "second"}) {
            RecordedRequest request = server.takeRequest();
            assertEquals("/index/upload", request.getRequestUrl().encodedPath());
            assertEquals("review", request.getRequestUrl().queryParameter("dir"));
            assertEquals(content, request.getBody().readUtf8());
        }
    }

    @Test
    public void httpFailureToastsAndFailsUnexpectedCodeGoesToItsOwnCallback() throws Exception {
        // An HTTP 500 and an envelope whose code is 302, taken in that order.
        useLocalServer(new MockResponse().setResponseCode(500), reply(302, "9"));
        Users failed = new Users();
        http.postByMap(null, "x", map("k", "1")).subscribe(failed);
        assertEquals(asList("failed", "final"), await(failed).calls);
        assertEquals(500, failed.error.getCode());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("HTTP 500"));

        // The toast count is kept so the test can show that an unexpected code reaches
        // onUnExpectCode without a toast.
        int toasts = ShadowToast.shownToastCount();
        Users unexpected = new Users();
        http.postByMap(null, "x", map("k", "1")).subscribe(unexpected);
        assertEquals(asList("unexpected", "final"), await(unexpected).calls);
        assertEquals("9", ((UserInfo) unexpected.data).id);
        assertEquals(toasts, ShadowToast.shownToastCount());

        server.enqueue(reply(302, "9"));
        // Once 302 is listed as a custom error code, the same reply goes to onFailed instead of
        // onUnExpectCode.
        CoreHttpServiceManager.INSTANCE.setErrorConfig(new CoreHttpResponseErrorConfig() {
            public List<Integer> getCustomErrorCode() { return new ArrayList<>(asList(302)); }
        });
        Users custom = new Users();
        http.postByMap(null, "x", map("k", "1")).subscribe(custom);
        assertEquals(asList("failed", "final"), await(custom).calls);
    }

    @Test
    public void requestOfADestroyedScreenEndsWithoutItsReply() throws Exception {
        // The two-second body delay keeps the reply in flight while the screen is destroyed.
        useLocalServer(reply(200, "1").setBodyDelay(2, TimeUnit.SECONDS));
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        Users users = new Users();
        http.postByMap(screen.get(), "x", map("k", "1")).subscribe(users);
        // Blocks until the request has reached the server, so the destroy below comes after
        // sending and before the reply.
        server.takeRequest();
        screen.pause().stop().destroy();
        assertEquals(asList("final"), await(users).calls);
    }
}
