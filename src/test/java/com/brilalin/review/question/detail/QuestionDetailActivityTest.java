/*
 * Exercises QuestionDetailActivity end to end against StubServer. Each test logs in, opens a
 * questionnaire through QuestionDetailActivity.newInstance called from a plain activity, and waits
 * until the loading dialog is gone and the question list holds the expected rows. Helpers play the
 * user: layout forces a 400 by 1200 measure so the RecyclerView binds its rows, touch and sign
 * dispatch raw motion events, answerPermissions and shoot answer the permission prompt and the
 * camera, and submit waits for the submit dialog. Assertions read toasts, dialogs, thumbnails, the
 * JSON bodies StubServer recorded and the records in PendingRecordCache.
 */
package com.brilalin.review.question.detail;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brilalin.review.R;
import com.brilalin.review.TestSupport;
import com.brilalin.review.d.InspectionRecord;
import com.brilalin.review.d.Shop;
import com.brilalin.review.e.PendingRecordCache;
import com.brilalin.review.stub.StubServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static com.brilalin.review.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen qualifiers match the size layout() measures with, so framework layout and the manual
 * pass agree.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class QuestionDetailActivityTest {

    /**
     * Returned by TestSupport.freshApp; data() is what the server serves and submissions() what it
     * received.
     */
    private StubServer server;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshApp();
        // Loading the questions needs a logged-in session, so every test signs in first.
        TestSupport.loginAs("zhangwei", "zw123456");
    }

    @Test
    public void showsNumberedQuestionsWithOneAnswerEach() {
        QuestionDetailActivity activity = open();
        assertEquals("门店卫生检查", activity.getTitle().toString());
        View first = row(activity, 0);
        // Titles are numbered from 1 by position, so row 0 shows the prefix "1." and row 2 shows
        // "3.".
        assertEquals("1. 地面是否干净整洁？", text(first, R.id.detail_title));
        assertEquals("启用", text(first, R.id.question_state));
        assertEquals("创建时间：2024-03-01 09:00:00", text(first, R.id.detail_createTime));
        assertEquals("3. 员工是否穿着工服？", text(row(activity, 2), R.id.detail_title));
        RecyclerView answers = first.findViewById(R.id.detail_answer);
        // Answers are laid out four per row.
        assertEquals(4, ((GridLayoutManager) answers.getLayoutManager()).getSpanCount());
        assertEquals("干净", ((TextView) answers.getChildAt(0)).getText().toString());

        // touch sends real down and up events rather than performClick. Picking answer 1 and then
        // answer 0 must leave only answer 0 checked, and must leave question 1 untouched.
        touch(answer(activity, 0, 1));
        touch(answer(activity, 0, 0));
        assertTrue(answer(activity, 0, 0).isChecked());
        assertFalse(answer(activity, 0, 1).isChecked());
        assertFalse(answer(activity, 1, 0).isChecked());
    }

    @Test
    public void photoNeedsCameraPermissionThenShowsUploadedThumbnail() throws Exception {
        QuestionDetailActivity activity = open();
        row(activity, 0).findViewById(R.id.addImage).performClick();
        // The add-image button asks for camera and storage permission in one request.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // A denied request ends in the camera hint toast.
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(activity.getString(R.string.toast_camera_hint), ShadowToast.getTextOfLatestToast());

        row(activity, 0).findViewById(R.id.addImage).performClick();
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        // After the grant, the camera intent must carry an output uri from the app's FileProvider
        // under the dcim path; shoot writes the photo there.
        Intent camera = shoot(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.brilalin.review.fileProvider", output.getAuthority());
        assertEquals("dcim", output.getPathSegments().get(0));

        // The thumbnail row appears only after the upload returns, and its bitmap loads
        // afterwards, so each is waited for separately.
        idleUntil(() -> thumbnails(activity, 0).getChildCount() == 1);
        ImageView image = thumbnails(activity, 0).getChildAt(0).findViewById(R.id.questionDetailImage);
        idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        thumbnails(activity, 0).getChildAt(0).findViewById(R.id.deleteImage).performClick();
        // Deleting removes the thumbnail without any idling.
        assertEquals(0, thumbnails(activity, 0).getChildCount());
    }

    @Test
    public void failedPhotoUploadToastsItsReason() throws Exception {
        QuestionDetailActivity activity = open();
        // Granted in advance so the click goes straight to the camera with no prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(activity, 0).findViewById(R.id.addImage).performClick();
        // Port 0 picks a free port and the socket closes at once, so nothing listens there and a
        // connection through that proxy port fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(socket.getLocalPort()));
        }
        try {
            shoot(activity);
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            // Kept in finally so the server is started again even when the wait throws, before
            // later steps and tests use the network.
            StubServer.start();
        }
        // The toast carries the connection error's message, and the failed upload adds no
        // thumbnail.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Failed to connect"));
        assertEquals(0, thumbnails(activity, 0).getChildCount());

        // With no active network info the error toast must appear at once, with no idling, and the
        // loading dialog must not be left showing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(activity, 0).findViewById(R.id.addImage).performClick();
        shoot(activity);
        assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void openedWithoutAQuestionnaireCloses() {
        // Built without the newInstance intent, so there is no questionnaire id to load.
        QuestionDetailActivity activity = Robolectric.buildActivity(QuestionDetailActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("问卷ID未找到", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void questionnaireWithoutQuestionsHidesListSignatureAndSubmit() {
        // Questionnaire index 6 in StubServer's data is expected to have no questions.
        QuestionDetailActivity activity = open(6, 0);
        for (int id : new int[]{R.id.questionDetailRecycler, R.id.signature_hint, R.id.detail_signature,
                R.id.signature_container, R.id.clear_signature, R.id.submit_question}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void signedAnswersWithPhotosAreSubmitted() throws Exception {
        QuestionDetailActivity activity = open();
        answerAll(activity);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each pass waits for its own thumbnail, so the two uploads finish in order and the image
        // field later lists their urls in that order.
        for (int photos = 1; photos <= 2; photos++) {
            row(activity, 0).findViewById(R.id.addImage).performClick();
            shoot(activity);
            // Copied into an effectively final local so the lambda can read it.
            int shown = photos;
            idleUntil(() -> thumbnails(activity, 0).getChildCount() == shown);
        }
        sign(activity);
        AlertDialog dialog = submit(activity);
        // The positive button submits online, and the screen finishes once the server accepts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(activity::isFinishing);

        assertEquals(activity.getString(R.string.toast_submit_question_success), ShadowToast.getTextOfLatestToast());
        // The signature is the third upload after the two photos, hence file 3. A question without
        // photos sends an empty image string.
        JsonObject body = server.submissions().get(0);
        assertEquals("zhangwei", body.get("login_user").getAsString());
        assertEquals("https://api.example/V1/files/3.png", body.get("sign_image").getAsString());
        JsonObject first = body.getAsJsonArray("answerData").get(0).getAsJsonObject();
        // Choosing the first answer of the first question gives answer id 20111.
        assertEquals("20111", first.get("answer_id").getAsString());
        assertEquals("https://api.example/V1/files/1.jpg,https://api.example/V1/files/2.jpg", first.get("image").getAsString());
        assertEquals("", body.getAsJsonArray("answerData").get(2).getAsJsonObject().get("image").getAsString());
        // answerTime is only checked to be positive.
        assertTrue(body.get("answerTime").getAsLong() > 0);
    }

    @Test
    public void unansweredQuestionsAreListed() {
        QuestionDetailActivity activity = open();
        // Only question 1 is answered, so the dialog lists the titles of questions 0 and 2, one
        // per line and without their number prefixes, and nothing is sent.
        touch(answer(activity, 1, 0));
        sign(activity);
        activity.findViewById(R.id.submit_question).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("地面是否干净整洁？\n员工是否穿着工服？",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(server.submissions().isEmpty());
    }

    @Test
    public void clearedSignatureIsMissing() {
        QuestionDetailActivity activity = open();
        answerAll(activity);
        sign(activity);
        // Clearing after signing must count as unsigned: submitting shows a toast and opens no
        // AlertDialog.
        activity.findViewById(R.id.clear_signature).performClick();
        activity.findViewById(R.id.submit_question).performClick();
        assertEquals(activity.getString(R.string.not_signature), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void savingForLaterOrOfflineKeepsTheRecord() {
        QuestionDetailActivity activity = open();
        answerAll(activity);
        sign(activity);
        // The negative button keeps the answers for later without sending them.
        submit(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.save_submit_req), ShadowToast.getTextOfLatestToast());

        QuestionDetailActivity offline = open();
        answerAll(offline);
        sign(offline);
        AlertDialog dialog = submit(offline);
        // The network is cut only after submit() returns, because submit waits on the signature
        // upload, which needs it; the positive button must then save locally instead.
        shadowOf((ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offline.isFinishing());

        List<InspectionRecord> saved = PendingRecordCache.getInstance().loadRecords();
        // Both records are kept, the offline one second, and neither reached the server.
        assertEquals(2, saved.size());
        assertEquals("201", saved.get(1).questionnaire_id);
        assertEquals("20131", saved.get(1).answerData.get(2).answer_id);
        assertTrue(saved.get(1).sign_image.startsWith("https://api.example/V1/files/"));
        assertTrue(server.submissions().isEmpty());
    }

    /** Opens questionnaire 201 as the questionnaire list does and waits for its questions. */
    private QuestionDetailActivity open() {
        return open(0, 3);
    }

    /**
     * questionnaire is an index into StubServer's questionnaires array, and questions is the row
     * count to wait for.
     */
    private QuestionDetailActivity open(int questionnaire, int questions) {
        JsonObject item = server.data().getAsJsonArray("questionnaires").get(questionnaire).getAsJsonObject();
        // newInstance needs a calling activity; the intent it starts is read back from that
        // activity's shadow and used to build the screen.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        QuestionDetailActivity.newInstance(list, new Gson().fromJson(item, Shop.class), "人民广场店", "王店长");
        Intent intent = shadowOf(list).getNextStartedActivity();
        QuestionDetailActivity activity = Robolectric.buildActivity(QuestionDetailActivity.class, intent)
                .setup().get();
        // The layout runs on every poll because the RecyclerView creates child views only during a
        // measure and layout pass.
        idleUntil(() -> {
            layout(activity);
            return !ShadowDialog.getLatestDialog().isShowing() // the loading dialog, until the reply
                    && ((RecyclerView) activity.findViewById(R.id.questionDetailRecycler)).getChildCount() == questions;
        });
        return activity;
    }

    private static void layout(Activity activity) {
        // Pending main-thread work runs first so adapter updates are in place before measuring.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The specs are exact; the RecyclerView binds only rows that fit, which is why the window
        // is this tall.
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 1200);
    }

    private static View row(Activity activity, int index) {
        // Laid out first so the child views reflect the latest data; the index is the child
        // position, equal to the question position while every row fits.
        layout(activity);
        return ((RecyclerView) activity.findViewById(R.id.questionDetailRecycler)).getChildAt(index);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static RadioButton answer(Activity activity, int question, int index) {
        return (RadioButton) ((RecyclerView) row(activity, question).findViewById(R.id.detail_answer)).getChildAt(index);
    }

    private static RecyclerView thumbnails(Activity activity, int question) {
        return row(activity, question).findViewById(R.id.addImageRecycler);
    }

    private static void touch(View view) {
        // A down and an up at (5,5), 50 ms apart, form a tap; the view posts its click on the up
        // event, so the looper is idled.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answerAll(Activity activity) {
        // Chooses the first answer of each of the three questions in the default questionnaire.
        for (int question = 0; question < 3; question++) {
            touch(answer(activity, question, 0));
        }
    }

    private static void sign(Activity activity) {
        layout(activity);
        View pad = activity.findViewById(R.id.detail_signature);
        long now = SystemClock.uptimeMillis();
        // A down at (20,20), a move to (80,60) and an up at (150,40) draw one stroke on the pad,
        // so there is a signature to save.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 150, 40, 0));
    }

    /** Answers the permission prompt as the system does, for every permission asked. */
    private static void answerPermissions(Activity activity, int result) {
        // The reply must name the same permissions, in the same order and count, as the last
        // request.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granted on the application too, so later permission checks agree with the result
            // delivered.
            shadowOf(activity.getApplication()).grantPermissions(asked);
        }
        int[] results = new int[asked.length];
        Arrays.fill(results, result);
        // The permission request is recorded as an activity started for result; answering that
        // intent hands the names and results to the activity's permission callback.
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Answers the camera intent as the camera app does: the photo written where it was asked. */
    private static Intent shoot(Activity activity) throws Exception {
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file sits under external storage in DCIM and is named by the output uri's last
        // segment, so the app finds it where it asked.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/" + output.getLastPathSegment());
        photo.getParentFile().mkdirs();
        // A blank 64 by 48 JPEG is enough to upload and decode.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The result has no data, since the photo was already written to the output location.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        return camera;
    }

    /** Submits and waits for the signature upload and the submit dialog. */
    private static AlertDialog submit(Activity activity) {
        activity.findViewById(R.id.submit_question).performClick();
        // The AlertDialog appears only after the signature upload, so waiting for that type skips
        // past the loading dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
