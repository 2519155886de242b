/*
 * Static helpers that convert between bytes, hex text, bits, MAC text and unsigned big-endian
 * numbers. The hex methods round-trip in uppercase: hexStringToBytes("C4") gives the byte that
 * bytesToHexString prints back as "C4".
 */
package com.rentemex.utils;

import java.nio.charset.StandardCharsets;

public class ToolUtils {

    // 字节数组转大写十六进制字符串，无分隔符
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(byteToString(b));
        }
        return sb.toString();
    }

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String byteToString(byte b) {
        // The & 0xF masks drop sign extension: byte 0xC4 (-60) >> 4 is -4, and -4 & 0xF is 0xC,
        // giving "C4".
        return new String(new char[]{HEX[(b >> 4) & 0xF], HEX[b & 0xF]});
    }

    public static byte[] hexStringToBytes(String hex) {
        // An odd length silently drops the last character, and a non-hex pair throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    // 大端无符号
    public static long getIntPaser(byte[] data, int offset, int len) {
        long value = 0;
        for (int i = offset; i < offset + len; i++) {
            // Reads len bytes high byte first: 00 00 AB CD gives 43981. With more than 8 bytes,
            // the earliest bytes are shifted out of the long.
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    public static int byteArrayToInt(byte[] bytes) {
        // The cast keeps the low 32 bits, so four bytes starting with 0x80 or more give a negative
        // int.
        return (int) getIntPaser(bytes, 0, bytes.length);
    }

    // ANT+ 的 LSB/MSB 合成大端字节
    public static byte[] byteSum(byte lsb, byte msb) {
        // Putting msb first lets getIntPaser read the pair as a normal big-endian number.
        return new byte[]{msb, lsb};
    }

    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    // 第n位，0为最低位
    public static int getBit(byte b, int n) {
        // For example, getBit((byte) 0x05, 2) is 1 and getBit((byte) 0x05, 1) is 0.
        return (b >> n) & 1;
    }

    public static String bytes2BinaryStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 8);
        for (byte b : bytes) {
            // Pads each byte to 8 digits, so 0x05 becomes "00000101".
            sb.append(String.format("%8s", Integer.toBinaryString(b & 0xFF)).replace(' ', '0'));
        }
        return sb.toString();
    }

    public static String BinaryHexString(String bits) {
        // More than 31 significant bits overflow int and throw NumberFormatException.
        return Integer.toHexString(Integer.parseInt(bits, 2)).toUpperCase();
    }

    public static String getMac(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            // No separator before the first byte; an empty array gives "".
            sb.append(sb.length() == 0 ? "" : ":").append(byteToString(b));
        }
        return sb.toString();
    }

    public static String asciiToString(String hex) {
        return new String(hexStringToBytes(hex), StandardCharsets.US_ASCII);
    }

    public static String intToHexString(int value) {
        // Negative values print as two's complement, for example -1 gives "FFFFFFFF".
        return String.format("%08X", value);
    }

    // 时间帧携带的32位秒数
    public static int transformUTC(long seconds) {
        // Keeps only the low 32 bits of the seconds.
        return (int) seconds;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

}
