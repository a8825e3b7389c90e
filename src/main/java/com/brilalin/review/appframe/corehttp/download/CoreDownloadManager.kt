/*
 * Runs one download at a time through a single shared object. initDownload builds a
 * ProgressDownloader that reports back to this object, and subscribe stores the listener and
 * starts from byte zero. The downloader's progress callbacks update the byte counters, and results
 * reach the listener on the main thread through doAsync and uiThread. pause saves the current byte
 * count in breakPoints so that resume asks the server only for the rest. initDownload must come
 * before subscribe, pause or resume, because no request runs while progressDownloader is null.
 */
package com.brilalin.review.appframe.corehttp.download

import com.brilalin.review.appframe.corehttp.util.CoreHttpUtil
import java.io.File
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**下载管理类
 */
object CoreDownloadManager : ProgressResponseBody.ProgressListener {

    /**下载开始状态*/
    var mStarted = false

    internal var progressDownloader: ProgressDownloader? = null
    /**
     * Offset in bytes that the next request starts at. It is set to zero when the download starts
     * and to currentBytes when it is paused.
     */
    internal var breakPoints: Long = 0
    /**
     * Bytes of the file held so far, counted from the start of the file.
     */
    internal var currentBytes: Long = 0
    /**
     * Expected full size: the remaining length the server reports plus breakPoints.
     */
    internal var contentLength: Long = 0

    var listener: CoreDownloadListener? = null

    fun downloadStarted(): Boolean = mStarted

    fun initDownload(targetFile: File, downloadUrl: String): CoreDownloadManager {
        this.progressDownloader = ProgressDownloader(targetFile, downloadUrl, this)
        return this
    }

    fun subscribe(listener: CoreDownloadListener) {
        this.listener = listener
        startDownLoad()
    }

    private fun startDownLoad() {
        // The network check runs only when CoreHttpUtil has a context. Without a context the
        // download starts unchecked.
        if (CoreHttpUtil.getContext() != null && !CoreHttpUtil.isNetWorkActive(CoreHttpUtil.getContext()!!)) {
            listener?.onDownLoadFailed("network connection exception")
            return
        }

        // Every subscribe restarts from byte zero.
        breakPoints = 0
        progressDownloader?.download(breakPoints)
    }

    /**
     * 暂停下载
     */
    fun pause() {
        listener?.onDownloadPause()
        // Example: pausing at 4000 bytes makes resume send the range bytes=4000-.
        breakPoints = currentBytes
        progressDownloader?.pause()
    }

    /**
     * 继续下载
     */
    fun resume() {
        progressDownloader?.download(breakPoints)
    }

    override fun onPreExecute(contentLength: Long) {
        // Example: resuming at 4000 with 6000 bytes left stores 10000.
        this.contentLength = contentLength + breakPoints
        listener?.wholeFileSize(contentLength / 1024f)
    }

    override fun onFailed(errorMsg: String?) {
        doAsync {
            uiThread {
                mStarted = false
                listener?.onDownLoadFailed(errorMsg)
            }
        }
    }

    override fun update(totalBytes: Long, done: Boolean) {
        // Adding breakPoints treats totalBytes as the bytes of this request only.
        currentBytes = totalBytes + breakPoints

        // With currentBytes 7000 and contentLength 10000 this gives 70. The fraction is truncated,
        // not rounded.
        val progress = (currentBytes.toDouble() / contentLength.toDouble() * 100).toInt()
        // listener callbacks are delivered on the main thread
        doAsync {
            uiThread {
                // The started event fires once, on the first update whose progress truncates to 0.
                // Setting mStarted back to false on done or failure lets a later download fire it
                // again.
                if (progress == 0 && !mStarted) {
                    mStarted = true
                    listener?.onDownLoadStarted()
                }
                if (done) {
                    mStarted = false
                    // onProgress still runs after downloadSuccess in this same block.
                    listener?.downloadSuccess(progressDownloader!!.file)
                }
                listener?.onProgress(progress)
            }
        }
    }

}
