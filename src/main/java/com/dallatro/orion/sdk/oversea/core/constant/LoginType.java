package com.dallatro.orion.sdk.oversea.core.constant;

/**
 * Login and register types. GUEST has the lowest value, so a type below it is invalid.
 */
public enum LoginType {
    GUEST(0);
    int type;

    LoginType(int type) {
        this.type = type;
    }

    /**
     * Answers the numeric value, which is 0 for GUEST.
     */
    public int getType() {
        return this.type;
    }
}
