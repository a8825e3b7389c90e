/*
 * Uploads a single file to a signed endpoint as a multipart form and reports the outcome through
 * an UploadCallback. A missing file or inactive network fails at once on the calling thread;
 * otherwise the request runs on OkHttp's background threads, and both outcomes are posted through
 * a Handler so the callback runs on the thread whose Looper was current when the singleton was
 * built. A response is parsed as a CoreHttpBaseModle envelope whose data part becomes the
 * UploadResult.
 */
package com.brilalin.review.e;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brilalin.review.HostApplication;
import com.brilalin.review.appframe.corehttp.util.CoreHttpBaseModle;
import com.brilalin.review.appframe.corehttp.util.CoreHttpUtil;
import com.brilalin.review.signing.ApiSigner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 文件上传
 */

public class FileUploader {

    /**
     * Created together with the singleton, so it binds to the Looper of the thread that first
     * calls getInstance; that thread must have a Looper or construction fails.
     */
    private Handler handler = new Handler();

    /**
     * 单例
     */
    private volatile static FileUploader instance;

    /**
     * 单例
     */
    public static FileUploader getInstance() {
        // Double-checked locking: the volatile field lets later calls skip the lock once the
        // instance is published.
        if (instance == null) {
            synchronized (FileUploader.class) {
                if (instance == null) {
                    instance = new FileUploader();
                }
            }
        }
        return instance;
    }

    private FileUploader() {
    }

    /**
     * 文件上传
     */
    public void upload(File file, @NonNull final  UploadCallback callback) {
        // Missing file or no network fails at once, so callers can close their loading dialog.
        if(file==null||!file.exists()) {
            callback.onFailure(new Exception("文件不存在"));
            return;
        }
        if (!CoreHttpUtil.INSTANCE.isNetWorkActive(HostApplication.getInstance().getApplicationContext())) {
            callback.onFailure(new Exception("网络异常，请检查网络"));
            return;
        }
        // A new client is built for each upload, so no connection pool or settings are shared
        // between calls.
        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBody.Builder mbuilder = new MultipartBody.Builder();
        mbuilder.setType(MultipartBody.FORM);
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The server receives the file under the form field name file, together with its original
        // file name.
        mbuilder.addPart(MultipartBody.Part.createFormData("file", file.getName(), fileBody));
        MultipartBody multipartBody = mbuilder.build();
        String url = ApiSigner.buildSignedUrl();
        if(TextUtils.isEmpty(url)) {
            return;
        }
        okHttpClient.newCall(new Request.Builder().url(url)
                .post(multipartBody).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // OkHttp calls this off the handler's thread, so the failure is moved through the
                // handler before the callback sees it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // The body is read here, on OkHttp's worker thread; a failed read leaves it null,
                // which is reported below as a plain upload failure.
                String body = null;
                try {
                    body = response.body().string();
                } catch (Exception e) {
                }
                final String text = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Gson gson = new Gson();
                            // Removing a leading BOM first keeps Gson from rejecting an otherwise
                            // valid JSON body.
                            String resp = removeBom(text);
                            CoreHttpBaseModle baseModel = gson.fromJson(resp
                                    , new TypeToken<CoreHttpBaseModle>() {
                                    }.getType());
                            if(baseModel != null) {
                                if(baseModel.isSuccess()) {
                                    // Only the data part of the envelope is turned into the
                                    // UploadResult; on a non-success envelope the server's
                                    // message, when present, becomes the failure text instead.
                                    UploadResult result = gson.fromJson(baseModel.getData(),UploadResult.class);
                                    callback.onSuccess(result);
                                } else {
                                    callback.onFailure(new Exception((TextUtils.isEmpty(baseModel.getMessage())?"上传失败":baseModel.getMessage())));
                                }
                            } else {
                                callback.onFailure(new Exception("上传失败"));
                            }
                        } catch (Exception e) {
                            // Any parse error, or an exception thrown by onSuccess itself,
                            // collapses into the same generic upload failure.
                            callback.onFailure(new Exception("上传失败"));
                        }
                    }
                });
            }
        });
    }

    // 去掉响应开头的 UTF-8 BOM
    private String removeBom(String str) {
       if(str!=null
               && str.startsWith("\uFEFF")) {
           return str.substring(1);
       }
       return str;
    }
}
