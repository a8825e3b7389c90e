/*
 * Performs the HTTP requests of a download with OkHttp and writes each body into a file at a byte
 * offset. Every request carries a range header starting at the given offset. The client's
 * interceptor wraps each response body in a ProgressResponseBody, which is given the progress
 * listener. download enqueues the call and checks the status, then save writes the bytes either
 * through a memory map of the expected region or by seeking and writing. pause cancels the stored
 * call, and failures other than that cancel go to the listener's onFailed.
 */
package com.brilalin.review.appframe.corehttp.download

import com.brilalin.review.appframe.corehttp.util.CoreHttpLog
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**下载管理类
 * @param file 保存文件
 * @param url 下载地址
 */
class ProgressDownloader(file: File, url: String, progressListener: ProgressResponseBody.ProgressListener) {
    private val url: String
    val file: File
    private val progressListener: ProgressResponseBody.ProgressListener
    private val client: OkHttpClient
    /**
     * Holds the latest call so that pause can cancel it. Each download replaces it.
     */
    private var call: Call? = null
    /**
     * Every read of this property builds a new client with the wrapping interceptor. init reads it
     * once into client.
     */
    val progressClient: OkHttpClient
        get() {
            val interceptor: Interceptor = object : Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): Response {
                    val response =
                        chain.proceed(chain.request())
                    // The status and headers are kept, and only the body is swapped for the
                    // wrapper.
                    return response.newBuilder().body(
                        ProgressResponseBody(
                            response.body(),
                            progressListener
                        )
                    ).build()
                }
            }
            val builder = OkHttpClient.Builder()
            builder.addInterceptor(interceptor)
            return builder.build()
        }

    private fun newCall(startPoints: Long): Call {
        val request = Request.Builder().url(url)
            .header("RANGE", "bytes=$startPoints-").build()
        return client.newCall(request)
    }

    fun download(startsPoint: Long) {
        call = newCall(startsPoint)
        call!!.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                CoreHttpLog.e("下载失败$e")
                // A pause cancels the call on purpose, which is no failure.
                if (!call.isCanceled) progressListener.onFailed(e.toString())
            }

            @Throws(IOException::class)
            override fun onResponse(
                call: Call,
                response: Response
            ) {
                // An error page, or the whole file sent for a range, must not be written at the offset.
                if (!response.isSuccessful || startsPoint > 0 && response.code() != 206) {
                    // The response is closed here because save, which would otherwise consume it,
                    // is not reached.
                    response.close()
                    progressListener.onFailed("HTTP " + response.code())
                    return
                }
                save(call, response, startsPoint)
            }
        })
    }

    fun pause() {
        // Cancelling makes the pending read or callback fail with an IOException, which is only
        // logged for a cancelled call.
        if (call != null) call!!.cancel()
    }

    private fun save(call: Call, response: Response, startsPoint: Long) {
        var inputStream: InputStream? = null
        // Bytes are copied through this 1 KB buffer.
        val buf = ByteArray(1024)
        var len = 0
        var mappedBuffer: MappedByteBuffer
        var randomAccessFile: RandomAccessFile? = null
        var fileChannel: FileChannel? = null
        val responseBody = response.body()
        try {
            // Missing parent directories and the file itself are created before the file is opened
            // for writing.
            if (!file.parentFile.exists()) file.parentFile.mkdirs()
            if (!file.exists()) file.createNewFile()
            inputStream = responseBody!!.byteStream()
        } catch (e: Exception) {
            CoreHttpLog.e("Save_Error$e")
        }
        try {
            // Mode rwd writes every change to the file's content to storage synchronously.
            randomAccessFile = RandomAccessFile(file, "rwd")
            // Bytes an earlier, longer file left would stay at the end of a new download.
            if (startsPoint == 0L) randomAccessFile.setLength(0)
            fileChannel = randomAccessFile.channel
            if (responseBody != null && responseBody.contentLength() > 0) {
                // The mapped region starts at startsPoint and is as long as the body, so a shorter
                // file grows to startsPoint plus contentLength. A put past the region's end
                // throws, which is caught below.
                mappedBuffer = fileChannel!!.map(
                    FileChannel.MapMode.READ_WRITE, startsPoint,
                    responseBody.contentLength()
                )
                // The loop ends when read returns -1.
                while ((inputStream?.read(buf).also { len = it!! }) != -1) {
                    mappedBuffer.put(buf, 0, len)
                }
            } else {
                // With no declared length the bytes are written as they come.
                randomAccessFile.seek(startsPoint)
                while ((inputStream?.read(buf).also { len = it!! }) != -1) {
                    randomAccessFile.write(buf, 0, len)
                }
            }
        } catch (e: Exception) {
            CoreHttpLog.e("CreateFile$e")
            e.printStackTrace()
            // An exception caused by pause's cancel is only logged. Any other exception reaches
            // onFailed.
            if (!call.isCanceled) progressListener.onFailed(e.toString())
        } finally {
            try {
                // The input, channel and file are closed in that order, whether the copy succeeded
                // or failed.
                inputStream?.close()
                fileChannel?.close()
                randomAccessFile?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    init {
        this.file = file
        this.url = url
        this.progressListener = progressListener
        // The client is built once here and is used for every call this downloader makes.
        client = progressClient
    }
}
