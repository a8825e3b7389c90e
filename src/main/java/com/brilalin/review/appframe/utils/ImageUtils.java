package com.brilalin.review.appframe.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {


    /**
     * Picks the smaller of the two rounded ratios, so the decoded image stays at least about as
     * large as the target on one side. For example, 3000x4000 against 480x800 gives ratios 6 and
     * 5, so the sample size is 5. The result is 1 when the image already fits.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Returns 0 when the file has no orientation tag, has another orientation value, or cannot be
     * read, so callers never rotate in those cases.
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);//获取图片的旋转角度，有些系统把拍照的图片旋转了，有的没有旋转
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: //顺时针旋转90度
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180://顺时针旋转180度
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270://顺时针旋转270度
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }


    /**
     * Decodes in two passes. The first pass reads only the bounds to choose a sample size, and the
     * second decodes the downsampled pixels. The result is then rotated to match the EXIF
     * orientation. A file that does not decode as an image gives null.
     */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//不去真的解析图片，只是获取图片的头部信息，包含宽高等；
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        // These outWidth and outHeight values are overwritten by the second decode, so they do not
        // limit the output size.
        options.outWidth = 480;
        options.outHeight = 800;
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return null;
        }
        int angle = readPictureDegree(filePath);//获取图片的旋转角度
        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap resizedBitmap = null;
        // Only a non-zero angle needs the rotating copy. Otherwise a scaled copy at the same size
        // is made.
        if (angle != 0) {//有的照片没有被旋转，所以不用做判断
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } else {
            resizedBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
        }
        return ((resizedBitmap != null) ? resizedBitmap : bitmap);
    }
    /**
     * Writes a JPEG at quality 50 to the external storage root, named after the current second.
     * Two calls within one second overwrite the same file. Null when the image cannot be read or
     * the file cannot be written.
     */
    public static File compress(String path){
        Bitmap bitmap = getSmallBitmap(path);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        Log.d("bitmapToString", "压缩后的大小=" + baos.toByteArray().length);
        String fileName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(System.currentTimeMillis()));
        File  file = new File(Environment.getExternalStorageDirectory(), fileName+".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(baos.toByteArray());
            fos.flush();
        }catch (Exception e){
            Log.d("compress", String.valueOf(e));
            return null;
        }
        return file;
    }

}
