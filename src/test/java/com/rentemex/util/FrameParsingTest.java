/*
 * Feeds hand-built frames straight into api.byteAnalysis, given as the hex text of a zero-padded
 * 512-byte read. A connected socket pair stands in for the hub, and the tests check the api's
 * getters, the callbacks made and any reply written back. The api is the factory's shared
 * instance, so setUp resets the target filters, debug flag and callback before each test.
 * Perimeter is not reset, and each parse overwrites the previous values.
 */
package com.rentemex.util;

import com.rentemex.util.entity.HeartRateHistory;
import com.rentemex.utils.ToolUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import static com.rentemex.util.HubFrames.*;
import static org.junit.jupiter.api.Assertions.*;

class FrameParsingTest {

    private final ChileafApi api = ChileafApiFactory.getInstance();
    /**
     * One entry per callback: "datatype deviceID heartRate". BLE pages leave the device ID empty,
     * which gives the double space in "ble  88".
     */
    private final List<String> calls = new ArrayList<>();
    private Socket[] sockets;

    @BeforeEach
    void setUp() throws IOException {
        // These filters and the debug flag live in the shared api, so values set by an earlier
        // test would otherwise carry over.
        api.setTargetMac(null);
        api.setTargetID(null);
        api.isDubug(false);
        api.setCallBack(new ChileafCallBack<String>() {
            @Override
            public void onComplete(String cmd) {
                calls.add(api.getDatatype() + " " + api.getDeviceID() + " " + api.getHeartrate());
            }
        });
        // sockets[0] is the service's end passed to byteAnalysis, and sockets[1] is the hub's end
        // where replies are read.
        sockets = socketPair();
    }

    @AfterEach
    void tearDown() throws IOException {
        sockets[0].close();
        sockets[1].close();
    }

    private void parse(String frames) {
        // read pads the frames to 1024 hex characters and adds a trailing space, the form
        // byteAnalysis receives.
        api.byteAnalysis(read(frames), sockets[0]);
    }

    /** A BLE record: advertising structures, RSSI, band MAC. */
    private static String bleRecord(String structures, String mac) {
        // The 7 covers the RSSI byte C4 and the 6-byte MAC; for example, 20 bytes of structures
        // give a length of 1 + 20 + 7 = 28, written as "1C".
        return String.format("%02X", 1 + structures.length() / 2 + 7) + structures + "C4" + mac;
    }

    private static String name(String name) {
        // The length byte counts the 09 type byte plus the name, so "BAND001" is prefixed with
        // "0809".
        return String.format("%02X09", name.length() + 1) + ToolUtils.bytesToHexString(name.getBytes());
    }

    private static String band(String mac) {
        // Fifteen bytes follow the 0F: steps E80300 little-endian is 1000, heart rate 0x4E is 78
        // and calorie 2C01 is 300.
        return "0F160238" + mac + "E80300" + "4E" + "2C01";
    }

    @Test
    void antHeartRateGivesCalorieStepsAndBattery() {
        parse(ANT_HEART_RATE);
        assertEquals(List.of("ant 43981 72"), calls);
        assertEquals("Heart Rate Device", api.getDeviceType());
        // 0x01F4 = 500 in page 00 is expected as calorie 50.0, and RSSI byte C4 reads as -60.
        assertEquals("50.0", api.getCalorie());
        assertEquals("-60", api.getRssi());

        parse(ant("78", "0000ABCD", "808A03E80000004A"));
        // 656360 is 0x0A03E8, so the expected steps do not count the top bit of 0x8A; heart rate
        // 0x4A is 74.
        assertEquals("656360", api.getStep());
        assertEquals("74", api.getHeartrate());

        parse(ant("78", "0000ABCD", "001A01000000004A"));
        // 0x1A0100 = 1704192, expected as calorie 170419.2.
        assertEquals("170419.2", api.getCalorie());

        parse(ant("78", "0000ABCD", "075A000000000000"));
        // In page 07, 0x5A gives battery 90.
        assertEquals("90", api.getBattery());
    }

    @Test
    void cadenceIsComputedFromTwoReadings() {
        // Event time 0x0400 = 1024 (1 s) and 10 revolutions, then 0x0C00 (3 s) and 14 revolutions:
        // 4 revolutions in 2 s give 120 per minute.
        parse(ant("7A", "0000C001", "0000000000040A00"));
        parse(ant("7A", "0000C001", "00000000000C0E00"));
        assertEquals("cadence", api.getDeviceType());
        assertEquals("120", api.getCadence());

        // Time 0xFC00 = 64512, then 0x0400 = 1024: 1024 + 65536 - 64512 = 2048 (2 s) for 2
        // revolutions, which gives 60.
        parse(ant("7A", "0000C0AA", "0000000000FC0A00"));
        parse(ant("7A", "0000C0AA", "0000000000040C00"));
        assertEquals("60", api.getCadence(), "the event time wraps after 64 s");
    }

    @Test
    void speedIsComputedFromTwoReadingsAndThePerimeter() {
        api.setPerimeter(2096);
        // 100 and then 110 revolutions, 1 s apart and then 3 s apart: 5 revolutions per second ×
        // 2.096 m × 3.6 = 37.728, shown as 37.7.
        parse(ant("7B", "0000C002", "0000000000046400"));
        parse(ant("7B", "0000C002", "00000000000C6E00"));
        assertEquals("speed", api.getDeviceType());
        assertEquals("37.7", api.getSpeed());
    }

    @Test
    void ropeSkippingGivesCountAndTime() {
        // The count is 2C01 little-endian (300) and the time is 3C00 (60).
        parse(ant("50", "0000C003", "01002C013C000000"));
        assertEquals("Rope skipping", api.getDeviceType());
        assertEquals("300", api.getCounter());
        assertEquals("60", api.getTime());
    }

    @Test
    void bleBandRecordsAreEachRead() {
        String first = bleRecord(name("BAND001") + "07FF04FF015A004B", "A1B2C3D4E5F6");
        String second = bleRecord(name("BAND002") + "07FF04FF025B0058", "A1B2C3D4E5F7");
        // Both records share one page and produce one callback; the second record's values (name
        // BAND002, version 02, battery 0x5B = 91, heart 0x58 = 88) are the ones left.
        parse(frame("02", page(1, first + second)));
        assertEquals(List.of("ble  88"), calls);
        assertEquals("BAND002", api.getBleName());
        assertEquals("2", api.getVersion());
        assertEquals("91", api.getBattery());
    }

    @Test
    void bleBandServiceDataGivesMacStepsHeartRateAndCalorie() {
        parse(frame("02", page(1, bleRecord(band("A1B2C3D4E5F6"), "A1B2C3D4E5F6"))));
        assertEquals(List.of("ble  78"), calls);
        assertEquals("A1:B2:C3:D4:E5:F6", api.getMac());
        assertEquals("1000", api.getStep());
        assertEquals("300", api.getCalorie());
    }

    @Test
    void targetMacAndTargetIdLetOnlyTheMatchingBandThrough() {
        api.setTargetMac(HUB_MAC);
        // With a target MAC set, only the second band, with MAC A1B2C3D4E5F6, reaches the
        // callback.
        parse(frame("02", page(1, bleRecord(band("A1B2C3D4E456"), "A1B2C3D4E456"))));
        parse(frame("02", page(1, bleRecord(band("A1B2C3D4E5F6"), "A1B2C3D4E5F6"))));
        assertEquals(List.of("ble  78"), calls);

        calls.clear();
        api.setTargetMac(null);
        // Only the band named HRM0012345, which shares the trailing digits 0012345 with the target
        // ID, is reported; HRM0054321 is not.
        api.setTargetID("ID0012345");
        parse(frame("02", page(1, bleRecord(band("A1B2C3D4E5F6") + name("HRM0012345"), "A1B2C3D4E5F6"))));
        parse(frame("02", page(1, bleRecord(band("A1B2C3D4E5F6") + name("HRM0054321"), "A1B2C3D4E5F6"))));
        assertEquals(List.of("ble  78"), calls);
    }

    @Test
    void heartbeatIsParsedAndAcknowledged() throws IOException {
        // Bytes 000A, 01, 10, 14, 10, C4, 01, 0F, 04 and 31 give 10, "01", 16, 20, 16, -60, 1, 15,
        // 4 and the ASCII character "1".
        parse(frame("04", page(1, "000A01101410C4010F0431")));
        assertEquals("heart beat", api.getDatatype());
        assertEquals(List.of("10", "01", "16", "20", "16", "-60", "1", "15", "4", "1"),
                List.of(api.getFrequency(), api.getDataSourceSelection(), api.getRemarks(), api.getBlethNamelen(),
                        api.getBleUUIDlen(), api.getRssi(), api.getSignals(), api.getIPLength(), api.getPortlen(),
                        api.getHuBversion()));
        // Byte 19 of the reply is its command byte; a heartbeat is always answered with 0x64.
        assertEquals(0x64, unframe(receive(sockets[1]))[19]);
    }

    @Test
    void realTimeVersionsOneTwoAndThree() {
        // Hub 0001, device 05, heart rate 0x48, steps 0003E8, kcal 000032 and battery 5A, after
        // the version byte.
        String base = "0001054800" + "03E8000032" + "5A";
        parse(frame("05", page(1, "01" + base)));
        assertEquals(List.of("01", "1", "5", "72", "1000", "50", "90"),
                List.of(api.getRealtimeVersion(), api.getRealtimeHubID(), api.getRealtimeDeviceID(),
                        api.getRealtimeHeartRate(), api.getRealtimeSteps(), api.getRealtimeKCAL(),
                        api.getRealtimeBattery()));
        // Version 02 appends two bytes (0x0102 = 258), and version 03 appends four bytes of
        // sub-device ID (0xABCD = 43981).
        parse(frame("05", page(1, "02" + base + "0102")));
        assertEquals("258", api.getParam3D());
        parse(frame("05", page(1, "03" + base + "0000ABCD")));
        assertEquals("43981", api.getSubDeviceId());
    }

    @Test
    void historyGivesRecordsOrHeartRateSeriesAndIsAcknowledged() throws IOException {
        // Key 01 carries 10-byte records: 4-byte seconds, 3-byte steps and 3-byte calorie; the
        // second record is 0x6A000E10 s, 0x000400 = 1024 steps and 0x33 = 51.
        parse(frame("06", page(1, "01000105" + "6A0000000003E8000032" + "6A000E10000400000033")));
        List<HeartRateHistory> list = api.getHeartRateHistoryList();
        assertEquals(2, list.size());
        // The date is kept in milliseconds, the seconds × 1000.
        assertEquals(0x6A000E10L * 1000, list.get(1).getDate());
        assertEquals(1024, list.get(1).getSteps());
        assertEquals(51, list.get(1).getCalorie());
        assertEquals(0x64, unframe(receive(sockets[1]))[19]);

        // Key 03 carries one UTC seconds value and then one heart rate per byte: 0x48, 0x4A, 0x4C.
        parse(frame("06", page(3, "01000105" + "6A000000" + "484A4C")));
        assertEquals(0x6A000000L, api.getUTCDate());
        assertArrayEquals(new int[]{72, 74, 76}, api.getHeartRate());
        assertEquals(0x64, unframe(receive(sockets[1]))[19]);
    }

    @Test
    void ackGoesBackOnlyWhenTheFrameAsksForIt() throws IOException {
        // Here the ack flag is set; the reply echoes the hub MAC, with command 0x64 and one 2-byte
        // page.
        parse(frame("01", true, HUB_MAC, page(1, "7800" + "0000ABCD" + "000001F400000048C4")));
        byte[] ack = unframe(receive(sockets[1]));
        assertEquals("AA00000001000035001B000000" + HUB_MAC + "640100020000", ToolUtils.bytesToHexString(ack));

        parse(ANT_HEART_RATE);
        // ANT_HEART_RATE has the flag clear, so nothing is written and the read times out after
        // 500 ms.
        sockets[1].setSoTimeout(500);
        assertThrows(SocketTimeoutException.class, () -> receive(sockets[1]));
    }

    @Test
    void badCrcAndShortFramesAreDroppedAndEscapesRestored() {
        // Changing one CRC byte and sending a frame too short to hold a page both give no
        // callback.
        parse(ANT_HEART_RATE.replace("3DE97F", "3DE87F"));
        parse("7EAA000000010001350000007F");
        assertEquals(List.of(), calls);

        // frame() escapes the ID bytes 7E and 7D as 7D02 and 7D01; parsing restores them, giving
        // 0x7E7D = 32381.
        parse(ant("78", "00007E7D", "000001F400000048"));
        assertEquals(List.of("ant 32381 72"), calls);

        // utcBack escapes 7E, 7D and 7F in the seconds as well, and unframe restores them, so
        // bytes 19 onward read 07 01 0004 and then the seconds unchanged.
        byte[] time = unframe(ToolUtils.hexStringToBytes(ChileafApiUtil.getInstance().utcBack("6B7E7D7F")));
        assertEquals("070100046B7E7D7F", ToolUtils.bytesToHexString(time).substring(38));
    }

    @Test
    void framesArrivingInOneReadAreEachParsed() {
        // Two frames back to back in one read produce two callbacks, in order.
        parse(ANT_HEART_RATE + ant("78", "0000ABCE", "000001F400000050"));
        assertEquals(List.of("ant 43981 72", "ant 43982 80"), calls);
    }

    @Test
    void longAndUnpaddedFramesAreParsed() throws IOException {
        // 25 records make a 254-byte page, and all of them are parsed and acknowledged.
        parse(frame("06", page(1, "01000105" + "6A0000000003E8000032".repeat(25))));
        assertEquals(25, api.getHeartRateHistoryList().size());
        assertEquals(0x64, unframe(receive(sockets[1]))[19]);

        // The hex is passed without read's padding and still parses.
        api.byteAnalysis(ANT_HEART_RATE, sockets[0]);
        assertEquals("ant 43981 72", calls.get(1));
    }

    @Test
    void debugSwitchSilencesTheParseLog() {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            parse(ANT_HEART_RATE);
            // With debug off, parsing prints nothing; with debug on, it logs lines such as the hub
            // ID.
            assertEquals("", out.toString());
            api.isDubug(true);
            parse(ANT_HEART_RATE);
            assertTrue(out.toString().contains("get hub ID: 1"));
        } finally {
            // Restored in finally so a failed assert does not leave output captured for later
            // tests.
            System.setOut(original);
        }
    }

}
