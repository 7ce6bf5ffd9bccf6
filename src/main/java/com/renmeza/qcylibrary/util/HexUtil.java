/*
 * Converts between byte arrays and hex text.
 */
package com.renmeza.qcylibrary.util;

public class HexUtil {

    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder result = new StringBuilder("");
        for (int i = 0; i < bytes.length; i++) {
            // %02x prints a negative byte as its unsigned value, so {0x0a, (byte)0xff} becomes "0a
            // ff" once the trailing space is trimmed; null gives an empty string.
            result.append(String.format("%02x ", bytes[i]));
        }
        return result.toString().toLowerCase().trim();
    }

    public static byte[] fromHexString(String hexStr) {
        int length = hexStr.length();
        byte[] byteArray = new byte[(length + 1) / 2];
        // Reads two digits at a time, and the last one alone when the length is odd: "abc" gives
        // {0xab, 0x0c}. Separators are not skipped, so the spaced output of toHexString fails in
        // parseInt.
        for (int i = 0; i < length; i += 2) {
            int len = Math.min(2, length - i);
            String sub = hexStr.substring(i, i + len);
            byteArray[i / 2] = (byte) Integer.parseInt(sub, 16);
        }
        return byteArray;
    }
}
