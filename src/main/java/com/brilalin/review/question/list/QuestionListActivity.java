/*
 * Shows the questionnaires of one store, where newInstance passes the store id, name and manager
 * in as intent extras. initView reads those extras and wires a RecyclerView to a
 * QuestionListAdapter, which uses this activity both as its context and as the target of row
 * clicks. Every onResume asks the presenter to reload, and the presenter hands the result back
 * through setQuestionListData. Search keywords go to the adapter's filter, and tapping an enabled
 * row opens QuestionDetailActivity with this store's name and manager.
 */
package com.brilalin.review.question.list;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brilalin.review.R;
import com.brilalin.review.appframe.base.BaseActivity;
import com.brilalin.review.appframe.utils.ToastUtil;
import com.brilalin.review.d.Shop;
import com.brilalin.review.question.detail.QuestionDetailActivity;
import com.brilalin.review.question.detail.WaitSubmitActivity;
import com.brilalin.review.state.AppState;

import java.util.List;

/**
 * 问卷列表Activity
 */
public class QuestionListActivity extends
        BaseActivity<QuestionListView, QuestionListPresenter<QuestionListView>> implements QuestionListView {

    private RecyclerView questionListRecycler;
    private QuestionListAdapter mAdapter;
    /**
     * Set only by getIntents and returned by getStoreId, which the presenter sends as the "store"
     * request parameter.
     */
    private String mStoreId;
    private String mStoreName;
    private String mStoreManager;
    private TextView question_list_hint;

    /**
     * These extra keys must match the ones getIntents reads; only EXTRA_STORE_ID is required
     * there, so the name and manager may be left null.
     */
    public static void newInstance(Activity activity, String storeId, String storeName,
                                   String storeManager) {
        Intent intent = new Intent(activity, QuestionListActivity.class);
        intent.putExtra("EXTRA_STORE_ID", storeId);
        intent.putExtra("EXTRA_STORE_NAME", storeName);
        intent.putExtra("EXTRA_STORE_MANAGER", storeManager);
        activity.startActivity(intent);
    }

    @Override
    protected QuestionListPresenter<QuestionListView> createPresenter() {
        return new QuestionListPresenter<>();
    }

    @Override
    protected void initView() {
        // getIntents runs first so that mStoreName is already set when the hint text below is
        // formatted.
        getIntents();
        question_list_hint = findViewById(R.id.question_list_hint);
        questionListRecycler = findViewById(R.id.questionListRecycler);
        questionListRecycler.setLayoutManager(new LinearLayoutManager(getCtx()));
        // The adapter gets this activity as its QuestionListView, which supplies the inflation
        // context and receives the row clicks.
        mAdapter = new QuestionListAdapter(this);
        questionListRecycler.setAdapter(mAdapter);
        // A null or empty store name is replaced by "" before formatting, so the hint never shows
        // the text "null".
        question_list_hint.setText(getResources().getString(
                R.string.question_item_click_hint, TextUtils.isEmpty(mStoreName) ? "" : mStoreName));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        hasHideSearchIcon(true);
        hasHideFloatingAction(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is loaded here rather than once in initView, so coming back from the detail or
        // wait-submit screen fetches it again. The floating button's visibility is also rechecked
        // against AppState on every resume.
        float_action.setVisibility(AppState.getInstance().isWaitSubmitVisible() ? View.VISIBLE : View.GONE);
        mPresenter.loadQuestionList();
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.title_question_list;
    }

    /**
     * Three cases end the screen with the same toast: no intent, no EXTRA_STORE_ID key, or an id
     * that is null or empty. The name and manager are read only once the id is usable.
     */
    private void getIntents() {
        Intent intent = getIntent();
        if (intent == null) {
            ToastUtil.Companion.getInstance().showToast("门店ID未找到");
            finish();
        } else if (!intent.hasExtra("EXTRA_STORE_ID")) {
            ToastUtil.Companion.getInstance().showToast("门店ID未找到");
            finish();
        } else {
            mStoreId = intent.getStringExtra("EXTRA_STORE_ID");
            if (TextUtils.isEmpty(mStoreId)) {
                ToastUtil.Companion.getInstance().showToast("门店ID未找到");
                finish();
            } else {
                mStoreName = intent.getStringExtra("EXTRA_STORE_NAME");
                mStoreManager = intent.getStringExtra("EXTRA_STORE_MANAGER");
            }
        }
    }

    @Override
    public void startSearch(String keyword) {
        super.startSearch(keyword);
        // Matching is done by the adapter's Filter off the UI thread, and the shown rows change
        // only when it publishes its results.
        mAdapter.getFilter().filter(keyword);
    }

    @Override
    public void onClickFloatButton(View view) {
        WaitSubmitActivity.newInstance(getCtx());
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        closeLoadingDialog();
    }

    /**
     * Read by the presenter each time it builds the list request.
     */
    @Override
    public String getStoreId() {
        return mStoreId;
    }

    @Override
    public void setQuestionListData(List<Shop> datas) {
        // A null or empty result hides the RecyclerView and leaves the adapter's previous rows
        // untouched.
        if (datas != null && datas.size() > 0) {
            questionListRecycler.setVisibility(View.VISIBLE);
            mAdapter.setQuestionDatas(datas);
        } else {
            questionListRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * 处理Item的点击事件
     */
    @Override
    public void onItemClick(Shop question) {
        // Rows that are not enabled only get a toast, and no screen is opened.
        if (question == null) {
            return;
        }
        if (question.isEnable()) {
            jumpToQuestionDetail(question, mStoreName, mStoreManager);
        } else {
            ToastUtil.Companion.getInstance().showToast(R.string.toast_question_item_click);
        }
    }

    /*
    * 跳转到详情页
    */
    private void jumpToQuestionDetail(Shop question, String storeName, String storeManager) {
        // The detail screen receives the whole Shop plus the store name and manager that came in
        // with this activity's intent.
        QuestionDetailActivity.newInstance(getCtx(), question, storeName, storeManager);
    }

    @Nullable
    @Override
    public Activity getCtx() {
        return this;
    }

    @Nullable
    @Override
    public LifecycleOwner getLifecycleOwner() {
        return this;
    }

    @Override
    public int getMainContentResId() {
        return R.layout.activity_question_list;
    }
}
