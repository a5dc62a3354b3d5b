/*
 * Collects app analytics events and ships them to a server from two background threads. The report
 * methods build a JSON event and pass it to reportEvent, which stamps it with a name, a time, a
 * snapshot of user info and a sequence number and queues it on EventHandler. That handler turns it
 * into a full log via buildEventJson, which adds a header, merged super properties, an app/user
 * block and a cached device block, then posts it or stores it in EventCache. CacheFlushHandler
 * drains that cache in a separate loop. init must run first, because it fills sessionInfo, opens
 * storage and creates the handlers that reportEvent sends through.
 */
package com.dallatro.orion.sdk.oversea.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dallatro.orion.sdk.oversea.core.config.OrionConfig;
import com.dallatro.orion.sdk.oversea.core.config.SdkInitState;
import com.dallatro.orion.sdk.oversea.core.constant.EventType;
import com.dallatro.orion.sdk.oversea.core.constant.OrionConstants;
import com.dallatro.orion.sdk.oversea.identity.ClientIdManager;
import com.dallatro.orion.sdk.oversea.data.local.store.EventCache;
import com.dallatro.orion.sdk.oversea.storage.PreferenceStore;
import com.dallatro.orion.sdk.oversea.log.OrionLogger;
import com.dallatro.orion.sdk.oversea.network.OrionApi;
import com.dallatro.orion.sdk.oversea.network.model.EventModel;
import com.dallatro.sdk.core.http.ResponseListener;
import com.dallatro.sdk.core.util.AppConfig;
import com.dallatro.sdk.core.util.DeviceInfo;
import com.dallatro.sdk.core.util.Md5;
import com.dallatro.sdk.core.util.NetworkInfo2;
import com.dallatro.sdk.core.util.PhoneMask;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrionSdk {
    /**
     * Lazily created by getInstance; the static handlers reach the shared state through it.
     */
    private static OrionSdk instance;
    /**
     * Held weakly, so getContext returns null once the passed context has been collected; callers
     * such as getAppContext and fetchGaid handle that by returning null or "".
     */
    private WeakReference<Context> contextRef;
    /**
     * Holds appId, appVer and cpChannelId from initSession, plus ip, serverTime and lastTime from
     * refreshIp. ConcurrentHashMap rejects null values, so a null appId or appVer makes
     * initSession throw and init return false.
     */
    private ConcurrentHashMap<String, Object> sessionInfo;
    /**
     * Current user's cpUserId, userName and loginType. reportEvent copies it as a string into each
     * message, so later changes do not affect events already queued.
     */
    private JSONObject userInfo;
    /**
     * Computed once per initSession call and copied into every log as logSessionId.
     */
    private String sessionId;
    /**
     * Ordinal of the last SwitchDirection set by the resume and pause callbacks. It is written on
     * the main thread and read on the heartbeat Timer thread.
     */
    private int switchState;
    /**
     * Per-session log sequence number. initSession resets it to 0, and reportEvent post-increments
     * it, so the first event after init carries logRn 0.
     */
    private int logRnCounter;
    private CacheFlushHandler cacheHandler;
    private HandlerThread cacheThread;
    private HandlerThread eventThread;
    private EventHandler eventHandler;

    /**
     * Double-checked creation: the unsynchronized read returns quickly once the instance exists,
     * and the locked re-check keeps two racing callers from each building one.
     */
    static OrionSdk getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (OrionSdk.class) {
            if (instance == null) {
                instance = new OrionSdk();
            }
            return instance;
        }
    }

    /**
     * Estimates server time by adding the monotonic time elapsed since the last config fetch to
     * the server's timestamp. For example, serverTime 1,000,000 fetched at elapsedRealtime 5,000
     * and read at 65,000 gives 1,060,000. It returns -500 when no fetch has stored both values, or
     * when the server sent 0.
     */
    private long getServerTime() {
        long lastTime = sessionInfo.get("lastTime") == null ? 0 : (Long) sessionInfo.get("lastTime");
        long now = SystemClock.elapsedRealtime();
        long serverTime = sessionInfo.get("serverTime") == null ? 0 : (Long) sessionInfo.get("serverTime");
        if (lastTime == 0 || serverTime == 0) {
            return -500L;
        }
        return serverTime + (now - lastTime);
    }

    /**
     * Must run before startWorkers, because the cache loop polls EventCache and buildDeviceInfo
     * reads and writes PreferenceStore.
     */
    private void initStorage(Context context) {
        PreferenceStore.init(context);
        EventCache.init(context);
    }

    /**
     * toLogId and toSessionId share one generator, so a log id and a session id are built the same
     * way. Each call yields a new value because the time and a random UUID are part of the input.
     */
    private String toLogId(String ip) {
        return generateLogId(ip);
    }

    private String toSessionId(String ip) {
        return generateLogId(ip);
    }

    /**
     * Hashes the device fingerprint, the IP, the current millisecond time and a random UUID. Any
     * exception is logged and yields "", which then goes into the log as the id.
     */
    private String generateLogId(String ip) {
        try {
            String source = DeviceInfo.getFingerprint() + ip + System.currentTimeMillis() + UUID.randomUUID().toString();
            return Md5.digest(source);
        } catch (Exception e) {
            OrionLogger.error(e);
        }

        return "";
    }

    /**
     * Returns null once the weak context is gone; otherwise it returns the application context, so
     * the device queries do not hold an Activity.
     */
    private Context getAppContext() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return context.getApplicationContext();
    }

    /**
     * Each thread and handler is created only if absent, so calling init again reuses the running
     * workers instead of starting more. getLooper waits until each thread's looper is ready.
     */
    private void startWorkers() {
        if (eventThread == null) {
            eventThread = new HandlerThread("orionHandlerThread");
            eventThread.start();
        }
        if (eventHandler == null) {
            eventHandler = new EventHandler(eventThread.getLooper());
        }

        if (cacheThread == null) {
            cacheThread = new HandlerThread("orionCacheHandlerThread");
            cacheThread.start();
        }
        if (cacheHandler == null) {
            cacheHandler = new CacheFlushHandler(cacheThread.getLooper());
            // The first cache drain runs 10 seconds after startup, which leaves room for the live
            // APP_START event to go first.
            cacheHandler.sendEmptyMessageDelayed(0, 10 * 1000L);
        }
    }

    /**
     * A self-rescheduling loop driven by message 0. It waits 60 s while offline and 300 s when the
     * cache is empty; otherwise it sends one cached event and checks again after 500 ms. It also
     * checks again after 500 ms when an exception is caught.
     */
    private static class CacheFlushHandler extends Handler {
        CacheFlushHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (!OrionDeviceUtil.networkConnected(OrionSdk.getInstance().getContext())) {
                    sendEmptyMessageDelayed(0, 60 * 1000L);
                    return;
                }
                // Removes one stored event. If the send fails, onFailure writes it back, so an
                // event stays in the cache until a send succeeds.
                String eventJson = EventCache.poll();
                if (TextUtils.isEmpty(eventJson)) {
                    sendEmptyMessageDelayed(0, 300 * 1000L);
                    return;
                }
                // buildCachedLog stamps a fresh logFlushTime and uses the current session's appId
                // rather than any value stored in the log.
                final EventModel model = OrionSdk.getInstance().buildCachedLog(eventJson);
                OrionApi.postModel(model.toRequest(), new ResponseListener.Callback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Success only produces log output, so with logging off nothing further
                        // happens.
                        if (!OrionLogger.isEnabled()) {
                            return;
                        }
                        JSONObject logInfo = OrionSdk.buildLogSummary(model);
                        if (logInfo == null) {
                            OrionLogger.log(String.format(
                                    "reportEventCache:%s success. response:%s. logInfo:null",
                                    model.getEventName(), response.toString()));
                        } else {
                            OrionLogger.log(String.format(
                                    "reportEventCache:%s success. response:%s. logInfo:%s",
                                    model.getEventName(), response.toString(), logInfo.toString()));
                        }
                    }

                    @Override
                    public void onFailure(int ret, String msg) {
                        OrionLogger.log(String.format("reportEventCache:%s fail. ret:%s msg:%s.",
                                model.getEventName(), ret, msg));
                        // Re-caches the log including its updated logFlushTime; heartbeat logs are
                        // dropped by cacheEvent instead.
                        cacheEvent(model.getLog());
                    }
                });
            } catch (Exception e) {
                OrionLogger.error(e);
            }
            sendEmptyMessageDelayed(0, 500L);
        }
    }

    /**
     * Runs event assembly on its own thread, so the config fetch, the blocking advertising-id
     * lookup and the device queries in buildEventJson stay off the caller's thread.
     */
    private static class EventHandler extends Handler {
        EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONObject event = (JSONObject) msg.obj;
                // A null event, for example from reportUserSet(null), is dropped here without a
                // log entry.
                if (event == null) {
                    return;
                }
                final String eventName = msg.getData().getString("eventName");
                final EventModel model = OrionSdk.getInstance().buildLogEntry(msg.getData(), event);
                // While offline the built log goes straight to the cache; CacheFlushHandler sends
                // it once the network returns.
                if (OrionDeviceUtil.networkConnected(OrionSdk.getInstance().getContext())) {
                    OrionApi.postModel(model.toRequest(), new ResponseListener.Callback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            if (!OrionLogger.isEnabled()) {
                                return;
                            }
                            JSONObject logInfo = OrionSdk.buildLogSummary(model);
                            if (logInfo == null) {
                                OrionLogger.log(String.format("reportEvent:%s success. response:%s. logInfo:null",
                                        eventName, response.toString()));
                            } else {
                                OrionLogger.log(String.format("reportEvent:%s success. response:%s. logInfo:%s",
                                        eventName, response.toString(), logInfo.toString()));
                            }
                        }

                        @Override
                        public void onFailure(int ret, String msg) {
                            OrionLogger.log(String.format("reportEvent:%s fail. ret:%s msg:%s.", eventName, ret, msg));
                            cacheEvent(model.getLog());
                        }
                    });
                } else {
                    cacheEvent(model.getLog());
                }
            } catch (Exception e) {
                OrionLogger.error(e);
            }
        }
    }

    /**
     * Parses the log only to read its eventName. Logs named like the heartbeat tag are never
     * stored, so a heartbeat that cannot be sent is lost. Empty input is ignored, and invalid JSON
     * is logged and dropped.
     */
    private static void cacheEvent(String eventJson) {
        if (TextUtils.isEmpty(eventJson)) {
            return;
        }
        try {
            JSONObject eventInfo = new JSONObject(eventJson);
            String eventName = eventInfo.optString("eventName");
            if (!eventName.equals(OrionConstants.HeartbeatConstants.heartbeatTag)) {
                EventCache.cache(eventJson);
            }
        } catch (Exception e) {
            OrionLogger.error(e);
        }
    }

    /**
     * Rebuilds a sendable model from a stored log. String.valueOf turns a missing appId into the
     * text "null".
     */
    private EventModel buildCachedLog(String eventJson) throws Exception {
        final EventModel model = new EventModel();
        model.setAppId(String.valueOf(sessionInfo.get("appId")));
        JSONObject logJsonObject = new JSONObject(eventJson);
        logJsonObject.put("logFlushTime", System.currentTimeMillis());
        model.setLog(logJsonObject.toString());
        model.setEventName(logJsonObject.optString("eventName"));
        return model;
    }

    /**
     * Wraps the built log JSON with the appId and the event name taken from the message bundle.
     */
    private EventModel buildLogEntry(Bundle bundle, JSONObject event) throws Exception {
        String logJson = buildEventJson(bundle, event);
        EventModel model = new EventModel();
        model.setAppId(String.valueOf(sessionInfo.get("appId")));
        model.setLog(logJson);
        model.setEventName(bundle.getString("eventName"));
        return model;
    }

    /**
     * Fetches config synchronously on the calling thread and stores the server time anchor, the
     * fetch moment and the IP together, so getServerTime stays consistent. When the fetch returns
     * null, nothing is stored and "" is returned; exceptions are logged.
     */
    private String refreshIp() {
        String ip = "";
        try {
            JSONObject configJson = OrionApi.fetchConfig();
            if (configJson == null) {
                return "";
            }
            long serverTime = configJson.optLong("serverTime", 0);
            ip = configJson.optString("ip");

            sessionInfo.put("lastTime", SystemClock.elapsedRealtime());
            sessionInfo.put("serverTime", serverTime);
            sessionInfo.put("ip", ip);
        } catch (Exception e) {
            OrionLogger.error(e);
        }
        return ip;
    }

    /**
     * Assembles one complete log: header fields, the caller's event merged with the super
     * properties, the app/user block and the device block. It runs on the event thread.
     */
    private String buildEventJson(Bundle bundle, JSONObject event) throws Exception {
        JSONObject logJsonObject = new JSONObject();
        Context context = getAppContext();
        // Log头部
        String eventName = bundle.getString("eventName");
        long eventTime = bundle.getLong("eventTime");
        int logRn = bundle.getInt("logRn");
        String userInfoJson = bundle.getString("userInfo", "");
        // Parses the userInfo snapshot taken when the event was queued. This is why a logout event
        // still carries the user that resetUserInfo has since cleared.
        JSONObject userInfoObj = new JSONObject(userInfoJson);

        String ip = sessionInfo.get("ip") == null ? "" : String.valueOf(sessionInfo.get("ip"));
        // The IP and the server time anchor are refreshed when no IP is known and on every
        // SWITCH_IN, so each return to the foreground re-syncs them.
        if (TextUtils.isEmpty(ip) || eventName.equals(EventType.SWITCH_IN.getTag())) {
            ip = refreshIp();
        }
        // A new logId is generated for every log, while logSessionId stays the same for the whole
        // session.
        String logId = toLogId(ip);
        logJsonObject.put("logId", logId);
        logJsonObject.put("logSessionId", sessionId);
        logJsonObject.put("logRn", logRn);
        logJsonObject.put("logFlushTime", System.currentTimeMillis());
        logJsonObject.put("orionVer", "1.0.2");
        logJsonObject.put("debug", DeviceInfo.toFlag(SdkInitState.debug));
        logJsonObject.put("eventName", eventName);
        logJsonObject.put("eventTime", eventTime);
        long serverTime = getServerTime();
        logJsonObject.put("serverTime", serverTime);

        // 构建事件
        mergeSuperProperties(event);
        logJsonObject.put("event", event);

        // 构建用户信息对象
        JSONObject cpJsonObject = new JSONObject();
        // A missing cpUserId, for example after logout or a null id at login, falls back to
        // ERROR_CODE.
        cpJsonObject.put("#cpUserId", userInfoObj.optString("cpUserId", OrionConstants.ERROR_CODE))
                .put("#appId", sessionInfo.get("appId"))
                .put("#appVer", sessionInfo.get("appVer"))
                .put("#cpChannelId", sessionInfo.get("cpChannelId"));
        logJsonObject.put("cp", cpJsonObject);


        // 构建设备信息对象
        logJsonObject.put("device", buildDeviceInfo(context, eventName, ip));

        return logJsonObject.toString();
    }

    /**
     * 获取设备信息
     */
    private JSONObject buildDeviceInfo(Context context, String eventName, String ip) throws Exception {
        // Device data is cached in PreferenceStore as JSON. It is rebuilt in full when nothing is
        // stored and on every heartbeat, so the snapshot is refreshed about once a minute. Other
        // events reuse the stored snapshot, including its IP, battery and location from the last
        // rebuild, and only fill in missing identifiers. The ip argument is used only on a full
        // rebuild.
        boolean needUpdate = false;
        JSONObject deviceJsonObject;
        String dataJson = PreferenceStore.getString("deviceInfo", "");
        if (TextUtils.isEmpty(dataJson) || eventName.equals(EventType.HEARTBEAT.getTag())) {
            deviceJsonObject = new JSONObject();
            deviceJsonObject.put("platform", 1);
            deviceJsonObject.put("os", "Android");
            deviceJsonObject.put("osVer", DeviceInfo.getOsVersion());
            deviceJsonObject.put("brand", DeviceInfo.getBrand());
            deviceJsonObject.put("board", DeviceInfo.getBoard());
            deviceJsonObject.put("model", DeviceInfo.getModel());
            deviceJsonObject.put("hardware", DeviceInfo.getHardware());
            deviceJsonObject.put("manufacturer", DeviceInfo.getManufacturer());
            deviceJsonObject.put("abis", DeviceInfo.getSupportAbis());
            deviceJsonObject.put("product", DeviceInfo.getProduct());
            deviceJsonObject.put("display", DeviceInfo.getDisplay());
            deviceJsonObject.put("fingerprint", DeviceInfo.getFingerprint());
            deviceJsonObject.put("device", DeviceInfo.getDevice());

            String gaid = fetchGaid(getContext());
            deviceJsonObject.put("gaid", gaid);
            // The extra hardware identifiers are added only when fetchGaid returned "" or an id
            // starting with "00000000". fetchGaid returns "" when limit-ad-tracking is on, when
            // the lookup fails or when no context is available.
            if (TextUtils.isEmpty(gaid) || gaid.startsWith("00000000")) {
                // The result is indexed at 0 and 1, so getIMEI must return at least two entries.
                String[] imeiArray = DeviceInfo.getIMEI(context);
                deviceJsonObject.put("imei", imeiArray[0]);
                deviceJsonObject.put("imei2", imeiArray[1]);
                deviceJsonObject.put("serial", DeviceInfo.getSerial(context));
                deviceJsonObject.put("imsi", DeviceInfo.getIMSI(context));
                deviceJsonObject.put("androidId", DeviceInfo.getAndroidId(context));
            }
            deviceJsonObject.put("mac", DeviceInfo.getMac(context));
            Point point = DeviceInfo.getScreenSize(context);
            deviceJsonObject.put("scrWidth", point.x);
            deviceJsonObject.put("scrHeight", point.y);
            deviceJsonObject.put("scrNotch", DeviceInfo.toFlag(DeviceInfo.isScreenNotch(getContext())));
            deviceJsonObject.put("orientation", DeviceInfo.getScreenOrientation(context));

            deviceJsonObject.put("wifi", DeviceInfo.toFlag(NetworkInfo2.wifiConnected(context)));
            Map cellMap = NetworkInfo2.getCellInfo(context);
            // Stays -1 when no cell info or no cell signal is available. When wifi is connected,
            // the wifi level replaces it.
            int signal = -1;
            if (cellMap == null) {
                deviceJsonObject.put("cellId", 0);
                deviceJsonObject.put("mcc", "");
                deviceJsonObject.put("mnc", "");
                deviceJsonObject.put("lac", "");
            } else {
                deviceJsonObject.put("cellId", cellMap.get("cellId") == null ? 0 : cellMap.get("cellId"));
                deviceJsonObject.put("mcc", cellMap.get("mcc") == null ? "" : cellMap.get("mcc"));
                deviceJsonObject.put("mnc", cellMap.get("mnc") == null ? "" : cellMap.get("mnc"));
                deviceJsonObject.put("lac", cellMap.get("lac") == null ? "" : cellMap.get("lac"));
                if (cellMap.get("signal") != null) {
                    signal = (Integer) cellMap.get("signal");
                }
            }
            deviceJsonObject.put("signal", NetworkInfo2.wifiConnected(context) ? NetworkInfo2.getWifiSignalLevel(context) : signal);

            deviceJsonObject.put("carrier", DeviceInfo.getCarrier(context));
            deviceJsonObject.put("networkType", NetworkInfo2.getNetworkType(context));
            deviceJsonObject.put("ip", ip);
            deviceJsonObject.put("timezone", DeviceInfo.getTimezoneOffset());
            deviceJsonObject.put("locAllow", DeviceInfo.toFlag(DeviceInfo.isLocationAllowed(context)));

            Location location = DeviceInfo.getLocation(context);
            // A missing location is reported as 0 for both coordinates rather than being omitted.
            deviceJsonObject.put("latitude", location == null ? 0 : location.getLatitude());
            deviceJsonObject.put("longitude", location == null ? 0 : location.getLongitude());

            deviceJsonObject.put("language", DeviceInfo.getLanguage(context));
            deviceJsonObject.put("battery", DeviceInfo.getBattery(context));
            // Read as index 0 = available and index 1 = total; the disk info below uses the same
            // order.
            long memInfos[] = DeviceInfo.getMemoryInfo(context);
            deviceJsonObject.put("availRam", memInfos[0]);
            deviceJsonObject.put("totalRam", memInfos[1]);
            long diskInfos[] = DeviceInfo.getInternalDiskInfo();
            deviceJsonObject.put("availRom", diskInfos[0]);
            deviceJsonObject.put("totalRom", diskInfos[1]);
            deviceJsonObject.put("gyro", DeviceInfo.getGyro(context));
            deviceJsonObject.put("clientId", ClientIdManager.getInstance().getClientId(context));
            deviceJsonObject.put("ua", DeviceInfo.getUserAgent(context));
            // Marks the rebuilt snapshot for saving at the end.
            needUpdate = true;
        } else {
            // Reuses the stored snapshot and only fills in fields that are still empty.
            deviceJsonObject = new JSONObject(dataJson);

            // gaid
            if (TextUtils.isEmpty(deviceJsonObject.optString("gaid"))) {
                String gaid = fetchGaid(getContext());
                if (!TextUtils.isEmpty(gaid) && !gaid.startsWith("00000000")) {
                    deviceJsonObject.put("gaid", gaid);
                    needUpdate = true;
                } else {
                    // imei
                    if (TextUtils.isEmpty(deviceJsonObject.optString("imei"))) {
                        String[] imeiArray = DeviceInfo.getIMEI(context);
                        deviceJsonObject.put("imei", imeiArray[0]);
                        deviceJsonObject.put("imei2", imeiArray[1]);
                        needUpdate = true;
                    }
                    // serial
                    if (TextUtils.isEmpty(deviceJsonObject.optString("serial"))) {
                        deviceJsonObject.put("serial", DeviceInfo.getSerial(context));
                        needUpdate = true;
                    }
                    // imsi
                    if (TextUtils.isEmpty(deviceJsonObject.optString("imsi"))) {
                        deviceJsonObject.put("imsi", DeviceInfo.getIMSI(context));
                        needUpdate = true;
                    }
                    // androidId
                    if (TextUtils.isEmpty(deviceJsonObject.optString("androidId"))) {
                        deviceJsonObject.put("androidId", DeviceInfo.getAndroidId(context));
                        needUpdate = true;
                    }
                    // mac
                    if (TextUtils.isEmpty(deviceJsonObject.optString("mac"))) {
                        deviceJsonObject.put("mac", DeviceInfo.getMac(context));
                        needUpdate = true;
                    }
                }
            }
        }
        // Writes back only when something changed, so unchanged reuses do not rewrite the
        // preference.
        if (needUpdate) {
            // 更新sp中的数据
            PreferenceStore.put("deviceInfo", deviceJsonObject.toString());
        }
        return deviceJsonObject;
    }

    /**
     * Queues APP_START and then starts the heartbeat timer; an exception while building the event
     * skips the timer as well.
     */
    private void reportAppStart() {
        try {
            JSONObject event = new JSONObject();
            event.put("openTime", System.currentTimeMillis());
            reportEvent(EventType.APP_START.getTag(), event);
            scheduleHeartbeat();
        } catch (Exception e) {
            OrionLogger.error(e);
        }
    }

    /**
     * Each call creates a separate Timer thread that first fires after 60 s and then every 60 s.
     */
    private void scheduleHeartbeat() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                reportHeartbeat();
            }
        }, 60 * 1000L, 60 * 1000L);
    }

    /**
     * Runs on the Timer thread. It is skipped while the app is switched out or offline, so
     * heartbeats are neither sent nor cached in those states.
     */
    private void reportHeartbeat() {
        try {
            if (switchState == OrionConstants.SwitchDirection.OUT.ordinal()) {
                return;
            }
            if (!OrionDeviceUtil.networkConnected(OrionSdk.getInstance().getContext())) {
                return;
            }
            JSONObject event = new JSONObject();
            event.put("isBackground", switchState);
            reportEvent(EventType.HEARTBEAT.getTag(), event);
        } catch (Exception e) {
            OrionLogger.error(e);
        }
    }

    /**
     * The maps are created only once, so a repeated init keeps the stored IP and user info but
     * overwrites the app fields. The IP is fetched only if none is known. Each call starts a new
     * session: a new sessionId and logRn reset to 0.
     */
    private void initSession(String appId, String appVer, int cpChannelId, OrionConfig config) {
        if (sessionInfo == null) {
            sessionInfo = new ConcurrentHashMap<>();
        }
        if (userInfo == null) {
            userInfo = new JSONObject();
        }

        sessionInfo.put("appId", appId);
        sessionInfo.put("appVer", appVer);
        sessionInfo.put("cpChannelId", cpChannelId);

        String ip = sessionInfo.get("ip") == null ? "" : String.valueOf(sessionInfo.get("ip"));
        if (TextUtils.isEmpty(ip)) {
            ip = refreshIp();
        }
        sessionId = toSessionId(ip);
        logRnCounter = 0;
    }

    /**
     * A null config leaves the debug flag and log tag as they were.
     */
    private void useConfig(OrionConfig config) {
        if (config == null) {
            return;
        }
        SdkInitState.debug = config.isDebug();
        AppConfig.setLogTag(config.getLogTag());
        OrionLogger.log(config.getLogTag());
    }

    /**
     * Blocking lookup through Google Play services. It returns "" when there is no context, when
     * limit-ad-tracking is enabled, when the lookup throws, or when the id is null.
     */
    String fetchGaid(Context context) {
        if (context == null) {
            return "";
        }
        String gaid = "";
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (!adInfo.isLimitAdTrackingEnabled()) {
                gaid = adInfo.getId();
            } else {
                OrionLogger.log("get GAID failed, limitAdTrackingEnable true.");
            }
        } catch (Exception e) {
            OrionLogger.warn("get GAID error, please check build.gradle implementation.");
            e.printStackTrace();
        }
        if (gaid == null) {
            gaid = "";
        }
        return gaid;
    }

    /**
     * Builds a reduced view of the session and device for display. It uses the live userInfo
     * rather than a queued snapshot, and returns null if any step throws.
     */
    JSONObject buildDebugInfo() {
        try {
            JSONObject debugJsonObject = new JSONObject();
            debugJsonObject.put("logSessionId", sessionId);
            debugJsonObject.put("debug", SdkInitState.debug ? 1 : 0);

            // 构建用户信息对象
            JSONObject cpJsonObject = new JSONObject();
            cpJsonObject.put("#cpUserId", userInfo.optString("cpUserId", OrionConstants.ERROR_CODE))
                    .put("#appId", sessionInfo.get("appId"))
                    .put("#appVer", sessionInfo.get("appVer"))
                    .put("#cpChannelId", sessionInfo.get("cpChannelId"));
            debugJsonObject.put("cp", cpJsonObject);

            // device 信息
            String ip = (String) sessionInfo.get("ip");
            // The empty event name never matches the heartbeat tag, so the stored snapshot is
            // reused unless none exists yet; in that case a full snapshot is built and saved. A
            // missing IP is passed as null.
            JSONObject deviceInfoFull = buildDeviceInfo(getContext(), "", ip);
            JSONObject deviceJsonObject = new JSONObject();
            deviceJsonObject.put("platform", 1);
            deviceJsonObject.put("os", "Android");
            deviceJsonObject.put("osVer", deviceInfoFull.optString("osVer"));
            deviceJsonObject.put("brand", deviceInfoFull.optString("brand"));
            deviceJsonObject.put("model", deviceInfoFull.optString("model"));

            // The advertising id is fetched fresh here instead of being read from the snapshot;
            // the same empty or "00000000" prefix test decides whether the identifiers are shown.
            String gaid = fetchGaid(getContext());
            deviceJsonObject.put("gaid", gaid);
            if (TextUtils.isEmpty(gaid) || gaid.startsWith("00000000")) {
                deviceJsonObject.put("imei", deviceInfoFull.optString("imei"));
                deviceJsonObject.put("imei2", deviceInfoFull.optString("imei2"));
                deviceJsonObject.put("imsi", deviceInfoFull.optString("imsi"));
                deviceJsonObject.put("androidId", deviceInfoFull.optString("androidId"));
            }
            deviceJsonObject.put("mac", deviceInfoFull.optString("mac"));
            deviceJsonObject.put("scrWidth", deviceInfoFull.optInt("scrWidth"));
            deviceJsonObject.put("scrHeight", deviceInfoFull.optInt("scrHeight"));
            deviceJsonObject.put("wifi", deviceInfoFull.optInt("wifi"));
            deviceJsonObject.put("carrier", deviceInfoFull.optInt("carrier"));
            deviceJsonObject.put("networkType", deviceInfoFull.optInt("networkType"));
            deviceJsonObject.put("ip", ip);
            deviceJsonObject.put("timezone", deviceInfoFull.optInt("timezone"));
            deviceJsonObject.put("locAllow", deviceInfoFull.optInt("locAllow"));
            deviceJsonObject.put("latitude", deviceInfoFull.optDouble("latitude"));
            deviceJsonObject.put("longitude", deviceInfoFull.optDouble("longitude"));
            deviceJsonObject.put("language", deviceInfoFull.optString("language"));
            deviceJsonObject.put("battery", deviceInfoFull.optInt("battery"));
            deviceJsonObject.put("gyro", deviceInfoFull.optString("gyro"));
            deviceJsonObject.put("clientId", deviceInfoFull.optString("clientId"));
            deviceJsonObject.put("ua", deviceInfoFull.optString("ua"));
            debugJsonObject.put("device", deviceJsonObject);

            return debugJsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Switch reports carry no caller fields; exceptions are logged rather than passed to the
     * lifecycle callback.
     */
    private void reportSwitch(OrionConstants.SwitchDirection direction, String switchMethod) {
        try {
            reportSwitchEvent(direction, switchMethod, null);
        } catch (Exception e) {
            OrionLogger.error(e);
        }
    }

    /**
     * Maps IN and OUT to their event types; any other direction, including null, reports nothing.
     * A supplied event object receives switchMethod and switchTime in place.
     */
    private void reportSwitchEvent(OrionConstants.SwitchDirection direction, String switchMethod, JSONObject event) {
        try {
            EventType eventType = null;
            if (direction == OrionConstants.SwitchDirection.IN) {
                eventType = EventType.SWITCH_IN;
            } else if (direction == OrionConstants.SwitchDirection.OUT) {
                eventType = EventType.SWITCH_OUT;
            } else {
                return;
            }
            String eventName = eventType.getTag();
            JSONObject eventSwitch = event == null ? new JSONObject() : event;
            long timestamp = System.currentTimeMillis();
            eventSwitch.put("switchMethod", switchMethod).put("switchTime", timestamp);
            reportEvent(eventName, eventSwitch);
        } catch (Exception e) {
            OrionLogger.error(e);
        }
    }

    void onActivityCreated(Activity activity) {}

    void onActivityStarted(Activity activity) {}

    void onActivityRestarted(Activity activity) {}

    /**
     * switchState is updated even before init completes, so the heartbeat check sees the right
     * state; the SWITCH_IN event itself is sent only after init.
     */
    void onActivityResumed(Activity activity) {
        switchState = OrionConstants.SwitchDirection.IN.ordinal();
        if (!SdkInitState.initialized) {
            return;
        }
        reportSwitch(OrionConstants.SwitchDirection.IN, "onResume");
    }

    /**
     * Setting OUT here is what stops heartbeats while the app is paused.
     */
    void onActivityPaused(Activity activity) {
        switchState = OrionConstants.SwitchDirection.OUT.ordinal();
        if (!SdkInitState.initialized) {
            return;
        }
        reportSwitch(OrionConstants.SwitchDirection.OUT, "onPause");
    }

    void onActivitySaveInstance(Activity activity) {}

    void onActivityStopped(Activity activity) {}

    void onActivityDestroyed(Activity activity) {}

    void onApplicationCreated(Application application) {}

    /**
     * Always records the exit as the NORMAL reason and writes the fields into the caller's object
     * when one is given.
     */
    void reportAppExit(long exitTime, JSONObject event) {
        try {
            JSONObject eventJsonObject = event == null ? new JSONObject() : event;
            eventJsonObject.put("exitType", OrionConstants.ExitReason.NORMAL.ordinal());
            eventJsonObject.put("exitTime", exitTime);
            reportEvent(EventType.APP_EXIT.getTag(), eventJsonObject);
        } catch (Exception e) {
            OrionLogger.error(e);
        }
    }

    /**
     * User info is stored before the event is queued, so this LOGIN log's cp block already carries
     * the new cpUserId.
     */
    void reportLogin(String cpUserId, String userName, int loginType, long loginTime, JSONObject event) {
        try {
            putUserInfo(cpUserId, userName, loginType);
            JSONObject eventJsonObject = event == null ? new JSONObject() : event;
            eventJsonObject.put("userName", userName).put("loginType", loginType).put("loginTime", loginTime);
            reportEvent(EventType.LOGIN.getTag(), eventJsonObject);
        } catch (Exception e) {
            OrionLogger.error(e);
        }
    }

    void reportRegister(String cpUserId, String userName, int regType, long regTime, JSONObject event) {
        try {
            putUserInfo(cpUserId, userName, regType);
            JSONObject eventJsonObject = event == null ? new JSONObject() : event;
            eventJsonObject.put("userName", userName).put("regType", regType).put("regTime", regTime);
            reportEvent(EventType.REGISTER.getTag(), eventJsonObject);
        } catch (Exception e) {
            OrionLogger.error(e);
        }
    }

    /**
     * Reads userName and loginType from the last login or register, falling back to ERROR_CODE and
     * -500. The user is cleared only after queueing, and the queued snapshot still holds the old
     * values.
     */
    void reportLogout(long logoutTime, JSONObject event) {
        try {
            JSONObject eventJsonObject = event == null ? new JSONObject() : event;
            String userName = userInfo.optString("userName", OrionConstants.ERROR_CODE);
            int loginType = userInfo.optInt("loginType", -500);
            eventJsonObject.put("userName", userName).put("loginType", loginType).put("logoutTime", logoutTime);
            reportEvent(EventType.LOGOUT.getTag(), eventJsonObject);
            resetUserInfo();
        } catch (Exception e) {
            OrionLogger.error(e);
        }
    }

    /**
     * Passed through unchanged; no fields are added.
     */
    void reportUserSet(JSONObject userSet) {
        try {
            reportEvent(EventType.USER_SET.getTag(), userSet);
        } catch (Exception e) {
            OrionLogger.error(e);
        }
    }

    /**
     * The timestamp goes under createTime, cancelTime or successTime depending on the type; any
     * other type gets no time field. orderAmount is written as count and orderIncome as amount.
     */
    void reportInfull(EventType eventType, String cpOrderNo, long timestamp, String productId, String productName, int infullType, int currencyType, int orderAmount, int orderIncome, JSONObject event) {
        try {
            JSONObject eventJsonObject = event == null ? new JSONObject() : event;
            if (eventType == EventType.INFULL_REQUEST) {
                eventJsonObject.put("createTime", timestamp);
            } else if (eventType == EventType.INFULL_CANCEL) {
                eventJsonObject.put("cancelTime", timestamp);
            } else if (eventType == EventType.INFULL_SUCCESS) {
                eventJsonObject.put("successTime", timestamp);
            }
            eventJsonObject.put("cpOrderNo", cpOrderNo);
            eventJsonObject.put("productId", productId);
            eventJsonObject.put("productName", productName);
            eventJsonObject.put("infullType", infullType);
            eventJsonObject.put("currencyType", currencyType);
            eventJsonObject.put("count", orderAmount);
            eventJsonObject.put("amount", orderIncome);
            reportEvent(eventType.getTag(), eventJsonObject);
        } catch (Exception e) {
            OrionLogger.error(e);
        }
    }

    /**
     * Replaces the whole stored set; a null argument throws here.
     */
    void saveSuperProperties(JSONObject superProperties) {
        PreferenceStore.put("superProperties", superProperties.toString());
    }

    void reportBindPhone(String mobile, long bindTime, JSONObject event) {
        try {
            JSONObject eventJsonObject = event == null ? new JSONObject() : event;
            eventJsonObject.put("mobile", PhoneMask.mask(mobile)).put("bindTime", bindTime);
            reportEvent(EventType.BIND_PHONE.getTag(), eventJsonObject);
        } catch (Exception e) {
            OrionLogger.error(e);
        }
    }

    /**
     * Returns "" before init or before a config fetch has stored an IP.
     */
    String getIp() {
        if (sessionInfo == null || sessionInfo.get("ip") == null) {
            return "";
        }
        return (String) sessionInfo.get("ip");
    }

    /**
     * A null or empty id is stored as ERROR_CODE. Before init userInfo is null, and the resulting
     * exception is logged.
     */
    void setCpUserId(String cpUserId) {
        try {
            userInfo.put("cpUserId", TextUtils.isEmpty(cpUserId) ? OrionConstants.ERROR_CODE : cpUserId);
        } catch (Exception e) {
            OrionLogger.error(e);
        }
    }

    /**
     * Rewrites the remaining properties; does nothing when none are stored.
     */
    void removeSuperProperty(String key) {
        JSONObject superJson = loadSuperProperties();
        if (superJson == null) {
            return;
        }
        superJson.remove(key);
        saveSuperProperties(superJson);
    }

    void clearSuperProperties() {
        PreferenceStore.remove("superProperties");
    }

    /**
     * One-shot override stored in a static field. The next reportEvent, from any thread and
     * including a heartbeat, uses it if positive and then resets it. For example,
     * setEventTime(1000) followed by a login gives that login eventTime 1000, and the next event
     * uses the current time. Values of 0 or less are ignored and left in place.
     */
    void setEventTime(long eventTimestamp) {
        OrionConstants.ERROR_CODE_VALUE = eventTimestamp;
    }

    void resetEventTime() {
        OrionConstants.ERROR_CODE_VALUE = -500L;
    }

    /**
     * The steps run in a required order. The config sets the debug flag and log tag first. The
     * session must exist before storage and clientId work runs. The workers must exist before
     * APP_START is queued. initialized becomes true only after all of that, so earlier resume and
     * pause callbacks send no switch events. Any exception makes this return false.
     */
    public boolean init(Context context, OrionConfig orionConfig, String appId, String appVer, int cpChannelId) {
        try {
            contextRef = new WeakReference<>(context);
            useConfig(orionConfig);

            initSession(appId, appVer, cpChannelId, orionConfig);

            initStorage(context);

            ClientIdManager.getInstance().refreshClientId(context);

            // 启动事件上报子线程
            startWorkers();

            // app start事件，放置在flush子线程启动之后
            reportAppStart();

            SdkInitState.initialized = true;
            OrionLogger.info("SDK init success.");
        } catch (Exception e) {
            OrionLogger.info("SDK init error.");
            e.printStackTrace();
            SdkInitState.initialized = false;
        }
        return SdkInitState.initialized;
    }

    public Context getContext() {
        if (contextRef == null) {
            return null;
        }
        return contextRef.get();
    }

    /**
     * Synchronized so that consuming the one-shot event time and incrementing logRn are atomic
     * across the app thread and the heartbeat Timer thread. The event object is handed over by
     * reference and modified later on the event thread.
     */
    synchronized void reportEvent(String eventName, JSONObject event) {
        try {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("eventName", eventName);
            long eventTime = OrionConstants.ERROR_CODE_VALUE;
            if (0L < eventTime) {
                bundle.putLong("eventTime", eventTime);
                resetEventTime();
            } else {
                bundle.putLong("eventTime", System.currentTimeMillis());
            }
            bundle.putString("userInfo", userInfo.toString());
            // Post-increment: this event takes the current number, and the next event gets one
            // more.
            bundle.putInt("logRn", logRnCounter++);
            message.setData(bundle);
            message.obj = event;
            eventHandler.sendMessage(message);
        } catch (Exception e) {
            OrionLogger.error(e);
        }
    }

    /**
     * org.json removes a key whose value is null, so a null cpUserId leaves the field absent and
     * the log falls back to ERROR_CODE.
     */
    private void putUserInfo(String cpUserId, String userName, int loginType) {
        try {
            userInfo.put("cpUserId", cpUserId).put("userName", userName).put("loginType", loginType);
        } catch (Exception e) {
            OrionLogger.error(e);
        }
    }

    private void resetUserInfo() {
        userInfo = new JSONObject();
    }

    /**
     * Fills only keys that are missing or JSON null in the event, so the event's own values win.
     * For example, super properties {"ch":"a","lv":1} merged into an event {"lv":5} give
     * {"lv":5,"ch":"a"}.
     */
    private void mergeSuperProperties(JSONObject eventObject) {
        try {
            JSONObject superJson = loadSuperProperties();
            if (superJson == null) {
                return;
            }
            for (Iterator<String> it = superJson.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!eventObject.isNull(key)) {
                    continue;
                }
                eventObject.put(key, superJson.opt(key));
            }
        } catch (JSONException e) {
            OrionLogger.error(e);
        }
    }

    /**
     * Returns null when nothing is stored, when the stored value is empty, or when it cannot be
     * parsed (the error is logged); callers treat null as having no super properties.
     */
    JSONObject loadSuperProperties() {
        if (!PreferenceStore.contains("superProperties")) {
            return null;
        }
        String superData = PreferenceStore.getString("superProperties", "");
        if (TextUtils.isEmpty(superData)) {
            return null;
        }
        JSONObject superJson;
        try {
            superJson = new JSONObject(superData);
        } catch (JSONException e) {
            OrionLogger.error(e);
            superJson = null;
        }
        return superJson;
    }

    /**
     * Returns an empty object when the log is empty or unparseable, and null only for a null
     * model; the values are converted to strings for logging.
     */
    private static JSONObject buildLogSummary(EventModel model) {
        if (model == null) {
            return null;
        }
        JSONObject logInfo = new JSONObject();
        try {
            String log = model.getLog();
            if (!TextUtils.isEmpty(log)) {
                JSONObject logJson = new JSONObject(log);
                logInfo.put("logId", logJson.optString("logId"));
                logInfo.put("logSessionId", logJson.optString("logSessionId"));
                logInfo.put("logRn", logJson.optString("logRn"));
                logInfo.put("logFlushTime", logJson.optString("logFlushTime"));
            }
        } catch (JSONException e) {
            OrionLogger.error(e);
        }
        return logInfo;
    }
}
