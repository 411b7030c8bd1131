/*
 * Holds one saved speed test result: upload and download speed in kbps, latency, network details,
 * time and test server. getAsArrayList turns it into labelled rows for display, and Parcelable
 * carries all nine fields between Android components in a fixed order.
 */
package com.galvenix.pingmasternetworktools.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.Locale;

public class SpeedMeasureHistoryData implements Parcelable {
    private long id;
    private double uploadSpeedKbps;
    private double downloadSpeedKbps;
    private double latencyMs;
    private String isp;
    private String cellOrWifiName;
    private boolean isWifi;
    private long historyTime;
    private String testServer;

    /**
     * Builds five rows in fixed order: test time, download speed, upload speed, latency and test
     * server. Labels come from string resources, so a Context is required.
     */
    public ArrayList<CommonItem> getAsArrayList(Context context) {
        ArrayList<CommonItem> commonItemArrayList = new ArrayList<>();
        commonItemArrayList.add(new CommonItem(context.getString(R.string.test_taken_on),
                AndroidUtils.formatDateTimeFull(getHistoryTime())));
        String upSpeed;
        // Below 512 kbps the value is shown as is, otherwise divided by 1024: 300 gives "300.00
        // Kbps", 2048 gives "2.00 Mbps" and 512 gives "0.50 Mbps".
        if (getUploadSpeedKbps() < 512) {
            // Formatted with the default locale, so the decimal mark can be a comma.
            upSpeed = String.format(Locale.getDefault(), "%.2f %s", uploadSpeedKbps, "Kbps");
        } else {
            upSpeed = String.format(Locale.getDefault(), "%.2f %s", uploadSpeedKbps / 1024, "Mbps");
        }
        String downSpeed;
        if (getDownloadSpeedKbps() < 512) {
            downSpeed = String.format(Locale.getDefault(), "%.2f %s", downloadSpeedKbps, "Kbps");
        } else {
            downSpeed = String.format(Locale.getDefault(), "%.2f %s", downloadSpeedKbps / 1024, "Mbps");
        }
        // Download is added before upload even though upload is formatted first.
        commonItemArrayList.add(new CommonItem(context.getString(R.string.download_speed), downSpeed));
        commonItemArrayList.add(new CommonItem(context.getString(R.string.upload_speed), upSpeed));
        commonItemArrayList.add(new CommonItem(context.getString(R.string.text_latency),
                String.format(Locale.getDefault(), "%.2f %s", latencyMs, "ms")));
        // When ValidationUtils treats testServer as a placeholder, the literal "Unavailable" is
        // shown instead.
        if (ValidationUtils.isPlaceholderValue(testServer)) {
            commonItemArrayList.add(new CommonItem(context.getString(R.string.test_server_text),
                    "Unavailable"));
        } else {
            commonItemArrayList.add(new CommonItem(context.getString(R.string.test_server_text), testServer));
        }
        return commonItemArrayList;
    }

    public String getCellOrWifiName() {
        return cellOrWifiName;
    }

    public double getDownloadSpeedKbps() {
        return downloadSpeedKbps;
    }

    public long getHistoryTime() {
        return historyTime;
    }

    public long getId() {
        return id;
    }

    public String getIsp() {
        return isp;
    }

    public double getLatencyMs() {
        return latencyMs;
    }

    public String getTestServer() {
        return testServer;
    }

    public double getUploadSpeedKbps() {
        return uploadSpeedKbps;
    }

    public boolean isWifi() {
        return isWifi;
    }

    public void setCellOrWifiName(String cellOrWifiName) {
        this.cellOrWifiName = cellOrWifiName;
    }

    public void setDownloadSpeedKbps(double downloadSpeedKbps) {
        this.downloadSpeedKbps = downloadSpeedKbps;
    }

    public void setHistoryTime(long historyTime) {
        this.historyTime = historyTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public void setLatencyMs(double latencyMs) {
        this.latencyMs = latencyMs;
    }

    public void setTestServer(String testServer) {
        this.testServer = testServer;
    }

    public void setUploadSpeedKbps(double uploadSpeedKbps) {
        this.uploadSpeedKbps = uploadSpeedKbps;
    }

    public void setWifi(boolean wifi) {
        isWifi = wifi;
    }

    /**
     * Reads in the same order writeToParcel writes; isWifi travels as a byte where any non-zero
     * value means true.
     */
    private SpeedMeasureHistoryData(Parcel in) {
        id = in.readLong();
        uploadSpeedKbps = in.readDouble();
        downloadSpeedKbps = in.readDouble();
        latencyMs = in.readDouble();
        isp = in.readString();
        cellOrWifiName = in.readString();
        isWifi = in.readByte() != 0;
        historyTime = in.readLong();
        testServer = in.readString();
    }

    public static final Creator<SpeedMeasureHistoryData> CREATOR = new Creator<SpeedMeasureHistoryData>() {
        @Override
        public SpeedMeasureHistoryData createFromParcel(Parcel in) {
            return new SpeedMeasureHistoryData(in);
        }

        @Override
        public SpeedMeasureHistoryData[] newArray(int size) {
            return new SpeedMeasureHistoryData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeDouble(uploadSpeedKbps);
        dest.writeDouble(downloadSpeedKbps);
        dest.writeDouble(latencyMs);
        dest.writeString(isp);
        dest.writeString(cellOrWifiName);
        dest.writeByte((byte) (isWifi ? 1 : 0));
        dest.writeLong(historyTime);
        dest.writeString(testServer);
    }

    /**
     * Leaves all numbers at 0 and strings null; callers fill fields through the setters.
     */
    public SpeedMeasureHistoryData() {

    }
}
