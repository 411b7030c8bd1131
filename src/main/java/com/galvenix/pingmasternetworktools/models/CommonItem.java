/*
 * Mutable list-row model that can travel through an Android Parcel, for example in an Intent or in
 * saved state. One int, optionType, picks the item's behaviour. The is/need predicates compare it
 * against the OPTION_TYPE constants, so an item answers true to at most one of them. The Parcel
 * constructor and writeToParcel must read and write the ten fields in the same order and with the
 * same encodings. CREATOR is what the framework calls to rebuild an item.
 */
package com.galvenix.pingmasternetworktools.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CommonItem implements Parcelable {
    public final static int GET_STATUS = 1;

    /**
     * Codes stored in optionType. PERMISSION and PASSWORD are visible only inside this package,
     * yet their predicates are public.
     */
    public static int OPTION_TYPE_NONE = 0;
    public static int OPTION_TYPE_MORE = 1;
    public static int OPTION_TYPE_ACTION = 2;
    static int OPTION_TYPE_PERMISSION = 3;
    static int OPTION_TYPE_PASSWORD = 4;
    public static int OPTION_TYPE_STATUS_ICON = 5;

    private String title;
    private String description;
    private String resolutionAddress;
    private boolean resolving;
    private boolean isSelected;
    private int optionType = 0;
    private int actionStatusIcon;

    private boolean imageFlag;
    /**
     * This default never survives construction: every constructor assigns resolveType, and the two
     * short ones store -1.
     */
    private int resolveType=RESOLVE_HOST_OR_ADDRESS;
    public final static int RESOLVE_HOST_OR_ADDRESS=0;

    private String specificData;

    /**
     * Required by Parcelable. createFromParcel delegates to the protected Parcel constructor, and
     * newArray only allocates.
     */
    public static final Parcelable.Creator<CommonItem> CREATOR = new Parcelable.Creator<CommonItem>() {
        @Override
        public CommonItem createFromParcel(Parcel in) {
            return new CommonItem(in);
        }

        @Override
        public CommonItem[] newArray(int size) {
            return new CommonItem[size];
        }
    };

    /**
     * Leaves resolutionAddress null and resolveType -1. resolving, selection, icon, image flag and
     * specificData keep Java defaults (false, 0, null).
     */
    public CommonItem(String title, String description, int optionType) {
        this(title,description,optionType,null,-1);
    }

    /**
     * Uses OPTION_TYPE_NONE, so every option predicate, such as isAction() and needPermission(),
     * returns false.
     */
    public CommonItem(String title, String description) {
        this(title,description,OPTION_TYPE_NONE,null,-1);
    }

    public CommonItem(String title, String description, int optionType, String resolutionAddress, int resolveType) {
        this.title = title;
        this.description = description;
        this.optionType = optionType;
        this.resolutionAddress = resolutionAddress;
        this.resolveType = resolveType;
    }

    /**
     * Reads back in writeToParcel's order: title, description, address, resolving, optionType,
     * icon, imageFlag, resolveType, isSelected, specificData. Inserting a field on only one side
     * shifts every later value into the wrong field.
     */
    protected CommonItem(Parcel in) {
        title = in.readString();
        description = in.readString();
        resolutionAddress = in.readString();
        // Booleans travel as one byte, 1 or 0, and any nonzero byte reads as true.
        resolving = in.readByte() != 0;
        optionType = in.readInt();
        actionStatusIcon = in.readInt();
        imageFlag = in.readByte() != 0;
        resolveType = in.readInt();
        isSelected= in.readByte()!=0;
        specificData= in.readString();
    }

    public int getActionStatusIcon() {
        return actionStatusIcon;
    }

    public String getDescription() {
        return description;
    }

    public String getResolutionAddress() {
        return resolutionAddress;
    }

    public int getResolveType() {
        return resolveType;
    }

    public String getSpecificData() {
        return specificData;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAction() {
        return OPTION_TYPE_ACTION==optionType;
    }

    public boolean isImageFlag() {
        return imageFlag;
    }

    public boolean isMoreOptions() {
        return OPTION_TYPE_MORE==optionType;
    }

    public boolean isPassword() {
        return OPTION_TYPE_PASSWORD==optionType;
    }

    public boolean isResolving() {
        return resolving;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isStatusIcon() {
        return OPTION_TYPE_STATUS_ICON==optionType;
    }

    public boolean needPermission(){
        return OPTION_TYPE_PERMISSION==optionType;
    }

    public void setActionStatusIcon(int actionStatusIcon) {
        this.actionStatusIcon = actionStatusIcon;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageFlag(boolean imageFlag) {
        this.imageFlag = imageFlag;
    }

    public void setResolutionAddress(String resolutionAddress) {
        this.resolutionAddress = resolutionAddress;
    }

    public void setResolveType(int resolveType) {
        this.resolveType = resolveType;
    }

    public void setResolving(boolean resolving) {
        this.resolving = resolving;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSpecificData(String specificData) {
        this.specificData = specificData;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(resolutionAddress);
        dest.writeByte((byte) (resolving ? 1 : 0));
        dest.writeInt(optionType);
        dest.writeInt(actionStatusIcon);
        dest.writeByte((byte) (imageFlag ? 1 : 0));
        dest.writeInt(resolveType);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(specificData);
    }
}
