/*
 * Fetches a questionnaire's questions, uploads files, builds an InspectionRecord from the answers,
 * and either posts it or saves it to the local pending cache. loadQuestionDetail posts the shop id
 * with the session user and token and returns the parsed list to setDetailsData.
 * uploadSignatureAndSubmit uploads the signature, then submitQuestion checks the data again,
 * builds the record once and offers a dialog whose choices lead to postAnswers or saveLocally. The
 * submitting flag is shared by the signature upload and the answer post to ignore repeated taps
 * while either is running.
 */
package com.brilalin.review.question.detail;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.brilalin.review.R;
import com.brilalin.review.appframe.base.BasePresenter;
import com.brilalin.review.appframe.corehttp.entrance.CoreHttpManager;
import com.brilalin.review.appframe.corehttp.util.CoreHttpBaseModle;
import com.brilalin.review.appframe.corehttp.util.CoreHttpSubscriber;
import com.brilalin.review.appframe.corehttp.util.CoreHttpThrowable;
import com.brilalin.review.appframe.corehttp.util.CoreHttpUtil;
import com.brilalin.review.appframe.utils.ToastUtil;
import com.brilalin.review.d.InspectionRecord;
import com.brilalin.review.d.Questionnaire;
import com.brilalin.review.d.Shop;
import com.brilalin.review.e.FileUploader;
import com.brilalin.review.e.PendingRecordCache;
import com.brilalin.review.e.UploadCallback;
import com.brilalin.review.e.UploadResult;
import com.brilalin.review.session.SessionManager;
import com.brilalin.review.signing.ApiSigner;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionDetailPresenter<T> extends BasePresenter<QuestionDetailView> {

    //提交中状态保护,防止用户重复提交
    private boolean submitting = false;

    /**
     * itemModel must be non-null with an id; the activity only calls this after getIntents has
     * checked that.
     */
    public void loadQuestionDetail(Shop itemModel) {
        getView().showLoading();
        //请求问卷详情
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", itemModel.id);
        params.put("login_user", SessionManager.getInstance().getLoginUser());
        params.put("token", SessionManager.getInstance().getAccessToken());
        // The request is tied to the view's lifecycle owner.
        CoreHttpManager.INSTANCE.postByMap(getView().getLifecycleOwner(), ApiSigner.questionnaireDetailsUrl, params).subscribe(new CoreHttpSubscriber() {
            @Override
            public void onSuccess(Object o, CoreHttpBaseModle coreHttpBaseModle) {
                handleLoadSuccess((JsonElement) o, coreHttpBaseModle);
            }

            @Override
            public void onUnExpectCode(Object o, CoreHttpBaseModle coreHttpBaseModle) {
                handleUnexpectedCode((JsonElement) o, coreHttpBaseModle);
            }

            public void handleUnexpectedCode(JsonElement o, CoreHttpBaseModle coreHttpBaseModle) {
                getView().hideLoading();
            }

            @Override
            public void onFinal() {
                getView().hideLoading();
            }

            public void handleLoadSuccess(JsonElement o, CoreHttpBaseModle coreHttpBaseModle) {
                getView().hideLoading();
                Gson gson = new Gson();
                // Gson parses the JSON array into question objects; a null result reaches
                // setDetailsData, which then hides the form.
                List<Questionnaire> list = gson.fromJson(o, new TypeToken<List<Questionnaire>>() {
                }.getType());
                getView().setDetailsData(list);
            }

            @Override
            public void onFailed(CoreHttpThrowable coreHttpThrowable) {
                getView().hideLoading();
                ToastUtil.Companion.getInstance().showToast(R.string.network_error_retry_hint);
            }

        });
    }

    //上传并提交
    public void uploadSignatureAndSubmit(File file, Shop itemModel, String storeName, String storeManager, List<Questionnaire> data) {
        // A second tap during an upload returns here without a second upload.
        if (submitting) {
            return;
        }
        submitting = true;
        ToastUtil.Companion.getInstance().showToast("正在上传签名...");
        getView().showLoading();
        uploadFile(file, new UploadCallback() {
            @Override
            public void onFailure(Exception ex) {
                submitting = false;
                getView().hideLoading();
                ToastUtil.Companion.getInstance().showToast(ex.getMessage());
            }

            @Override
            public void onSuccess(UploadResult result) {
                // The flag is cleared before submitQuestion because postAnswers checks and sets it
                // again; left set, the later post would return at once.
                submitting = false;
                getView().hideLoading();
                ToastUtil.Companion.getInstance().showToast("签名上传成功");
                submitQuestion(itemModel, storeName, storeManager, data, result.url);
            }
        });
    }

    /**
     * Checks the list and answers again, then the signature url, and hides the loading dialog on
     * each early return, because the caller showed it.
     */
    public void submitQuestion(Shop itemModel, String storeName, String storeManager, List<Questionnaire> data, String sign_image) {
        if (data == null || data.size() <= 0) {
            ToastUtil.Companion.getInstance().showToast(R.string.not_found_question);
            return;
        }
        List<Questionnaire> listNotSelect = new ArrayList<>();
        for (Questionnaire questionnaire : data) {
            if (questionnaire == null)
                continue;
            if (questionnaire.selectAnswer == null)
                listNotSelect.add(questionnaire);
        }
        if (listNotSelect.size() > 0) {
            getView().hideLoading();
            showUnselectedQuestions(listNotSelect);
            return;
        }

        // An upload that returns an empty url is treated the same as having no signature.
        if (TextUtils.isEmpty(sign_image)) {
            getView().hideLoading();
            ToastUtil.Companion.getInstance().showToast(R.string.not_signature);
            return;
        }

        //构造实体
        final InspectionRecord record = buildSubmitModel(itemModel, storeName, storeManager, data, sign_image);

        //网络通的话请选择提交答题,于是提交服务端
        //未链接到网络请选择保存答题结果,我将保存在了本地！允许你在 '待提交' 列表页进行再次提交
        AlertDialog alertDialog = new AlertDialog.Builder(getView().getCtx())
                .setTitle(R.string.submit_dialog_title)
                .setMessage("1. 网络畅通的话请选择 '提交答题' 选项;\n2. 未链接到网络请选择 '保存答题结果' 选项,可在 '待提交列表' 重新提交问卷。")
                .setPositiveButton(R.string.submit_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Connectivity is checked when the button is tapped, not when the dialog
                        // opens.
                        boolean active = CoreHttpUtil.INSTANCE.isNetWorkActive(getView().getCtx());
                        if (!active) {
                            ToastUtil.Companion.getInstance().showToast("未连接到网络,已为您保存答题结果,可在 '待提交列表' 重新提交问卷");
                            // When offline, the positive button falls back to saving locally, the
                            // same as the negative button, which closes the screen once saved.
                            saveLocally(record);
                        } else {
                            postAnswers(record);
                        }
                    }
                })
                .setNegativeButton(R.string.submit_dialog_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        saveLocally(record);
                    }
                }).create();
        // A tap outside the dialog does not close it; the back key can still dismiss it without
        // any action.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }


    //提交问卷
    private void postAnswers(final InspectionRecord record) {
        // A repeated positive tap while a post is running is ignored.
        if (submitting) {
            return;
        }
        submitting = true;
        getView().showLoading();
        // The whole record, including login_user and token, is posted as the request body.
        CoreHttpManager.INSTANCE.postByModle(getView().getLifecycleOwner(), ApiSigner.submitAnswerUrl, record).subscribe(new CoreHttpSubscriber() {
            @Override
            public void onSuccess(Object o, CoreHttpBaseModle coreHttpBaseModle) {
                handleSubmitSuccess((JsonElement) o, coreHttpBaseModle);
            }

            @Override
            public void onUnExpectCode(Object o, CoreHttpBaseModle coreHttpBaseModle) {
                handleUnexpectedCode((JsonElement) o, coreHttpBaseModle);
            }

            public void handleUnexpectedCode(JsonElement o, CoreHttpBaseModle coreHttpBaseModle) {
                submitting = false;
                getView().hideLoading();
                ToastUtil.Companion.getInstance().showToast(R.string.network_error_retry_hint);
            }

            @Override
            public void onFinal() {
                submitting = false;
                getView().hideLoading();
            }

            public void handleSubmitSuccess(JsonElement o, CoreHttpBaseModle coreHttpBaseModle) {
                submitting = false;
                getView().hideLoading();
                ToastUtil.Companion.getInstance().showToast(R.string.toast_submit_question_success);
                // Closing the screen on success returns the user to the previous page.
                getView().getCtx().finish();
            }

            @Override
            public void onFailed(CoreHttpThrowable coreHttpThrowable) {
                submitting = false;
                getView().hideLoading();
                ToastUtil.Companion.getInstance().showToast(R.string.network_error_retry_hint);
            }

        });
    }

    //保存在本地,仅保存成功即可回退列表页
    private void saveLocally(InspectionRecord model) {
        // The screen closes only when the cache reports a successful save; otherwise it stays open
        // so the user can try again.
        if (PendingRecordCache.getInstance().saveRecord(model)) {
            getView().getCtx().finish();
        }
    }

    //根据答案等各项数据构建提交对象
    private InspectionRecord buildSubmitModel(Shop itemModel, String storeName, String storeManager, List<Questionnaire> data, String sign_image) {
        InspectionRecord model = new InspectionRecord();
        model.store_name = storeName;
        model.questionnaire_name = itemModel.name;
        model.questionnaire_id = itemModel.id;
        // The inspector is identified by the session's user id.
        model.inspection_id = SessionManager.getInstance().getUserId();
        model.store_manager = TextUtils.isEmpty(storeManager) ? "" : storeManager;
        model.sign_image = sign_image;
        List<InspectionRecord.AnswerItem> list = new ArrayList<>();
        for (Questionnaire item : data) {
            // submitQuestion has already rejected unanswered items, so in practice only null
            // entries are dropped here.
            if (item == null || item.selectAnswer == null)
                continue;
            InspectionRecord.AnswerItem answerItem = new InspectionRecord.AnswerItem();
            answerItem.question_id = item.id;
            answerItem.answer_id = item.selectAnswer.answerId;
            answerItem.content = item.selectAnswer.content;
            //将imgs转成字符串,以逗号分隔(主要是单张也如此)
            if (item.imgs != null && item.imgs.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < item.imgs.size(); i++) {
                    String imgsItem = item.imgs.get(i);
                    // Empty urls are skipped and commas go only between kept ones, so ["a", "",
                    // "b"] becomes "a,b" and a single url has no comma.
                    if (!TextUtils.isEmpty(imgsItem)) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(imgsItem);
                    }
                }
                answerItem.image = sb.toString();
            } else {
                answerItem.image = "";
            }
            list.add(answerItem);
        }
        model.answerData = list;
        long currentTimeMillis = System.currentTimeMillis();
        // answerTime is in whole seconds and localAnswerTime in milliseconds; 12345 ms gives 12
        // and 12345.
        model.answerTime = currentTimeMillis / 1000;
        model.localAnswerTime = currentTimeMillis;
        model.login_user = SessionManager.getInstance().getLoginUser();
        model.token = SessionManager.getInstance().getAccessToken();
        return model;
    }

    //上传文件
    public void uploadFile(File file, @NonNull UploadCallback callback) {
        FileUploader.getInstance().upload(file, callback);
    }

    //问卷题目未选齐提示
    public void showUnselectedQuestions(List<Questionnaire> list) {
        // Titles are joined by newlines; null entries are skipped, but the separator depends on
        // the index, so [A, null] gives "A" plus a trailing newline.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            Questionnaire questionnaire = list.get(i);
            if (questionnaire != null) {
                sb.append(questionnaire.title);
                if (i != list.size() - 1) {
                    sb.append("\n");
                }
            }
        }
        // Both buttons only dismiss the dialog; the user then answers the listed questions and
        // taps submit again.
        new AlertDialog.Builder(getView().getCtx())
                .setTitle(R.string.not_selected_question_hint)
                .setMessage(sb.toString())
                .setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.dialog_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

}
