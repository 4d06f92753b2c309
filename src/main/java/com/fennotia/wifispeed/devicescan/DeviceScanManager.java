/*
 * startScan works out the subnet prefix and its own host number, sets mHandler, then runs scan on
 * a new thread. scan sends the query built by nodeStatusQuery, parses the answers with
 * parseNodeStatus, and then walks readArp. Every new device goes through report, which posts it to
 * mHandler, so DeviceScanResult is called on the main looper. A single found set, shared across
 * all rounds and both sources, keeps the reports unique.
 */
package com.fennotia.wifispeed.devicescan;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Finds the devices on the Wi-Fi's /24 subnet (taken from the DHCP info): SCAN_COUNT rounds of
 * NetBIOS node status queries to every address, each round waiting UPD_TIMEOUT ms for answers,
 * then the rest of the ARP table (/proc/net/arp, where readable). Each device is reported once,
 * on the main thread.
 */
public class DeviceScanManager {
	
	private Handler mHandler;
	
	public void startScan(Context context, final DeviceScanResult result)
	{
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		// When not on Wi-Fi, the scan never starts and result is never called.
		if (dhcpInfo == null || dhcpInfo.ipAddress == 0) {
			return;
		}
		// ipAddress holds the first octet in its lowest byte.
		int ip = dhcpInfo.ipAddress;
		final String prefix = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + ".";
		final int self = ip >>> 24;
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == Constant.MSG.SCAN_ONE) {
					result.deviceScanResult((IP_MAC) msg.obj);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				scan(prefix, self);
			}
		}.start();
	}
	
	private void scan(String prefix, int self)
	{
		Set<String> found = new HashSet<String>();
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(Constant.UPD_TIMEOUT);
			byte[] query = nodeStatusQuery();
			byte[] buf = new byte[1024];
			for (int round = 0; round < Constant.SCAN_COUNT; round++) {
				// Host numbers run from 1 up to COUNT - 1, skipping this device's own address.
				for (int i = 1; i < Constant.COUNT; i++) {
					if (i != self) {
						socket.send(new DatagramPacket(query, query.length,
								InetAddress.getByName(prefix + i), Constant.NETBIOS_PORT));
					}
				}
				// Each receive waits at most UPD_TIMEOUT ms, and the wait starts again with every
				// packet, so a round ends only after UPD_TIMEOUT passes with no answer.
				while (true) {
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					try {
						socket.receive(packet);
					} catch (SocketTimeoutException e) {
						break;
					}
					String ip = packet.getAddress().getHostAddress();
					// Drops answers from outside the subnet and repeat answers, so a device that
					// answers in several rounds is reported only the first time.
					if (ip.startsWith(prefix) && found.add(ip)) {
						report(parseNodeStatus(ip, packet.getData(), packet.getLength()));
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		// Runs even when the NetBIOS phase failed partway, so ARP entries are still reported.
		// Devices already found through NetBIOS are skipped.
		for (Map.Entry<String, String> entry : readArp().entrySet()) {
			if (entry.getKey().startsWith(prefix) && found.add(entry.getKey())) {
				report(new IP_MAC(entry.getKey(), entry.getValue(), null));
			}
		}
	}
	
	private void report(IP_MAC ipMac)
	{
		mHandler.obtainMessage(Constant.MSG.SCAN_ONE, ipMac).sendToTarget();
	}
	
	/** NetBIOS NBSTAT query for the name "*" (RFC 1002 4.2.17). */
	private static byte[] nodeStatusQuery()
	{
		byte[] q = new byte[50];
		q[0] = 0x12; q[1] = 0x34;  // transaction id
		q[5] = 1;                  // one question
		q[12] = 0x20;              // encoded name length
		q[13] = 'C'; q[14] = 'K';  // '*'
		for (int i = 15; i < 45; i++) {
			q[i] = 'A';            // the 15 padding zero bytes
		}
		q[47] = 0x21;              // type NBSTAT, q[46] = 0
		q[49] = 0x01;              // class IN, q[48] = 0
		return q;
	}
	
	/**
	 * Reads the first name and the unit id (MAC) of a node status response. A MAC given as zeros,
	 * or a short answer, falls back to the ARP table.
	 */
	private static IP_MAC parseNodeStatus(String ip, byte[] data, int length)
	{
		String name = null;
		String mac = null;
		// The answer starts after the 12-byte header. Each read below is checked against length,
		// so a short answer gives null fields instead of stale bytes from the reused buffer.
		int pos = 12;
		// the answer's name: a pointer or labels ending with 0
		if (pos < length && (data[pos] & 0xc0) == 0xc0) {
			pos += 2;
		} else {
			while (pos < length && data[pos] != 0) {
				// Each label is its length byte plus that many bytes. The pos++ after the loop
				// skips the closing 0.
				pos += (data[pos] & 0xff) + 1;
			}
			pos++;
		}
		pos += 10;  // type, class, ttl, rdlength
		if (pos < length) {
			// The name count is followed by entries of 18 bytes each, and the MAC comes after the
			// last entry. For example, with a pointer name the count sits at 24, and 3 names put
			// the MAC at 79, which needs a length of at least 85.
			int names = data[pos++] & 0xff;
			if (names > 0 && pos + 15 <= length) {
				name = new String(data, pos, 15).trim();
			}
			pos += names * 18;
			if (pos + 6 <= length) {
				StringBuilder sb = new StringBuilder();
				boolean zero = true;
				for (int i = 0; i < 6; i++) {
					zero &= data[pos + i] == 0;
					// Builds lowercase two-digit hex pairs joined by colons, for example
					// 00:1a:2b:3c:4d:5e.
					sb.append(i == 0 ? "" : ":").append(String.format("%02x", data[pos + i] & 0xff));
				}
				mac = zero ? null : sb.toString();
			}
		}
		if (mac == null) {
			mac = readArp().get(ip);
		}
		return new IP_MAC(ip, mac, name);
	}
	
	/** ip to mac of the complete entries of /proc/net/arp; empty where it cannot be read. */
	private static Map<String, String> readArp()
	{
		Map<String, String> arp = new HashMap<String, String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/net/arp"));
			String line = reader.readLine();  // header
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("[ ]+");
				// flag 0x2: the entry is complete
				if (fields.length >= 4 && (Integer.decode(fields[2]) & 0x2) != 0 && !"00:00:00:00:00:00".equals(fields[3])) {
					arp.put(fields[0], fields[3]);
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
			}
		}
		return arp;
	}
}
