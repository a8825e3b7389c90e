/*
 * Drives CoreDownloadManager's singleton against MockWebServer replies and watches its listener
 * callbacks. The first test serves half of a file, pauses and resumes, and checks that the second
 * request asks only for the rest with a Range header. The second test checks that a refused reply
 * and an unreachable server are both reported as failures. It also checks that a reply of unknown
 * length overwrites an older, longer file completely. Each download is started with
 * initDownload(...).subscribe, and the test thread waits on the main looper through
 * TestSupport.idleUntil.
 */
package com.brilalin.review.appframe.corehttp.download;

import android.os.Looper;

import com.brilalin.review.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class CoreDownloadManagerTest {

    /**
     * The stand-in server's APK, served by a local server whose first reply stops halfway (as a
     * slow network would, so the pause falls mid-file) and which records the requests.
     */
    @Test
    public void pauseThenResumeAsksForTheRestAndEndsWithTheWholeFile() throws Exception {
        byte[] served = Files.readAllBytes(TestSupport.freshApp().apkFile().toPath());
        int half = served.length / 2;
        MockWebServer web = new MockWebServer();
        // The header announces the full length while the body holds only half, so the client is
        // still waiting for more bytes when the pause is issued.
        web.enqueue(new MockResponse().setBody(new Buffer().write(served, 0, half))
                .setHeader("Content-Length", served.length));
        // 206 Partial Content carries the second half, answering the resumed request's Range.
        web.enqueue(new MockResponse().setResponseCode(206)
                .setBody(new Buffer().write(served, half, served.length - half)));
        web.start();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download.apk");
        List<Integer> progress = new ArrayList<>();
        File[] done = new File[1];
        try {
            CoreDownloadManager.INSTANCE.initDownload(file, web.url("/latest.apk").toString())
                    .subscribe(new CoreDownloadListener() {
                        public void downloadSuccess(File f) {
                            done[0] = f;
                        }

                        public void onProgress(int p) {
                            // Progress is checked to arrive on the main looper, even though the
                            // download itself runs elsewhere.
                            assertSame(Looper.getMainLooper(), Looper.myLooper());
                            progress.add(p);
                        }

                        public void onDownLoadFailed(String errorMsg) {
                        }

                        public void wholeFileSize(float fileSize) {
                        }

                        public void onDownLoadStarted() {
                        }

                        public void onDownloadPause() {
                        }
                    });
            // The same truncated percentage the first reply can reach; for example half = 500 of
            // 1001 bytes gives 49.95, which becomes 49. The wait below needs that exact value to
            // appear.
            int halfway = (int) ((double) half / served.length * 100);
            TestSupport.idleUntil(() -> progress.contains(halfway));
            CoreDownloadManager.INSTANCE.pause();
            CoreDownloadManager.INSTANCE.resume();
            TestSupport.idleUntil(() -> done[0] != null);
            // The first request starts from byte zero, and the resumed one starts at the count
            // already written.
            assertEquals("bytes=0-", web.takeRequest().getHeader("Range"));
            assertEquals("bytes=" + half + "-", web.takeRequest().getHeader("Range"));
            assertEquals(file, done[0]);
            assertArrayEquals(served, Files.readAllBytes(file.toPath()));
            // The last reported progress must be 100 once the whole file is there.
            assertEquals(100, (int) progress.get(progress.size() - 1));
        } finally {
            web.shutdown();
        }
    }

    /** A refused reply and a lost server are failures; a reply of unknown length replaces an older, longer file. */
    @Test
    public void failuresAreReportedAndAnUnknownLengthReplyIsWrittenWhole() throws Exception {
        TestSupport.freshApp();
        MockWebServer web = new MockWebServer();
        // Queued first, so the first download receives the 404 and reports one failure.
        web.enqueue(new MockResponse().setResponseCode(404).setBody("not here"));
        // A chunked body has no Content-Length; the file must still end up holding exactly "new".
        web.enqueue(new MockResponse().setChunkedBody("new", 2));
        String url = web.url("/latest.apk").toString();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download.apk");
        // The existing file is longer than "new", so any leftover bytes would show in the final
        // read.
        Files.write(file.toPath(), "an older, longer file".getBytes());
        List<String> calls = new ArrayList<>();
        CoreDownloadListener listener = new CoreDownloadListener() {
            public void downloadSuccess(File f) {
                calls.add("success");
            }

            public void onDownLoadFailed(String errorMsg) {
                calls.add("failed");
            }

            public void wholeFileSize(float fileSize) {
            }

            public void onProgress(int p) {
            }

            public void onDownLoadStarted() {
            }

            public void onDownloadPause() {
            }
        };
        try {
            CoreDownloadManager.INSTANCE.initDownload(file, url).subscribe(listener);
            // Each wait counts callbacks, so every download must end in exactly one success or
            // failure call.
            TestSupport.idleUntil(() -> calls.size() == 1);
            CoreDownloadManager.INSTANCE.initDownload(file, url).subscribe(listener);
            TestSupport.idleUntil(() -> calls.size() == 2);
            assertEquals("new", new String(Files.readAllBytes(file.toPath())));
        } finally {
            web.shutdown();
        }
        // Runs after shutdown, so the request cannot connect and this third call is a failure.
        CoreDownloadManager.INSTANCE.initDownload(file, url).subscribe(listener);
        TestSupport.idleUntil(() -> calls.size() == 3);
        assertEquals(Arrays.asList("failed", "success", "failed"), calls);
    }
}
