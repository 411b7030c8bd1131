/*
 * Stand-in for MPAndroidChart's Entry (the library is not on Maven Central): one point (x, y) of a
 * chart data set. It can travel in an Intent; attached data goes along only when it is Parcelable.
 */
package com.github.mikephil.charting.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Entry extends BaseEntry implements Parcelable {

    private float x;

    public Entry(float x, float y) {
        super(y);
        this.x = x;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeFloat(getY());
        if (getData() instanceof Parcelable) {
            dest.writeInt(1);
            dest.writeParcelable((Parcelable) getData(), flags);
        } else {
            dest.writeInt(0);
        }
    }

    public static final Parcelable.Creator<Entry> CREATOR = new Parcelable.Creator<Entry>() {
        @Override
        public Entry createFromParcel(Parcel source) {
            Entry entry = new Entry(source.readFloat(), source.readFloat());
            if (source.readInt() == 1) {
                entry.setData(source.readParcelable(Entry.class.getClassLoader()));
            }
            return entry;
        }

        @Override
        public Entry[] newArray(int size) {
            return new Entry[size];
        }
    };
}
