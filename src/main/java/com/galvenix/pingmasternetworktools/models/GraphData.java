/*
 * Describes one time bucket of a usage graph: its start and end timestamps, a full and a short
 * label for the day or hour, and the NetworkUsage measured in that bucket. It is Parcelable, and
 * readFromParcel lets an existing instance be refilled in place. All three places that read or
 * write a parcel use the order start, end, name, short name, usage.
 */
package com.galvenix.pingmasternetworktools.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvenix.pingmasternetworktools.models.networkconfig.NetworkData;

public class GraphData implements Parcelable {
    private long startTime;
    private long endTime;
    private String dayHourName, dayHourShortName;
    /**
     * Written with writeParcelable, so NetworkUsage must implement Parcelable; a null value is
     * allowed and reads back as null.
     */
    private NetworkUsage networkData;



    public String getDayHourName() {
        return dayHourName;
    }

    public String getDayHourShortName() {
        return dayHourShortName;
    }

    public long getEndTime() {
        return endTime;
    }

    public NetworkUsage getNetworkData() {
        return networkData;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Overwrites every field of this instance from the parcel, in the same order as the Parcel
     * constructor. Reading must start where writeToParcel began, or every field shifts.
     */
    public void readFromParcel(Parcel in) {
        startTime = in.readLong();
        endTime = in.readLong();
        dayHourName = in.readString();
        dayHourShortName = in.readString();
        networkData = in.readParcelable(NetworkData.class.getClassLoader());
    }

    public void setDayHourName(String dayHourName) {
        this.dayHourName = dayHourName;
    }

    public void setDayHourShortName(String dayHourShortName) {
        this.dayHourShortName = dayHourShortName;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setNetworkData(NetworkUsage networkData) {
        this.networkData = networkData;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public GraphData() {}

    public static final Parcelable.Creator<GraphData> CREATOR = new Parcelable.Creator<GraphData>() {
        public GraphData createFromParcel(Parcel source) {
            return new GraphData(source);
        }

        public GraphData[] newArray(int size) {
            return new GraphData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keep this order in step with readFromParcel and the Parcel constructor; changing one alone
     * makes the others read wrong values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.dayHourName);
        dest.writeString(this.dayHourShortName);
        dest.writeParcelable(this.networkData, flags);
    }

    protected GraphData(Parcel in) {
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.dayHourName = in.readString();
        this.dayHourShortName = in.readString();
        this.networkData = in.readParcelable(NetworkData.class.getClassLoader());
    }
}
