/*
 * Share targets. getShareTypeByOrdinal turns an int back into a constant, so 2 gives WHATSAPP, and
 * any value outside 0 to 5 gives FACEBOOK.
 */
package com.rallalia.baloot.enumType;

public enum EShareType {
    NONE,//无效
    FACEBOOK,//fb分享
    WHATSAPP,//whatsapp
    TELEGRAM,
    MESSENGER,
    GEN_DEEP_LINK;//生产深度链接

    public static EShareType getShareTypeByOrdinal(int intType) {
        for (EShareType shareType : EShareType.values()) {
            if (shareType.ordinal() == intType)
                return shareType;
        }
        return FACEBOOK;
    }
}
