/*
 * Stand-in for a hub (a device this project does not have). It is not the hub's firmware: it
 * connects to the service like a hub, prints in hex whatever the service sends (the time frame,
 * ACKs), sends each frame given on the command line as one write, waits briefly for replies and
 * closes. It builds no frames and answers nothing by itself.
 *
 * Run: java stubs/HubStandIn.java HOST PORT [FRAME_HEX...]
 */

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HexFormat;

public class HubStandIn {

    public static void main(String[] args) throws Exception {
        try (Socket socket = new Socket(args[0], Integer.parseInt(args[1]))) {
            Thread reader = new Thread(() -> {
                byte[] buffer = new byte[1024];
                try {
                    InputStream in = socket.getInputStream();
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        System.out.println("received: " + HexFormat.of().withUpperCase().formatHex(buffer, 0, n));
                    }
                } catch (Exception e) {
                    // the socket closed
                }
            });
            reader.start();
            Thread.sleep(500);
            OutputStream out = socket.getOutputStream();
            for (int i = 2; i < args.length; i++) {
                System.out.println("sent: " + args[i]);
                out.write(HexFormat.of().parseHex(args[i]));
                out.flush();
                Thread.sleep(500);
            }
            Thread.sleep(1000);
        }
    }

}
