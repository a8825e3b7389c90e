/*
 * Writes a bitmap as a PNG into the app cache directory and reports file sizes in bytes.
 */
package com.brilalin.review.widget.signature;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 签名图片文件
 */
public class SignatureFileUtils {

    /**
     * 以PNG保存到应用缓存目录，失败返回null
     */
    public static File saveBitmapToFile(Context context, Bitmap bitmap) {
        // The millisecond timestamp in the name keeps successive saves from reusing one file.
        File file = new File(context.getCacheDir(), "signature_" + System.currentTimeMillis() + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 is ignored; a false result from compress
            // also yields null.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 文件大小，单位字节
     */
    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }
}
