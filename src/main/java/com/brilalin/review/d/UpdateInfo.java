/*
 * Carries update details, an integer version code, a url and a mark text, as a Parcelable for
 * passing between components.
 */
package com.brilalin.review.d;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilalin.review.appframe.corehttp.bean.KeepAttr;

/**
 * 更新信息
 */

public class UpdateInfo implements Parcelable, KeepAttr {

    public int versioncode;

    public String url;

    public String mark;

    protected UpdateInfo(Parcel in) {
        versioncode = in.readInt();
        url = in.readString();
        mark = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int is written first and the two strings after it; UpdateInfo(Parcel) must read them
        // in the same order and types.
        dest.writeInt(versioncode);
        dest.writeString(url);
        dest.writeString(mark);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel in) {
            return new UpdateInfo(in);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };
}
