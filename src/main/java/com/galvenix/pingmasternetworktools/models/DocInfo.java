/*
 * Carries three int values (title, detail and icon) for one documentation entry and makes them
 * Parcelable so they can be passed between Android components.
 */
package com.galvenix.pingmasternetworktools.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DocInfo implements Parcelable {
    private int title;

    private int detail;

    private int icon;

    public int getDetail() {
        return detail;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }

    public DocInfo(int title, int detail, int icon) {
        this.title = title;
        this.detail = detail;
        this.icon = icon;
    }

    public static final Creator<DocInfo> CREATOR = new Creator<DocInfo>() {
        public DocInfo createFromParcel(Parcel source) {
            return new DocInfo(source);
        }

        public DocInfo[] newArray(int size) {
            return new DocInfo[size];
        }
    };

    /**
     * Reads in the order title, icon, detail, the same order writeToParcel writes them. The public
     * constructor takes them in a different order, so add or reorder fields in both parcel methods
     * together.
     */
    protected DocInfo(Parcel source) {
        title = source.readInt();
        icon = source.readInt();
        detail = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(title);
        dest.writeInt(icon);
        dest.writeInt(detail);
    }
}
