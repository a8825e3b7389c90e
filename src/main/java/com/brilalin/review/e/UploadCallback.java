/*
 * Receives the outcome of one FileUploader upload, success or failure.
 */
package com.brilalin.review.e;

/**
 * 文件上传服务调用回调定义
 */

public interface UploadCallback {
    void onSuccess(UploadResult result);

    void onFailure(Exception e);
}
