/*
 * Tests WaitSubmitActivity, which lists the records kept in PendingRecordCache. Records are
 * written straight into the cache with an outdated token, the screen is opened from the intent
 * newInstance starts, and the tests wait for its rows. One test filters by search text and
 * resubmits a row, checking that the server got it with the current session token, that the record
 * left the cache and that the other record took its place. The other checks that a refused
 * resubmit keeps both the record and its row.
 */
package com.brilalin.review.question.detail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.brilalin.review.R;
import com.brilalin.review.TestSupport;
import com.brilalin.review.d.InspectionRecord;
import com.brilalin.review.e.FileUploader;
import com.brilalin.review.e.PendingRecordCache;
import com.brilalin.review.e.UploadCallback;
import com.brilalin.review.e.UploadResult;
import com.brilalin.review.session.SessionManager;
import com.brilalin.review.stub.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WaitSubmitActivityTest {

    private StubServer server;
    private WaitSubmitActivity activity;
    private RecyclerView list;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshApp();
        TestSupport.loginAs("zhangwei", "zw123456");
    }

    /** Uploads a signature PNG through FileUploader, as the detail screen does; returns its url. */
    private String uploadSignature() throws Exception {
        // A real PNG in the app cache dir gives FileUploader something to send.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "signature.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A one-element array lets the callback hand the url out. It stays null until either
        // callback runs, so a failure also ends the wait and its message shows in later
        // assertions.
        final String[] url = new String[1];
        FileUploader.getInstance().upload(file, new UploadCallback() {
            @Override
            public void onSuccess(UploadResult result) {
                url[0] = result.url;
            }

            @Override
            public void onFailure(Exception e) {
                url[0] = "failed: " + e.getMessage();
            }
        });
        TestSupport.idleUntil(() -> url[0] != null);
        return url[0];
    }

    /** A record as QuestionDetailPresenter builds it (first answer of each question), kept with an older token. */
    private void save(String id, String name, String storeName, String signImage, String... questions) {
        InspectionRecord record = new InspectionRecord();
        record.store_name = storeName;
        record.questionnaire_name = name;
        record.questionnaire_id = id;
        record.inspection_id = "1001";
        record.sign_image = signImage;
        record.answerData = new ArrayList<>();
        for (String q : questions) {
            InspectionRecord.AnswerItem answer = new InspectionRecord.AnswerItem();
            answer.question_id = q;
            // Each answer id is the question id with 1 appended, e.g. 2011 gives 20111.
            answer.answer_id = q + "1";
            record.answerData.add(answer);
        }
        record.localAnswerTime = System.currentTimeMillis();
        // answerTime is whole seconds from the millisecond time, e.g. 5500 ms gives 5.
        record.answerTime = record.localAnswerTime / 1000;
        record.login_user = "zhangwei";
        // Not the session's token, so the resubmit test can see the current token sent instead.
        record.token = "expired";
        PendingRecordCache.getInstance().saveRecord(record);
    }

    private void open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WaitSubmitActivity.newInstance(from);
        // Built from the intent newInstance started, so the screen gets the extras that method
        // puts in.
        activity = Robolectric.buildActivity(WaitSubmitActivity.class, shadowOf(from).getNextStartedActivity())
                .setup().get();
        list = activity.findViewById(R.id.mWaitSubmitList);
    }

    private String row(int i, int id) {
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    /**
     * Polls because the cache load and the list fill finish after setup.
     */
    private void showsRows(int rows) {
        TestSupport.idleUntil(() -> list.getChildCount() == rows);
    }

    @Test
    public void resubmitsARecordWithTheCurrentSession() throws Exception {
        // Record 201 carries a real uploaded signature url; record 203 has an empty one.
        save("201", "门店卫生检查", "人民广场店", uploadSignature(), "2011", "2012", "2013");
        save("203", "服务质量巡检", "南京东路店", "", "2031", "2032");
        open();
        showsRows(2);
        assertEquals("人民广场店", row(0, R.id.store_name));
        assertEquals("门店卫生检查", row(0, R.id.question_name));
        // The row shows the record's getLocalAnswerTime text.
        assertEquals(PendingRecordCache.getInstance().loadRecords().get(0).getLocalAnswerTime(), row(0, R.id.answerTime));

        ((EditText) activity.findViewById(R.id.base_search)).setText("卫生");
        // The search text matches only the first record's name, so one row remains.
        showsRows(1);
        list.getChildAt(0).findViewById(R.id.submit).performClick();
        TestSupport.idleUntil(() -> server.submissions().size() == 1);
        assertEquals("201", server.submissions().get(0).get("questionnaire_id").getAsString());
        // The sent token must be the live session token, not the one saved with the record.
        assertEquals(SessionManager.getInstance().getAccessToken(), server.submissions().get(0).get("token").getAsString());
        TestSupport.idleUntil(() -> PendingRecordCache.getInstance().loadRecords().size() == 1);

        // Advances the looper clock by 350 ms so work posted with a delay runs; the list then
        // shows the remaining record.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        TestSupport.idleUntil(() -> "服务质量巡检".equals(row(0, R.id.question_name)));
        assertEquals(activity.getString(R.string.toast_submit_question_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedResubmitKeepsTheRecord() {
        // StubServer is expected to refuse questionnaire 202, so nothing is recorded as submitted.
        save("202", "消防安全检查", "人民广场店", "", "2021", "2022");
        open();
        showsRows(1);
        list.getChildAt(0).findViewById(R.id.submit).performClick();
        TestSupport.idleUntil(() -> activity.getString(R.string.network_error_retry_hint)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.submissions().isEmpty());
        // Same delay as the success path, so any removal would already have run before the cache
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertEquals(1, PendingRecordCache.getInstance().loadRecords().size());
        showsRows(1);
    }
}
