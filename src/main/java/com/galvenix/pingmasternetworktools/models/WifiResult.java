/*
 * Holds one scanned Wi-Fi access point and turns it into display rows and a parcel. Callers fill
 * it through setters. setChannelWidthAsInt and setFrequency must run before setCenterFrequency,
 * because that method derives the center from the width and the primary frequency, then fixes
 * minFrequency and maxFrequency. checkChannelIsInRangeOfThisAp tests against that span.
 * getAsArrayList builds labelled CommonItem rows from localized strings. writeToParcel, the Parcel
 * constructor and readFromParcel move all fields in one fixed order. Two results are equal when
 * their BSSIDs match, ignoring case.
 */
package com.galvenix.pingmasternetworktools.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;
import java.util.Locale;

public class WifiResult implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor, so it reads fields in exactly the order
     * writeToParcel wrote them.
     */
    public static final Creator<WifiResult> CREATOR = new Creator<WifiResult>() {
        @Override
        public WifiResult createFromParcel(Parcel in) {
            return new WifiResult(in);
        }

        @Override
        public WifiResult[] newArray(int size) {
            return new WifiResult[size];
        }
    };
    /**
     * Primary frequency, read by setCenterFrequency and getCenterFrequencyOf160Mhz; it is -1 after
     * the no-argument constructor until setFrequency runs.
     */
    private int frequency;
    private int level;
    private int oldLevelValue;
    private String bssid;
    private String ssid;
    private String capabilities;
    private String security;
    private String channel;
    private String channelWidth;
    private String venueName;
    private boolean isConnected;
    private String manufacturer;
    /**
     * Has no setter; it is set only by getAsArrayList or by reading a parcel.
     */
    private String rssiFormatted;
    private int color;
    private double distanceInMeter;

    public String getCenterChannel() {
        return centerChannel;
    }

    public void setCenterChannel(String centerChannel) {
        this.centerChannel = centerChannel;
    }

    /**
     * Holds the adjusted center that setCenterFrequency computes, which is not always the argument
     * it was given.
     */
    private int centerFrequency;
    private String centerChannel;

    public int getMinFrequency() {
        return minFrequency;
    }

    public int getMaxFrequency() {
        return maxFrequency;
    }

    /**
     * Inclusive bounds of the span this AP occupies: center minus and plus half the width. Both
     * stay 0 until setCenterFrequency runs.
     */
    private int minFrequency;
    private int maxFrequency;

    public boolean isOverlappingWithConnected() {
        return isOverlappingWithConnected;
    }

    public void setOverlappingWithConnected(boolean isOverlappingWithConnected) {
        this.isOverlappingWithConnected = isOverlappingWithConnected;
    }

    /**
     * Nothing in this class computes it; callers set it, and it is carried through the parcel.
     */
    private boolean isOverlappingWithConnected;
    /**
     * Width matched against the ChannelWidthValue constants; it must be set before
     * setCenterFrequency, or that method sees 0 and keeps the argument with a zero-width span.
     */
    private int channelWidthAsInt;

    public int getCenterFrequency() {
        return centerFrequency;
    }

    /**
     * Stores the argument, then rewrites it by width. At 20 the primary frequency is used. At 40
     * the primary and the argument are averaged when they lie at least 20 apart. At 80 the
     * argument is kept. At 160 a fixed center is picked from the primary frequency's range.
     * Example: width 40, frequency 5180, argument 5200 gives (5180+5200)/2 = 5190, min 5170, max
     * 5210. Any other width keeps the argument.
     */
    public void setCenterFrequency(int centerFrequency) {
        this.centerFrequency = centerFrequency;
        if (ChannelWidthValue.WIDTH_20_MHZ == getChannelWidthAsInt()) {
            this.centerFrequency = this.frequency;
        }else if (ChannelWidthValue.WIDTH_40_MHZ == getChannelWidthAsInt()){
            // When the two are less than 20 apart, the argument stays as the center unchanged.
            if(Math.abs(this.frequency - this.centerFrequency) < 20){
                //Invalid Frequency or missing reading
            }else {
                this.centerFrequency = (this.frequency + this.centerFrequency) / 2;
            }
        } else  if (ChannelWidthValue.WIDTH_80_MHZ == getChannelWidthAsInt()){
            this.centerFrequency = centerFrequency;
        } else  if (ChannelWidthValue.WIDTH_160_MHZ == getChannelWidthAsInt()){
            this.centerFrequency = getCenterFrequencyOf160Mhz();
        }

        // Integer division halves the width. Frequency 2437 at width 20 gives center 2437, min
        // 2427 and max 2447; width 0 makes min and max equal to the center.
        minFrequency = this.centerFrequency - this. channelWidthAsInt / 2;
        maxFrequency = this.centerFrequency + this. channelWidthAsInt / 2;
    }

    /**
     * Maps the primary frequency to a center by inclusive range. For example, 5500 lies in
     * 5490..5730 and returns 5570, so setCenterFrequency then sets min 5490 and max 5650. A
     * frequency outside every range, including the gaps between ranges, returns the current
     * centerFrequency. setCenterFrequency has just set that to its argument.
     */
    private int getCenterFrequencyOf160Mhz() {
        if (this.frequency >= 5170 && this.frequency <= 5330){
            return 5250;
        }else if (this.frequency >= 5490 && this.frequency <= 5730){
            return 5570;
        }else if (this.frequency >= 5735 && this.frequency <= 5895){
            return 5815;
        }else if (this.frequency >= 5950 && this.frequency <= 6100){
            return 6025;
        }else if (this.frequency >= 6110 && this.frequency <= 6260){
            return 6185;
        }else if (this.frequency >= 6270 && this.frequency <= 6420){
            return 6345;
        }else if (this.frequency >= 6430 && this.frequency <= 6580){
            return 6505;
        }else if (this.frequency >= 6590 && this.frequency <= 6740){
            return 6665;
        }else if (this.frequency >= 6750 && this.frequency <= 6900){
            return 6825;
        }else if (this.frequency >= 6910 && this.frequency <= 7120){
            return 6985;
        }
        return centerFrequency;
    }

    public int getChannelWidthAsInt() {
        return channelWidthAsInt;
    }

    public void setChannelWidthAsInt(int channelWidthAsInt) {
        this.channelWidthAsInt = channelWidthAsInt;
    }

    public void setDistanceInMeter(double distanceInMeter) {
        this.distanceInMeter = distanceInMeter;
    }

        public double getDistanceInMeter() {
        return distanceInMeter;
    }

    /**
     * Math.round rounds halves up, so 2.5 becomes 3 and 2.49 becomes 2.
     */
    public long getDistanceInMeterRound(){
        return Math.round(distanceInMeter);
    }

    /**
     * Used only by getAsArrayList for the vendor row; a null or empty manufacturer shows as
     * "Unavailable".
     */
    private String getManufacturerOrUnknown(){
        return TextUtils.isEmpty(manufacturer)?"Unavailable":manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public int getOldLevelValue() {
        return oldLevelValue;
    }

    public void setOldLevelValue(int oldLevelValue) {
        this.oldLevelValue = oldLevelValue;
    }
    /**
     * Reads the 21 values in the order writeToParcel writes them. A field added or moved must
     * change here, in readFromParcel and in writeToParcel together, or every later value shifts.
     */
    protected WifiResult(Parcel in) {
        ssid = in.readString();
        bssid = in.readString();
        capabilities = in.readString();
        security = in.readString();
        frequency = in.readInt();
        level = in.readInt();
        oldLevelValue = in.readInt();
        channel = in.readString();
        channelWidth = in.readString();
        venueName = in.readString();
        // Booleans travel as one byte written as 1 or 0; any nonzero byte reads back as true.
        isConnected = in.readByte() != 0;
        manufacturer = in.readString();
        rssiFormatted = in.readString();
        color = in.readInt();
        distanceInMeter = in.readDouble();
        channelWidthAsInt = in.readInt();
        centerFrequency = in.readInt();
        centerChannel = in.readString();
        minFrequency = in.readInt();
        maxFrequency = in.readInt();
        isOverlappingWithConnected = in.readByte() != 0;
    }

    /**
     * Level values start at 0 and frequency at -1, so getFrequency returns -1 until setFrequency
     * is called.
     */
    public WifiResult() {
        this.level = 0;
        this.oldLevelValue = 0;
        this.frequency = -1;
    }

    /**
     * Refills an existing instance in the same order as the Parcel constructor, overwriting every
     * field including the derived span.
     */
    public void readFromParcel(Parcel in) {
        ssid = in.readString();
        bssid = in.readString();
        capabilities = in.readString();
        security = in.readString();
        frequency = in.readInt();
        level = in.readInt();
        oldLevelValue = in.readInt();
        channel = in.readString();
        channelWidth = in.readString();
        venueName = in.readString();
        isConnected = in.readByte() != 0;
        manufacturer = in.readString();
        rssiFormatted = in.readString();
        color = in.readInt();
        distanceInMeter = in.readDouble();
        channelWidthAsInt = in.readInt();
        centerFrequency = in.readInt();
        centerChannel = in.readString();
        minFrequency = in.readInt();
        maxFrequency = in.readInt();
        isOverlappingWithConnected = in.readByte() != 0;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public String getVenueName() {
        return venueName;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    /**
     * Never returns null: a null or empty BSSID becomes "", so equals and the BSSID row never see
     * null.
     */
    public String getBssid() {
        String s = "";
        return TextUtils.isEmpty(this.bssid) ? s : this.bssid;
    }

    public String getCapabilities() {
        return this.capabilities;
    }

    /**
     * A null or empty security string reads as "Unknown".
     */
    public String getSecurity() {
        return TextUtils.isEmpty(this.security) ? "Unknown" : this.security;
    }

    public int getFrequency() {
        return this.frequency;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Prefers the manufacturer, then the BSSID, then ""; it never returns null.
     */
    public String getManufacturerOrBssid() {
        if(!TextUtils.isEmpty(this.manufacturer)){
            return this.manufacturer;
        }
        if(!TextUtils.isEmpty(this.bssid)){
            return this.bssid;
        }
        return "";
    }

    public String getManufacturer() {
        String s = "";
        return TextUtils.isEmpty(manufacturer) ? s : manufacturer;
    }

    public String getSsid() {
        return this.ssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * Inclusive test against the span set by setCenterFrequency: with min 5170 and max 5210, both
     * 5170 and 5210 match. Before that setter runs, both bounds are 0, so only 0 matches.
     */
    public boolean checkChannelIsInRangeOfThisAp(int centerFrequency){
        return centerFrequency <= maxFrequency && centerFrequency >= minFrequency;
    }

    public String getChannelWidth() {
        return this.channelWidth;
    }

    public void setChannelWidth(String channelWidth) {
        this.channelWidth = channelWidth;
    }

    /**
     * A null or empty channel reads as "0".
     */
    public String getChannel() {
        String s = "0";
        return TextUtils.isEmpty(this.channel) ? s : this.channel;
    }

    /**
     * Returns 0 for an empty channel or for one that Integer.parseInt rejects, such as "36a".
     */
    public int getChannelAsInt() {
        if (TextUtils.isEmpty(this.channel)) {
            return 0;
        }
        try {
            return Integer.parseInt(getChannel());
        } catch (Exception e) {
            return 0;
        }
    }
    /**
     * Falls back to getChannelAsInt when centerChannel is empty or not an integer, so a missing
     * center channel yields the primary channel number.
     */
    public int getCenterChannelAsInt() {
        if (TextUtils.isEmpty(this.centerChannel)) {
            return getChannelAsInt();
        }
        try {
            return Integer.parseInt(getCenterChannel());
        } catch (Exception e) {
            return getChannelAsInt();
        }
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Returns the raw field, which can be null, unlike getBssid.
     */
    @Override
    public String toString() {
        return this.bssid;
    }

    /**
     * Compares BSSIDs through getBssid, ignoring case, so "AA:BB" equals "aa:bb". Two results
     * whose BSSIDs are both null or empty are equal.
     */
    @Override
    public boolean equals(Object o) {
        if(!(o instanceof WifiResult)) return false;
        WifiResult wifiResult = (WifiResult)o;
        return String.valueOf(getBssid()).equalsIgnoreCase(wifiResult.getBssid());

    }

    @Override
    public int hashCode() {
        return getBssid().toLowerCase(Locale.ROOT).hashCode();
    }

    public String getRssiFormatted() {
        return rssiFormatted;
    }

    /**
     * Builds rows in a fixed order: distance, BSSID, vendor, security, capabilities, frequency,
     * channel (with width when known) and RSSI. Distance uses one decimal in the default locale,
     * so 3.46 shows as 3.5 followed by the meter string.
     */
    public ArrayList<CommonItem> getAsArrayList(Context context){
        ArrayList<CommonItem> commonItems = new ArrayList<>();
        commonItems.add(new CommonItem(context.getString(R.string.distance_text), String.format(Locale.getDefault(), "%.1f", getDistanceInMeter()) + " " + context.getString(R.string.meter)));
        CommonItem bssidItem;
        // A BSSID that ValidationUtils.isPlaceholderValue accepts gets a plain row; any other gets
        // an action row with the MAC lookup icon.
        if(ValidationUtils.isPlaceholderValue(getBssid())){
            bssidItem = new CommonItem(context.getString(R.string.bssid), getBssid());
        }else{
            bssidItem = new CommonItem(context.getString(R.string.bssid), getBssid(), CommonItem.OPTION_TYPE_ACTION);
            bssidItem.setActionStatusIcon(R.drawable.ic_menu_mac_lookup);
        }
        commonItems.add(bssidItem);
        commonItems.add(new CommonItem(context.getString(R.string.vendor), getManufacturerOrUnknown()));
        commonItems.add(new CommonItem(context.getString(R.string.security_text), getSecurity()));
        commonItems.add(new CommonItem(context.getString(R.string.capabilities), getCapabilities()));

        String frequency = String.valueOf(getFrequency());
        // Overwrites the field, so getRssiFormatted and a later writeToParcel return the text
        // built here.
        rssiFormatted = String.valueOf(getLevel());
        String channel = getChannel();

        // Each value is wrapped in its unit format string unless it reads "Unavailable" or
        // "Unknown", ignoring case.
        if(!"Unavailable".equalsIgnoreCase(frequency) && !"Unknown".equalsIgnoreCase(frequency))
            frequency = String.format(context.getString(R.string.mhz), frequency);

        if(!"Unavailable".equalsIgnoreCase(rssiFormatted) && !"Unknown".equalsIgnoreCase(rssiFormatted))
            rssiFormatted = String.format(context.getString(R.string.dbm), rssiFormatted);

        if(!"Unavailable".equalsIgnoreCase(channel) && !"Unknown".equalsIgnoreCase(channel))
            channel = String.format(context.getString(R.string.ch), getChannel());

        commonItems.add(new CommonItem(context.getString(R.string.frq), frequency));
        // With a width string, the row is labelled channel_and_width and shows the formatted
        // channel, a comma, then the width; otherwise the row shows the channel alone.
        if(!TextUtils.isEmpty(getChannelWidth())){
            commonItems.add(new CommonItem(context.getString(R.string.channel_and_width), String.format("%s, %s", channel, getChannelWidth())));
        }else{
            commonItems.add(new CommonItem(context.getString(R.string.channel), channel));
        }
        commonItems.add(new CommonItem(context.getString(R.string.rssi), rssiFormatted));
        return commonItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the contract for both readers; flags and describeContents play no part in it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(bssid);
        dest.writeString(capabilities);
        dest.writeString(security);
        dest.writeInt(frequency);
        dest.writeInt(level);
        dest.writeInt(oldLevelValue);
        dest.writeString(channel);
        dest.writeString(channelWidth);
        dest.writeString(venueName);
        dest.writeByte((byte) (isConnected ? 1 : 0));
        dest.writeString(manufacturer);
        dest.writeString(rssiFormatted);
        dest.writeInt(color);
        dest.writeDouble(distanceInMeter);
        dest.writeInt(channelWidthAsInt);
        dest.writeInt(centerFrequency);
        dest.writeString(centerChannel);
        dest.writeInt(minFrequency);
        dest.writeInt(maxFrequency);
        dest.writeByte((byte) (isOverlappingWithConnected ? 1 : 0));
    }

    /**
     * Width values that setCenterFrequency compares with channelWidthAsInt; any other value falls
     * through all of its branches.
     */
    public interface ChannelWidthValue {
        int WIDTH_20_MHZ  = 20;
        int WIDTH_40_MHZ  = 40;
        int WIDTH_80_MHZ  = 80;
        int WIDTH_160_MHZ = 160;
    }
}
