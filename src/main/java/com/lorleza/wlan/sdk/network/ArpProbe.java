/*
 * Decides from the kernel ARP table, and failing that from DNS, whether isGatewayReachable reports
 * true. isGatewayReachable first has waitForArp poll checkArpTable, which parses /proc/net/arp,
 * stores the gateway's dotted address in gatewayIp and remembers the first nonzero gateway MAC in
 * gatewayMac; both fields persist on the instance across calls. Only when polling times out does
 * matchesSubnet resolve probe hosts against gatewayIp, so it relies on checkArpTable having run
 * first.
 */
package com.lorleza.wlan.sdk.network;

import android.net.DhcpInfo;

import com.lorleza.wlan.sdk.storage.LocalStore;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ArpProbe {
   private String gatewayIp;
   private static final String[] probeHosts = new String[]{"mail.163.com", "www.taobao.com", "www.jd.com"};
   /** LocalStore key: the hosts to resolve, comma-separated, in place of probeHosts. */
   public static final String PROBE_HOSTS_KEY = "ArpProbeHosts";
   private String gatewayMac = null;

   private static String intToIp(int i) {
      return String.valueOf(i & 255) + "." + (i >> 8 & 255) + "." + (i >> 16 & 255) + "." + (i >>> 24);
   }

   private static List resolveAll(String host) {
      if(host == null) {
         return null;
      } else {
         // Starting empty makes an unresolvable host yield an empty list rather than null; null
         // comes back only for a null host.
         InetAddress[] all = new InetAddress[0];

         try {
            all = InetAddress.getAllByName(host);
         } catch (UnknownHostException ignored) {
         }

         List list = new ArrayList();

         for(InetAddress address : all) {
            list.add(address.getHostAddress());
         }

         return list;
      }
   }

   // True when one of the hosts resolves into the gateway's /24 subnet.
   private boolean matchesSubnet(String[] hosts) {
      if(hosts != null && this.gatewayIp != null) {
         int sep = this.gatewayIp.lastIndexOf(".");
         if(sep == -1 || sep >= this.gatewayIp.length()) {
            return false;
         }

         String prefix = this.gatewayIp.substring(0, sep + 1);

         for(String host : hosts) {
            List ips = resolveAll(host);
            if(ips != null) {
               Iterator iterator = ips.iterator();

               while(iterator.hasNext()) {
                  String ip = (String)iterator.next();
                  if(ip != null && ip.startsWith(prefix)) {
                     return true;
                  }
               }
            }
         }
      }

      return false;
   }

   // Polls the ARP table every 100 ms for up to 2.5 seconds.
   private boolean waitForArp(DhcpInfo dhcp) {
      int timeout;
      // Checks with 2500, 2400 … 100 ms left, 25 times with a 100 ms sleep between; a hit leaves
      // timeout above zero so the result is true, and an interrupt only cuts one sleep short.
      for(timeout = 2500; timeout > 0 && !this.checkArpTable(dhcp); timeout -= 100) {
         try {
            Thread.sleep(100L);
         } catch (InterruptedException ignored) {
         }
      }

      return timeout > 0;
   }

   // True when the gateway's MAC changed or another ARP entry shares it.
   private boolean checkArpTable(DhcpInfo dhcp) {
      int first = dhcp.gateway & 255;
      int second = dhcp.gateway >> 8 & 255;
      int third = dhcp.gateway >> 16 & 255;
      int fourth = dhcp.gateway >>> 24;
      this.gatewayIp = String.valueOf(first) + "." + second + "." + third + "." + fourth;
      HashMap arpMap = new HashMap();
      BufferedReader br = null;

      Iterator iterator;
      try {
         br = new BufferedReader(new FileReader("/proc/net/arp"));
         // Skips the header row; the columns are IP, HW type, flags, HW address, mask and device,
         // so the MAC is field 3.
         br.readLine();

         String line;
         while((line = br.readLine()) != null) {
            String[] fields = line.split("[ ]+");
            if(fields.length >= 6) {
               String ip = fields[0];
               String mac = fields[3];
               if(ip != null && mac != null) {
                  arpMap.put(ip, mac);
               }
            }
         }
      } catch (Exception ignored) {
      } finally {
         if(br != null) {
            try {
               br.close();
            } catch (Exception ignored) {
            }
         }

      }

      String curMac = (String)arpMap.get(this.gatewayIp);
      // An all-zero MAC marks an incomplete entry and, like a missing gateway row, gives false
      // without recording anything.
      if(curMac != null && !curMac.equals("00:00:00:00:00:00")) {
         // The first valid MAC this instance sees becomes the baseline; later calls report true
         // once it differs.
         if(this.gatewayMac == null) {
            this.gatewayMac = curMac;
         } else if(!this.gatewayMac.equals(curMac)) {
            return true;
         }

         iterator = arpMap.entrySet().iterator();

         Map.Entry entry;
         // Returns true at the first other IP whose MAC equals the gateway's ignoring case, and
         // false once every entry has passed.
         do {
            if(!iterator.hasNext()) {
               return false;
            }

            entry = (Map.Entry)iterator.next();
         } while(entry.getKey().equals(this.gatewayIp) || !((String)entry.getValue()).equalsIgnoreCase(curMac));

         return true;
      } else {
         return false;
      }
   }

   public final boolean isGatewayReachable(DhcpInfo dhcp) {
      if(this.waitForArp(dhcp)) {
         return true;
      } else {
         return this.matchesSubnet(probeHosts());
      }
   }

   /** The hosts the PROBE_HOSTS_KEY setting gives, else probeHosts. */
   private static String[] probeHosts() {
      try {
         // Entries are split on commas without trimming, and any failure reading the store falls
         // back to the built-in list.
         String hosts = LocalStore.getInstance().getString(PROBE_HOSTS_KEY);
         if(hosts != null && hosts.length() > 0) {
            return hosts.split(",");
         }
      } catch (Throwable ignored) {
      }
      return probeHosts;
   }
}
