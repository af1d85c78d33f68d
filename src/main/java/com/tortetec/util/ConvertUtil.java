/*
 * Parses base-16 text into an int; input that is not valid hex throws NumberFormatException.
 */
package com.tortetec.util;

public class ConvertUtil {

    /**
     * 十六进制字符串转 int，例如 "012c" -> 300。
     */
    public static int hexToInt(String hex) {
        return Integer.parseInt(hex, 16);
    }
}
