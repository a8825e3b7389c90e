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
     * J14: the stand-in server's APK, served by a local server whose first reply stops halfway (as a
     * slow network would, so the pause falls mid-file) and which records the requests.
     */
    @Test
    public void pauseThenResumeAsksForTheRestAndEndsWithTheWholeFile() throws Exception {
        byte[] served = Files.readAllBytes(TestSupport.freshApp().apkFile().toPath());
        int half = served.length / 2;
        MockWebServer web = new MockWebServer();
        web.enqueue(new MockResponse().setBody(new Buffer().write(served, 0, half))
                .setHeader("Content-Length", served.length));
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
            int halfway = (int) ((double) half / served.length * 100);
            TestSupport.idleUntil(() -> progress.contains(halfway));
            CoreDownloadManager.INSTANCE.pause();
            CoreDownloadManager.INSTANCE.resume();
            TestSupport.idleUntil(() -> done[0] != null);
            assertEquals("bytes=0-", web.takeRequest().getHeader("Range"));
            assertEquals("bytes=" + half + "-", web.takeRequest().getHeader("Range"));
            assertEquals(file, done[0]);
            assertArrayEquals(served, Files.readAllBytes(file.toPath()));
            assertEquals(100, (int) progress.get(progress.size() - 1));
        } finally {
            web.shutdown();
        }
    }
}
