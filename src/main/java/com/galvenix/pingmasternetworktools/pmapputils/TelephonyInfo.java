/*
 * Reads cellular details from the platform TelephonyManager and turns them into display strings:
 * the registered cell's identity and signal, the operator name, code and country, the radio
 * network type, the phone type, the SIM serial and line number, airplane mode and signal values.
 * Every lookup gets the manager through getTelephonyManager, and most methods return the literal
 * "Unavailable" when the manager, a permission or the data is missing. The operator lookups branch
 * on getPhoneType: non-CDMA phones read network values, while CDMA phones read SIM values only
 * below Android 10 and with phone-state permission. fillCellIdentity also writes LTE and NR signal
 * readings into the shared Configuration.getCell() object, so callers of that object see the last
 * cell processed.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.models.networkconfig.CellData;
import com.galvenix.pingmasternetworktools.models.networkconfig.Configuration;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppLogger;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TelephonyInfo {


    /**
     * Also true when there is no telephony manager, because getPhoneType then returns 0 instead of
     * the CDMA constant, so the non-CDMA branches still null-check the manager.
     */
    private static boolean isNotCdma(Context context) {
        return getPhoneType(context) != TelephonyManager.PHONE_TYPE_CDMA;
    }

    /**
     * Fills the given cell identity with the parameters of the registered cells (GSM, CDMA, WCDMA, LTE and NR).
     * Stops at the first registered cell whose PLMN matches the given one.
     *
     * @param context          used to reach the telephony service
     * @param fqnPlmnStr       the PLMN (MCC followed by MNC) of the connected network
     * @param cellIdentityInfo the info object to fill
     */
    public static void fillCellIdentity(Context context, String fqnPlmnStr, CellData.CellIdentityInfo cellIdentityInfo) {
        // Leaves the object untouched when there is nothing to fill or location permission is
        // absent, because getAllCellInfo needs location permission.
        if (cellIdentityInfo == null || !AndroidUtils.hasLocationPermission(context))
            return;
        List<CellInfo> cellInfoList = getTelephonyManager(context).getAllCellInfo();
        // A null list also leaves every field as it was.
        if (cellInfoList == null) {
            return;
        }
        // Every registered cell overwrites the same fields and unregistered neighbour cells are
        // skipped. Without a PLMN match the object holds the values of the last registered cell in
        // the list, plus any fields that only an earlier cell type set.
        for (CellInfo cellInfo : cellInfoList) {
            if (cellInfo.isRegistered()) {
                if (cellInfo instanceof CellInfoGsm) {
                    CellInfoGsm gsm = (CellInfoGsm) cellInfo;
                    CellIdentityGsm identityGsm = gsm.getCellIdentity();
                    cellIdentityInfo.setCellType("2G GSM");
                    AppLogger.log("Ping Master", "GSM " + identityGsm.getCid());
                    cellIdentityInfo.setCid(String.valueOf(identityGsm.getCid()));
                    cellIdentityInfo.setLac(String.valueOf(identityGsm.getLac()));
                    cellIdentityInfo.setMcc(String.valueOf(identityGsm.getMcc()));
                    cellIdentityInfo.setMnc(String.valueOf(identityGsm.getMnc()));
                    // The GSM ARFCN and BSIC getters exist only from API 24, so older devices keep
                    // whatever those fields held before.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        cellIdentityInfo.setArfcn(String.valueOf(identityGsm.getArfcn()));
                        cellIdentityInfo.setBasic(String.valueOf(identityGsm.getBsic()));
                    }
                    // Integer.MAX_VALUE is the platform's value for an unknown cell id. Such a
                    // cell has already written its fields, but it can never count as the PLMN
                    // match, so the loop moves on.
                    if (identityGsm.getCid() == Integer.MAX_VALUE)
                        continue;
                    // From API 28 the key joins the MCC and MNC strings, which keep leading zeros.
                    // Older devices only offer ints, so there the key is their decimal digits
                    // joined without padding. For example, MCC 310 and MNC 260 give "310260",
                    // which is compared case-insensitively with fqnPlmnStr.
                    String plmn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                            ? "" + identityGsm.getMccString() + identityGsm.getMncString()
                            : "" + identityGsm.getMcc() + identityGsm.getMnc();
                    if (plmn.equalsIgnoreCase(fqnPlmnStr)) {
                        break;
                    }
                } else if (cellInfo instanceof CellInfoCdma) {
                    // A CDMA cell has no MCC or MNC comparison, so it never ends the loop, and a
                    // later registered cell still overwrites the CDMA cell's values.
                    CellInfoCdma cdma = (CellInfoCdma) cellInfo;
                    CellIdentityCdma identityGsm = cdma.getCellIdentity();
                    cellIdentityInfo.setCellType("CDMA");
                    cellIdentityInfo.setNetworkId(identityGsm.getNetworkId());
                    cellIdentityInfo.setSystemId(identityGsm.getSystemId());
                    cellIdentityInfo.setLat(identityGsm.getLatitude());
                    cellIdentityInfo.setCid(String.valueOf(identityGsm.getBasestationId()));
                    cellIdentityInfo.setLng(identityGsm.getLongitude());
                } else if (cellInfo instanceof CellInfoWcdma) {
                    CellInfoWcdma gsm = (CellInfoWcdma) cellInfo;
                    CellIdentityWcdma identityGsm = gsm.getCellIdentity();
                    cellIdentityInfo.setCellType("3G WCDMA (UMTS)");
                    cellIdentityInfo.setCid(String.valueOf(identityGsm.getCid()));
                    cellIdentityInfo.setLac(String.valueOf(identityGsm.getLac()));
                    cellIdentityInfo.setMcc(String.valueOf(identityGsm.getMcc()));
                    cellIdentityInfo.setMnc(String.valueOf(identityGsm.getMnc()));
                    cellIdentityInfo.setPsc(String.valueOf(identityGsm.getPsc()));
                    // Same API 24 gate as the GSM branch, done through the helper, for the UARFCN
                    // getter.
                    if (AndroidUtils.isNougatOrLater())
                        cellIdentityInfo.setArfcn(String.valueOf(identityGsm.getUarfcn()));
                    if (identityGsm.getCid() == Integer.MAX_VALUE)
                        continue;
                    String plmn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                            ? "" + identityGsm.getMccString() + identityGsm.getMncString()
                            : "" + identityGsm.getMcc() + identityGsm.getMnc();
                    if (plmn.equalsIgnoreCase(fqnPlmnStr)) {
                        break;
                    }
                } else if (cellInfo instanceof CellInfoLte) {
                    CellInfoLte lte = (CellInfoLte) cellInfo;
                    CellIdentityLte identityLte = lte.getCellIdentity();
                    cellIdentityInfo.setCellType("4G LTE");
                    // Level, ASU and dBm go into the shared Configuration.getCell() object, not
                    // into cellIdentityInfo, so they persist beyond this call.
                    Configuration.getCell().setCellSignalStrength(lte.getCellSignalStrength().getLevel());
                    Configuration.getCell().setCellSignalAsu(lte.getCellSignalStrength().getAsuLevel());
                    Configuration.getCell().setCellSignalDbm(lte.getCellSignalStrength().getDbm());
                    cellIdentityInfo.setCid(String.valueOf(identityLte.getCi()));
                    cellIdentityInfo.setMcc(String.valueOf(identityLte.getMcc()));
                    cellIdentityInfo.setMnc(String.valueOf(identityLte.getMnc()));
                    cellIdentityInfo.setPci(String.valueOf(identityLte.getPci()));
                    cellIdentityInfo.setTac(String.valueOf(identityLte.getTac()));
                    if (AndroidUtils.isNougatOrLater())
                        cellIdentityInfo.setArfcn(String.valueOf(identityLte.getEarfcn()));
                    if (identityLte.getCi() == Integer.MAX_VALUE)
                        continue;
                    String plmn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                            ? "" + identityLte.getMccString() + identityLte.getMncString()
                            : "" + identityLte.getMcc() + identityLte.getMnc();
                    if (plmn.equalsIgnoreCase(fqnPlmnStr)) {
                        break;
                    }
                } else if (AndroidUtils.isAndroid10OrLater() && cellInfo instanceof CellInfoNr) {
                    CellInfoNr lte = (CellInfoNr) cellInfo;
                    // The cast is needed because CellInfoNr.getCellIdentity is declared to return
                    // the base CellIdentity type.
                    CellIdentityNr identityLte = (CellIdentityNr) lte.getCellIdentity();
                    cellIdentityInfo.setCellType("5G NR");
                    Configuration.getCell().setCellSignalStrength(lte.getCellSignalStrength().getLevel());
                    Configuration.getCell().setCellSignalAsu(lte.getCellSignalStrength().getAsuLevel());
                    Configuration.getCell().setCellSignalDbm(lte.getCellSignalStrength().getDbm());
                    cellIdentityInfo.setCid(String.valueOf(identityLte.getNci()));
                    // The NR branch uses the String forms of MCC and MNC. When the platform
                    // returns null, String.valueOf and the concatenation below produce the text
                    // "null".
                    cellIdentityInfo.setMcc(String.valueOf(identityLte.getMccString()));
                    cellIdentityInfo.setMnc(String.valueOf(identityLte.getMncString()));
                    cellIdentityInfo.setPci(String.valueOf(identityLte.getPci()));
                    cellIdentityInfo.setTac(String.valueOf(identityLte.getTac()));
                    cellIdentityInfo.setArfcn(String.valueOf(identityLte.getNrarfcn()));
                    if (identityLte.getNci() == Long.MAX_VALUE)
                        continue;
                    String plmn = "" + (identityLte.getMccString()) + identityLte.getMncString();
                    if (plmn.equalsIgnoreCase(fqnPlmnStr)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Non-CDMA phones get the network operator name passed through capitalize. CDMA phones get the SIM
     * operator name only on Android 9 or lower with phone-state permission.
     */
    public static String getNetworkOperatorName(Context context) {
        TelephonyManager telephonyTmp = getTelephonyManager(context);
        if (isNotCdma(context)) {
            return telephonyTmp != null ? StringUtils.capitalize(telephonyTmp.getNetworkOperatorName()) : "Unavailable";
        } else {
            if (!AndroidUtils.isAndroid10OrLater() && AndroidUtils.hasPhoneStatePermission(context))
                return telephonyTmp != null ? StringUtils.capitalize(telephonyTmp.getSimOperatorName()) : "Unavailable";
        }
        // Reached on CDMA phones running Android 10 or later, or lacking phone-state permission.
        return "Unavailable";
    }


    /**
     * Uses the same branching as getNetworkOperatorName but returns the numeric operator code,
     * either the network one or, for CDMA, the SIM one.
     */
    public static String getNetworkOperatorCode(Context context) {
        TelephonyManager telephonyTmp = getTelephonyManager(context);
        String network = "Unavailable";
        if (isNotCdma(context)) {
            network = telephonyTmp != null ? telephonyTmp.getNetworkOperator() : "Unavailable";
        } else {
            if (!AndroidUtils.isAndroid10OrLater() && AndroidUtils.hasPhoneStatePermission(context))
                network = telephonyTmp != null ? telephonyTmp.getSimOperator() : "Unavailable";
        }
        // TextUtils.isEmpty is true for both null and "", so a missing code also becomes
        // "Unavailable".
        return (!TextUtils.isEmpty(network) ? network : "Unavailable");

    }

    /**
     * Uses the same branching and empty handling as getNetworkOperatorCode, but reads the network
     * or SIM country ISO code instead.
     */
    public static String getNetworkCountry(Context context) {
        TelephonyManager telephonyTmp = getTelephonyManager(context);
        String network = "Unavailable";
        if (isNotCdma(context)) {
            network = telephonyTmp != null ? telephonyTmp.getNetworkCountryIso() : "Unavailable";
        } else {
            if (!AndroidUtils.isAndroid10OrLater() && AndroidUtils.hasPhoneStatePermission(context))
                network = telephonyTmp != null ? telephonyTmp.getSimCountryIso() : "Unavailable";
        }
        return (!TextUtils.isEmpty(network) ? network : "Unavailable");

    }

    /**
     * Android 11 and later read getDataNetworkType, while Android 10 reads getNetworkType, and on
     * both only with phone-state permission. Without it the value stays NETWORK_TYPE_UNKNOWN and
     * the result is "Unavailable". Below Android 10 getNetworkType is read without a permission
     * check.
     */
    public static String getNetworkType2(Context context) {
        int networkTypeInt = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        if (AndroidUtils.isAndroid10OrLater()) {
            if (AndroidUtils.hasPhoneStatePermission(context)) {
                if (AndroidUtils.isAndroid11OrLater()) {
                    networkTypeInt = getTelephonyManager(context).getDataNetworkType();
                } else {
                    networkTypeInt = getTelephonyManager(context).getNetworkType();
                }
            }
        } else {
            networkTypeInt = getTelephonyManager(context).getNetworkType();
        }
        // Each listed constant maps to a fixed label. For example, NETWORK_TYPE_NR gives "5G NR",
        // and any constant not listed falls to default.
        switch (networkTypeInt) {
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "2G (EDGE)";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "3G (EVAD 0)";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "3G (EVAD A)";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "3G (EVDO B)";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "3G (UMTS)";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "Unavailable";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G LTE";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "3G (HSDPA)";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "2G (CDMA)";
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G (GSM)";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G (EHRPD)";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "2G (GPRS)";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "3G (HSPA)";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G (HSPAP)";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "3G (HSUPA)";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G (IDEN)";
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G (TD SCDMA)";
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G IWLAN";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2G (1xRTT)";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G NR";
            default:
                return "Unavailable";
        }
    }

    /**
     * Only CDMA and GSM get names. Other phone types, such as PHONE_TYPE_NONE or PHONE_TYPE_SIP,
     * and a missing manager all read "Unknown".
     */
    public static String getPhoneTypeName(Context context) {

        TelephonyManager telephoneManager = getTelephonyManager(context);

        if (telephoneManager != null) {
            int phoneType = telephoneManager.getPhoneType();
            switch (phoneType) {
                case (TelephonyManager.PHONE_TYPE_CDMA):
                    return "CDMA";
                case (TelephonyManager.PHONE_TYPE_GSM):
                    return "GSM";
                default:
                    return "Unknown";
            }
        } else {
            return "Unknown";
        }
    }

    /**
     * Package-private and used by isNotCdma. The fallback 0 equals
     * TelephonyManager.PHONE_TYPE_NONE.
     */
    static int getPhoneType(Context context) {

        TelephonyManager telephoneManager = getTelephonyManager(context);

        if (telephoneManager != null) {
            return telephoneManager.getPhoneType();
        } else {
            return 0;
        }
    }

    /**
     * Goes through the application context, so the returned manager does not depend on the
     * caller's Activity context.
     */
    public static TelephonyManager getTelephonyManager(Context context){
        return (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String[] getSimInfo(Context context) {
        String[] strings = new String[2];
        strings[0] = "Unavailable";
        strings[1] = "Unavailable";
        if (!AndroidUtils.isAndroid10OrLater() && AndroidUtils.hasPhoneStatePermission(context)) {
            TelephonyManager telephonyTmp = getTelephonyManager(context);
            if (telephonyTmp == null || telephonyTmp.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
                strings[0] = "Unavailable";
                strings[1] = "Unavailable";
            } else {
                strings[0] = (TextUtils.isEmpty(telephonyTmp.getSimSerialNumber()) ? "Unavailable" : telephonyTmp.getSimSerialNumber());
                strings[1] = (!TextUtils.isEmpty(telephonyTmp.getLine1Number()) ? telephonyTmp.getLine1Number() : "Unavailable");
            }
        }
        return strings;
    }

    /**
     * Any nonzero value of the global AIRPLANE_MODE_ON setting counts as on, and a missing setting
     * defaults to 0. Any exception is printed and reported as off.
     */
    public static boolean isAirplaneModeOn(Context context) {

        try {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Index 0 holds getLevel, index 1 holds getAsuLevel and index 2 holds getDbm of a
     * SignalLevelCalculator built from the given strength, so callers must read the array in that
     * order.
     */
    public static int[] getSignalValues(SignalStrength signalStrength) {

            SignalLevelCalculator signalDbmAndLevel = new SignalLevelCalculator(signalStrength);
            return new int[]{signalDbmAndLevel.getLevel(), signalDbmAndLevel.getAsuLevel(), signalDbmAndLevel.getDbm()};

    }


}
