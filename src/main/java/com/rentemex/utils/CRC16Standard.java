/*
 * Computes the checksum that frames carry, over bytes given as hex text, and returns it as four
 * uppercase hex digits.
 */
package com.rentemex.utils;

public class CRC16Standard {

    /**
     * CRC-16/IBM：多项式 0x8005（反射形式 0xA001），初始值 0，无结果异或
     * @param hex 参与校验的字节（十六进制字符串）
     * @return 4位大写十六进制，高字节在前
     */
    public static String getCRC_16_IBM(String hex) {
        int crc = 0;
        for (byte b : ToolUtils.hexStringToBytes(hex)) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                // Shifts one bit per round and folds in 0xA001 whenever a 1 bit drops out; eight
                // rounds use up the byte.
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        // %04X keeps leading zeros, so a CRC of 0x00AB comes back as "00AB".
        return String.format("%04X", crc);
    }

}
