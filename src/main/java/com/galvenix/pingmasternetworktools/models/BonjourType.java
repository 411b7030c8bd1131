/*
 * Groups Bonjour scan results that share one service type, holding the type string, a display
 * title, a service count and the BonjourInfo list itself, and passes the group between components
 * as a Parcelable.
 */
package com.galvenix.pingmasternetworktools.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Data class to save bonjour(zeroconf) scan types
 */

public class BonjourType implements Parcelable {

    public static final Creator<BonjourType> CREATOR = new Creator<BonjourType>() {
        @Override
        public BonjourType createFromParcel(Parcel in) {
            return new BonjourType(in);
        }

        @Override
        public BonjourType[] newArray(int size) {
            return new BonjourType[size];
        }
    };
    /**
     * Starts as an empty list, but setListServices and the Parcel constructor replace it
     * wholesale.
     */
    private ArrayList<BonjourInfo> listServices = new ArrayList<>();
    /**
     * Stored separately from listServices; nothing here keeps it equal to the list size.
     */
    private int noOfServices;
    private String type;
    private String typeTitle;

    /**
     * Constructor for the class that initializes the object
     */
    public BonjourType() {
    }

    public ArrayList<BonjourInfo> getListServices() {
        return this.listServices;
    }

    public int getNoOfServices() {
        return this.noOfServices;
    }

    public String getType() {
        return this.type;
    }

    public String getTypeTitle() {
        return this.typeTitle;
    }

    public void setListServices(ArrayList<BonjourInfo> listServices) {
        this.listServices = listServices;
    }

    public void setNoOfServices(int noOfServices) {
        this.noOfServices = noOfServices;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.typeTitle);
        dest.writeInt(this.noOfServices);
        // Written last with writeTypedList, so it is read last with createTypedArrayList and
        // BonjourInfo.CREATOR. Each element follows BonjourInfo's own parcel order.
        dest.writeTypedList(this.listServices);
    }

    protected BonjourType(Parcel in) {
        this.type = in.readString();
        this.typeTitle = in.readString();
        this.noOfServices = in.readInt();
        this.listServices = in.createTypedArrayList(BonjourInfo.CREATOR);
    }
}
