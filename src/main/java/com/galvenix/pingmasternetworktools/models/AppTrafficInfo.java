/*
 * Holds per-app network traffic figures (sent and received counts, their preformatted text and a
 * total) plus identifying data such as uid, package and process name, so the entries can be shown,
 * filtered and sorted. Instances cross Android component boundaries as Parcelables: writeToParcel,
 * the Parcel constructor and readFromParcel must handle the same twelve values in the same order.
 * The natural ordering is by name, ascending. Comparators offers the other sort orders.
 */
package com.galvenix.pingmasternetworktools.models;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Comparator;

public class AppTrafficInfo implements Comparable<AppTrafficInfo>, Parcelable {
    /**
     * Creator required by Parcelable. createFromParcel delegates to the protected Parcel
     * constructor, so any change to the field order there must also be made in writeToParcel.
     */
    public static final Creator<AppTrafficInfo> CREATOR = new Creator<AppTrafficInfo>() {
        @Override
        public AppTrafficInfo createFromParcel(Parcel in) {
            return new AppTrafficInfo(in);
        }

        @Override
        public AppTrafficInfo[] newArray(int size) {
            return new AppTrafficInfo[size];
        }
    };
    private String androidVersion;
    private String appName;
    /**
     * Stored and parcelled as given; nothing in this class builds it from the other fields.
     */
    private String filterString;
    /**
     * Transient and never written to the parcel, so a copy created from a parcel always has a null
     * icon until setIcon is called again.
     */
    private transient Drawable icon;
    private String packageName;
    private String processName;
    private long rx;
    private String rxFormatted;
    /**
     * Set independently of tx and rx, so nothing here keeps it equal to their sum.
     */
    private long totalTransfer;
    private String totalTransferFormatted;
    private long tx;
    private String txFormatted;
    private int uid;

    public AppTrafficInfo() {
    }

    public String getAndroidVersion() {
        return this.androidVersion;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getFilterString() {
        return this.filterString;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getProcessName() {
        return this.processName;
    }

    public long getRx() {
        return this.rx;
    }

    public String getRxFormatted() {
        return this.rxFormatted;
    }

    public long getTotalTransfer() {
        return this.totalTransfer;
    }

    public String getTotalTransferFormatted() {
        return this.totalTransferFormatted;
    }

    public long getTx() {
        return this.tx;
    }

    public String getTxFormatted() {
        return this.txFormatted;
    }

    public int getUid() {
        return this.uid;
    }

    /**
     * Fills an existing instance in the same sequence the Parcel constructor reads. Both must
     * follow writeToParcel, or every later value is read from the wrong position.
     */
    public void readFromParcel(Parcel in) {
        this.appName = in.readString();
        this.uid = in.readInt();
        this.tx = in.readLong();
        this.rx = in.readLong();
        this.packageName = in.readString();
        this.processName = in.readString();
        this.rxFormatted = in.readString();
        this.txFormatted = in.readString();
        this.androidVersion = in.readString();
        this.filterString = in.readString();
        this.totalTransfer = in.readLong();
        this.totalTransferFormatted = in.readString();
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setFilterString(String filterString) {
        this.filterString = filterString;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public void setRx(long rx) {
        this.rx = rx;
    }

    public void setRxFormatted(String rxFormatted) {
        this.rxFormatted = rxFormatted;
    }

    public void setTotalTransfer(long totalTransfer) {
        this.totalTransfer = totalTransfer;
    }

    public void setTotalTransferFormatted(String totalTransferFormatted) {
        this.totalTransferFormatted = totalTransferFormatted;
    }

    public void setTx(long tx) {
        this.tx = tx;
    }

    public void setTxFormatted(String txFormatted) {
        this.txFormatted = txFormatted;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        // 0 means the flattened data contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appName);
        dest.writeInt(this.uid);
        dest.writeLong(this.tx);
        dest.writeLong(this.rx);
        dest.writeString(this.packageName);
        dest.writeString(this.processName);
        dest.writeString(this.rxFormatted);
        dest.writeString(this.txFormatted);
        dest.writeString(this.androidVersion);
        dest.writeString(this.filterString);
        dest.writeLong(this.totalTransfer);
        dest.writeString(this.totalTransferFormatted);
    }

    protected AppTrafficInfo(Parcel in) {
        this.appName = in.readString();
        this.uid = in.readInt();
        this.tx = in.readLong();
        this.rx = in.readLong();
        this.packageName = in.readString();
        this.processName = in.readString();
        this.rxFormatted = in.readString();
        this.txFormatted = in.readString();
        this.androidVersion = in.readString();
        this.filterString = in.readString();
        this.totalTransfer = in.readLong();
        this.totalTransferFormatted = in.readString();
    }

    @Override
    public int compareTo(AppTrafficInfo appTrafficInfo) {
        // Delegates to NAME_ASCENDING, so sorting a list without a comparator orders it by
        // lowercased app name, with nameless entries last.
        return AppTrafficInfo.Comparators.NAME_ASCENDING.compare(this, appTrafficInfo);
    }

    /**
     * Ready-made orderings for traffic lists. The sent and received comparators compare the raw
     * long counts with Long.compare, which avoids the overflow that subtracting two longs could
     * hit.
     */
    public static class Comparators {
        /**
         * The arguments are swapped to get descending order. For tx values 500 and 200,
         * Long.compare(200, 500) returns a negative number, so the 500 entry is placed first.
         */
        public static Comparator<AppTrafficInfo> SENT_DESCENDING = (info, info1) -> Long.compare(info1.tx, info.tx);
        public static Comparator<AppTrafficInfo> SENT_ASCENDING = (info, info1) -> Long.compare(info.tx, info1.tx);
        public static Comparator<AppTrafficInfo> RECEIVED_ASCENDING = (info, info1) -> Long.compare(info.rx, info1.rx);
        public static Comparator<AppTrafficInfo> RECEIVED_DESCENDING = (info, info1) -> Long.compare(info1.rx, info.rx);
        // Entries without a name are sorted last
        public static Comparator<AppTrafficInfo> NAME_ASCENDING = (info, info1) -> {
            // Null or empty names count as equal to each other and as greater than any named
            // entry.
            if (TextUtils.isEmpty(info.appName)) {
                return TextUtils.isEmpty(info1.appName) ? 0 : 1;
            }
            if (TextUtils.isEmpty(info1.appName)) {
                return -1;
            }
            // Names are lowercased before comparing, so "beta" and "Alpha" sort as Alpha then
            // beta, whereas a plain compareTo would put every uppercase initial first.
            return String.valueOf(info.appName).toLowerCase().compareTo(String.valueOf(info1.appName).toLowerCase());
        };
        /**
         * Mirror of NAME_ASCENDING with the arguments swapped: names are compared in reverse, and
         * entries without a name come first instead of last.
         */
        public static Comparator<AppTrafficInfo> NAME_DESCENDING = (info, info1) -> {
            if (TextUtils.isEmpty(info1.appName)) {
                return TextUtils.isEmpty(info.appName) ? 0 : 1;
            }
            if (TextUtils.isEmpty(info.appName)) {
                return -1;
            }
            return String.valueOf(info1.appName).toLowerCase().compareTo(String.valueOf(info.appName).toLowerCase());
        };
    }
}
