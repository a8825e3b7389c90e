/*
 * Holds the url returned by a file upload; Gson fills it from the response data, and it can be
 * parcelled as a single string.
 */
package com.brilalin.review.e;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilalin.review.appframe.corehttp.bean.KeepAttr;

/**
 * 文件上传返回值约定模型
 */

public class UploadResult implements Parcelable, KeepAttr {

    public String url;

    /**
     * Reads the single url string that writeToParcel writes.
     */
    protected UploadResult(Parcel in) {
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UploadResult> CREATOR = new Creator<UploadResult>() {
        @Override
        public UploadResult createFromParcel(Parcel in) {
            return new UploadResult(in);
        }

        @Override
        public UploadResult[] newArray(int size) {
            return new UploadResult[size];
        }
    };
}
