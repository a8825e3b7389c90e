/*
 * Builds a signed request URL from the current time. A constant code plus the Unix time in seconds
 * is Base64-encoded, hashed with MD5 and written as uppercase hex in the sign parameter. The
 * static path strings sit beside it as shared endpoint names. On any hashing failure it shows a
 * toast and returns null.
 */
package com.brilalin.review.signing;

import android.text.TextUtils;
import android.util.Base64;

import com.brilalin.review.appframe.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ApiSigner {
    public  static  String  latestVersionUrl="index/getLatestVersion";
    public  static  String  loginUrl="login/login";
    public  static  String  storeListUrl="index/storeList";
    public  static  String  signInUrl="index/signIn";
    public  static  String  questionnaireListUrl="index/questionnaireList";
    public  static  String  questionnaireDetailsUrl="index/questionnaireDetails";
    public  static  String  submitAnswerUrl="index/submitAnswer";
    public static String buildSignedUrl() {
        String requestTs = String.valueOf(System.currentTimeMillis() / 1000);
        String sign="";

        String call = "YOUR_API_CODE" + requestTs;
        // Base64.DEFAULT adds line breaks, so newlines are removed before hashing; the hash covers
        // the Base64 text, not the raw code and timestamp.
        sign = Base64.encodeToString(call.getBytes(),
                Base64.DEFAULT).replace("\n", "");

        // 进行MD5加密
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(sign.getBytes("UTF-8"));
            sign = toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            sign = "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sign = "";
        }

        if (TextUtils.isEmpty(sign)) {
            ToastUtil.Companion.getInstance().showToast("加密失败");
            return null;
        }

        String baseUrl = "https://api.example/V1/UploadImage";
        return baseUrl+"?api_code=YOUR_API_CODE&request_ts=" + requestTs + "&sign="
                + sign.toUpperCase();
    }
    /* 二进制转十六进制 */
    private static String toHex(byte[] buffer) {
        StringBuffer sb = new StringBuffer("");
        if (buffer != null && buffer.length > 0) {
            for (int i = 0; i < buffer.length; i++) {
                // Masking with 0xff maps a negative byte into 0 to 255, and one-digit results are
                // padded. For example, byte 0x0A gives "a", which is written as "0a", so each byte
                // always yields two characters.
                String temp = Integer.toHexString(0xff & buffer[i]);
                if (temp.length() < 2) {
                    sb.append(0);
                }
                sb.append(temp);

            }
            return sb.toString();
        } else {
            return null;
        }
    }
}
