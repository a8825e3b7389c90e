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
    private var call: Call? = null
    /**
     * Each read builds a new client whose interceptor wraps the body so that every read reports
     * progress.
     */
    val progressClient: OkHttpClient
        get() {
            val interceptor: Interceptor = object : Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): Response {
                    val response =
                        chain.proceed(chain.request())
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
            }

            @Throws(IOException::class)
            override fun onResponse(
                call: Call,
                response: Response
            ) {
                save(response, startsPoint)
            }
        })
    }

    fun pause() {
        // Cancelling makes the pending read or callback fail with an IOException, and onFailure
        // only logs it.
        if (call != null) call!!.cancel()
    }

    private fun save(response: Response, startsPoint: Long) {
        var `is`: InputStream? = null
        val buf = ByteArray(1024)
        var len = 0
        var mappedBuffer: MappedByteBuffer
        var randomAccessFile: RandomAccessFile? = null
        var fileChannel: FileChannel? = null
        val responseBody = response.body()
        try {
            if (!file.parentFile.exists()) file.parentFile.mkdirs()
            if (!file.exists()) file.createNewFile()
            `is` = responseBody!!.byteStream()
        } catch (e: Exception) {
            CoreHttpLog.e("Save_Error$e")
        }
        try {
            randomAccessFile = RandomAccessFile(file, "rwd")
            fileChannel = randomAccessFile.channel
            if (responseBody != null && responseBody.contentLength() > 0) {
                // The region is mapped from startsPoint, and its length is the body length of this
                // response, so resumed bytes land after the ones already written.
                mappedBuffer = fileChannel!!.map(
                    FileChannel.MapMode.READ_WRITE, startsPoint,
                    responseBody.contentLength()
                )
                // The loop ends when read returns -1. It is skipped entirely when the body length
                // is unknown or zero, so nothing is written in that case.
                while ((`is`?.read(buf).also { len = it!! }) != -1) {
                    mappedBuffer.put(buf, 0, len)
                }
            }
        } catch (e: Exception) {
            CoreHttpLog.e("CreateFile$e")
            e.printStackTrace()
        } finally {
            try {
                `is`?.close()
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
        // The client is built once, and progressListener is assigned before this line because the
        // interceptor captures it.
        client = progressClient
    }
}
