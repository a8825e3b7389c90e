/*
 * Holds a branch's id, name, store and state code, parcelled field by field in the order id, name,
 * store, state. getState and isEnable share one rule: only the code "1" is enabled, and empty, "0"
 * or any other value counts as closed.
 */
package com.brilalin.review.d;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brilalin.review.appframe.corehttp.bean.KeepAttr;

/**
 * 店铺信息
 */

public class Shop implements Parcelable, KeepAttr {
    /**
     * 分店ID
     */
    public String id;
    /**
     * 分店名称
     */
    public String name;

    public String store;

    public String state;

    /**
     * Returns the display label 启用 for "1" and 关闭 for every other value, including null.
     */
    public String getState() {
        if(TextUtils.isEmpty(state)) return "关闭";
        if(state.equals("0")) return "关闭";
        if(state.equals("1")) return "启用";
        return "关闭";
    }

    public boolean isEnable() {
        if(TextUtils.isEmpty(state)) return false;
        if(state.equals("0")) return false;
        if(state.equals("1")) return true;
        return false;
    }

    /**
     * Must read in the same order and types that writeToParcel writes.
     */
    protected Shop(Parcel in) {
        id = in.readString();
        name = in.readString();
        store = in.readString();
        state = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(store);
        dest.writeString(state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Shop> CREATOR = new Creator<Shop>() {
        @Override
        public Shop createFromParcel(Parcel in) {
            return new Shop(in);
        }

        @Override
        public Shop[] newArray(int size) {
            return new Shop[size];
        }
    };
}
