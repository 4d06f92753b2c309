/*
 * Keeps the SDK's Wi-Fi sessions in one JSON object keyed by session name (the SSID passed to
 * startSession). Each entry holds time and traffic quotas, start time and start byte count, an
 * offline flag and offline time, the account, a period and a heartbeat interval. startSession adds
 * an entry, saves the whole object through LocalStore under a hashed file name and posts
 * limitTask; restoreSessions reloads a recent enough file and posts the tasks again. enforceLimits
 * compares elapsed seconds and traffic with the quotas and ends sessions through breakSession and
 * endSession, which notify the app and drop the saved file once no session remains.
 * getCurrentStatus turns the same state into CurrentStatus objects.
 */
package com.lorleza.wlan.sdk.auth;

import android.net.TrafficStats;
import android.text.format.Time;

import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.core.DeviceInfo;
import com.lorleza.wlan.sdk.core.SdkEngine;
import com.lorleza.wlan.sdk.crypto.Crypto;
import com.lorleza.wlan.sdk.storage.LocalStore;
import com.lorleza.wlan.sdk.portal.PortalBase;
import com.lorleza.wlan.sdk.report.DeviceUtils;
import com.lorleza.wlan.sdk.report.ReportManager;
import com.lorleza.wlan.sdk.settings.Constants;
import com.lorleza.wlan.sdk.settings.SdkConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager
{
  private static final String TAG = "WLANSDK";
  /**
   * Single shared instance, created on the first getInstance call.
   */
  private static SessionManager instance = null;
  /**
   * Static, so a key or username set through the setters is shared by every caller; this class
   * only stores and returns them.
   */
  private static SecretKey secretKey = null;
  private static String username = null;
  private boolean enabled;
  /**
   * Received plus sent byte total from TrafficStats at the latest startSession; each entry also
   * keeps its own copy under START_TRAFFIC_KEY, which getElapsedTraffic reads.
   */
  private long lastTrafficBytes = 0L;
  /**
   * Set to now by every startSession, and breakSession reports it as the connect time, so with
   * several sessions it holds the latest start.
   */
  private Time connectTime = new Time();
  /**
   * Shared by markOffline and markAllOffline; its millisecond value is written into each entry's
   * OFFLINE_TIME_KEY.
   */
  private Time offlineTime = new Time();
  /**
   * endSession clears it when the last session ends, and restoreSessions posts heartbeatTask only
   * while it is false.
   */
  boolean scheduled = false;
  /**
   * Every read, write, save and restore in this class goes through this one object; the keys of an
   * entry are those written in startSession.
   */
  private JSONObject sessions = new JSONObject();
  public boolean running = true;
  /**
   * Reason attached to the next Offline notice; enforceLimits sets it before ending a session, and
   * endSession puts it back to OfflineNormal after sending.
   */
  WLANSDKManager.NotifyInfo offlineReason = WLANSDKManager.NotifyInfo.OfflineNormal;

  /**
   * Both tasks are kept as fields so the same Runnable can be posted again and, for limitTask,
   * cancelled with removeCallbacks in endSession.
   */
  Runnable heartbeatTask = new HeartbeatTask(this);
  Runnable limitTask = new SessionLimitTask(this);

  private SessionManager()
  {
    try
    {
      // If getting the handler or posting throws, the error is swallowed so getInstance still
      // returns an instance.
      SdkEngine.getHandler().postDelayed(this.heartbeatTask, SdkConfig.heartbeatIntervalMs);
    }
    catch (Throwable ignored)
    {
    }
  }

  /**
   * Whole seconds from a millisecond timestamp to now; TimeUnit truncates, so 2 500 ms gives 2.
   * Used with OFFLINE_TIME_KEY values.
   */
  private static long secondsSince(long since)
  {
    Time now = new Time();
    now.setToNow();
    return (long)Math.ceil(TimeUnit.MILLISECONDS.toSeconds(now.toMillis(true) - since));
  }

  /**
   * Returns an unset Time when the name has no entry or the value cannot be read.
   */
  private Time getStartTime(String name)
  {
    Time time = new Time();
    try
    {
      if (this.sessions.has(name))
        time.set(this.sessions.getJSONObject(name).getInt(Constants.START_TIME_KEY));
    }
    catch (Throwable ignored)
    {
    }
    return time;
  }

  public static SessionManager getInstance()
  {
    // The null check is repeated inside the lock so two threads that both pass the first check
    // build only one instance.
    if (instance == null)
    {
      synchronized (SessionManager.class)
      {
        if (instance == null)
          instance = new SessionManager();
      }
    }
    return instance;
  }

  public static String getUsername()
  {
    return username;
  }

  public static SecretKey getSecretKey()
  {
    return secretKey;
  }

  public static void setUsername(String name)
  {
    username = name;
  }

  public static void setSecretKey(SecretKey key)
  {
    secretKey = key;
  }

  /**
   * Writes only when the file already exists, so a file deleted by clearSavedSessions is not
   * recreated here.
   */
  private void saveSessionsIfPresent()
  {
    try
    {
      if (hasSavedSessions())
        LocalStore.getInstance().save(Crypto.hash(Constants.SESSION_FILE), this.sessions.toString().getBytes());
    }
    catch (Throwable ignored)
    {
    }
  }

  private void saveSessions()
  {
    try
    {
      LocalStore.getInstance().save(Crypto.hash(Constants.SESSION_FILE), this.sessions.toString().getBytes());
    }
    catch (Throwable ignored)
    {
    }
  }

  /**
   * The file name is always the hash of SESSION_FILE, the same name used by every save, read and
   * delete in this class.
   */
  private static boolean hasSavedSessions()
  {
    return LocalStore.exists(Crypto.hash(Constants.SESSION_FILE));
  }

  private static void clearSavedSessions()
  {
    try
    {
      LocalStore.delete(Crypto.hash(Constants.SESSION_FILE));
    }
    catch (Throwable ignored)
    {
    }
  }

  private void scheduleCheck()
  {
    try
    {
      SdkEngine.getHandler().postDelayed(new NetworkBlockCheckTask(this), SdkConfig.blockCheckDelayMs);
    }
    catch (Throwable ignored)
    {
    }
  }

  /**
   * Time quota in seconds; 0 for a null or unknown name or an unreadable value. enforceLimits
   * treats 0 or less as no time limit.
   */
  public final int getQuota(String name)
  {
    if ((name != null) && (this.sessions.has(name)))
    {
      try
      {
        return this.sessions.getJSONObject(name).getInt(Constants.TIME_QUOTA_KEY);
      }
      catch (JSONException ignored)
      {
      }
    }
    return 0;
  }

  /**
   * Seconds since the entry's start time: a start of 10 000 ms and a current time of 75 900 ms
   * give 65. A name without an entry, or any read error, gives 0.
   */
  public final long getElapsedSeconds(String name)
  {
    long seconds = 0L;
    try
    {
      if (this.sessions.has(name))
      {
        Time now = new Time();
        now.setToNow();
        seconds = (long)Math.ceil(TimeUnit.MILLISECONDS.toSeconds(now.toMillis(true) - this.sessions.getJSONObject(name).getLong(Constants.START_TIME_KEY)));
      }
      return seconds;
    }
    catch (Throwable ignored)
    {
    }
    return 0L;
  }

  /**
   * Three result shapes. SESSION_KEY naming a known session gives one status for it. SESSION_KEY
   * naming an unknown session gives a status built from null lookups, where hasSession and the
   * quotas are false and 0, followed by a carrier status. No SESSION_KEY gives one status per
   * session, or one carrier status when none exists. An exception returns whatever was added so
   * far.
   */
  public final ArrayList getCurrentStatus(JSONObject request)
  {
    ArrayList statuses = new ArrayList();
    Time startTime = new Time();
    try
    {
      if (request.has(Constants.SESSION_KEY))
      {
        String session = request.optString(Constants.SESSION_KEY);
        if (containsSession(session))
        {
          JSONObject entry = this.sessions.getJSONObject(session);
          String account = entry.getString(Constants.ACCOUNT_KEY);
          startTime.set(entry.getLong(Constants.START_TIME_KEY));
          LocalStore store = LocalStore.getInstance();
          StringBuilder key = new StringBuilder().append(Constants.SESSION_PREFIX);
          PortalBase.getInstance();
          // The portal user is the alphanumeric value after "username=" in the string stored under
          // SESSION_PREFIX plus the key PortalBase.buildKey makes from session and account.
          String portalUser = DeviceUtils.matchGroup(store.readString(key.append(PortalBase.buildKey(session, account)).toString()), "username=([A-Za-z0-9]*)");
          boolean wifiConnected = SdkEngine.getInstance().isWifiConnected();
          String bssid = SdkEngine.getInstance().getCurrentBssid();
          boolean hasSession = containsSession(session);
          long elapsedSeconds = getElapsedSeconds(session);
          long elapsedTraffic = getElapsedTraffic(session);
          int signalLevel = SdkEngine.getInstance().getSignalLevel();
          int linkSpeed = SdkEngine.getInstance().getLinkSpeed();
          String periodLimit = DeviceInfo.getInstance().getPeriodLimit();
          boolean carrierOnline = DeviceInfo.getInstance().isCarrierOnline();
          int timeQuota = getQuota(session);
          int trafficQuota = getTrafficQuota(session);
          WLANSDKManager.CurrentStatus status = new WLANSDKManager.CurrentStatus(wifiConnected, session, account, bssid, hasSession, startTime, elapsedSeconds, elapsedTraffic, signalLevel, linkSpeed, periodLimit, carrierOnline, timeQuota, trafficQuota, portalUser);
          statuses.add(status);
          return statuses;
        }
        boolean wifiConnected = SdkEngine.getInstance().isWifiConnected();
        String bssid = SdkEngine.getInstance().getCurrentBssid();
        boolean hasSession = containsSession(null);
        long elapsedSeconds = getElapsedSeconds(null);
        long elapsedTraffic = getElapsedTraffic(null);
        int signalLevel = SdkEngine.getInstance().getSignalLevel();
        int linkSpeed = SdkEngine.getInstance().getLinkSpeed();
        String periodLimit = DeviceInfo.getInstance().getPeriodLimit();
        boolean carrierOnline = DeviceInfo.getInstance().isCarrierOnline();
        int timeQuota = getQuota(null);
        int trafficQuota = getTrafficQuota(null);
        WLANSDKManager.CurrentStatus sessionStatus = new WLANSDKManager.CurrentStatus(wifiConnected, null, null, bssid, hasSession, startTime, elapsedSeconds, elapsedTraffic, signalLevel, linkSpeed, periodLimit, carrierOnline, timeQuota, trafficQuota, null);
        statuses.add(sessionStatus);
        boolean carrierWifiConnected = SdkEngine.getInstance().isWifiConnected();
        String carrier = DeviceInfo.getInstance().getCarrierSsid();
        String carrierAccount = DeviceInfo.getInstance().getCarrierAccount();
        String carrierBssid = SdkEngine.getInstance().getCurrentBssid();
        boolean anySession = hasSessions();
        int carrierSignalLevel = SdkEngine.getInstance().getSignalLevel();
        int carrierLinkSpeed = SdkEngine.getInstance().getLinkSpeed();
        String carrierPeriodLimit = DeviceInfo.getInstance().getPeriodLimit();
        boolean carrierIsOnline = DeviceInfo.getInstance().isCarrierOnline();
        // The carrier status carries the carrier SSID and account, whether any session exists, and
        // zero elapsed values and quotas.
        WLANSDKManager.CurrentStatus carrierStatus = new WLANSDKManager.CurrentStatus(carrierWifiConnected, carrier, carrierAccount, carrierBssid, anySession, startTime, 0L, 0L, carrierSignalLevel, carrierLinkSpeed, carrierPeriodLimit, carrierIsOnline, 0L, 0L, null);
        statuses.add(carrierStatus);
        return statuses;
      }
      if (hasSessions())
      {
        Iterator names = this.sessions.keys();
        while (names.hasNext())
        {
          String name = (String)names.next();
          JSONObject entry = this.sessions.getJSONObject(name);
          startTime.set(entry.getLong(Constants.START_TIME_KEY));
          LocalStore store = LocalStore.getInstance();
          StringBuilder key = new StringBuilder().append(Constants.SESSION_PREFIX);
          PortalBase.getInstance();
          // This path passes null as the account to buildKey, while the single-session path passes
          // the entry's account, so the two can read different stored strings.
          String portalUser = DeviceUtils.matchGroup(store.readString(key.append(PortalBase.buildKey(name, null)).toString()), "username=([A-Za-z0-9]*)");
          boolean wifiConnected = SdkEngine.getInstance().isWifiConnected();
          String account = entry.getString(Constants.ACCOUNT_KEY);
          String bssid = SdkEngine.getInstance().getCurrentBssid();
          boolean hasSession = containsSession(name);
          long elapsedSeconds = getElapsedSeconds(name);
          long elapsedTraffic = getElapsedTraffic(name);
          int signalLevel = SdkEngine.getInstance().getSignalLevel();
          int linkSpeed = SdkEngine.getInstance().getLinkSpeed();
          String periodLimit = DeviceInfo.getInstance().getPeriodLimit();
          boolean carrierOnline = DeviceInfo.getInstance().isCarrierOnline();
          int timeQuota = getQuota(name);
          int trafficQuota = getTrafficQuota(name);
          WLANSDKManager.CurrentStatus status = new WLANSDKManager.CurrentStatus(wifiConnected, name, account, bssid, hasSession, startTime, elapsedSeconds, elapsedTraffic, signalLevel, linkSpeed, periodLimit, carrierOnline, timeQuota, trafficQuota, portalUser);
          statuses.add(status);
        }
      }
      else
      {
        // With no session there is no stored start, so the status reports the current time.
        startTime.setToNow();
        boolean wifiConnected = SdkEngine.getInstance().isWifiConnected();
        String carrier = DeviceInfo.getInstance().getCarrierSsid();
        String carrierAccount = DeviceInfo.getInstance().getCarrierAccount();
        String bssid = SdkEngine.getInstance().getCurrentBssid();
        boolean anySession = hasSessions();
        int signalLevel = SdkEngine.getInstance().getSignalLevel();
        int linkSpeed = SdkEngine.getInstance().getLinkSpeed();
        String periodLimit = DeviceInfo.getInstance().getPeriodLimit();
        boolean carrierOnline = DeviceInfo.getInstance().isCarrierOnline();
        WLANSDKManager.CurrentStatus status = new WLANSDKManager.CurrentStatus(wifiConnected, carrier, carrierAccount, bssid, anySession, startTime, 0L, 0L, signalLevel, linkSpeed, periodLimit, carrierOnline, 0L, 0L, null);
        statuses.add(status);
      }
    }
    catch (Throwable ignored)
    {
    }
    return statuses;
  }

  /**
   * Checks every session against its quotas and offline period. With the carrier online it first
   * announces AvailableCarrier and resumes a carrier session that is marked offline. A session
   * under both quotas is ended only after staying offline for at least its period, and otherwise
   * may trigger a heartbeat. A session over a quota makes the engine disconnect while the carrier
   * is online; otherwise it is ended once it has been offline for its period. The map is saved
   * afterwards only if the file exists.
   */
  public final void enforceLimits()
  {
    Iterator names;
    try
    {
      // With no sessions this returns before DeviceInfo is refreshed or any notice is sent.
      if (!hasSessions())
        return;
      DeviceInfo.getInstance().refresh();
      if (DeviceInfo.getInstance().isCarrierOnline())
      {
        JSONObject notice = new JSONObject();
        ArrayList carriers = new ArrayList();
        carriers.add(DeviceInfo.getInstance().getCarrierSsid());
        notice.put(Constants.STATUS_KEY, WLANSDKManager.Status.AvailableCarrier);
        notice.put(Constants.SSID_LIST_KEY, carriers);
        SdkEngine.getInstance().dispatchResult(notice);
        if ((this.sessions.has(DeviceInfo.getInstance().getCarrierSsid())) && (getInstance().isMarkedOffline(DeviceInfo.getInstance().getCarrierSsid())))
          getInstance().resumeSession(DeviceInfo.getInstance().getCarrierSsid());
      }
      // Over a copy of the names: a session ended below is removed from sessions meanwhile.
      ArrayList nameCopy = new ArrayList();
      for (Iterator keys = this.sessions.keys(); keys.hasNext(); )
        nameCopy.add(keys.next());
      names = nameCopy.iterator();
    }
    catch (Throwable ignored)
    {
      return;
    }
    try
    {
      while (names.hasNext())
      {
        String name = (String)names.next();
        try
        {
          JSONObject entry = this.sessions.getJSONObject(name);
          long timeQuota = entry.getLong(Constants.TIME_QUOTA_KEY);
          long trafficQuota = entry.getLong(Constants.TRAFFIC_QUOTA_KEY);
          // A quota of 0 or less means unlimited; otherwise use must stay strictly below it. A
          // time quota of 3600 with 3600 elapsed seconds counts as reached.
          if (((timeQuota <= 0L) || (getElapsedSeconds(name) < timeQuota)) && ((trafficQuota <= 0L) || (getElapsedTraffic(name) < trafficQuota)))
          {
            if (isMarkedOffline(name))
            {
              long offlineSeconds = secondsSince(entry.getLong(Constants.OFFLINE_TIME_KEY));
              long period = entry.getLong(Constants.PERIOD_KEY);
              // PERIOD_KEY is in seconds here: a period of 120 ends a session that has been
              // offline for 120 seconds or more, with the OfflineCarrierPeriod reason.
              if (offlineSeconds >= period)
              {
                this.offlineReason = WLANSDKManager.NotifyInfo.OfflineCarrierPeriod;
                breakSession(name);
                continue;
              }
            }
            // Heartbeats are sent only for sessions without a time quota, and only when elapsed
            // seconds land exactly on a multiple of the interval: with an interval of 300, at 300,
            // 600 and so on.
            if (timeQuota == 0L)
            {
              int interval = entry.getInt(Constants.INTERVAL_KEY);
              if (interval > 0)
              {
                long elapsed = getElapsedSeconds(name);
                if ((elapsed > 0L) && (elapsed % interval == 0L))
                  SdkEngine.getInstance().sendHeartbeat();
              }
            }
            continue;
          }
          // The reason is set before either branch, so the next Offline notice reports
          // OfflineLimitationReached.
          this.offlineReason = WLANSDKManager.NotifyInfo.OfflineLimitationReached;
          if (DeviceInfo.getInstance().isCarrierOnline())
          {
            // The entry is kept here; it is removed only on a later pass, once the carrier is
            // offline and the session has been marked offline for its period.
            SdkEngine.getInstance().disconnectFrom(null);
            continue;
          }
          if (isMarkedOffline(name))
          {
            long offlineSeconds = secondsSince(entry.getLong(Constants.OFFLINE_TIME_KEY));
            int period = entry.getInt(Constants.PERIOD_KEY);
            if (offlineSeconds >= period)
              breakSession(name);
          }
        }
        catch (JSONException ignored)
        {
          // a malformed entry is skipped
        }
      }
      if (hasSavedSessions())
        LocalStore.getInstance().save(Crypto.hash(Constants.SESSION_FILE), this.sessions.toString().getBytes());
    }
    catch (Throwable ignored)
    {
    }
  }

  /**
   * Extends only a quota that is positive and not yet used up. With a quota of 600, 400 seconds
   * elapsed and 300 added, the quota becomes 900; at 700 elapsed it stays 600. A quota of 0 stays
   * unlimited. The change is not saved to the file here.
   */
  public final void addQuota(String name, int seconds, long traffic)
  {
    if (this.sessions.has(name))
    {
      try
      {
        JSONObject entry = this.sessions.getJSONObject(name);
        int timeQuota = entry.getInt(Constants.TIME_QUOTA_KEY);
        if (seconds > 0)
        {
          if (timeQuota > 0)
          {
            long elapsedSeconds = getElapsedSeconds(name);
            if (elapsedSeconds < timeQuota)
              timeQuota += seconds;
          }
        }
        long trafficQuota = entry.getLong(Constants.TRAFFIC_QUOTA_KEY);
        if (traffic > 0L)
        {
          if (trafficQuota > 0L)
          {
            long elapsedTraffic = getElapsedTraffic(name);
            if (elapsedTraffic < trafficQuota)
              trafficQuota += traffic;
          }
        }
        entry.put(Constants.TIME_QUOTA_KEY, timeQuota);
        entry.put(Constants.TRAFFIC_QUOTA_KEY, trafficQuota);
        this.sessions.put(name, entry);
      }
      catch (Throwable ignored)
      {
      }
    }
  }

  /**
   * Starting a session with an SSID that already has an entry replaces that entry, resetting its
   * start time, byte baseline and offline state.
   */
  public final void startSession(String ssid, String bssid, int timeQuota, long trafficQuota)
  {
    this.connectTime.setToNow();
    // TrafficStats totals count all device traffic, so elapsed traffic is measured from this
    // device-wide baseline.
    this.lastTrafficBytes = (TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes());
    try
    {
      JSONObject entry = new JSONObject();
      entry.put(Constants.TIME_QUOTA_KEY, timeQuota);
      entry.put(Constants.TRAFFIC_QUOTA_KEY, trafficQuota);
      entry.put(Constants.START_TIME_KEY, this.connectTime.toMillis(true));
      entry.put(Constants.START_TRAFFIC_KEY, this.lastTrafficBytes);
      entry.put(Constants.MARKED_OFFLINE_KEY, false);
      entry.put(Constants.OFFLINE_TIME_KEY, 0);
      entry.put(Constants.ACCOUNT_KEY, DeviceInfo.getInstance().getCarrierAccount());
      // Period and interval come from PortalBase for this ssid and bssid; enforceLimits compares
      // both with seconds.
      entry.put(Constants.PERIOD_KEY, PortalBase.getInstance().getLimit(ssid, bssid));
      entry.put(Constants.INTERVAL_KEY, PortalBase.getInstance().getInterval(ssid, bssid));
      this.sessions.put(ssid, entry);
      try
      {
        LocalStore.getInstance().save(Crypto.hash(Constants.SESSION_FILE), this.sessions.toString().getBytes());
      }
      catch (Throwable ignored)
      {
      }
      // Each call posts limitTask again, even when it is already pending.
      SdkEngine.getHandler().postDelayed(this.limitTask, SdkConfig.limitCheckIntervalMs);
    }
    catch (Throwable ignored)
    {
    }
  }

  public final boolean hasSessions()
  {
    return this.sessions.length() > 0;
  }

  /**
   * Null-safe check; getCurrentStatus relies on it being false for a null name.
   */
  public final boolean containsSession(String name)
  {
    return (name != null) && (this.sessions.has(name));
  }

  /**
   * Read as an int here, while enforceLimits and addQuota read the same value as a long; it is
   * compared with getElapsedTraffic, so its unit is kilobytes.
   */
  public final int getTrafficQuota(String name)
  {
    if ((name != null) && (this.sessions.has(name)))
    {
      try
      {
        return this.sessions.getJSONObject(name).getInt(Constants.TRAFFIC_QUOTA_KEY);
      }
      catch (JSONException ignored)
      {
      }
    }
    return 0;
  }

  /**
   * Bytes since the entry's baseline, in units of 1000 bytes rounded up: 2 500 bytes gives 3. A
   * name without an entry, or a read error, gives 0.
   */
  public final long getElapsedTraffic(String name)
  {
    long traffic = 0L;
    try
    {
      if (this.sessions.has(name))
      {
        long totalBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        long startBytes = this.sessions.getJSONObject(name).getLong(Constants.START_TRAFFIC_KEY);
        traffic = (long)Math.ceil((totalBytes - startBytes) / 1000.0D);
      }
      return traffic;
    }
    catch (Throwable ignored)
    {
    }
    return 0L;
  }

  /**
   * Returns the first name, in the JSON object's key order, whose entry is not marked offline;
   * null when there are no sessions or all are offline.
   */
  public final String getActiveSession()
  {
    if (this.sessions != null)
    {
      Iterator names = this.sessions.keys();
      while (names.hasNext())
      {
        String name = (String)names.next();
        try
        {
          if (!this.sessions.getJSONObject(name).getBoolean(Constants.MARKED_OFFLINE_KEY))
            return name;
        }
        catch (JSONException ignored)
        {
        }
      }
    }
    return null;
  }

  public final void markAllOffline()
  {
    // Skipped when there are no sessions or every one is already offline; otherwise all entries
    // get the same new offline time, including ones marked offline earlier.
    if ((hasSessions()) && (!allMarkedOffline()))
    {
      try
      {
        Iterator names = this.sessions.keys();
        this.offlineTime.setToNow();
        while (names.hasNext())
        {
          String name = (String)names.next();
          JSONObject entry = this.sessions.getJSONObject(name);
          entry.put(Constants.MARKED_OFFLINE_KEY, true);
          entry.put(Constants.OFFLINE_TIME_KEY, this.offlineTime.toMillis(true));
          this.sessions.put(name, entry);
        }
      }
      catch (JSONException ignored)
      {
      }
    }
  }

  /**
   * Removes the session, tells the app it went offline with the pending reason, then resets that
   * reason. Ending the last session cancels limitTask, clears scheduled and deletes the file.
   */
  public final void endSession(String name)
  {
    try
    {
      if (containsSession(name))
        this.sessions.remove(name);
      // The Offline notice is sent even when the name had no entry.
      JSONObject notice = new JSONObject();
      notice.put(Constants.STATUS_KEY, WLANSDKManager.Status.Offline);
      notice.put(Constants.REASON_KEY, this.offlineReason);
      SdkEngine.getInstance().dispatchResult(notice);
      this.offlineReason = WLANSDKManager.NotifyInfo.OfflineNormal;
      if (!hasSessions())
      {
        this.scheduled = false;
        SdkEngine.getHandler().removeCallbacks(this.limitTask);
        clearSavedSessions();
        return;
      }
    }
    catch (Throwable ignored)
    {
    }
  }

  /**
   * Loads the saved sessions only if the file is younger than sessionFileMaxAgeMs; an older file is
   * deleted. Returns true only when sessions were loaded.
   */
  public final boolean restoreSessions()
  {
    try
    {
      if (hasSavedSessions())
      {
        if (!LocalStore.isExpired(Crypto.hash(Constants.SESSION_FILE), (long)SdkConfig.sessionFileMaxAgeMs))
        {
          // Replaces the in-memory map as a whole with the file's contents.
          this.sessions = new JSONObject(new String(LocalStore.read(Crypto.hash(Constants.SESSION_FILE))));
          if (!this.scheduled)
            SdkEngine.getHandler().postDelayed(this.heartbeatTask, SdkConfig.heartbeatIntervalMs);
          SdkEngine.getHandler().postDelayed(this.limitTask, SdkConfig.limitCheckIntervalMs);
          return true;
        }
        clearSavedSessions();
      }
      return false;
    }
    catch (Throwable ignored)
    {
    }
    return false;
  }

  /**
   * An unknown name or an unreadable flag gives false.
   */
  public final boolean isMarkedOffline(String name)
  {
    if (this.sessions.has(name))
    {
      try
      {
        return this.sessions.getJSONObject(name).getBoolean(Constants.MARKED_OFFLINE_KEY);
      }
      catch (JSONException ignored)
      {
      }
    }
    return false;
  }

  public final void breakSession(String name) {
	  if (containsSession(name))
	  {
	    // Read before endSession removes the session, which would make both 0.
	    long seconds = getElapsedSeconds(name);
	    long traffic = getElapsedTraffic(name);
	    endSession(name);
	    long endTime = System.currentTimeMillis();
	    // The logout report uses connectTime, which is the latest startSession time rather than
	    // this entry's start time, and the current wall-clock time as the end.
	    ReportManager.getInstance().reportLogout(this.connectTime.toMillis(true), WLANSDKManager.Result.Break, endTime, seconds, traffic);
	    ReportManager.getInstance().startRetry(10);
	    DeviceInfo.getInstance().reset();
	  }
  }
  
  /**
   * With no sessions this gives false, not true. An entry whose flag cannot be read is skipped and
   * does not change the result.
   */
  public final boolean allMarkedOffline()
  {
    if (!hasSessions())
      return false;
    Iterator names = this.sessions.keys();
    boolean allOffline = true;
    while (names.hasNext())
    {
      String name = (String)names.next();
      try
      {
        boolean offline = this.sessions.getJSONObject(name).getBoolean(Constants.MARKED_OFFLINE_KEY);
        allOffline = allOffline & offline;
      }
      catch (JSONException ignored)
      {
      }
    }
    return allOffline;
  }

  public final void markOffline(String name)
  {
    if (containsSession(name))
    {
      // Calling it again moves the offline time forward, so the period in enforceLimits starts
      // counting again.
      this.offlineTime.setToNow();
      try
      {
        JSONObject entry = this.sessions.getJSONObject(name);
        entry.put(Constants.MARKED_OFFLINE_KEY, true);
        entry.put(Constants.OFFLINE_TIME_KEY, this.offlineTime.toMillis(true));
        this.sessions.put(name, entry);
      }
      catch (JSONException ignored)
      {
      }
    }
  }

  /**
   * Clears the offline flag but keeps the old offline time, and schedules a NetworkBlockCheckTask after
   * blockCheckDelayMs.
   */
  public final void resumeSession(String name)
  {
    if (containsSession(name))
    {
      try
      {
        JSONObject entry = this.sessions.getJSONObject(name);
        entry.put(Constants.MARKED_OFFLINE_KEY, false);
        this.sessions.put(name, entry);
      }
      catch (JSONException ignored)
      {
      }
      try
      {
        SdkEngine.getHandler().postDelayed(new NetworkBlockCheckTask(this), SdkConfig.blockCheckDelayMs);
      }
      catch (Throwable ignored)
      {
      }
    }
  }
}
