/*
 * Wraps an OkHttp ResponseBody so that reads through its source report a running byte count to a
 * listener. Construction reports the content length at once. source() builds one counting,
 * buffered source over the wrapped body and caches it, and each read passes the total and an
 * end-of-stream flag to update.
 */
package com.brilalin.review.appframe.corehttp.download

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer
import java.io.IOException

class ProgressResponseBody(private val responseBody: ResponseBody? = null, private val progressListener: ProgressListener?):ResponseBody(){
    private var bufferedSource:BufferedSource?=null
    init {
        // This runs during construction, so onPreExecute fires before any byte is read; a null
        // body reports 0.
        progressListener?.onPreExecute(contentLength())
    }

    override fun contentType(): MediaType? {
        return responseBody?.contentType()
    }

    override fun contentLength(): Long {
        return responseBody?.contentLength()?:0L
    }

    override fun source(): BufferedSource? {
        if (bufferedSource==null){
            // The cached source lets repeated source() calls share one byte counter; a null
            // wrapped body throws here.
            bufferedSource=source(responseBody!!.source()).buffer()
        }
        return bufferedSource
    }
    interface ProgressListener{
        //download start
        fun onPreExecute(contentLength: Long)
        fun update(totalBytes: Long, done: Boolean)
        fun onFailed(errorMsg: String?)
    }
    private fun source(source: Source):Source{
        return object : ForwardingSource(source){
            internal var totalBytes=0L
            @Throws(IOException::class)
            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead=super.read(sink,byteCount)
                // A read returns -1 at end of stream, and adding 0 keeps the total; reads of 8192,
                // then 100, then -1 report 8192, 8292, and 8292 with done true.
                totalBytes+=if (bytesRead!=-1L) bytesRead else 0
                this@ProgressResponseBody.progressListener?.update(totalBytes,bytesRead ==-1L)
                return bytesRead
            }

        }

    }
}
