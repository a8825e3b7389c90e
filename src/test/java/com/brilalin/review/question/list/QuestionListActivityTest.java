/*
 * Tests QuestionListActivity for one store against StubServer. The screen is opened with the
 * intent QuestionListActivity.newInstance starts, and each test waits for its rows to load. The
 * ActivityController is kept so a test can pause and resume the screen after putting a pending
 * record in the cache, which must then show the floating button to the waiting list. The row
 * helpers read text and the background resource from the list's child views.
 */
package com.brilalin.review.question.list;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilalin.review.R;
import com.brilalin.review.TestSupport;
import com.brilalin.review.d.InspectionRecord;
import com.brilalin.review.e.PendingRecordCache;
import com.brilalin.review.question.detail.QuestionDetailActivity;
import com.brilalin.review.question.detail.WaitSubmitActivity;
import com.brilalin.review.stub.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionListActivityTest {

    /**
     * Kept so lifecycle steps can be driven after setup.
     */
    private ActivityController<QuestionListActivity> controller;
    private QuestionListActivity activity;
    private RecyclerView list;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        TestSupport.loginAs("zhangwei", "zw123456");
    }

    /** The intent the store list builds after signing in at a store. */
    private Intent intentFor(String storeId, String storeName) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        QuestionListActivity.newInstance(from, storeId, storeName, "王芳");
        return shadowOf(from).getNextStartedActivity();
    }

    private void openStore101() {
        controller = Robolectric.buildActivity(QuestionListActivity.class, intentFor("101", "人民广场店")).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.questionListRecycler);
        // Store 101 is expected to list two questionnaires; the wait covers the asynchronous load.
        TestSupport.idleUntil(() -> list.getChildCount() == 2);
    }

    private TextView row(int i, int id) {
        return list.getChildAt(i).findViewById(id);
    }

    private void showsRow(int i, String name, String state, int background) {
        assertEquals(name, row(i, R.id.question_name).getText().toString());
        assertEquals(state, row(i, R.id.question_state).getText().toString());
        // getCreatedFromResId names the drawable the background came from, which tells enabled
        // rows from closed ones.
        assertEquals(background, shadowOf(row(i, R.id.question_state).getBackground()).getCreatedFromResId());
    }

    private void search(String text, int rows) {
        ((EditText) activity.findViewById(R.id.base_search)).setText(text);
        // The filter applies after the text changes, so the row count is polled.
        TestSupport.idleUntil(() -> list.getChildCount() == rows);
    }

    private String started() {
        // Each call takes the next started intent off the queue, so each one reads a single start.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listsQuestionnairesOfTheStoreAndOpensAnEnabledOne() {
        openStore101();
        assertEquals(activity.getString(R.string.question_item_click_hint, "人民广场店"),
                ((TextView) activity.findViewById(R.id.question_list_hint)).getText().toString());
        showsRow(0, "门店卫生检查", "启用", R.drawable.bg_question_enable);
        showsRow(1, "消防安全检查", "关闭", R.drawable.bg_question_disable);
        // There are no pending records yet, so the button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.float_action).getVisibility());

        list.getChildAt(0).findViewById(R.id.question_item).performClick();
        assertEquals(QuestionDetailActivity.class.getName(), started());

        // back from the detail screen, where the answers were saved for later
        InspectionRecord saved = new InspectionRecord();
        saved.questionnaire_id = "201";
        PendingRecordCache.getInstance().saveRecord(saved);
        // Pause and resume so the screen checks the cache again; a record with only a
        // questionnaire id is enough to show the button.
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.float_action).getVisibility());
        activity.findViewById(R.id.float_action).performClick();
        assertEquals(WaitSubmitActivity.class.getName(), started());
    }

    @Test
    public void searchMatchesContainedTextOrWordStartAndClearingRestores() {
        openStore101();
        search("卫生", 1);
        assertEquals("门店卫生检查", row(0, R.id.question_name).getText().toString());
        search("消防", 1);
        assertEquals("消防安全检查", row(0, R.id.question_name).getText().toString());
        // A term found in neither name leaves no rows, and an empty term brings both back.
        search("巡检", 0);
        search("", 2);
    }

    @Test
    public void closedQuestionnaireOnlyToasts() {
        openStore101();
        list.getChildAt(1).findViewById(R.id.question_item).performClick();
        assertEquals(activity.getString(R.string.toast_question_item_click), ShadowToast.getTextOfLatestToast());
        // A closed questionnaire starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutStoreIdToastsAndCloses() {
        // Only create runs, because with a null store id the screen shows the toast and finishes
        // during create.
        activity = Robolectric.buildActivity(QuestionListActivity.class, intentFor(null, null)).create().get();
        assertEquals("门店ID未找到", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
