/*
 * Loads pending inspection records from PendingRecordCache and submits them to the server one at a
 * time. A submitting flag drops further submit requests until the current one reports success, an
 * unexpected code, failure or its final callback. On success the record is removed from the cache,
 * and the list is reloaded shortly afterwards through a Handler that release clears.
 */
package com.brilalin.review.question.detail;

import android.os.Handler;
import android.support.annotation.Nullable;

import com.brilalin.review.R;
import com.brilalin.review.session.SessionManager;
import com.brilalin.review.appframe.base.BasePresenter;
import com.brilalin.review.appframe.corehttp.entrance.CoreHttpManager;
import com.brilalin.review.appframe.corehttp.util.CoreHttpBaseModle;
import com.brilalin.review.appframe.corehttp.util.CoreHttpSubscriber;
import com.brilalin.review.appframe.corehttp.util.CoreHttpThrowable;
import com.brilalin.review.appframe.utils.ToastUtil;
import com.brilalin.review.signing.ApiSigner;
import com.brilalin.review.d.InspectionRecord;
import com.brilalin.review.e.PendingRecordCache;
import com.google.gson.JsonElement;

import java.util.List;

public class WaitSubmitPresenter<T> extends BasePresenter<WaitSubmitView> {

    /**
     * Set at the start of submitQuestion; each response callback resets it, so the next tap is
     * accepted.
     */
    private boolean submitting = false;
    /**
     * The Handler is tied to the looper of the thread that created the presenter, and delayed
     * refreshes run through it.
     */
    private Handler handler = new Handler();

    public void release() {
        // A null token removes every pending callback and message, so a queued list refresh cannot
        // run after the screen has gone.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    public void loadSubmitDatas() {
        getView().showLoading();
        // The cache is read on the calling thread, so the loading indicator is both shown and
        // hidden within this call.
        List<InspectionRecord> list = PendingRecordCache.getInstance().loadRecords();
        getView().hideLoading();
        getView().setSubmitDatas(list);
    }

    public void submitQuestion(InspectionRecord record) {
        // A second tap while a request is in flight is ignored rather than queued.
        if (submitting) { return; }
        submitting = true;
        getView().showLoading();

        // The current session's user and token are written into the record before it is posted,
        // which changes the caller's object.
        record.login_user = SessionManager.getInstance().getLoginUser();
        record.token = SessionManager.getInstance().getAccessToken();

        // The request is bound to the view's lifecycle owner, and the record is posted as the
        // model.
        CoreHttpManager.INSTANCE.postByModle(getView().getLifecycleOwner(),
                ApiSigner.submitAnswerUrl,
                record).subscribe(new CoreHttpSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement result, @Nullable CoreHttpBaseModle httpModel) {
                        handleSuccess(result, httpModel);
                    }

                    @Override
                    public void onUnExpectCode(JsonElement elm, @Nullable CoreHttpBaseModle model) {
                        handleUnexpectedCode(elm, model);
                    }

                    public void handleUnexpectedCode(JsonElement elm, CoreHttpBaseModle model) {
                        submitting = false;
                        getView().hideLoading();
                        ToastUtil.Companion.getInstance().showToast(R.string.network_error_retry_hint);
                    }

                    @Override
                    public void onFinal() {
                        // Clears the same state as the other callbacks, so whichever of them
                        // arrives last leaves the guard cleared.
                        submitting = false;
                        getView().hideLoading();
                    }

                    public void handleSuccess(JsonElement elm, CoreHttpBaseModle model) {
                        submitting = false;
                        // The list refreshes only when the cache removal reports true. After a 350
                        // ms delay, the reload, the hiding of the loading dialog and the success
                        // toast all run together.
                        if (PendingRecordCache.getInstance().removeRecord(record)) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getView().setSubmitDatas(PendingRecordCache.getInstance().loadRecords());
                                    getView().hideLoading();
                                    ToastUtil.Companion.getInstance().showToast(R.string.toast_submit_question_success);
                                }
                            }, 350);
                            }
                    }

                    @Override
                    public void onFailed(CoreHttpThrowable cause) {
                        submitting = false;
                        getView().hideLoading();
                        ToastUtil.Companion.getInstance().showToast(R.string.network_error_retry_hint);
                    }
                });
    }
}
