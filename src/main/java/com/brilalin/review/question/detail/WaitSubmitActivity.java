/*
 * Screen listing records held locally for later submission, each row with its own submit button.
 * The activity is the view half of a presenter pair: initView builds the list and asks
 * WaitSubmitPresenter to load, the presenter pushes results back through setSubmitDatas, and item
 * clicks go back to the presenter for submission. Search text from the base class is routed to the
 * adapter's filter.
 */
package com.brilalin.review.question.detail;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.brilalin.review.R;
import com.brilalin.review.appframe.base.BaseActivity;
import com.brilalin.review.d.InspectionRecord;

import java.util.List;

public class WaitSubmitActivity extends BaseActivity<WaitSubmitView,WaitSubmitPresenter<WaitSubmitView>>
        implements WaitSubmitView {

    private WaitSubmitAdapter mAdapter;
    private RecyclerView mWaitSubmitList;

    public static void newInstance(Activity activity) {
        Intent intent = new Intent(activity, WaitSubmitActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected WaitSubmitPresenter<WaitSubmitView> createPresenter() {
        return new WaitSubmitPresenter<>();
    }

    @Override
    protected void initView() {
        mWaitSubmitList = findViewById(R.id.mWaitSubmitList);
        mWaitSubmitList.setLayoutManager(new LinearLayoutManager(getCtx()));
        mAdapter = new WaitSubmitAdapter(this);
        mWaitSubmitList.setAdapter(mAdapter);

        // Loading starts only after the adapter exists, because the presenter answers within this
        // same call through setSubmitDatas.
        mPresenter.loadSubmitDatas();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        hasHideSearchIcon(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // Release cancels the presenter's pending delayed callbacks, and clearing the
            // reference afterwards means release runs at most once.
            mPresenter.release();
            mPresenter = null;
        }
    }

    @Override
    public void startSearch(String condition) {
        super.startSearch(condition);
        // Filtering runs asynchronously, and its results replace the adapter's visible rows when
        // they are published.
        mAdapter.getFilter().filter(condition);
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        closeLoadingDialog();
    }

    @Override
    public void setSubmitDatas(List<InspectionRecord> datas) {
        mAdapter.setSubmitDatas(datas);
    }

    @Override
    public void onItemClick(InspectionRecord record) {
        // Submission, including the guard against repeated taps, lives in the presenter.
        mPresenter.submitQuestion(record);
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
        return R.layout.activity_wait_submit;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.title_wait_submit;
    }
}
