/*
 * Fetches a probe page over HTTP and classifies the network as "block", "ok" or "portal" from
 * whether the page could be read and whether its body contains probeToken.
 */
package com.lorleza.wlan.sdk.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.lorleza.wlan.sdk.portal.PortalBase;

public final class PortalChecker {
   private static String portalValue = "portal";
   private static String blockValue = "block";
   private static String okValue = "ok";
   public static final String probeUrl = "http://portal-check.example/tag";
   public static final String probeToken = "x8b3AcG";

   public static String probeConnectivity() {
      HttpURLConnection conn = null;
      InputStream is = null;
      ByteArrayOutputStream baos = null;
      String result = null;

      // Tries the probe page up to twice; only I/O failures lead to a retry.
      for(int maxRetries = 2; maxRetries > 0; --maxRetries) {
         try {
            // The address comes from PortalBase.probeUrl rather than this class's probeUrl field.
            URL url = new URL(PortalBase.probeUrl);
            conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(2000);
            is = conn.getInputStream();
            baos = new ByteArrayOutputStream();

            while(true) {
               int read;
               if((read = is.read()) != -1) {
                  baos.write(read);
                  continue;
               }

               // Bytes are decoded with the platform default charset.
               result = new String(baos.toByteArray());
               break;
            }
            break;
         } catch (IOException ioException) {
            result = blockValue;
         } finally {
            if(baos != null) {
               try {
                  baos.close();
               } catch (IOException ignored) {
               }
            }

            if(is != null) {
               try {
                  is.close();
               } catch (IOException ignored) {
               }
            }

            if(conn != null) {
               conn.disconnect();
            }

         }
      }

      if(blockValue.equals(result)) {
         return result;
      } else {
         // Any readable body lacking the token, including an empty one, counts as portal.
         return result != null && result.contains(probeToken)?okValue:portalValue;
      }
   }
}
