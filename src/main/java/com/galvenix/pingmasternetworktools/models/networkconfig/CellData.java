/*
 * Holds the state of one mobile cell and SIM for display: operator, service state, signal
 * readings, airplane mode, and a nested CellIdentityInfo holding tower identifiers. A caller
 * either calls the short init() for defaults or the long init(...) with the display arrays (signal
 * icons, strength labels, status labels) and operator data, then feeds later readings through
 * setters. Display helpers turn this state into an icon id, a strength label, an
 * operator-and-status line, and a list of label/value rows. Which rows appear depends on service
 * state, Android version, granted permissions and cell technology. The inner CellIdentityInfo
 * reads this object's operator id to derive MCC and MNC.
 */
package com.galvenix.pingmasternetworktools.models.networkconfig;

import android.content.Context;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

public class CellData {

    private String networkOperatorName;
    private String networkType;
    /**
     * Icon ids are indexed by signal level 0..4, so level indexing needs at least five entries.
     * The last two slots serve airplane mode and out of service.
     */
    private int[] cellSignalImageIds;
    private boolean cellIsInDataNetwork;
    private String networkOperatorId;
    private boolean isInAirplaneMode;
    private String phoneType;
    /**
     * Status labels indexed by serviceState 0..3, with the last entry used for airplane mode.
     */
    private String[] cellStatus;
    /**
     * Strength labels indexed by signal level 0..4.
     */
    private String[] cellStrengthData;
    private int cellSignalDbm;
    /**
     * Only the levels 0..4 map to an icon or a label. Any other value gives -1 from
     * getImageIdFromSignalStrength and Unavailable from getStrengthInText.
     */
    private int cellSignalStrength;
    private int cellSignalAsu;
    private int roaming;
    /**
     * State 0 is treated as in service and 1 as out of service. States 2 and 3 only pick status
     * labels.
     */
    private int serviceState;
    private String strengthInText = "Unavailable";
    private int simSlotIndex;
    private String simNumber;
    private String phoneNumber;
    private boolean isRegistered;

    /**
     * Final and created with this object, so it is never null. Being an inner class, it reads
     * networkOperatorId from the enclosing CellData.
     */
    private final CellIdentityInfo cellIdentityInfo = new CellIdentityInfo();

    /**
     * Resets only the operator name, network type and signal level. Every other field keeps its
     * earlier value, so an object reused across readings may still hold old state.
     */
    public void init() {
        networkOperatorName = "Unavailable";
        networkType = "Unavailable";
        cellSignalStrength = 0;
    }

    /**
     * Falls back to the identity's cell type only when networkType is empty or Unknown and the
     * state is 0. For example, networkType "" after init(...), state 0 and cellType "4G LTE" gives
     * "4G LTE". The same case with state 1 returns "" unchanged. Any other networkType is returned
     * as is.
     */
    private String getNetworkType() {
        if (TextUtils.isEmpty(networkType) || "Unknown".equalsIgnoreCase(networkType)) {
            if (this.serviceState == 0 && cellIdentityInfo != null) {
                if (!TextUtils.isEmpty(cellIdentityInfo.getCellType()))
                    return cellIdentityInfo.getCellType();
                return "Unavailable";

            }
        }

        return networkType;
    }

    /**
     * Rows come in a fixed order: operator id, signal, SIM rows, network type, country ISO, then
     * identifiers. String.valueOf turns a null value into the text null rather than skipping the
     * row.
     */
    ArrayList<CommonItem> getAsArrayList(Context context) {
        ArrayList<CommonItem> retVal = new ArrayList<>();
        retVal.add(new CommonItem(context.getString(R.string.operator_id), String.valueOf(networkOperatorId)));
        // In airplane mode or state 1 the signal row reads Unavailable. Otherwise dBm and ASU are
        // each formatted with their own string resource and joined by a space.
        if (isInAirplaneMode || 1 == this.serviceState)
            retVal.add(new CommonItem(context.getString(R.string.signal_strength_asu_dbm), "Unavailable"));
        else
            retVal.add(new CommonItem(context.getString(R.string.signal_strength_asu_dbm),
                    String.format(context.getString(R.string.dbm_decimal), cellSignalDbm) + " " +
                            String.format(context.getString(R.string.asu), cellSignalAsu)));

        // When these conditions fail, the SIM serial and phone number rows are left out entirely
        // rather than shown as Unavailable.
        if (!AndroidUtils.isAndroid10OrLater() && AndroidUtils.hasPhoneStatePermission(context)) {
            retVal.add(new CommonItem(context.getString(R.string.sim_serial_number), String.valueOf(simNumber)));
            retVal.add(new CommonItem(context.getString(R.string.phone_number), String.valueOf(phoneNumber)));
        }
        // Skipped when ValidationUtils judges the resolved type to be a placeholder.
        if (!ValidationUtils.isPlaceholderValue(getNetworkType()))
            retVal.add(new CommonItem(context.getString(R.string.cell_network_type),
                    String.valueOf(getNetworkType())));
        if (cellIdentityInfo != null) {
            retVal.add(new CommonItem(context.getString(R.string.cell_country_iso),
                    String.valueOf(cellIdentityInfo.getCountry())));
            // Without location permission, only MCC and MNC are listed, both derived from the
            // operator id. Cell id and the technology-specific codes are shown only when the
            // permission is granted.
            if (AndroidUtils.hasLocationPermission(context)) {
                retVal.add(new CommonItem(context.getString(R.string.cell_id),
                        String.valueOf(cellIdentityInfo.getCid())));
                retVal.add(new CommonItem(context.getString(R.string.mobile_country_code),
                        String.valueOf(cellIdentityInfo.getMcc())));
                retVal.add(new CommonItem(context.getString(R.string.mobile_network_code),
                        String.valueOf(cellIdentityInfo.getMnc())));

                // Matching uses exact cellType strings, compared case-insensitively. LTE and NR
                // share the TAC and PCI rows and differ only in the channel label. Types other
                // than the listed LTE, NR, WCDMA and GSM strings add no further rows.
                if ("4G LTE".equalsIgnoreCase(cellIdentityInfo.getCellType())
                        || "5G NR".equalsIgnoreCase(cellIdentityInfo.getCellType())) {
                    retVal.add(new CommonItem(context.getString(R.string.tracking_area_code),
                            String.valueOf(cellIdentityInfo.getTac())));
                    retVal.add(new CommonItem(context.getString(R.string.physical_cell_id),
                            String.valueOf(cellIdentityInfo.getPci())));
                    retVal.add(new CommonItem(context.getString(("4G LTE".equalsIgnoreCase(cellIdentityInfo.getCellType()) ?
                            R.string.rf_channel_number_lte : R.string.rf_channel_number_5g)),
                            String.valueOf(cellIdentityInfo.getArfcn())));
                } else if ("3G WCDMA (UMTS)".equalsIgnoreCase(cellIdentityInfo.getCellType())) {
                    retVal.add(new CommonItem(context.getString(R.string.location_area_code),
                            String.valueOf(cellIdentityInfo.getLac())));
                    retVal.add(new CommonItem(context.getString(R.string.psc),
                            String.valueOf(cellIdentityInfo.getPsc())));
                    retVal.add(new CommonItem(context.getString(R.string.rf_channel_number_wcdma),
                            String.valueOf(cellIdentityInfo.getArfcn())));
                } else if ("2G GSM".equalsIgnoreCase(cellIdentityInfo.getCellType())) {
                    retVal.add(new CommonItem(context.getString(R.string.location_area_code),
                            String.valueOf(cellIdentityInfo.getLac())));
                    retVal.add(new CommonItem(context.getString(R.string.base_station_identity_code),
                            String.valueOf(cellIdentityInfo.getBasic())));
                    retVal.add(new CommonItem(context.getString(R.string.rf_channel_number_gsm),
                            String.valueOf(cellIdentityInfo.getArfcn())));
                } else if ("CDMA".equalsIgnoreCase(cellIdentityInfo.getCellType())) {

                }
            } else {
                retVal.add(new CommonItem(context.getString(R.string.mobile_country_code),
                        String.valueOf(cellIdentityInfo.getMcc())));
                retVal.add(new CommonItem(context.getString(R.string.mobile_network_code),
                        String.valueOf(cellIdentityInfo.getMnc())));
            }
        }
        return retVal;
    }

    public CellIdentityInfo getCellIdentityInfo() {
        return cellIdentityInfo;
    }

    public int getCellSignalAsu() {
        return cellSignalAsu;
    }

    public int getCellSignalDbm() {
        return cellSignalDbm;
    }

    public void setCellSignalDbm(int cellSignalDbm) {
        this.cellSignalDbm = cellSignalDbm;
    }

    public int[] getCellSignalImageIds() {
        return cellSignalImageIds;
    }

    public int getCellSignalStrength() {
        return cellSignalStrength;
    }

    /**
     * Returns -1 when no icons are set. Airplane mode is checked first and gives the last entry;
     * state 1 gives the second to last. Otherwise the entry at the level is returned, for example
     * level 3 gives ids[3], and a level outside 0..4, such as 7, gives -1.
     */
    int getImageIdFromSignalStrength() {
        if (cellSignalImageIds == null)
            return -1;
        if (isInAirplaneMode)
            return cellSignalImageIds[cellSignalImageIds.length - 1];
        // 1 denotes out of service
        else if (1 == serviceState)
            return cellSignalImageIds[cellSignalImageIds.length - 2];
        else if (cellSignalStrength > -1 && cellSignalStrength < 5)
            return cellSignalImageIds[cellSignalStrength];
        else
            return -1;
    }

    public String getNetworkOperatorId() {
        return networkOperatorId;
    }

    /**
     * Never returns null or empty; both of those become Unavailable.
     */
    public String getNetworkOperatorName() {
        String retVal;
        if (TextUtils.isEmpty(networkOperatorName))
            retVal = "Unavailable";
        else
            retVal = networkOperatorName;
        return retVal;
    }

    /**
     * Builds "operator, status". For example, name "Op" in state 0 gives "Op, " followed by
     * cellStatus[0], and an empty name drops the prefix. Airplane mode gives the last label
     * when cellStatus is set.
     * Missing labels give Unknown, and a state outside 0..3 returns the bare operator name, which
     * may be null.
     */
    String getNetworkOperatorNameStatus() {
        String retVal = TextUtils.isEmpty(networkOperatorName) ? "" : networkOperatorName + ", ";
        if (isInAirplaneMode && cellStatus != null)
            retVal = retVal + cellStatus[cellStatus.length - 1];
        else {
            if (cellStatus == null)
                retVal = "Unknown";
            else
                switch (serviceState) {
                    case 0:
                        retVal = retVal + cellStatus[0];
                        break;
                    case 1:
                        retVal = retVal + cellStatus[1];
                        break;
                    case 2:
                        retVal = retVal + cellStatus[2];
                        break;
                    case 3:
                        retVal = retVal + cellStatus[3];
                        break;
                    default:
                        retVal = networkOperatorName;
                        break;
                }
        }
        return retVal;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public int getRoaming() {
        return roaming;
    }

    public int getServiceState() {
        return serviceState;
    }

    public String getSimNumber() {
        return simNumber;
    }

    public int getSimSlotIndex() {
        return simSlotIndex;
    }

    /**
     * Looks up the label for the level in cellStrengthData, but only when in service and not in
     * airplane mode. Missing labels give Unknown; any other case, including a level outside 0..4,
     * gives Unavailable. The method also resets strengthInText to Unavailable instead of storing
     * its result there.
     */
    String getStrengthInText() {
        String retVal = "Unavailable";
        strengthInText = "Unavailable";
        if (cellStrengthData == null)
            return "Unknown";
        if (!isInAirplaneMode && serviceState == 0)
            if (cellSignalStrength > -1 && cellSignalStrength < 5) {
                retVal = cellStrengthData[cellSignalStrength];
            }
        return retVal;
    }

    /**
     * Full setup. It sets networkType to empty so that getNetworkType falls back to the identity's
     * cell type until a real type is set.
     */
    public void init(int[] cellSignalImageIds, String[] cellStrengthData, String[] cellStatus,
                     String networkOperatorName, String networkOperatorId, boolean isInAirplaneMode,
                     String phoneType, boolean isRegistered) {
        this.networkOperatorName = networkOperatorName;
        this.networkType = "";
        this.networkOperatorId = networkOperatorId;
        this.cellSignalImageIds = cellSignalImageIds;
        this.isInAirplaneMode = isInAirplaneMode;
        this.cellStrengthData = cellStrengthData;
        this.cellStatus = cellStatus;
        this.phoneType = phoneType;
        // Must come after networkOperatorId is assigned, because updateMncMcc reads that field
        // through the enclosing instance.
        cellIdentityInfo.updateMncMcc();
        this.isRegistered = isRegistered;
    }

    public boolean isCellIsInDataNetwork() {
        return cellIsInDataNetwork;
    }

    public boolean isInAirplaneMode() {
        return isInAirplaneMode;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public void setCellIsInDataNetwork(boolean cellIsInDataNetwork) {
        this.cellIsInDataNetwork = cellIsInDataNetwork;
    }

    public void setCellSignalAsu(int cellSignalAsu) {
        this.cellSignalAsu = cellSignalAsu;
    }

    public void setCellSignalImageIds(int[] cellSignalImageIds) {
        this.cellSignalImageIds = cellSignalImageIds;
    }

    public void setCellSignalStrength(int cellSignalStrength) {
        this.cellSignalStrength = cellSignalStrength;
    }

    public void setInAirplaneMode(boolean inAirplaneMode) {
        this.isInAirplaneMode = inAirplaneMode;
    }

    /**
     * Re-derives MCC and MNC every time the id changes. A placeholder id leaves the previous MCC
     * and MNC in place.
     */
    public void setNetworkOperatorId(String networkOperatorId) {
        this.networkOperatorId = networkOperatorId;
        if (cellIdentityInfo != null) {
            cellIdentityInfo.updateMncMcc();
        }
    }

    public void setNetworkOperatorName(String networkOperatorName) {
        this.networkOperatorName = networkOperatorName;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setRegistered(boolean registered) {
        this.isRegistered = registered;
    }

    public void setRoaming(int roaming) {
        this.roaming = roaming;
    }

    public void setServiceState(int serviceState) {
        this.serviceState = serviceState;
    }

    public void setSimNumber(String simNumber) {
        this.simNumber = simNumber;
    }

    public void setSimSlotIndex(int simSlotIndex) {
        this.simSlotIndex = simSlotIndex;
    }

    public void setStrengthInText(String strengthInText) {
        this.strengthInText = strengthInText;
    }

    /**
     * Getters for the string codes turn null or empty into Unavailable, while cellType and country
     * are returned raw.
     */
    public class CellIdentityInfo {
        private String cellType;
        private String country;
        private String mcc;
        private String mnc;
        private String cid;
        private String lac;
        private int lat;
        private int lng;
        private String basic; // base station identity code
        private int networkId;
        private int systemId;
        private String psc;
        private String pci; // PCI: Physical Cell ID
        private String tac;
        private String arfcn;

        /**
         * Maps null or empty to Unavailable, so a display row never shows a blank value.
         */
        private String isEmpty(String value) {
            return TextUtils.isEmpty(value) ? "Unavailable" : value;
        }

        // Splits the operator id into its first three digits (MCC) and the rest (MNC)
        private void updateMncMcc() {
            if (!ValidationUtils.isPlaceholderValue(networkOperatorId)) {
                try {
                    // For example, "12345" gives MCC "123" and MNC "45". An id shorter than three
                    // characters throws, the exception is ignored, and the previous values stay. A
                    // three-character id gives an empty MNC, which getMnc reports as Unavailable.
                    mcc = networkOperatorId.substring(0, 3);
                    mnc = networkOperatorId.substring(3);
                } catch (StringIndexOutOfBoundsException ignored) {
                }
            }
        }

        String getArfcn() {
            return isEmpty(arfcn);
        }

        public String getBasic() {
            return isEmpty(basic);
        }

        String getCellType() {
            return cellType;
        }

        String getCid() {
            return isEmpty(cid);
        }

        public String getCountry() {
            return country;
        }

        public String getLac() {
            return isEmpty(lac);
        }

        public int getLat() {
            return lat;
        }

        public int getLng() {
            return lng;
        }

        public String getMcc() {
            return isEmpty(mcc);
        }

        String getMnc() {
            return isEmpty(mnc);
        }

        public int getNetworkId() {
            return networkId;
        }

        public String getPci() {
            return isEmpty(pci);
        }

        public String getPsc() {
            return isEmpty(psc);
        }

        public int getSystemId() {
            return systemId;
        }

        public String getTac() {
            return isEmpty(tac);
        }

        public void setArfcn(String arfcn) {
            this.arfcn = arfcn;
        }

        public void setBasic(String basic) {
            this.basic = basic;
        }

        public void setCellType(String cellType) {
            this.cellType = cellType;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setLac(String lac) {
            this.lac = lac;
        }

        public void setLat(int lat) {
            this.lat = lat;
        }

        public void setLng(int lng) {
            this.lng = lng;
        }

        /**
         * A value set here is overwritten the next time a non-placeholder operator id is assigned.
         * The same applies to setMnc.
         */
        public void setMcc(String mcc) {
            this.mcc = mcc;
        }

        public void setMnc(String mnc) {
            this.mnc = mnc;
        }

        public void setNetworkId(int networkId) {
            this.networkId = networkId;
        }

        public void setPci(String pci) {
            this.pci = pci;
        }

        public void setPsc(String psc) {
            this.psc = psc;
        }

        public void setSystemId(int systemId) {
            this.systemId = systemId;
        }

        public void setTac(String tac) {
            this.tac = tac;
        }
    }
}
