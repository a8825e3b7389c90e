/*
 * Fetches the questionnaire list for the view's store. loadQuestionList shows the loading
 * indicator and then posts the store id, login user and access token from SessionManager to the
 * list URL, passing the view's lifecycle owner with the request. The JSON reply is parsed into
 * Shop objects and handed to setQuestionListData. The indicator is hidden again on an unexpected
 * code, on failure and in onFinal.
 */
package com.brilalin.review.question.list;

import com.brilalin.review.R;
import com.brilalin.review.appframe.base.BasePresenter;
import com.brilalin.review.appframe.corehttp.entrance.CoreHttpManager;
import com.brilalin.review.appframe.corehttp.util.CoreHttpBaseModle;
import com.brilalin.review.appframe.corehttp.util.CoreHttpSubscriber;
import com.brilalin.review.appframe.corehttp.util.CoreHttpThrowable;
import com.brilalin.review.appframe.utils.ToastUtil;
import com.brilalin.review.d.Shop;
import com.brilalin.review.session.SessionManager;
import com.brilalin.review.signing.ApiSigner;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * 问卷列表Presenter
 */
public class QuestionListPresenter<T> extends BasePresenter<QuestionListView> {

    /**
     * 加载问卷列表
     */
    public void loadQuestionList() {
        getView().showLoading();
        HashMap<String, Object> params = new HashMap<>();
        // This may be null when the activity rejected its intent, because getStoreId then returns
        // the unset field.
        params.put("store", getView().getStoreId());
        params.put("login_user", SessionManager.getInstance().getLoginUser());
        params.put("token", SessionManager.getInstance().getAccessToken());

        String questionUrl = ApiSigner.questionnaireListUrl;
        CoreHttpManager.INSTANCE
                .postByMap(getView().getLifecycleOwner(), questionUrl, params)
                .subscribe(new CoreHttpSubscriber() {
                    @Override
                    public void onSuccess(Object o, CoreHttpBaseModle model) {
                        handleSuccess((JsonElement) o, model);
                    }

                    @Override
                    public void onUnExpectCode(Object o, CoreHttpBaseModle model) {
                        handleUnexpectedCode((JsonElement) o, model);
                    }

                    // An unexpected code only ends the loading state; no message is shown and the
                    // list keeps its previous data.
                    public void handleUnexpectedCode(JsonElement o, CoreHttpBaseModle model) {
                        getView().hideLoading();
                    }

                    @Override
                    public void onFinal() {
                        getView().hideLoading();
                    }

                    public void handleSuccess(JsonElement o, CoreHttpBaseModle model) {
                        Gson gson = new Gson();
                        // The TypeToken subclass carries the generic List<Shop> type, which a
                        // plain class literal can't express because of erasure, so Gson builds a
                        // list of Shop objects.
                        List<Shop> questions = gson.fromJson(o, new TypeToken<List<Shop>>() {}.getType());
                        // A JSON null reply gives null here, which the view handles by hiding the
                        // list.
                        getView().setQuestionListData(questions);
                    }

                    @Override
                    public void onFailed(CoreHttpThrowable e) {
                        // On a failed request, a retry hint is shown in addition to hiding the
                        // indicator.
                        getView().hideLoading();
                        ToastUtil.Companion.getInstance().showToast(R.string.network_error_retry_hint);
                    }
                });
    }
}
