package com.rentemex.util;

import com.rentemex.utils.CRC16Standard;
import com.rentemex.utils.ToolUtils;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Frames as a hub sends them, and the socket side of a hub, for the tests.
 */
public final class HubFrames {

    public static final String HUB_MAC = "C0FFEE123456";

    /** ANT+ heart rate: device 43981, page 00 (calorie 50.0), heart rate 72, RSSI -60; CRC computed outside the project. */
    public static final String ANT_HEART_RATE =
            "7EAA00000001000135001B000000C0FFEE1234560101000F78000000ABCD000001F400000048C43DE97F";

    private HubFrames() {
    }

    public static String page(int key, String value) {
        return String.format("%02X%04X", key, value.length() / 2) + value;
    }

    public static String frame(String cmd, boolean ack, String mac, String... pages) {
        String body = "AA00000001000135001B0000" + (ack ? "01" : "00") + mac + cmd + String.join("", pages);
        body += CRC16Standard.getCRC_16_IBM(body);
        StringBuilder escaped = new StringBuilder("7E");
        for (int i = 0; i < body.length(); i += 2) {
            String b = body.substring(i, i + 2);
            escaped.append(b.equals("7D") ? "7D01" : b.equals("7E") ? "7D02" : b.equals("7F") ? "7D03" : b);
        }
        return escaped.append("7F").toString();
    }

    public static String frame(String cmd, String... pages) {
        return frame(cmd, false, HUB_MAC, pages);
    }

    /** An ANT+ frame: device type, device ID, 8-byte ANT page, RSSI -60. */
    public static String ant(String deviceType, String deviceId, String antPage) {
        return frame("01", page(1, deviceType + "00" + deviceId + antPage + "C4"));
    }

    /** What the service reads from a socket: the hex of a 512-byte buffer, zero-padded. */
    public static String read(String frames) {
        return frames + "0".repeat(1024 - frames.length()) + " ";
    }

    /** Checks the 7E..7F frame the service sent, undoes the escapes, checks the CRC and returns AA..last value byte. */
    public static byte[] unframe(byte[] frame) {
        assertEquals(0x7E, frame[0] & 0xFF);
        assertEquals(0x7F, frame[frame.length - 1] & 0xFF);
        byte[] body = new byte[frame.length];
        int n = 0;
        for (int i = 1; i < frame.length - 1; i++) {
            body[n++] = frame[i] == 0x7D ? (byte) (0x7C + frame[++i]) : frame[i];
        }
        byte[] data = Arrays.copyOf(body, n - 2);
        assertEquals(ToolUtils.bytesToHexString(Arrays.copyOfRange(body, n - 2, n)),
                CRC16Standard.getCRC_16_IBM(ToolUtils.bytesToHexString(data)), "CRC");
        return data;
    }

    /** The service's end and the hub's end of one TCP connection. */
    public static Socket[] socketPair() throws IOException {
        try (ServerSocket server = new ServerSocket(0)) {
            Socket hub = new Socket("localhost", server.getLocalPort());
            hub.setSoTimeout(5000);
            return new Socket[]{server.accept(), hub};
        }
    }

    /** One write from the service, as the hub receives it. */
    public static byte[] receive(Socket hub) throws IOException {
        byte[] buffer = new byte[1024];
        int n = hub.getInputStream().read(buffer);
        return Arrays.copyOf(buffer, Math.max(n, 0));
    }

}
