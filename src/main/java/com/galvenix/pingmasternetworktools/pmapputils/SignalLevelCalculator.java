/*
 * Turns one Android SignalStrength snapshot into a signal level, a dBm value and an ASU value, and
 * keeps no state beyond that snapshot. getLevel asks the platform first; if that throws,
 * getBestLevel tries getLevel by reflection, then for GSM the LTE level by reflection and then the
 * ASU bands, and for non-GSM it combines the CDMA and EVDO bands. getDbm and getAsuLevel read the
 * first per-cell strength on Android Q and later, otherwise they call the same-named methods
 * reflectively, and they return Integer.MAX_VALUE when nothing can be read.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;

import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.lang.reflect.Method;
import java.util.Iterator;

class SignalLevelCalculator {
    /**
     * Every calculation reads this single snapshot, so a fresh calculator is needed for each new
     * reading.
     */
    private final SignalStrength signal;

    SignalLevelCalculator(SignalStrength signal) {
        this.signal = signal;
    }
    /**
     * Maps RSSI and Ec/Io separately onto 0 to 4 and returns the weaker one; for example, -80 dBm
     * gives 3 and an Ec/Io of -120 (-12.0 dB) gives 2, so the result is 2.
     */
    private int getCdmaLevel() {
        final int cdmaDbm = signal.getCdmaDbm();
        final int cdmaEcio = signal.getCdmaEcio();
        int levelDbm;
        int levelEcio;
        if (cdmaDbm >= -75)
            levelDbm = 4;
        else if (cdmaDbm >= -85)
            levelDbm = 3;
        else if (cdmaDbm >= -95)
            levelDbm = 2;
        else if (cdmaDbm >= -100)
            levelDbm = 1;
        else
            levelDbm = 0;
        // Ec/Io are in dB*10
        if (cdmaEcio >= -90)
            levelEcio = 4;
        else if (cdmaEcio >= -110)
            levelEcio = 3;
        else if (cdmaEcio >= -130)
            levelEcio = 2;
        else if (cdmaEcio >= -150)
            levelEcio = 1;
        else
            levelEcio = 0;
        int level = levelDbm < levelEcio ? levelDbm : levelEcio;
        return level;
    }
    /**
     * Same weakest-of-two rule as the CDMA bands, using EVDO RSSI and SNR; for example, -70 dBm
     * gives 3 and an SNR of 2 gives 1, so the result is 1.
     */
    private int getEvdoLevel() {
        int evdoDbm = signal.getEvdoDbm();
        int evdoSnr = signal.getEvdoSnr();
        int levelEvdoDbm;
        int levelEvdoSnr;
        if (evdoDbm >= -65)
            levelEvdoDbm = 4;
        else if (evdoDbm >= -75)
            levelEvdoDbm = 3;
        else if (evdoDbm >= -90)
            levelEvdoDbm = 2;
        else if (evdoDbm >= -105)
            levelEvdoDbm = 1;
        else
            levelEvdoDbm = 0;
        if (evdoSnr >= 7)
            levelEvdoSnr = 4;
        else if (evdoSnr >= 5)
            levelEvdoSnr = 3;
        else if (evdoSnr >= 3)
            levelEvdoSnr = 2;
        else if (evdoSnr >= 1)
            levelEvdoSnr = 1;
        else
            levelEvdoSnr = 0;
        return levelEvdoDbm < levelEvdoSnr ? levelEvdoDbm : levelEvdoSnr;
    }
    /**
     * For example, an ASU of 10 falls below 12 but reaches 8, so it gives level 3.
     */
    private int getGsmLevel() {
        int asu = signal.getGsmSignalStrength();
        int level;
        // asu of 2 or less is shown as no signal.
        // asu = 99 is a special case, where the signal strength is unknown.
        if (asu <= 2 || asu == 99)
            level = 0;
        else if (asu >= 12)
            level = 4;
        else if (asu >= 8)
            level = 3;
        else if (asu >= 5)
            level = 2;
        else
            level = 1;
        return level;
    }
    /**
     * Returns -1, not 0, when no public getLevel exists or the call fails, so getBestLevel can
     * tell "unavailable" apart from a real level of 0.
     */
    private int getLevelReflective() {
        Class<?> c = SignalStrength.class;
        try {
            Method[] methods = c.getMethods();
            for (Method method : methods) {
                // Matches by name only; if the first match needs arguments, invoke throws and the
                // catch returns -1.
                if (method.getName().equals("getLevel")) {
                    return (Integer) method.invoke(signal);
                }
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }
    /**
     * Returns 0 on any failure, which getBestLevel reads as "unknown" and answers with the GSM ASU
     * bands.
     */
    private int getLteLevelReflective() {
        Class<?> c = SignalStrength.class;
        try {
            Method[] methods = c.getMethods();
            for (Method method : methods) {
                if (method.getName().equals("getLteLevel")) {
                    return (int) method.invoke(signal);
                }
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }
    /**
     * Falls back to reflection and per-technology calculations.
     *
     * @return the signal level, from 0 to 4
     */
    private int getBestLevel() {
        int level = getLevelReflective();
        if (level == -1) {
            if (signal.isGsm()) {
                level = getLteLevelReflective();
                // A reflective LTE level of 0 is treated as missing, so even a real zero LTE
                // reading falls through to the GSM bands.
                if (level == 0) level = getGsmLevel();
            } else {
                int cdmaLevel = getCdmaLevel();
                int evdoLevel = getEvdoLevel();
                // A level of 0 counts as unknown here; CDMA 3 with EVDO 0 gives 3, and CDMA 3 with
                // EVDO 2 gives the lower value, 2.
                if (evdoLevel == 0)
                    level = cdmaLevel; // We don't know evdo. use cdma
                else if (cdmaLevel == 0)
                    level = evdoLevel; // We don't know cdma. use evdo.
                else level = evdoLevel < cdmaLevel ? evdoLevel : cdmaLevel; // We know both, use lowest
            }
        }
        return level;
    }
    /**
     * @return the ASU (Arbitrary Strength Unit) level, or Integer.MAX_VALUE if unavailable
     */
    int getAsuLevel() {
        if (AndroidUtils.isAtLeastQ()) {
            // Only the first CellSignalStrength is read; the while loop returns on its first pass,
            // so it works as an if.
            Iterator<CellSignalStrength> cellSignalStrengths = signal.getCellSignalStrengths().iterator();
            while (cellSignalStrengths.hasNext()) {
                return  cellSignalStrengths.next().getAsuLevel();
            }
            // Reached only when the per-cell list is empty.
            return Integer.MAX_VALUE;
        }
        try {
            // Any failure to find or call the method, including a failed cast of its result, gives
            // Integer.MAX_VALUE.
            final Class<?> handlerClass = Class.forName(SignalStrength.class.getName());
            final Method method = handlerClass.getDeclaredMethod("getAsuLevel");
            final Object retObj = method.invoke(signal);
            return (int) retObj;
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }
    /**
     * @return the signal strength in dBm, or Integer.MAX_VALUE if unavailable
     */
    int getDbm() {
        // Uses the same first-entry rule and the same Integer.MAX_VALUE result for "unavailable"
        // as getAsuLevel.
        if (AndroidUtils.isAtLeastQ()) {
            Iterator<CellSignalStrength> cellSignalStrengths = signal.getCellSignalStrengths().iterator();
            while (cellSignalStrengths.hasNext()) {
                return  cellSignalStrengths.next().getDbm();
            }
            return Integer.MAX_VALUE;
        }
        try {
            final Class<?> handlerClass = Class.forName(SignalStrength.class.getName());
            final Method method = handlerClass.getDeclaredMethod("getDbm");
            final Object retObj = method.invoke(signal);
            return (int) retObj;
        } catch (Exception ex) {
            return Integer.MAX_VALUE;
        }
    }
    /**
     * Any Exception from the direct platform call sends the request down the getBestLevel fallback
     * chain.
     */
    int getLevel() {
        try {
            return signal.getLevel();
        } catch (Exception ex) {}
        return getBestLevel();
    }
}
