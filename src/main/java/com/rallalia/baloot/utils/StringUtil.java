/*
 * Returns true for null or zero-length strings; whitespace-only strings count as non-empty.
 */
package com.rallalia.baloot.utils;

/**
 * @Description: 字符串处理工具()
 **/
public class StringUtil {

    /**
     * 字符串空或null判断
     */
    public static boolean isNullOrEmpty(String value) {
        return null == value || "".equals(value);
    }

}
