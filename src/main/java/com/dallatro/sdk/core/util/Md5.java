package com.dallatro.sdk.core.util;

public class Md5 {

    /**
     * MD5 of the text's UTF-8 bytes, as 32 lowercase hex digits.
     */
    public static String digest(String text) {
        // Uses HashUtil's encoding, so a null text is also hashed as "null".
        return HashUtil.digest("MD5", text);
    }
}
