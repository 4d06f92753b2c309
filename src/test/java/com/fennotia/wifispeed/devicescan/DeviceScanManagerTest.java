/*
 * Runs a real subnet scan against a UDP socket on the loopback that answers every NetBIOS query
 * with a node status reply. It then checks that the device is reported once, with its MAC and
 * name, on the main looper. A responder thread owns the socket; closing the socket in the finally
 * block makes receive throw, which ends the thread. The second test checks the IP_MAC equality
 * that deduplication in the home count relies on.
 */
package com.fennotia.wifispeed.devicescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The home screen's device count: a scan of the Wi-Fi's subnet, here 127.0.0.x with one NetBIOS
 * device at 127.0.0.7 (the port is 137, so this needs root, as CI has).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanManagerTest {

    /**
     * Unit id the responder puts into every answer; the test expects it back as the
     * colon-separated MAC string.
     */
    private static final byte[] MAC = {0x02, 0x00, 0x5e, 0x10, 0x00, 0x07};

    @Test
    public void findsEachDeviceOnceOnTheMainThread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f; // 127.0.0.1, first octet in the low byte
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);

        // Bound before the scan starts, so the first round's query cannot be missed.
        final DatagramSocket device = new DatagramSocket(new InetSocketAddress("127.0.0.7", Constant.NETBIOS_PORT));
        final AtomicInteger queries = new AtomicInteger();
        // Answers each query in turn, echoing its transaction id and name; the count it keeps
        // tells the test how many rounds have asked.
        Thread responder = new Thread() {
            @Override public void run() {
                try {
                    // One buffer is reused: nodeStatusAnswer reads the query from it before the
                    // next receive overwrites it.
                    byte[] buf = new byte[512];
                    while (true) {
                        DatagramPacket q = new DatagramPacket(buf, buf.length);
                        device.receive(q);
                        byte[] a = nodeStatusAnswer(buf, "PRINTER");
                        device.send(new DatagramPacket(a, a.length, q.getSocketAddress()));
                        queries.incrementAndGet();
                    }
                } catch (Exception closed) {
                }
            }
        };
        responder.start();

        final List<IP_MAC> reported = new ArrayList<>();
        final List<Looper> loopers = new ArrayList<>();
        try {
            new DeviceScanManager().startScan(context, new DeviceScanResult() {
                @Override public void deviceScanResult(IP_MAC ipMac) {
                    reported.add(ipMac);
                    loopers.add(Looper.myLooper());
                }
            });
            // every round asks again; wait for the last round's answers, then its window
            for (int i = 0; i < 100 && queries.get() < Constant.SCAN_COUNT; i++) {
                Thread.sleep(50);
            }
            Thread.sleep(Constant.UPD_TIMEOUT + 500);
            // Runs what the scan posted to the main looper, which is where the results are
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            device.close();
        }

        // every round asks again (other scans on this machine may ask the same address too)
        assertTrue(queries.get() >= Constant.SCAN_COUNT);
        // once, though every round found it (other devices on this machine's loopback may answer too)
        int once = -1;
        for (int i = 0; i < reported.size(); i++) {
            if ("127.0.0.7".equals(reported.get(i).mDeviceIp)) {
                assertEquals("reported once", -1, once);
                once = i;
            }
        }
        assertEquals("02:00:5e:10:00:07", reported.get(once).mDeviceMac);
        assertEquals("PRINTER", reported.get(once).mDeviceName);
        assertSame(Looper.getMainLooper(), loopers.get(once));
    }

    @Test
    public void theHomeCountTakesTheSameIpAndMacOnce() {
        List<IP_MAC> devices = new ArrayList<>();
        // Five entries collapse to three. The first two differ only in name, the third differs in
        // MAC, and the last two have equal IPs and null MACs. So equals ignores the name and copes
        // with a null MAC.
        for (IP_MAC d : new IP_MAC[]{new IP_MAC("192.168.1.2", "aa:bb:cc:00:00:02", null),
                new IP_MAC("192.168.1.2", "aa:bb:cc:00:00:02", "PHONE"),
                new IP_MAC("192.168.1.2", "aa:bb:cc:00:00:03", null),
                new IP_MAC("192.168.1.3", null, null), new IP_MAC("192.168.1.3", null, null)}) {
            if (!devices.contains(d)) { // as HomeFragment counts them
                devices.add(d);
            }
        }
        assertEquals(3, devices.size());
        // Equal objects must hash alike, so hashCode also leaves the name out.
        assertTrue(new IP_MAC("192.168.1.2", "aa:bb:cc:00:00:02", null).hashCode()
                == new IP_MAC("192.168.1.2", "aa:bb:cc:00:00:02", "PHONE").hashCode());
    }

    /** RFC 1002 node status response: the question's name, one name entry, then the unit id. */
    private static byte[] nodeStatusAnswer(byte[] query, String name) {
        // A 12-byte header, then the 34-byte encoded question name copied from the query, then 10
        // bytes of type, class, ttl and rdlength. After that come one byte of name count, one
        // 18-byte name entry, and 46 bytes of statistics whose first 6 are the unit id. The name
        // entry therefore starts at 57 and the unit id at 75.
        byte[] a = new byte[12 + 34 + 10 + 1 + 18 + 46];
        a[0] = query[0]; a[1] = query[1];
        a[2] = (byte) 0x84; a[7] = 1; // response, authoritative, one answer
        System.arraycopy(query, 12, a, 12, 34);
        a[47] = 0x21; a[49] = 1; // NBSTAT, IN; ttl 0
        a[55] = (byte) (1 + 18 + 46); // rdlength
        a[56] = 1;
        // Pads with spaces and cuts to the 15 characters of a NetBIOS name; the 16th byte and the
        // two flag bytes of the entry stay zero.
        byte[] n = (name + "               ").substring(0, 15).getBytes();
        System.arraycopy(n, 0, a, 57, 15);
        System.arraycopy(MAC, 0, a, 57 + 18, 6);
        return a;
    }
}
