/*
 * Callbacks through which a download reports its start, pause, size, percentage progress, and
 * completion with either the file or a failure message.
 */
package com.brilalin.review.appframe.corehttp.download

import java.io.File

/**
 * 下载回调，均在主线程回调
 */
interface CoreDownloadListener {

    fun downloadSuccess(file: File?)

    fun onDownLoadFailed(errorMsg: String?)

    /**
     * 文件大小，单位KB
     */
    fun wholeFileSize(fileSize: Float)

    /**
     * 进度 0..100
     */
    fun onProgress(progress: Int)

    fun onDownLoadStarted()

    fun onDownloadPause()
}
