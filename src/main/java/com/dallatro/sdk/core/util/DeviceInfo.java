package com.dallatro.sdk.core.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowInsets;

import java.net.NetworkInterface;
import java.util.TimeZone;

/**
 * Device and app facts read from the platform. Each getter catches its own failure and answers
 * "", 0, -1 or null (as documented) where a permission or a part of the device is missing.
 */
public class DeviceInfo {

    public static int toFlag(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Maps null to "", so these getters never answer null.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    public static String getOsVersion() {
        return text(Build.VERSION.RELEASE);
    }

    public static String getBrand() {
        return text(Build.BRAND);
    }

    public static String getBoard() {
        return text(Build.BOARD);
    }

    public static String getModel() {
        return text(Build.MODEL);
    }

    public static String getHardware() {
        return text(Build.HARDWARE);
    }

    public static String getManufacturer() {
        return text(Build.MANUFACTURER);
    }

    public static String getProduct() {
        return text(Build.PRODUCT);
    }

    public static String getDisplay() {
        return text(Build.DISPLAY);
    }

    public static String getFingerprint() {
        return text(Build.FINGERPRINT);
    }

    public static String getDevice() {
        return text(Build.DEVICE);
    }

    /**
     * The supported ABIs, most preferred first, joined by ",".
     */
    public static String getSupportAbis() {
        // For example "arm64-v8a,armeabi-v7a,armeabi".
        return Build.SUPPORTED_ABIS == null ? "" : TextUtils.join(",", Build.SUPPORTED_ABIS);
    }

    public static String getAndroidId(Context ctx) {
        try {
            // A null setting answers "", and so does any failure, such as a null ctx.
            return text(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppPackageName(Context ctx) {
        try {
            return text(ctx.getPackageName());
        } catch (Exception e) {
            return "";
        }
    }

    public static int getAppVersionCode(Context ctx) {
        try {
            return getPackageInfo(ctx).versionCode;
        } catch (Exception e) {
            // -1 stands for a failed lookup.
            return -1;
        }
    }

    public static String getAppVersionName(Context ctx) {
        try {
            return text(getPackageInfo(ctx).versionName);
        } catch (Exception e) {
            return "";
        }
    }

    private static PackageInfo getPackageInfo(Context ctx) throws Exception {
        // Flags 0 asks for the basic package info only. NameNotFoundException reaches the callers'
        // catch.
        return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
    }

    /**
     * Battery charge in percent, or -1 when unknown.
     */
    public static int getBattery(Context ctx) {
        try {
            BatteryManager manager = (BatteryManager) ctx.getSystemService(Context.BATTERY_SERVICE);
            int level = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            // Every negative value the property answers is folded into -1.
            return level < 0 ? -1 : level;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Numeric code of the mobile network operator (MCC+MNC), "" without one.
     */
    public static String getCarrier(Context ctx) {
        try {
            // For example "310260": the first three digits are the MCC, the rest the MNC.
            return text(getTelephony(ctx).getNetworkOperator());
        } catch (Exception e) {
            return "";
        }
    }

    private static TelephonyManager getTelephony(Context ctx) {
        return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The IMEIs of SIM slots 0 and 1, always two entries, "" for a slot without one. Needs
     * READ_PHONE_STATE; from Android 10 on ordinary apps get "" for both.
     */
    public static String[] getIMEI(Context ctx) {
        // Both slots are always answered, even on single-SIM devices, so callers can index 0 and
        // 1.
        String[] imeis = {"", ""};
        if (!PermissionUtil.hasPermissions(ctx, Manifest.permission.READ_PHONE_STATE)) {
            return imeis;
        }
        TelephonyManager telephony = getTelephony(ctx);
        for (int slot = 0; slot < imeis.length; slot++) {
            try {
                // getImei exists from Android 8. Before that, getDeviceId(slot) is used.
                imeis[slot] = text(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? telephony.getImei(slot) : telephony.getDeviceId(slot));
            } catch (Exception e) {
                // A failure on one slot leaves the other slot's answer in place.
                imeis[slot] = "";
            }
        }
        return imeis;
    }

    /**
     * The subscriber id of the SIM; needs READ_PHONE_STATE, "" from Android 10 on.
     */
    public static String getIMSI(Context ctx) {
        if (!PermissionUtil.hasPermissions(ctx, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            // From Android 10 this throws for ordinary apps even with the permission, and the
            // catch answers "".
            return text(getTelephony(ctx).getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The hardware serial; from Android 8 it needs READ_PHONE_STATE, and from Android 10 ordinary
     * apps get "".
     */
    public static String getSerial(Context ctx) {
        try {
            // Before Android 8, Build.SERIAL is readable without a permission.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return text(Build.SERIAL);
            }
            if (!PermissionUtil.hasPermissions(ctx, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            // Throws SecurityException when access is refused; the catch answers "".
            return text(Build.getSerial());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The wifi interface's hardware address as "aa:bb:..", "" when the platform hides it.
     */
    public static String getMac(Context ctx) {
        try {
            // Only the interface named wlan0 is read. A device whose wifi has another name answers
            // "".
            NetworkInterface wifi = NetworkInterface.getByName("wlan0");
            byte[] address = wifi == null ? null : wifi.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                if (mac.length() > 0) {
                    mac.append(':');
                }
                // b & 0xff widens to an int from 0 to 255. The byte -85 becomes 171, printed as
                // "ab"; without the mask it would print "ffffffab".
                mac.append(String.format("%02x", b & 0xff));
            }
            return mac.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Full screen size in pixels, (0, 0) when unknown; never null.
     */
    public static Point getScreenSize(Context ctx) {
        // Created before the try so a failure still answers a Point, reset to (0, 0).
        Point point = new Point();
        try {
            DisplayManager manager = (DisplayManager) ctx.getSystemService(Context.DISPLAY_SERVICE);
            // getRealSize includes the system bars.
            manager.getDisplay(Display.DEFAULT_DISPLAY).getRealSize(point);
        } catch (Exception e) {
            point.set(0, 0);
        }
        return point;
    }

    /**
     * Whether the screen has a cutout. From Android 10 the default display tells for any context;
     * on Android 9 only an attached Activity's window can tell.
     */
    public static boolean isScreenNotch(Context ctx) {
        try {
            // Display.getCutout exists from Android 10.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                DisplayManager manager = (DisplayManager) ctx.getSystemService(Context.DISPLAY_SERVICE);
                return manager.getDisplay(Display.DEFAULT_DISPLAY).getCutout() != null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && ctx instanceof Activity) {
                WindowInsets insets = ((Activity) ctx).getWindow().getDecorView().getRootWindowInsets();
                // Insets are null until the decor view is attached, which answers false.
                return insets != null && insets.getDisplayCutout() != null;
            }
        } catch (Exception e) {
            return false;
        }
        // Reached below Android 9, or on 9 with a context that is not an Activity.
        return false;
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2); 0 when unknown.
     */
    public static int getScreenOrientation(Context ctx) {
        try {
            // Configuration.ORIENTATION_UNDEFINED is also 0.
            return ctx.getResources().getConfiguration().orientation;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Offset of the default time zone from UTC in minutes, daylight saving included.
     */
    public static int getTimezoneOffset() {
        // For example, UTC+5:30 gives 19 800 000 ms / 60 000 = 330. UTC-5 without daylight saving
        // gives -300.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 1000);
    }

    /**
     * The first locale of the app's configuration as a language tag, e.g. "en-US".
     */
    public static String getLanguage(Context ctx) {
        try {
            // getLocales needs Android 7 (API 24); on older releases the failure answers "".
            return ctx.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Whether fine or coarse location is granted.
     */
    public static boolean isLocationAllowed(Context ctx) {
        // Either permission is enough, so a coarse-only grant counts as allowed.
        return PermissionUtil.hasPermissions(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
                || PermissionUtil.hasPermissions(ctx, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The last known location from GPS, else from the network provider; null when location isn't
     * allowed or none is known.
     */
    public static Location getLocation(Context ctx) {
        if (!isLocationAllowed(ctx)) {
            return null;
        }
        // The order sets the preference: GPS first, then network.
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            try {
                // Answers a cached fix, which may be old. No new fix is requested.
                Location location = getLocationManager(ctx).getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (Exception e) {
                // try the next provider
            }
        }
        return null;
    }

    private static LocationManager getLocationManager(Context ctx) {
        return (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Whether the GPS location provider is switched on.
     */
    public static boolean getLocationByGps(Context ctx) {
        try {
            return getLocationManager(ctx).isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whether the network (wifi and cell) location provider is switched on.
     */
    public static boolean getLocationByWifi(Context ctx) {
        try {
            return getLocationManager(ctx).isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * {available, total} RAM in bytes; {-1, -1} when unknown.
     */
    public static long[] getMemoryInfo(Context ctx) {
        try {
            ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);
            return new long[]{info.availMem, info.totalMem};
        } catch (Exception e) {
            return new long[]{-1, -1};
        }
    }

    /**
     * {available, total} bytes of the internal data partition; {-1, -1} when unknown.
     */
    public static long[] getInternalDiskInfo() {
        try {
            // getAvailableBytes counts only the bytes usable by apps, which may be less than the
            // free bytes.
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return new long[]{stat.getAvailableBytes(), stat.getTotalBytes()};
        } catch (Exception e) {
            return new long[]{-1, -1};
        }
    }

    /**
     * Registers the listener for the default sensor of the given type and returns the manager, so
     * the caller can unregister later; null when the device has no such sensor.
     */
    public static SensorManager getSensorInfo(Context ctx, SensorEventListener listener, int type) {
        try {
            SensorManager manager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = manager.getDefaultSensor(type);
            if (sensor == null) {
                return null;
            }
            // The listener stays registered until the caller unregisters it through the returned
            // manager.
            manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            return manager;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Name of the device's gyroscope, "" when it has none.
     */
    public static String getGyro(Context ctx) {
        try {
            SensorManager manager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
            Sensor gyro = manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            return gyro == null ? "" : text(gyro.getName());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The platform HTTP stack's user agent, e.g. "Dalvik/2.1.0 (Linux; U; Android 14; ...)".
     */
    public static String getUserAgent(Context ctx) {
        // Read from the http.agent system property; "" when it is unset.
        return text(System.getProperty("http.agent"));
    }
}
