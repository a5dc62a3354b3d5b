/*
 * Public entry point that games call: it checks SDK readiness and arguments, logs an error and
 * drops the call on bad input, and forwards valid calls to the OrionSdk singleton. init must
 * succeed first, because nearly every report and super-property method checks
 * SdkInitState.initialized and returns early otherwise; the lifecycle forwarders and setCpUserId
 * skip that check. Report methods that take a timestamp pass it through setEventTime before the
 * matching OrionSdk report call. Validation failures go to OrionLogger rather than exceptions, and
 * the getters return null when the SDK is not ready.
 */
package com.dallatro.orion.sdk.oversea.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.dallatro.orion.sdk.oversea.core.config.OrionConfig;
import com.dallatro.orion.sdk.oversea.core.config.SdkInitState;
import com.dallatro.orion.sdk.oversea.core.constant.EventType;
import com.dallatro.orion.sdk.oversea.core.constant.LoginType;
import com.dallatro.orion.sdk.oversea.core.constant.OrionConstants;
import com.dallatro.orion.sdk.oversea.log.OrionLogger;

import org.json.JSONObject;

public class OrionOversea {

    /**
     * Shared path for the three infull reports. Checks run in a fixed order: order number, product
     * id and name, count, amount, then time. The first failure logs its message and stops, so each
     * call logs at most one error; for example, orderAmount 0 logs the count error even if the
     * time is also bad.
     */
    private static void reportInfullEvent(EventType eventType, String cpOrderNo, long notifySdkTime,
                                          String cpProduceId, String cpProduceName, int currencyType,
                                          int payWay, int orderAmount, int orderMoney,
                                          JSONObject event) {
        if (isSdkNotReady()) {
            return;
        }
        if (TextUtils.isEmpty(cpOrderNo)) {
            OrionLogger.logError("params error! cpOrderNo is empty.");
        } else if (TextUtils.isEmpty(cpProduceId) || TextUtils.isEmpty(cpProduceName)) {
            OrionLogger.logError("params error! productId or productName is empty.");
        } else if (orderAmount < 1) {
            OrionLogger.logError("params error! count is less than 1.");
        } else if (orderMoney < 1) {
            OrionLogger.logError("params error! amount is less than 1.");
        } else if (isInvalidTime(notifySdkTime)) {
            OrionLogger.logError("params error! time is invalid.");
        } else {
            setEventTime(notifySdkTime);
            OrionSdk.getInstance().reportInfull(eventType, cpOrderNo, notifySdkTime, cpProduceId, cpProduceName, payWay, currencyType, orderAmount, orderMoney, event);
        }
    }

    /**
     * Logs an error whenever it returns true, so every guarded public method leaves a log line
     * when it is called before init.
     */
    private static boolean isSdkNotReady() {
        if (!SdkInitState.initialized) {
            OrionLogger.logError("error! SDK need init.");
            return true;
        }
        return false;
    }

    /**
     * Valid ids are 1 and above; 0 or a negative id logs an error and returns true.
     */
    @Deprecated
    private static boolean isInvalidCpUserId(int cpUserId) {
        if (cpUserId >= 1) {
            return false;
        }
        OrionLogger.logError("params error! cpUserId is less than 1.");
        return true;
    }

    /**
     * Rejects values below 1 and any value with fewer than 13 decimal digits. For example,
     * 1234567890 (10 digits) fails and 1234567890123 (13 digits) passes. No upper bound is
     * enforced.
     */
    private static boolean isInvalidTime(long time) {

        return time < 1 || String.valueOf(time).length() < 13;
    }


    /**
     * Gate run by init before OrionSdk is touched. It refuses a second init while
     * SdkInitState.initialized is set, a null context, an empty accessKey or appVersion, and a
     * negative cpChannelId; 0 is accepted. Test mode is not an error: it logs, shows a long Toast
     * on the given context, and still returns true.
     */
    private static boolean checkInitParams(Context context, OrionConfig orionConfig, String accessKey, String appVersion, int cpChannelId) {
        if (SdkInitState.initialized) {
            OrionLogger.logError("注意！请勿重复初始化SDK");
            return false;
        }

        if (context == null) {
            OrionLogger.logError("param error! context can't be null");
            return false;
        }

        if (TextUtils.isEmpty(accessKey)) {
            OrionLogger.logError("param error! appId is empty");
            return false;
        }

        if (TextUtils.isEmpty(appVersion)) {
            OrionLogger.logError("param error! appVersion is empty");
            return false;
        }

        if (cpChannelId < 0) {
            OrionLogger.logError("params error! cpChannelId is invalid.");
            return false;
        }

        if (orionConfig != null && orionConfig.isTestMode()) {
            OrionLogger.logError("注意！您打开了OrionOversea的测试模式，请上线前一定关闭测试模式");
            Toast.makeText(context, "注意！您打开了OrionOversea的测试模式，请上线前一定关闭测试模式", Toast.LENGTH_LONG).show();
        }

        return true;
    }


    /**
     * Only null or empty is rejected; any non-empty string, including whitespace, passes.
     */
    private static boolean isEmptyCpUserId(String cpUserId) {
        if (!TextUtils.isEmpty(cpUserId)) {
            return false;
        }
        OrionLogger.logError("params error! cpUserId is null.");
        return true;
    }

    public static void clearSuperProperties() {
        if (isSdkNotReady()) {
            return;
        }
        OrionSdk.getInstance().clearSuperProperties();
    }

    /**
     * Returns OrionSdk.buildDebugInfo() once the SDK is initialised; otherwise it logs and returns
     * null.
     */
    public static JSONObject getDefaultProperties() {
        if (isSdkNotReady()) {
            return null;
        }
        return OrionSdk.getInstance().buildDebugInfo();
    }

    public static JSONObject getSuperProperties() {
        if (isSdkNotReady()) {
            return null;
        }
        return OrionSdk.getInstance().loadSuperProperties();
    }

    /**
     * @param accessKey   对接项目的应用ID
     * @param appVersion  游戏上用户的版本号
     * @param cpChannelId: 针对一样的游戏 有不同的游戏渠道
     * @return 是否init成功？
     */
    public static boolean init(Context context, OrionConfig orionConfig, String accessKey, String appVersion, int cpChannelId) {
        OrionLogger.logInfo("VERSION: 1.0.2");
        // Returns false without touching OrionSdk when checkInitParams fails; otherwise the result
        // is whatever OrionSdk.init returns.
        if (!checkInitParams(context, orionConfig, accessKey, appVersion, cpChannelId)) {
            return false;
        }
        return OrionSdk.getInstance().init(context, orionConfig, accessKey, appVersion, cpChannelId);
    }

    /**
     * The lifecycle forwarders below do not check initialisation, so they reach OrionSdk even
     * before init.
     */
    public static void onApplicationCreate(Application application) {
        OrionSdk.getInstance().onApplicationCreated(application);
    }

    public static void onCreate(Activity activity) {
        OrionSdk.getInstance().onActivityCreated(activity);
    }

    public static void onDestroy(Activity activity) {
        OrionSdk.getInstance().onActivityDestroyed(activity);
    }

    public static void onPause(Activity activity) {
        OrionSdk.getInstance().onActivityPaused(activity);
    }

    public static void onRestart(Activity activity) {
        OrionSdk.getInstance().onActivityRestarted(activity);
    }

    public static void onResume(Activity activity) {
        OrionSdk.getInstance().onActivityResumed(activity);
    }

    public static void onStart(Activity activity) {
        OrionSdk.getInstance().onActivityStarted(activity);
    }

    public static void onStop(Activity activity) {
        OrionSdk.getInstance().onActivityStopped(activity);
    }


    public static void reportEventAppExit(long exitTime, JSONObject event) {
        if (isSdkNotReady()) {
            return;
        }
        if (isInvalidTime(exitTime)) {
            OrionLogger.logError("params error! exitTime is invalid.");
        } else {
            setEventTime(exitTime);
            OrionSdk.getInstance().reportAppExit(exitTime, event);
        }
    }

    public static void reportEventBindMobile(String mobile, long bindTime, JSONObject event) {
        if (isSdkNotReady()) {
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            OrionLogger.logError("params error! mobile is invalid.");
        } else if (isInvalidTime(bindTime)) {
            OrionLogger.logError("params error! bindTime is invalid.");
        } else {
            setEventTime(bindTime);
            OrionSdk.getInstance().reportBindPhone(mobile, bindTime, event);
        }
    }

    /**
     * eventName must not match a built-in EventType wire name, because isKnownEvent returning true
     * is the error case: "login" is rejected while "levelUp" passes. An empty name passes this
     * check, since isKnownEvent returns false for it. A null event is rejected, unlike in the
     * infull reports.
     */
    public static void reportEventCustom(String eventName, long eventTime, JSONObject event) {
        if (isSdkNotReady()) {
            return;
        }
        if (EventType.isKnownEvent(eventName)) {
            OrionLogger.logError("param error! eventName is invalid.");
        } else if (isInvalidTime(eventTime)) {
            OrionLogger.logError("param error! eventTime is invalid.");
        } else if (event == null) {
            OrionLogger.logError("param error! event is null.");
        } else {
            setEventTime(eventTime);
            OrionSdk.getInstance().reportEvent(eventName, event);
        }
    }

    /**
     * Same name and null-event checks as the timed overload, but with no time, so setEventTime is
     * not called.
     */
    @Deprecated
    public static void reportEventCustom(String eventName, JSONObject event) {
        if (isSdkNotReady()) {
            return;
        }
        if (EventType.isKnownEvent(eventName)) {
            OrionLogger.logError("param error! eventName is invalid.");
        } else if (event == null) {
            OrionLogger.logError("param error! event is null.");
        } else {
            OrionSdk.getInstance().reportEvent(eventName, event);
        }
    }

    /**
     * The three infull methods differ only in the EventType they hand to reportInfullEvent.
     */
    public static void reportEventInfullCancel(String cpOrderNo, long notifySdkTime, String cpProduceId, String cpProduceName, int currencyType, int payWay, int orderAmount, int orderMoney, JSONObject event) {
        reportInfullEvent(EventType.INFULL_CANCEL, cpOrderNo, notifySdkTime, cpProduceId, cpProduceName, currencyType, payWay, orderAmount, orderMoney, event);
    }

    public static void reportEventInfullRequest(String cpOrderNo, long notifySdkTime, String cpProduceId, String cpProduceName, int currencyType, int payWay, int orderAmount, int orderMoney, JSONObject event) {
        reportInfullEvent(EventType.INFULL_REQUEST, cpOrderNo, notifySdkTime, cpProduceId, cpProduceName, currencyType, payWay, orderAmount, orderMoney, event);
    }

    public static void reportEventInfullSuccess(String cpOrderNo, long notifySdkTime, String cpProduceId, String cpProduceName, int currencyType, int payWay, int orderAmount, int orderMoney, JSONObject event) {
        reportInfullEvent(EventType.INFULL_SUCCESS, cpOrderNo, notifySdkTime, cpProduceId, cpProduceName, currencyType, payWay, orderAmount, orderMoney, event);
    }

    /**
     * Int id variant: an id below 1 stops the call after isInvalidCpUserId logs, and a valid id is
     * sent as its decimal string. A loginType below LoginType.GUEST's type is rejected.
     */
    @Deprecated
    public static void reportEventLogin(int cpUserId, String cpAccount, int loginType, long loginTime, JSONObject event) {
        if (isSdkNotReady())
            return;
        if (isInvalidCpUserId(cpUserId)) {
            return;
        }
        if (TextUtils.isEmpty(cpAccount)) {
            OrionLogger.logError("params error! userName is invalid.");
        } else if (loginType < LoginType.GUEST.getType()) {
            OrionLogger.logError("params error! loginType is invalid.");
        } else if (isInvalidTime(loginTime)) {
            OrionLogger.logError("params error! loginTime is invalid.");
        } else {
            setEventTime(loginTime);
            OrionSdk.getInstance().reportLogin(String.valueOf(cpUserId), cpAccount, loginType, loginTime, event);
        }
    }

    /**
     * String id variant: only a null or empty cpUserId is rejected. Then cpAccount, loginType and
     * time are checked in that order, and the first failure wins.
     */
    public static void reportEventLogin(String cpUserId, String cpAccount, int loginType, long loginTime, JSONObject event) {
        if (isSdkNotReady()) {
            return;
        }
        if (isEmptyCpUserId(cpUserId)) {
            return;
        }
        if (TextUtils.isEmpty(cpAccount)) {
            OrionLogger.logError("params error! userName is invalid.");
        } else if (loginType < LoginType.GUEST.getType()) {
            OrionLogger.logError("params error! loginType is invalid.");
        } else if (isInvalidTime(loginTime)) {
            OrionLogger.logError("params error! loginTime is invalid.");
        } else {
            setEventTime(loginTime);
            OrionSdk.getInstance().reportLogin(cpUserId, cpAccount, loginType, loginTime, event);
        }
    }

    /**
     * Only the time is validated; a null event is forwarded to reportLogout as is.
     */
    public static void reportEventLogout(long logoutTime, JSONObject event) {
        if (isSdkNotReady()) {
            return;
        }

        if (isInvalidTime(logoutTime)) {
            OrionLogger.logError("params error! logoutTime is invalid.");
        } else {
            setEventTime(logoutTime);
            OrionSdk.getInstance().reportLogout(logoutTime, event);
        }

    }

    /**
     * Int id variant of register, with the same id, account, type and time checks as the int
     * reportEventLogin.
     */
    @Deprecated
    public static void reportEventRegister(int cpUserId, String cpAccount, int regType, long regTime, JSONObject event) {
        if (isSdkNotReady())
            return;
        if (isInvalidCpUserId(cpUserId)) {
            return;
        }
        if (TextUtils.isEmpty(cpAccount)) {
            OrionLogger.logError("params error! userName is invalid.");
        } else if (regType < LoginType.GUEST.getType()) {
            OrionLogger.logError("params error! regType is invalid.");
        } else if (isInvalidTime(regTime)) {
            OrionLogger.logError("params error! regTime is invalid.");
        } else {
            setEventTime(regTime);
            OrionSdk.getInstance().reportRegister(String.valueOf(cpUserId), cpAccount, regType, regTime, event);
        }
    }

    /**
     * Mirrors the String reportEventLogin checks, with regType compared against LoginType.GUEST's
     * type and the result forwarded to reportRegister.
     */
    public static void reportEventRegister(String cpUserId, String cpAccount, int regType, long regTime, JSONObject event) {
        if (isSdkNotReady()) {
            return;
        }
        if (isEmptyCpUserId(cpUserId)) {
            return;
        }
        if (TextUtils.isEmpty(cpAccount)) {
            OrionLogger.logError("params error! userName is invalid.");
        } else if (regType < LoginType.GUEST.getType()) {
            OrionLogger.logError("params error! regType is invalid.");
        } else if (isInvalidTime(regTime)) {
            OrionLogger.logError("params error! regTime is invalid.");
        } else {
            setEventTime(regTime);
            OrionSdk.getInstance().reportRegister(cpUserId, cpAccount, regType, regTime, event);
        }
    }


    @Deprecated
    public static void reportEventUserSet(JSONObject event) {
        if (isSdkNotReady()) {
            return;
        }
        if (event == null) {
            OrionLogger.logError("param error! event is null.");
        } else {
            OrionSdk.getInstance().reportUserSet(event);
        }
    }

    /**
     * Checks the event before the time, so a null event with a bad time logs only the null-event
     * error.
     */
    public static void reportEventUserSet(JSONObject event, long setTime) {

        if (isSdkNotReady()) {
            return;
        }
        if (event == null) {
            OrionLogger.logError("param error! event is null.");
        } else if (isInvalidTime(setTime)) {
            OrionLogger.logError("params error! eventTime is invalid.");
        } else {
            setEventTime(setTime);
            OrionSdk.getInstance().reportUserSet(event);
        }
    }

    /**
     * An id below 1 is replaced by OrionConstants.ERROR_CODE, the string "-500", rather than the
     * call being dropped; there is no readiness check here.
     */
    @Deprecated
    public static void setCpUserId(int cpUserId) {
        OrionSdk.getInstance().setCpUserId(isInvalidCpUserId(cpUserId) ? OrionConstants.ERROR_CODE : String.valueOf(cpUserId));
    }

    /**
     * Forwards as is, with no readiness or emptiness check, so null or empty values reach
     * OrionSdk.
     */
    public static void setCpUserId(String cpUserId) {
        OrionSdk.getInstance().setCpUserId(cpUserId);
    }

    /**
     * Repeats the readiness and time checks; the callers here have already passed both, so for
     * them it reduces to storing the time via OrionSdk.setEventTime.
     */
    private static void setEventTime(long eventTime) {
        if (isSdkNotReady()) {
            return;
        }
        if (isInvalidTime(eventTime)) {
            OrionLogger.logError("params error! eventTime is invalid.");
        } else {
            OrionSdk.getInstance().setEventTime(eventTime);
        }
    }

    public static void setSuperProperties(JSONObject superProperties) {
        if (isSdkNotReady()) {
            return;
        }
        // Only null is rejected; an empty JSONObject is passed on to saveSuperProperties.
        if (superProperties == null) {
            OrionLogger.logError("params error! superProperties is invalid.");
        } else {
            OrionSdk.getInstance().saveSuperProperties(superProperties);
        }
    }

    public static void unsetSuperProperties(String propertyName) {
        if (isSdkNotReady()) {
            return;
        }
        // A null name is rejected; an empty string is passed on to removeSuperProperty.
        if (propertyName == null) {
            OrionLogger.logError("params error! key is invalid.");
        } else {
            OrionSdk.getInstance().removeSuperProperty(propertyName);
        }
    }

}
