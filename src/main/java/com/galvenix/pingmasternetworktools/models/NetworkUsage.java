/*
 * Carries two long counters, rx and tx, plus two float figures for download and upload, and can
 * pass between Android components as a Parcelable. getTotalData returns the sum of the two
 * counters.
 */
package com.galvenix.pingmasternetworktools.models;

import android.os.Parcel;
import android.os.Parcelable;

public class NetworkUsage implements Parcelable {
    public static final Creator<NetworkUsage> CREATOR = new Creator<NetworkUsage>() {
        @Override
        public NetworkUsage createFromParcel(Parcel in) {
            return new NetworkUsage(in);
        }

        @Override
        public NetworkUsage[] newArray(int size) {
            return new NetworkUsage[size];
        }
    };
    public long rx;
    public long tx;
    private float dlBytes;
    private float ulBytes;

    public NetworkUsage() {
    }

    /**
     * Reads rx, tx, dlBytes and ulBytes in the order writeToParcel writes them; readFromParcel
     * repeats this for an existing instance, so all three must change together.
     */
    protected NetworkUsage(Parcel in) {
        rx = in.readLong();
        tx = in.readLong();
        dlBytes = in.readFloat();
        ulBytes = in.readFloat();
    }

    public float getDlBytes() {
        return dlBytes;
    }

    public void setDlBytes(float dlBytes) {
        this.dlBytes = dlBytes;
    }

    public long getTotalData() {
        // Plain long addition, so totals past Long.MAX_VALUE wrap to negative.
        return rx + tx;
    }

    public float getUlBytes() {
        return ulBytes;
    }

    public void setUlBytes(float ulBytes) {
        this.ulBytes = ulBytes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(rx);
        dest.writeLong(tx);
        dest.writeFloat(dlBytes);
        dest.writeFloat(ulBytes);
    }

    public void readFromParcel(Parcel in) {
        rx = in.readLong();
        tx = in.readLong();
        dlBytes = in.readFloat();
        ulBytes = in.readFloat();
    }

}
