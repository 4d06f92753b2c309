/*
 * Binds a UDP socket on port 137 at each listed 127.0.0.x address, and a daemon thread per socket
 * answers NetBIOS node status queries until stop() closes the sockets. Unlike a real Windows host,
 * each device reports only one name.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the other devices on the Wi-Fi's LAN, which the home screen's device scan
 * (DeviceScanManager) counts. Each entry of the world's "lan" list ({ip, name, mac}, ip a
 * 127.0.0.x address) answers NetBIOS node status queries on its UDP port 137 (needs root) with its
 * name and MAC, as a Windows PC or a printer does.
 */
public class LanDevices {

    private static final int NETBIOS_PORT = 137;

    private final List<DatagramSocket> sockets = new ArrayList<>();

    public static LanDevices start(JSONArray lan) throws Exception {
        LanDevices devices = new LanDevices();
        for (int i = 0; lan != null && i < lan.length(); i++) {
            JSONObject d = lan.getJSONObject(i);
            DatagramSocket socket = new DatagramSocket(null);
            socket.setReuseAddress(true); // another run on this machine may hold the same device
            socket.bind(new InetSocketAddress(d.getString("ip"), NETBIOS_PORT));
            devices.answer(socket, d.optString("name", "DEVICE"), mac(d.optString("mac", "00:00:00:00:00:00")));
        }
        return devices;
    }

    private void answer(final DatagramSocket socket, final String name, final byte[] mac) {
        sockets.add(socket);
        Thread t = new Thread() {
            @Override
            public void run() {
                byte[] buf = new byte[576];
                try {
                    while (true) {
                        DatagramPacket query = new DatagramPacket(buf, buf.length);
                        socket.receive(query);
                        // a question of 34 name bytes, type NBSTAT (0x21)
                        if (query.getLength() >= 50 && buf[47] == 0x21) {
                            byte[] a = nodeStatus(buf, name, mac);
                            socket.send(new DatagramPacket(a, a.length, query.getSocketAddress()));
                        }
                    }
                } catch (Exception closed) {
                    // stop() closed the socket
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** RFC 1002 4.2.18 node status response: the query's name, one name entry, then the unit id. */
    private static byte[] nodeStatus(byte[] query, String name, byte[] mac) {
        // The reply holds one name entry whose suffix byte stays 0, and a statistics block in
        // which only the first six bytes (the unit id) are set. A real host usually lists several
        // names.
        byte[] a = new byte[12 + 34 + 10 + 1 + 18 + 46];
        a[0] = query[0];
        a[1] = query[1];
        a[2] = (byte) 0x84; // response, authoritative
        a[7] = 1; // one answer
        System.arraycopy(query, 12, a, 12, 34);
        a[47] = 0x21; // NBSTAT
        a[49] = 1; // IN; ttl 0
        a[55] = (byte) (1 + 18 + 46); // rdlength
        a[56] = 1; // one name
        byte[] n = (name + "               ").substring(0, 15).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(n, 0, a, 57, 15);
        a[73] = 0x04; // flags: active
        System.arraycopy(mac, 0, a, 57 + 18, 6);
        return a;
    }

    private static byte[] mac(String text) {
        String[] p = text.split(":");
        byte[] mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(p[i], 16);
        }
        return mac;
    }

    public void stop() {
        for (DatagramSocket s : sockets) {
            s.close();
        }
    }
}
