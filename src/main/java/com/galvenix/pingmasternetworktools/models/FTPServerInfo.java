package com.galvenix.pingmasternetworktools.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.pmapputils.DnsLookup;
import com.galvenix.pingmasternetworktools.pmapputils.WifiUtils;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

public class FTPServerInfo implements Parcelable {
    private String ftpServerPort = "";
    private String ftpServerUsername = "";
    private String ftpServerPassword = "";
    private String ftpServerDir;
    /**
     * Protocol code, matched against the values in R.array.ftp_server_support_protocols_values; 0
     * by default.
     */
    private int protocol = 0;
    private long id = -1;

    public FTPServerInfo(){

    }

    /**
     * When the hotspot is on, a fixed address is used instead of asking DnsLookup for the local
     * IP. Both URLs use getFtpServerPortAsInt, so an empty or invalid port shows as 2221.
     * String.valueOf and String.format turn a null directory, username or password into the text
     * "null".
     */
    public ArrayList<CommonItem> getAsArrayList(Context context){
        String ipAddress;
        if (WifiUtils.isHotspotEnabled(context)) {
            ipAddress = "192.168.43.1";
        } else {
            ipAddress = DnsLookup.getLocalIpAddress(context);
        }

        ArrayList<CommonItem> list = new ArrayList<>();
        list.add(new CommonItem(context.getString(R.string.home_dir), String.valueOf(ftpServerDir)));
        list.add(new CommonItem(context.getString(R.string.server_address), String.format("ftp://%s:%s", ipAddress, getFtpServerPortAsInt())));
        list.add(new CommonItem(context.getString(R.string.server_address_for),String.format("ftp://%s:%s@%s:%s", ftpServerUsername, ftpServerPassword, ipAddress, getFtpServerPortAsInt())));
        list.add(new CommonItem(context.getString(R.string.username), String.valueOf(ftpServerUsername)));
        // The password row is tagged OPTION_TYPE_PASSWORD and marked selected before it is added.
        CommonItem commonItem = new CommonItem(context.getString(R.string.password), String.valueOf(ftpServerPassword), CommonItem.OPTION_TYPE_PASSWORD);
        commonItem.setSelected(true);
        list.add(commonItem);
        // The values array and the names array are read as parallel lists: the index found in the
        // values array picks the display name at the same index.
        int[] ftpServersSupportProtocols_int = context.getResources().getIntArray(R.array.ftp_server_support_protocols_values);
        String[] ftpServerSupportProtocols_names = context.getResources().getStringArray(R.array.ftp_server_support_protocols);
        int protocolPosition = getSelectedProtocolPosition(getProtocol(), ftpServersSupportProtocols_int);
        list.add(new CommonItem(context.getString(R.string.protocol), ftpServerSupportProtocols_names[protocolPosition]));

        return list;
    }

    /**
     * Linear search for the index of selectedProtocol. When no value matches it returns 0, so an
     * unknown code shows the first protocol name. For example, values {0, 1, 2} with code 2 give
     * index 2.
     */
    private int getSelectedProtocolPosition(int selectedProtocol, int[] ftpServersSupportProtocols_int){
        for(int i=0; i<ftpServersSupportProtocols_int.length; i++){
            if(ftpServersSupportProtocols_int[i] == selectedProtocol){
                return i;
            }
        }
        return 0;
    }

    public String getFtpServerDir() {
        return ftpServerDir;
    }

    public String getFtpServerPassword() {
        return ftpServerPassword;
    }

    public String getFtpServerPort() {
        return ftpServerPort;
    }

    /**
     * Returns the parsed port when ftpServerPort holds an integer, otherwise 2221. "abc", an empty
     * string and null all give 2221.
     */
    public int getFtpServerPortAsInt(){
        if(!TextUtils.isEmpty(ftpServerPort)){
            try{
                return Integer.parseInt(ftpServerPort);
            }catch (NumberFormatException e){
                return 2221;
            }
        }

        return 2221;
    }

    public String getFtpServerUsername() {
        return ftpServerUsername;
    }

    public long getId() {
        return id;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setFtpServerDir(String ftpServerDir) {
        this.ftpServerDir = ftpServerDir;
    }

    public void setFtpServerPassword(String ftpServerPassword) {
        this.ftpServerPassword = ftpServerPassword;
    }

    public void setFtpServerPort(String ftpServerPort) {
        this.ftpServerPort = ftpServerPort;
    }

    public void setFtpServerUsername(String ftpServerUsername) {
        this.ftpServerUsername = ftpServerUsername;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    /**
     * Copies every field from the given instance. Strings are immutable, so later setter calls on
     * the copy do not change the source.
     */
    public FTPServerInfo(FTPServerInfo ftpServerInfo){
        ftpServerPort = ftpServerInfo.getFtpServerPort();
        ftpServerUsername = ftpServerInfo.getFtpServerUsername();
        ftpServerPassword = ftpServerInfo.getFtpServerPassword();
        ftpServerDir = ftpServerInfo.getFtpServerDir();
        protocol = ftpServerInfo.getProtocol();
        id = ftpServerInfo.getId();
    }

    public static final Parcelable.Creator<FTPServerInfo> CREATOR = new Parcelable.Creator<FTPServerInfo>() {
        public FTPServerInfo createFromParcel(Parcel source) {
            return new FTPServerInfo(source);
        }

        public FTPServerInfo[] newArray(int size) {
            return new FTPServerInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor below: port, username, password, dir,
     * protocol, id.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ftpServerPort);
        dest.writeString(this.ftpServerUsername);
        dest.writeString(this.ftpServerPassword);
        dest.writeString(this.ftpServerDir);
        dest.writeInt(this.protocol);
        dest.writeLong(this.id);
    }

    protected FTPServerInfo(Parcel in) {
        this.ftpServerPort = in.readString();
        this.ftpServerUsername = in.readString();
        this.ftpServerPassword = in.readString();
        this.ftpServerDir = in.readString();
        this.protocol = in.readInt();
        this.id = in.readLong();
    }
}
