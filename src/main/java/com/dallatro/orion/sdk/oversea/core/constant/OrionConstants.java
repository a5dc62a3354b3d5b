/*
 * Holds the shared error code -500 as both String and long, the heartbeat tag built from
 * EventType.HEARTBEAT ("#heartbeat"), and small enums for exit reason and switch direction.
 */
package com.dallatro.orion.sdk.oversea.core.constant;

public class OrionConstants {
    public static final String ERROR_CODE = String.valueOf(-500);
    public static long ERROR_CODE_VALUE = -500;

    public static class ConstantsBase {
    }

    public static class HeartbeatConstants extends ConstantsBase {
        public static final String heartbeatTag = EventType.HEARTBEAT.getTag();
    }

    public enum ExitReason {
        NORMAL, CRASH
    }

    public enum SwitchDirection {
        IN, OUT
    }
}
