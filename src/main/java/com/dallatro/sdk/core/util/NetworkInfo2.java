/*
 * Reports the state of the active network: which transport it uses, a coarse mobile generation,
 * the wifi signal level and the serving cell. wifiConnected and mobileConnected share
 * activeTransport, and getNetworkType and getWifiSignalLevel call them first, so with no active
 * network they answer 0 or -1 before any telephony or wifi service is asked. Values that need
 * READ_PHONE_STATE or ACCESS_FINE_LOCATION check it through PermissionUtil first and fall back to
 * a fixed answer without it.
 */
package com.dallatro.sdk.core.util;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Network facts read from the platform. Each getter catches its own failure and answers false,
 * -1 or null (as documented) where a permission or a part of the device is missing.
 */
public class NetworkInfo2 {

    /**
     * Whether the active network goes over wifi.
     */
    public static boolean wifiConnected(Context ctx) {
        return activeTransport(ctx, NetworkCapabilities.TRANSPORT_WIFI);
    }

    /**
     * Whether the active network goes over the mobile network.
     */
    public static boolean mobileConnected(Context ctx) {
        return activeTransport(ctx, NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    /**
     * Looks only at the default active network, so a device with both wifi and cellular up answers
     * for the one the system routes through.
     */
    private static boolean activeTransport(Context ctx, int transport) {
        try {
            ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null network means no default network; the answer is then false without querying
            // capabilities.
            Network network = manager.getActiveNetwork();
            NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
            return capabilities != null && capabilities.hasTransport(transport);
        } catch (Exception e) {
            // A SecurityException, for example without ACCESS_NETWORK_STATE, also lands here as
            // false.
            return false;
        }
    }

    /**
     * 0 no network, 1 wifi, 2 2G, 3 3G, 4 4G, 5 5G, 6 mobile of unknown generation (the
     * generation needs READ_PHONE_STATE).
     */
    public static int getNetworkType(Context ctx) {
        // Wifi is tested first, so a network reporting both transports counts as 1.
        if (wifiConnected(ctx)) {
            return 1;
        }
        if (!mobileConnected(ctx)) {
            return 0;
        }
        // Without the permission the generation can't be read, so a mobile link answers 6 instead
        // of failing.
        if (!PermissionUtil.hasPermissions(ctx, Manifest.permission.READ_PHONE_STATE)) {
            return 6;
        }
        try {
            TelephonyManager telephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // Maps the data bearer to a generation, e.g. NETWORK_TYPE_HSPAP gives 3 and
            // NETWORK_TYPE_NR gives 5; unknown codes fall to 6.
            switch (telephony.getDataNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return 2;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return 3;
                case TelephonyManager.NETWORK_TYPE_LTE:
                // IWLAN, cellular data carried over wifi, is grouped with LTE as 4.
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return 4;
                case TelephonyManager.NETWORK_TYPE_NR:
                    return 5;
                default:
                    return 6;
            }
        } catch (Exception e) {
            // A failure while reading the type also counts as mobile of unknown generation.
            return 6;
        }
    }

    /**
     * Wifi signal level from 0 (weakest) to 4, or -1 when not on wifi.
     */
    @SuppressWarnings("deprecation")
    public static int getWifiSignalLevel(Context ctx) {
        // The early -1 keeps the RSSI of a wifi link that isn't the active network from being
        // reported.
        if (!wifiConnected(ctx)) {
            return -1;
        }
        try {
            // WifiManager is taken from the application context, so no Activity context is held by
            // the service.
            WifiManager manager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // With 5 levels the RSSI maps into 0 to 4, stronger signals giving higher levels.
            return WifiManager.calculateSignalLevel(manager.getConnectionInfo().getRssi(), 5);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The registered GSM, WCDMA or LTE cell: "cellId" (Integer), "lac" (the LAC, or the TAC on LTE,
     * as text), "mcc" and "mnc" (text) and "signal" (Integer, dBm). Null without
     * ACCESS_FINE_LOCATION or when no such cell is known.
     */
    public static Map<String, Object> getCellInfo(Context ctx) {
        // Cell identities need fine location; coarse location alone makes this return null.
        if (!PermissionUtil.hasPermissions(ctx, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return null;
        }
        try {
            TelephonyManager telephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            List<CellInfo> cells = telephony.getAllCellInfo();
            // A null list ends in null, and an empty one falls through the loop to the same
            // result.
            if (cells == null) {
                return null;
            }
            for (CellInfo cell : cells) {
                // Neighbouring cells are skipped; of the registered cells, the first of a
                // supported type wins.
                if (!cell.isRegistered()) {
                    continue;
                }
                Map<String, Object> map = new HashMap<>();
                if (cell instanceof CellInfoLte) {
                    CellIdentityLte identity = ((CellInfoLte) cell).getCellIdentity();
                    // getCi and getTac answer Integer.MAX_VALUE when the value is unavailable, and
                    // that number is stored as is.
                    map.put("cellId", identity.getCi());
                    map.put("lac", String.valueOf(identity.getTac()));
                    map.put("signal", ((CellInfoLte) cell).getCellSignalStrength().getDbm());
                } else if (cell instanceof CellInfoGsm) {
                    CellIdentityGsm identity = ((CellInfoGsm) cell).getCellIdentity();
                    map.put("cellId", identity.getCid());
                    map.put("lac", String.valueOf(identity.getLac()));
                    map.put("signal", ((CellInfoGsm) cell).getCellSignalStrength().getDbm());
                } else if (cell instanceof CellInfoWcdma) {
                    CellIdentityWcdma identity = ((CellInfoWcdma) cell).getCellIdentity();
                    map.put("cellId", identity.getCid());
                    map.put("lac", String.valueOf(identity.getLac()));
                    map.put("signal", ((CellInfoWcdma) cell).getCellSignalStrength().getDbm());
                } else {
                    // Other radios, such as CDMA or NR, are not mapped, so the loop moves on to
                    // the next registered cell.
                    continue;
                }
                // mcc and mnc come from the current network operator, not from the cell identity:
                // "00101" splits into "001" and "01". A code of 3 or fewer characters leaves both
                // keys out.
                String operator = telephony.getNetworkOperator();
                if (operator != null && operator.length() > 3) {
                    map.put("mcc", operator.substring(0, 3));
                    map.put("mnc", operator.substring(3));
                }
                return map;
            }
        } catch (Exception e) {
            // Any failure, such as a SecurityException, gives null, the same as no cell.
            return null;
        }
        // Reached when no registered GSM, WCDMA or LTE cell is found.
        return null;
    }
}
