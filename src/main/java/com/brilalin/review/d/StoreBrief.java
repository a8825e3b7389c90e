/*
 * Carries a store code and store name as a Parcelable, with a public no-argument constructor for
 * direct creation.
 */
package com.brilalin.review.d;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilalin.review.appframe.corehttp.bean.KeepAttr;

/**
 * 门店简要信息
 */

public class StoreBrief implements Parcelable, KeepAttr {
    public String store;
    public String store_name;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds store then store_name; StoreBrief(Parcel) reads them back in that
        // order, so any added field must go into both at the same position.
        dest.writeString(store);
        dest.writeString(store_name);
    }

    public StoreBrief() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StoreBrief> CREATOR = new Creator<StoreBrief>() {
        @Override
        public StoreBrief createFromParcel(Parcel in) {
            return new StoreBrief(in);
        }

        @Override
        public StoreBrief[] newArray(int size) {
            return new StoreBrief[size];
        }
    };

    protected StoreBrief(Parcel in) {
        store = in.readString();
        store_name = in.readString();
    }
}
