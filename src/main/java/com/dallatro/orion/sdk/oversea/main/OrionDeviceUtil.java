/*
 * Static facade over device and network queries that keeps no state of its own. Almost every
 * method forwards its arguments unchanged to DeviceInfo or NetworkInfo2 and returns their result
 * as is. getGAID and getIP go through the OrionSdk singleton instead, and getGAID also guards
 * against a null context and the main thread. networkConnected is the only method that combines
 * results, OR-ing the Wi-Fi and mobile checks. Calls may come in any order, though the
 * OrionSdk-backed methods depend on whatever that singleton holds.
 */
package com.dallatro.orion.sdk.oversea.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;

import java.util.Map;

public class OrionDeviceUtil {

    public static String getAndroidId(Context ctx) {
        return com.dallatro.sdk.core.util.DeviceInfo.getAndroidId(ctx);
    }

    public static String getAppPackageName(Context ctx) {
        return com.dallatro.sdk.core.util.DeviceInfo.getAppPackageName(ctx);
    }

    public static int getAppVersionCode(Context ctx) {
        return com.dallatro.sdk.core.util.DeviceInfo.getAppVersionCode(ctx);
    }

    public static String getAppVersionName(Context ctx) {
        return com.dallatro.sdk.core.util.DeviceInfo.getAppVersionName(ctx);
    }

    public static int getBattery(Context ctx) {
        return com.dallatro.sdk.core.util.DeviceInfo.getBattery(ctx);
    }

    public static String getBoard() {
        return com.dallatro.sdk.core.util.DeviceInfo.getBoard();
    }

    public static String getBrand() {
        return com.dallatro.sdk.core.util.DeviceInfo.getBrand();
    }

    public static String getCarrier(Context ctx) {
        return com.dallatro.sdk.core.util.DeviceInfo.getCarrier(ctx);
    }

    /**
     * Cell info, network type, Wi-Fi signal level and the connectivity checks come from
     * NetworkInfo2 rather than DeviceInfo.
     */
    public static Map<String, Object> getCellInfo(Context ctx) {
        return com.dallatro.sdk.core.util.NetworkInfo2.getCellInfo(ctx);
    }

    public static String getDevice() {
        return com.dallatro.sdk.core.util.DeviceInfo.getDevice();
    }

    public static String getDisplay() {
        return com.dallatro.sdk.core.util.DeviceInfo.getDisplay();
    }

    public static String getFingerprint() {
        return com.dallatro.sdk.core.util.DeviceInfo.getFingerprint();
    }

    /**
     * Returns null for a null context before any thread check. On the main looper it throws
     * IllegalStateException instead of calling OrionSdk.fetchGaid, so callers must invoke it from
     * a background thread.
     */
    public static String getGAID(Context ctx) {
        if (null == ctx) {
            return null;
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("getGAID() 不能在主线程调用");
        } else {
            return OrionSdk.getInstance().fetchGaid(ctx);
        }
    }

    public static String getHardware() {
        return com.dallatro.sdk.core.util.DeviceInfo.getHardware();
    }

    public static String[] getIMEI(Context ctx) {
        return com.dallatro.sdk.core.util.DeviceInfo.getIMEI(ctx);
    }

    public static String getIMSI(Context ctx) {
        return com.dallatro.sdk.core.util.DeviceInfo.getIMSI(ctx);
    }

    /**
     * Reads the address from the OrionSdk instance rather than from DeviceInfo.
     */
    public static String getIP(Context ctx) {
        return OrionSdk.getInstance().getIp();
    }

    /**
     * The long[] arrays from getInternalDiskInfo and getMemoryInfo are returned exactly as
     * DeviceInfo builds them, so their element layout is set there.
     */
    public static long[] getInternalDiskInfo() {
        return com.dallatro.sdk.core.util.DeviceInfo.getInternalDiskInfo();
    }

    public static String getLanguage(Context ctx) {
        return com.dallatro.sdk.core.util.DeviceInfo.getLanguage(ctx);
    }

    public static Location getLocation(Context ctx) {
        return com.dallatro.sdk.core.util.DeviceInfo.getLocation(ctx);
    }

    public static boolean getLocationByGps(Context ctx) {
        return com.dallatro.sdk.core.util.DeviceInfo.getLocationByGps(ctx);
    }

    public static boolean getLocationByWifi(Context ctx) {
        return com.dallatro.sdk.core.util.DeviceInfo.getLocationByWifi(ctx);
    }

    public static String getMac(Context ctx) {
        return com.dallatro.sdk.core.util.DeviceInfo.getMac(ctx);
    }

    public static String getManufacturer() {
        return com.dallatro.sdk.core.util.DeviceInfo.getManufacturer();
    }

    public static long[] getMemoryInfo(Context ctx) {
        return com.dallatro.sdk.core.util.DeviceInfo.getMemoryInfo(ctx);
    }

    public static String getModel() {
        return com.dallatro.sdk.core.util.DeviceInfo.getModel();
    }

    public static int getNetworkType(Context ctx) {
        return com.dallatro.sdk.core.util.NetworkInfo2.getNetworkType(ctx);
    }

    public static String getOsVersion() {
        return com.dallatro.sdk.core.util.DeviceInfo.getOsVersion();
    }

    public static String getProduct() {
        return com.dallatro.sdk.core.util.DeviceInfo.getProduct();
    }

    public static int getScreenOrientation(Context ctx) {
        return com.dallatro.sdk.core.util.DeviceInfo.getScreenOrientation(ctx);
    }

    public static Point getScreenSize(Context ctx) {
        return com.dallatro.sdk.core.util.DeviceInfo.getScreenSize(ctx);
    }

    /**
     * Hands the listener and sensor type straight to DeviceInfo and returns the SensorManager it
     * gives back.
     */
    public static SensorManager getSensorInfo(Context ctx, SensorEventListener listener, int type) {
        return com.dallatro.sdk.core.util.DeviceInfo.getSensorInfo(ctx, listener, type);
    }

    public static String getSerial(Context ctx) {
        return com.dallatro.sdk.core.util.DeviceInfo.getSerial(ctx);
    }

    public static String getSupportAbis() {
        return com.dallatro.sdk.core.util.DeviceInfo.getSupportAbis();
    }

    public static int getTimezoneOffset() {
        return com.dallatro.sdk.core.util.DeviceInfo.getTimezoneOffset();
    }

    public static int getWifiSignalLevel(Context ctx) {
        return com.dallatro.sdk.core.util.NetworkInfo2.getWifiSignalLevel(ctx);
    }

    public static boolean isScreenNotch(Activity act) {
        return com.dallatro.sdk.core.util.DeviceInfo.isScreenNotch(act);
    }

    public static boolean mobileConnected(Context ctx) {
        return com.dallatro.sdk.core.util.NetworkInfo2.mobileConnected(ctx);
    }

    /**
     * True when either check succeeds. wifiConnected runs first, and because || short-circuits,
     * mobileConnected is skipped when Wi-Fi is already connected.
     */
    public static boolean networkConnected(Context ctx) {
        return wifiConnected(ctx) || mobileConnected(ctx);
    }

    public static boolean wifiConnected(Context ctx) {
        return com.dallatro.sdk.core.util.NetworkInfo2.wifiConnected(ctx);
    }

}
