/*
 * Runs the whole application on its own thread against a free port with debug off, plays each hub
 * with a plain client socket, and captures System.out to read what HubCallBack prints. Every test
 * must end with disConnect on the shared api; otherwise the app thread never returns and stop
 * fails. Each hub first reads the time frame the service writes on connect, and only then writes
 * its own frames.
 */
package com.rentemex;

import com.rentemex.util.ChileafApi;
import com.rentemex.util.ChileafApiFactory;
import com.rentemex.util.ChileafCallBack;
import com.rentemex.utils.ToolUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

import static com.rentemex.util.HubFrames.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The program started as ChileafApplication starts it, with sockets playing the hubs.
 */
class HubServerTest {

    private final PrintStream original = System.out;
    /**
     * Collects everything the app thread prints, including the startup line and every callback
     * line.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Thread app;
    private int port;

    @BeforeEach
    void start() throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Autoflush makes each println visible at once to the polling in awaitOutput.
        System.setOut(new PrintStream(out, true));
        // The command-line arguments override hub.port and hub.debug for this run.
        app = new Thread(() -> ChileafApplication.main(new String[]{"--hub.port=" + port, "--hub.debug=false"}));
        app.start();
    }

    @AfterEach
    void stop() throws InterruptedException {
        ChileafApiFactory.getInstance().disConnect();
        // Waits at most 10 s; the assert below fails if the program is still running.
        app.join(10000);
        // Restores System.out before asserting, so a failed assert does not leave later output
        // captured.
        System.setOut(original);
        assertFalse(app.isAlive(), "disConnect closes the server and the program returns");
    }

    private Socket connect() throws Exception {
        // The app starts asynchronously, so the socket is retried up to 201 times, 100 ms apart
        // (about 20 s); the last failure is rethrown.
        for (int i = 0; ; i++) {
            try {
                Socket hub = new Socket("localhost", port);
                // A 5 s read timeout makes a missing reply fail the test instead of hanging it.
                hub.setSoTimeout(5000);
                return hub;
            } catch (IOException e) {
                if (i == 200) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    private void awaitOutput(String text) throws InterruptedException {
        // Polls up to 50 times at 100 ms, about 5 s, before the final assert reports the missing
        // text.
        for (int i = 0; i < 50 && !out.toString().contains(text); i++) {
            Thread.sleep(100);
        }
        assertTrue(out.toString().contains(text), text);
    }

    @Test
    void hubGetsTheTimeAndItsFramesReachTheCallback() throws Exception {
        try (Socket hub = connect()) {
            byte[] time = unframe(receive(hub));
            // Hex characters 38 to 46 are bytes 19 to 22: command 07, page key 01 and page length
            // 0004, which is followed by four bytes of seconds.
            assertEquals("07010004", ToolUtils.bytesToHexString(time).substring(38, 46));
            long seconds = ToolUtils.getIntPaser(time, 23, 4);
            // The 4-byte seconds at offset 23 must be within a minute of the local clock.
            assertTrue(Math.abs(seconds - System.currentTimeMillis() / 1000) < 60);
            assertTrue(out.toString().contains("Server started, waiting for client to connect------------" + port));

            hub.getOutputStream().write(ToolUtils.hexStringToBytes(ANT_HEART_RATE));
            // Device ID 43981 is 0x0000ABCD and heart rate 72 is 0x48 in ANT_HEART_RATE.
            awaitOutput("callback cmd=01 type=ant deviceType=Heart Rate Device deviceID=43981 heartRate=72");
        }
    }

    @Test
    void hubsAreServedIndependently() throws Exception {
        ChileafApi api = ChileafApiFactory.getInstance();
        HubCallBack print = new HubCallBack(api);
        // Two hubs are connected at once, and each gets its own time frame.
        try (Socket hubA = connect(); Socket hubB = connect()) {
            // Reading the time frames first means the only thing left on hub A's stream is the
            // close.
            receive(hubA);
            receive(hubB);
            // hub A's callback is slow and then fails, while hub B sends
            api.setCallBack(new ChileafCallBack<String>() {
                @Override
                public void onComplete(String cmd) {
                    // 43981 is hub A's device, so only A's frame sleeps and then throws.
                    if ("43981".equals(api.getDeviceID())) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        throw new IllegalStateException("callback failed");
                    }
                    print.onComplete(cmd);
                }
            });
            hubA.getOutputStream().write(ToolUtils.hexStringToBytes(ANT_HEART_RATE));
            // Gives A's frame time to reach the callback before B sends.
            Thread.sleep(200);
            // Device 0xABCE is 43982 and heart rate 0x50 is 80.
            hubB.getOutputStream().write(ToolUtils.hexStringToBytes(ant("78", "0000ABCE", "000001F400000050")));
            // The failing callback must end hub A's connection, so its read returns -1.
            assertEquals(-1, hubA.getInputStream().read(), "hub A's connection ends");
            awaitOutput("deviceID=43982 heartRate=80");
            // A second frame from B (0xABCF = 43983, 0x51 = 81) shows that B's connection stayed
            // open after A's failure.
            hubB.getOutputStream().write(ToolUtils.hexStringToBytes(ant("78", "0000ABCF", "000001F400000051")));
            awaitOutput("deviceID=43983 heartRate=81");
        }
    }

}
