package com.dallatro.sdk.core.util;

public class PhoneMask {

    /**
     * Keeps the first 3 and the last 4 digits and masks the digits between with '*'; other
     * characters ('+', '-', spaces) stay as they are. A number of 7 digits or fewer has no middle
     * to mask, so all of its digits are masked. Null gives "".
     */
    public static String mask(String phone) {
        if (phone == null) {
            return "";
        }
        // The total digit count comes first, so the last four digits can be located in the second
        // pass.
        int digits = 0;
        for (int i = 0; i < phone.length(); i++) {
            if (Character.isDigit(phone.charAt(i))) {
                digits++;
            }
        }
        StringBuilder masked = new StringBuilder(phone.length());
        // index counts digits only, so separators never shift which digits are kept.
        int index = 0;
        for (int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            if (!Character.isDigit(c)) {
                masked.append(c);
                continue;
            }
            // Example: "138-1234-5678" has 11 digits and becomes "138-****-5678".
            boolean keep = digits > 7 && (index < 3 || index >= digits - 4);
            masked.append(keep ? c : '*');
            index++;
        }
        return masked.toString();
    }
}
