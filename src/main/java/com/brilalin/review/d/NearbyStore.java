/*
 * Describes a store near the current location and passes between Android components as a
 * Parcelable; getDistance renders the raw metre distance as a label with three decimals, switching
 * to kilometres from 1000 m upward.
 */
package com.brilalin.review.d;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilalin.review.appframe.corehttp.bean.KeepAttr;

import java.math.BigDecimal;

/**
 * 当前位置附近门店信息
 */

public class NearbyStore implements Parcelable, KeepAttr {
    /**
     * 店铺id
     */
    public String store_id;
    /**
     * 店铺名称
     */
    public String store_name;

    /**店长
     * */
    public String store_manager;
    /**
     * 与当前位置的距离，单位米
     */
    public double distance;

    /**
     * 格式化距离米单位
     */
    public String getDistance() {
        // new BigDecimal(double) keeps the exact binary value of the double, so the HALF_UP
        // rounding below decides the last printed digit.
        BigDecimal bigDecimal = new BigDecimal(distance);
        if(distance>=1000) {
            // HALF_UP to three decimals: 1234.5678 m gives "1.235km".
            BigDecimal kmBigDecimal = bigDecimal.divide(new BigDecimal(1000), 3, BigDecimal.ROUND_HALF_UP);
            return kmBigDecimal.toString() +"km";
        } else {
            // Below 1000 the value stays in metres but is still padded to three decimals, so 250
            // gives 250.000m.
            bigDecimal = bigDecimal.setScale(3,BigDecimal.ROUND_HALF_UP);
            return bigDecimal.toString()+"m";
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in NearbyStore(Parcel): id, name, manager, then
        // distance.
        dest.writeString(store_id);
        dest.writeString(store_name);
        dest.writeString(store_manager);
        dest.writeDouble(distance);
    }

    public NearbyStore() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NearbyStore> CREATOR = new Creator<NearbyStore>() {
        @Override
        public NearbyStore createFromParcel(Parcel in) {
            return new NearbyStore(in);
        }

        @Override
        public NearbyStore[] newArray(int size) {
            return new NearbyStore[size];
        }
    };

    protected NearbyStore(Parcel in) {
        store_id = in.readString();
        store_name = in.readString();
        store_manager = in.readString();
        distance = in.readDouble();
    }
}
