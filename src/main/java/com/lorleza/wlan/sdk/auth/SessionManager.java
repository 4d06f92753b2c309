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

/**
 * Keeps one JSON entry per session name with its quotas, start time and byte baseline, offline
 * flag and time, account, period and heartbeat interval, and mirrors the map to a local file under
 * a hashed name.
 */
public class SessionManager
{
  private static final String TAG = "WLANSDK";
  private static SessionManager instance = null;
  private static SecretKey secretKey = null;
  private static String username = null;
  private boolean enabled;
  private long lastTrafficBytes = 0L;
  private Time connectTime = new Time();
  private Time offlineTime = new Time();
  boolean scheduled = false;
  private JSONObject sessions = new JSONObject();
  public boolean running = true;
  /**
   * Read by the next endSession for its offline notice and then reset to OfflineNormal, so set it
   * just before ending a session.
   */
  WLANSDKManager.NotifyInfo offlineReason = WLANSDKManager.NotifyInfo.OfflineNormal;

  Runnable heartbeatTask = new HeartbeatTask(this);
  /**
   * Kept as a single instance so endSession can cancel it with removeCallbacks once the last
   * session ends.
   */
  Runnable limitTask = new SessionLimitTask(this);

  /**
   * Schedules the first check; any failure is swallowed so getInstance never throws, and the check
   * is then not scheduled here.
   */
  private SessionManager()
  {
    try
    {
      SdkEngine.getHandler().postDelayed(this.heartbeatTask, SdkConfig.pingTimeoutMs);
      return;
    }
    catch (Throwable localThrowable)
    {
    }
  }

  /**
   * Seconds since a millisecond timestamp. toSeconds truncates before ceil runs, so 2,500 ms gives
   * 2, not 3.
   */
  private static long secondsSince(long paramLong)
  {
    Time localTime = new Time();
    localTime.setToNow();
    return (long)Math.ceil(TimeUnit.MILLISECONDS.toSeconds(localTime.toMillis(true) - paramLong));
  }

  private Time getStartTime(String paramString)
  {
    Time localTime = new Time();
    try
    {
      if (this.sessions.has(paramString))
        localTime.set(this.sessions.getJSONObject(paramString).getInt(Constants.START_TIME_KEY));
    }
    catch (Throwable localThrowable)
    {
    }
    return localTime;
  }

  public static SessionManager getInstance()
  {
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

  public static void setUsername(String paramString)
  {
    username = paramString;
  }

  public static void setSecretKey(SecretKey paramSecretKey)
  {
    secretKey = paramSecretKey;
  }

  /**
   * Writes only when the file already exists, so it never recreates a file that endSession has
   * deleted.
   */
  private void saveSessionsIfPresent()
  {
    try
    {
      if (hasSavedSessions())
        LocalStore.getInstance().save(Crypto.hash(Constants.SESSION_FILE), this.sessions.toString().getBytes());
      return;
    }
    catch (Throwable localThrowable)
    {
    }
  }

  private void saveSessions()
  {
    try
    {
      LocalStore.getInstance().save(Crypto.hash(Constants.SESSION_FILE), this.sessions.toString().getBytes());
      return;
    }
    catch (Throwable localThrowable)
    {
    }
  }

  private static boolean hasSavedSessions()
  {
    return LocalStore.exists(Crypto.hash(Constants.SESSION_FILE));
  }

  private static void clearSavedSessions()
  {
    try
    {
      LocalStore.delete(Crypto.hash(Constants.SESSION_FILE));
      return;
    }
    catch (Throwable localThrowable)
    {
    }
  }

  private void scheduleCheck()
  {
    try
    {
      SdkEngine.getHandler().postDelayed(new NetworkBlockCheckTask(this), SdkConfig.idleTimeoutMs);
      return;
    }
    catch (Throwable localThrowable)
    {
    }
  }

  /**
   * Returns 0 for a null, unknown or unreadable session; enforceLimits reads 0 as no time limit.
   */
  public final int getQuota(String paramString)
  {
    if ((paramString != null) && (this.sessions.has(paramString)))
    {
      try
      {
        int i = this.sessions.getJSONObject(paramString).getInt(Constants.TIME_QUOTA_KEY);
        return i;
      }
      catch (JSONException localJSONException)
      {
      }
    }
    return 0;
  }

  /**
   * Whole seconds since the session start, or 0 when the session is missing, so a missing session
   * looks like one just started.
   */
  public final long getElapsedSeconds(String paramString)
  {
    long l = 0L;
    try
    {
      boolean bool = this.sessions.has(paramString);
      if (bool)
      {
        Time localTime = new Time();
        localTime.setToNow();
        l = (long)Math.ceil(TimeUnit.MILLISECONDS.toSeconds(localTime.toMillis(true) - this.sessions.getJSONObject(paramString).getLong(Constants.START_TIME_KEY)));
      }
      return l;
    }
    catch (Throwable localThrowable)
    {
    }
    return 0L;
  }

  /**
   * Builds the status list. A known session named in the request gives one entry; an unknown name
   * gives two, a blank session entry plus a carrier summary; no name gives one entry per session,
   * or one carrier summary if there are none. An exception returns what was collected so far.
   */
  public final ArrayList getCurrentStatus(JSONObject paramJSONObject)
  {
    ArrayList localArrayList = new ArrayList();
    Time localTime = new Time();
    try
    {
      DeviceInfo.getInstance();
      if (paramJSONObject.has(Constants.SESSION_KEY))
      {
        String str8 = paramJSONObject.optString(Constants.SESSION_KEY);
        if (containsSession(str8))
        {
          JSONObject localJSONObject2 = this.sessions.getJSONObject(str8);
          String str9 = localJSONObject2.getString(Constants.ACCOUNT_KEY);
          localTime.set(localJSONObject2.getLong(Constants.START_TIME_KEY));
          LocalStore localLocalStore2 = LocalStore.getInstance();
          StringBuilder localStringBuilder2 = new StringBuilder().append(Constants.SESSION_PREFIX);
          PortalBase.getInstance();
          String str10 = DeviceUtils.matchGroup(localLocalStore2.readString(localStringBuilder2.append(PortalBase.buildKey(str8, str9)).toString()), "username=([A-Za-z0-9]*)");
          boolean bool8 = SdkEngine.getInstance().isWifiConnected();
          String str11 = SdkEngine.getInstance().getCurrentBssid();
          boolean bool9 = containsSession(str8);
          long l2 = getElapsedSeconds(str8);
          long l3 = getElapsedTraffic(str8);
          int i2 = SdkEngine.getInstance().getSignalLevel();
          int i3 = SdkEngine.getInstance().getLinkSpeed();
          String str12 = DeviceInfo.getInstance().getPeriodLimit();
          boolean bool10 = DeviceInfo.getInstance().isCarrierOnline();
          int i4 = getQuota(str8);
          int i5 = getTrafficQuota(str8);
          WLANSDKManager.CurrentStatus localCurrentStatus = new WLANSDKManager.CurrentStatus(bool8, str8, str9, str11, bool9, localTime, l2, l3, i2, i3, str12, bool10, i4, i5, str10);
          localArrayList.add(localCurrentStatus);
          return localArrayList;
        }
        boolean bool6 = SdkEngine.getInstance().isWifiConnected();
        String str6 = SdkEngine.getInstance().getCurrentBssid();
        // containsSession and the getters all return false or 0 for null, so this entry carries no
        // session data.
        boolean bool7 = containsSession(null);
        long l1 = getElapsedSeconds(null);
        long l = getElapsedTraffic(null);
        int i = SdkEngine.getInstance().getSignalLevel();
        int j = SdkEngine.getInstance().getLinkSpeed();
        String str7 = DeviceInfo.getInstance().getPeriodLimit();
        boolean bool1 = DeviceInfo.getInstance().isCarrierOnline();
        int k = getQuota(null);
        int m = getTrafficQuota(null);
        WLANSDKManager.CurrentStatus localCurrentStatus1 = new WLANSDKManager.CurrentStatus(bool6, null, null, str6, bool7, localTime, l1, l, i, j, str7, bool1, k, m, null);
        localArrayList.add(localCurrentStatus1);
        boolean bool2 = SdkEngine.getInstance().isWifiConnected();
        String str2 = DeviceInfo.getInstance().getCarrierId();
        String str3 = DeviceInfo.getInstance().getCarrierAccount();
        String str4 = SdkEngine.getInstance().getCurrentBssid();
        boolean bool3 = hasSessions();
        int i1 = SdkEngine.getInstance().getSignalLevel();
        int i7 = SdkEngine.getInstance().getLinkSpeed();
        String str5 = DeviceInfo.getInstance().getPeriodLimit();
        boolean bool5 = DeviceInfo.getInstance().isCarrierOnline();
        long l4 = 0L;
        long l5 = 0L;
        WLANSDKManager.CurrentStatus localCurrentStatus2 = new WLANSDKManager.CurrentStatus(bool2, str2, str3, str4, bool3, localTime, l4, l5, i1, i7, str5, bool5, 0L, 0L, null);
        localArrayList.add(localCurrentStatus2);
        return localArrayList;
      }
      if (hasSessions())
      {
        Iterator localIterator = this.sessions.keys();
        while (localIterator.hasNext())
        {
          String str1 = (String)localIterator.next();
          JSONObject localJSONObject1 = this.sessions.getJSONObject(str1);
          localTime.set(localJSONObject1.getLong(Constants.START_TIME_KEY));
          LocalStore localLocalStore1 = LocalStore.getInstance();
          StringBuilder localStringBuilder1 = new StringBuilder().append(Constants.SESSION_PREFIX);
          PortalBase.getInstance();
          String str13 = DeviceUtils.matchGroup(localLocalStore1.readString(localStringBuilder1.append(PortalBase.buildKey(str1, null)).toString()), "username=([A-Za-z0-9]*)");
          boolean bool11 = SdkEngine.getInstance().isWifiConnected();
          String str14 = localJSONObject1.getString(Constants.ACCOUNT_KEY);
          String str15 = SdkEngine.getInstance().getCurrentBssid();
          boolean bool12 = containsSession(str1);
          long l6 = getElapsedSeconds(str1);
          long l7 = getElapsedTraffic(str1);
          int i8 = SdkEngine.getInstance().getSignalLevel();
          int i9 = SdkEngine.getInstance().getLinkSpeed();
          String str16 = DeviceInfo.getInstance().getPeriodLimit();
          boolean bool13 = DeviceInfo.getInstance().isCarrierOnline();
          int i10 = getQuota(str1);
          int i11 = getTrafficQuota(str1);
          WLANSDKManager.CurrentStatus localCurrentStatus3 = new WLANSDKManager.CurrentStatus(bool11, str1, str14, str15, bool12, localTime, l6, l7, i8, i9, str16, bool13, i10, i11, str13);
          localArrayList.add(localCurrentStatus3);
        }
      }
      else
      {
        // With no sessions the reported start time is the current time.
        localTime.setToNow();
        boolean bool14 = SdkEngine.getInstance().isWifiConnected();
        String str18 = DeviceInfo.getInstance().getCarrierId();
        String str19 = DeviceInfo.getInstance().getCarrierAccount();
        String str20 = SdkEngine.getInstance().getCurrentBssid();
        boolean bool15 = hasSessions();
        int i12 = SdkEngine.getInstance().getSignalLevel();
        int i13 = SdkEngine.getInstance().getLinkSpeed();
        String str21 = DeviceInfo.getInstance().getPeriodLimit();
        boolean bool16 = DeviceInfo.getInstance().isCarrierOnline();
        WLANSDKManager.CurrentStatus localCurrentStatus4 = new WLANSDKManager.CurrentStatus(bool14, str18, str19, str20, bool15, localTime, 0L, 0L, i12, i13, str21, bool16, 0L, 0L, null);
        localArrayList.add(localCurrentStatus4);
      }
    }
    catch (Throwable localThrowable)
    {
    }
    return localArrayList;
  }

  /**
   * Periodic pass over all sessions. An online carrier is announced and its offline-marked session
   * resumed before quotas are checked, so that session is not ended for its offline time below.
   */
  public final void enforceLimits()
  {
    Iterator localIterator;
    try
    {
      if (!hasSessions())
        return;
      DeviceInfo.getInstance().refresh();
      if (DeviceInfo.getInstance().isCarrierOnline())
      {
        JSONObject localJSONObject = new JSONObject();
        ArrayList localArrayList = new ArrayList();
        localArrayList.add(DeviceInfo.getInstance().getCarrierId());
        localJSONObject.put(Constants.STATUS_KEY, WLANSDKManager.Status.AvailableCarrier);
        localJSONObject.put(Constants.CARRIER_LIST_KEY, localArrayList);
        SdkEngine.getInstance().dispatchResult(localJSONObject);
        if ((this.sessions.has(DeviceInfo.getInstance().getCarrierId())) && (getInstance().isMarkedOffline(DeviceInfo.getInstance().getCarrierId())))
          getInstance().resumeSession(DeviceInfo.getInstance().getCarrierId());
      }
      // Over a copy of the names: a session ended below is removed from sessions meanwhile.
      ArrayList localNames = new ArrayList();
      for (Iterator localKeys = this.sessions.keys(); localKeys.hasNext(); )
        localNames.add(localKeys.next());
      localIterator = localNames.iterator();
    }
    catch (Throwable localThrowable1)
    {
      return;
    }
    try
    {
      while (localIterator.hasNext())
      {
        String str1 = (String)localIterator.next();
        try
        {
          JSONObject localJSONObject2 = this.sessions.getJSONObject(str1);
          long l1 = localJSONObject2.getLong(Constants.TIME_QUOTA_KEY);
          long l2 = localJSONObject2.getLong(Constants.TRAFFIC_QUOTA_KEY);
          // A quota of 0 or less means unlimited; with a time quota of 3600 a session passes while
          // elapsed seconds are below 3600 and is over the limit from 3600 on.
          if (((l1 <= 0L) || (getElapsedSeconds(str1) < l1)) && ((l2 <= 0L) || (getElapsedTraffic(str1) < l2)))
          {
            if (isMarkedOffline(str1))
            {
              // Offline duration and period are both compared in seconds; once the period is used
              // up the session is ended even though its quota remains.
              long l4 = secondsSince(localJSONObject2.getLong(Constants.OFFLINE_TIME_KEY));
              long l5 = localJSONObject2.getLong(Constants.PERIOD_KEY);
              if (l4 >= l5)
              {
                this.offlineReason = WLANSDKManager.NotifyInfo.OfflineCarrierPeriod;
                breakSession(str1);
                continue;
              }
            }
            if (l1 == 0L)
            {
              int i = localJSONObject2.getInt(Constants.INTERVAL_KEY);
              if (i > 0)
              {
                long l6 = getElapsedSeconds(str1);
                // Only an exact multiple sends a heartbeat, so with interval 60 it fires at 60,
                // 120 and so on, and only if this pass runs during that second.
                if ((l6 > 0L) && (l6 % i == 0L))
                  SdkEngine.getInstance().sendHeartbeat();
              }
            }
            continue;
          }
          this.offlineReason = WLANSDKManager.NotifyInfo.OfflineLimitationReached;
          if (DeviceInfo.getInstance().isCarrierOnline())
          {
            // Only the connection is dropped here; the session entry itself is not removed in this
            // pass.
            SdkEngine.getInstance().disconnectFrom(null);
            continue;
          }
          if (isMarkedOffline(str1))
          {
            long l7 = secondsSince(localJSONObject2.getLong(Constants.OFFLINE_TIME_KEY));
            int j = localJSONObject2.getInt(Constants.PERIOD_KEY);
            if (l7 >= j)
              breakSession(str1);
          }
        }
        catch (JSONException localJSONException)
        {
          // a malformed entry is skipped
        }
      }
      // Saved only if a file already exists, matching saveSessionsIfPresent.
      if (hasSavedSessions())
        LocalStore.getInstance().save(Crypto.hash(Constants.SESSION_FILE), this.sessions.toString().getBytes());
    }
    catch (Throwable localThrowable2)
    {
    }
  }

  /**
   * Adds time and traffic quota only when the amount is positive and the quota is limited and not
   * yet used up: quota 3600 with 1000 s elapsed plus 600 gives 4200, but with 3700 s elapsed it
   * stays 3600. The change is not written to the file here.
   */
  public final void addQuota(String paramString, int paramInt, long paramLong)
  {
    if (this.sessions.has(paramString))
    {
      try
      {
        JSONObject localJSONObject = this.sessions.getJSONObject(paramString);
        int i = localJSONObject.getInt(Constants.TIME_QUOTA_KEY);
        int j = i;
        if (paramInt > 0)
        {
          if (j > 0)
          {
            long l = getElapsedSeconds(paramString);
            if (l < j)
              j += paramInt;
          }
        }
        long k = localJSONObject.getLong(Constants.TRAFFIC_QUOTA_KEY);
        if (paramLong > 0L)
        {
          long l3 = k;
          if (l3 > 0L)
          {
            long l2 = getElapsedTraffic(paramString);
            if (l2 < k)
              k += paramLong;
          }
        }
        localJSONObject.put(Constants.TIME_QUOTA_KEY, j);
        localJSONObject.put(Constants.TRAFFIC_QUOTA_KEY, k);
        this.sessions.put(paramString, localJSONObject);
        return;
      }
      catch (Throwable localThrowable)
      {
      }
    }
  }

  /**
   * Starts or replaces the session under this name, storing the start time and current byte count
   * as baselines, and saves the file at once so restoreSessions can find it.
   */
  public final void startSession(String paramString1, String paramString2, int paramInt, long paramLong)
  {
    this.connectTime.setToNow();
    // TrafficStats totals count all interfaces since boot, so session traffic is measured against
    // this device-wide baseline.
    this.lastTrafficBytes = (TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes());
    try
    {
      JSONObject localJSONObject = new JSONObject();
      localJSONObject.put(Constants.TIME_QUOTA_KEY, paramInt);
      localJSONObject.put(Constants.TRAFFIC_QUOTA_KEY, paramLong);
      // connectTime is shared by all sessions; breakSession reports the start of the most recently
      // started one.
      localJSONObject.put(Constants.START_TIME_KEY, this.connectTime.toMillis(true));
      localJSONObject.put(Constants.START_TRAFFIC_KEY, this.lastTrafficBytes);
      localJSONObject.put(Constants.MARKED_OFFLINE_KEY, false);
      localJSONObject.put(Constants.OFFLINE_TIME_KEY, 0);
      localJSONObject.put(Constants.ACCOUNT_KEY, DeviceInfo.getInstance().getCarrierAccount());
      localJSONObject.put(Constants.PERIOD_KEY, PortalBase.getInstance().getLimit(paramString1, paramString2));
      localJSONObject.put(Constants.INTERVAL_KEY, PortalBase.getInstance().getInterval(paramString1, paramString2));
      this.sessions.put(paramString1, localJSONObject);
      try
      {
        LocalStore.getInstance().save(Crypto.hash(Constants.SESSION_FILE), this.sessions.toString().getBytes());
      }
      catch (Throwable localThrowable2)
      {
      }
      SdkEngine.getHandler().postDelayed(this.limitTask, SdkConfig.uploadIntervalMs);
    }
    catch (Throwable localThrowable1)
    {
    }
  }

  public final boolean hasSessions()
  {
    return this.sessions.length() > 0;
  }

  public final boolean containsSession(String paramString)
  {
    return (paramString != null) && (this.sessions.has(paramString));
  }

  public final int getTrafficQuota(String paramString)
  {
    if ((paramString != null) && (this.sessions.has(paramString)))
    {
      try
      {
        int i = this.sessions.getJSONObject(paramString).getInt(Constants.TRAFFIC_QUOTA_KEY);
        return i;
      }
      catch (JSONException localJSONException)
      {
      }
    }
    return 0;
  }

  /**
   * Traffic since the session start in units of 1000 bytes, rounded up: 1,500 bytes gives 2. The
   * traffic quota is compared in the same unit.
   */
  public final long getElapsedTraffic(String paramString)
  {
    long l1 = 0L;
    try
    {
      boolean bool = this.sessions.has(paramString);
      if (bool)
      {
        long l2 = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        long i = this.sessions.getJSONObject(paramString).getLong(Constants.START_TRAFFIC_KEY);
        l1 = (long)Math.ceil((l2 - i) / 1000.0D);
      }
      return l1;
    }
    catch (Throwable localThrowable)
    {
    }
    return 0L;
  }

  /**
   * Returns the first session not marked offline, or null. JSONObject key order is not guaranteed,
   * so with several online sessions which one is returned is unspecified.
   */
  public final String getActiveSession()
  {
    if (this.sessions != null)
    {
      Iterator localIterator = this.sessions.keys();
      while (localIterator.hasNext())
      {
        String str = (String)localIterator.next();
        try
        {
          if (!this.sessions.getJSONObject(str).getBoolean(Constants.MARKED_OFFLINE_KEY))
            return str;
        }
        catch (JSONException localJSONException)
        {
        }
      }
    }
    return null;
  }

  /**
   * All entries get one shared timestamp, including ones already offline, whose earlier offline
   * time is overwritten. Nothing is saved to the file here.
   */
  public final void markAllOffline()
  {
    if ((hasSessions()) && (!allMarkedOffline()))
    {
      try
      {
        Iterator localIterator = this.sessions.keys();
        this.offlineTime.setToNow();
        while (localIterator.hasNext())
        {
          String str = (String)localIterator.next();
          JSONObject localJSONObject = this.sessions.getJSONObject(str);
          localJSONObject.put(Constants.MARKED_OFFLINE_KEY, true);
          localJSONObject.put(Constants.OFFLINE_TIME_KEY, this.offlineTime.toMillis(true));
          this.sessions.put(str, localJSONObject);
        }
      }
      catch (JSONException localJSONException)
      {
      }
    }
  }

  /**
   * Removes the session, tells the app it went offline with the pending reason, then resets that
   * reason. Ending the last session cancels limitTask, clears scheduled and deletes the file.
   */
  public final void endSession(String paramString)
  {
    try
    {
      if (containsSession(paramString))
        this.sessions.remove(paramString);
      JSONObject localJSONObject = new JSONObject();
      localJSONObject.put(Constants.STATUS_KEY, WLANSDKManager.Status.Offline);
      localJSONObject.put(Constants.REASON_KEY, this.offlineReason);
      SdkEngine.getInstance().dispatchResult(localJSONObject);
      this.offlineReason = WLANSDKManager.NotifyInfo.OfflineNormal;
      if (!hasSessions())
      {
        this.scheduled = false;
        SdkEngine.getHandler().removeCallbacks(this.limitTask);
        clearSavedSessions();
        return;
      }
    }
    catch (Throwable localThrowable)
    {
    }
  }

  /**
   * Loads the saved sessions only if the file is younger than scanIntervalMs; an older file is
   * deleted. Returns true only when sessions were loaded.
   */
  public final boolean restoreSessions()
  {
    try
    {
      if (hasSavedSessions())
      {
        LocalStore.getInstance();
        if (!LocalStore.isExpired(Crypto.hash(Constants.SESSION_FILE), (long)SdkConfig.scanIntervalMs))
        {
          this.sessions = new JSONObject(new String(LocalStore.read(Crypto.hash(Constants.SESSION_FILE))));
          if (!this.scheduled)
            SdkEngine.getHandler().postDelayed(this.heartbeatTask, SdkConfig.pingTimeoutMs);
          SdkEngine.getHandler().postDelayed(this.limitTask, SdkConfig.uploadIntervalMs);
          return true;
        }
        clearSavedSessions();
      }
      return false;
    }
    catch (Throwable localThrowable)
    {
    }
    return false;
  }

  public final boolean isMarkedOffline(String paramString)
  {
    if (this.sessions.has(paramString))
    {
      try
      {
        boolean bool = this.sessions.getJSONObject(paramString).getBoolean(Constants.MARKED_OFFLINE_KEY);
        return bool;
      }
      catch (JSONException localJSONException)
      {
      }
    }
    return false;
  }

  /**
   * Does nothing for an unknown session. The app gets the offline notice from endSession before
   * the logout report is sent and the device state is reset.
   */
  public final void breakSession(String paramString) {
	  if (containsSession(paramString))
	  {
	    // Read before endSession removes the session, which would make both 0.
	    long seconds = getElapsedSeconds(paramString);
	    long traffic = getElapsedTraffic(paramString);
	    endSession(paramString);
	    long l = System.currentTimeMillis();
	    ReportManager.getInstance().reportLogout(this.connectTime.toMillis(true), WLANSDKManager.Result.Break, l, seconds, traffic);
	    ReportManager.getInstance().startRetry(10);
	    DeviceInfo.getInstance().reset();
	  }
  }
  
  /**
   * False when there are no sessions; an entry without a readable flag does not count against the
   * result.
   */
  public final boolean allMarkedOffline()
  {
    if (!hasSessions())
      return false;
    Iterator localIterator = this.sessions.keys();
    boolean bool1 = true;
    while (localIterator.hasNext())
    {
      String str = (String)localIterator.next();
      try
      {
        boolean bool2 = this.sessions.getJSONObject(str).getBoolean(Constants.MARKED_OFFLINE_KEY);
        bool1 = bool1 & bool2;
      }
      catch (JSONException localJSONException)
      {
      }
    }
    return bool1;
  }

  /**
   * Not written to the file here; enforceLimits later compares the stamped time against the
   * session period.
   */
  public final void markOffline(String paramString)
  {
    if (containsSession(paramString))
    {
      this.offlineTime.setToNow();
      try
      {
        JSONObject localJSONObject = this.sessions.getJSONObject(paramString);
        localJSONObject.put(Constants.MARKED_OFFLINE_KEY, true);
        localJSONObject.put(Constants.OFFLINE_TIME_KEY, this.offlineTime.toMillis(true));
        this.sessions.put(paramString, localJSONObject);
      }
      catch (JSONException localJSONException)
      {
      }
    }
  }

  /**
   * Clears the offline flag but keeps the old offline time, and schedules a NetworkBlockCheckTask after
   * idleTimeoutMs.
   */
  public final void resumeSession(String paramString)
  {
    if (containsSession(paramString))
    {
      try
      {
        JSONObject localJSONObject = this.sessions.getJSONObject(paramString);
        localJSONObject.put(Constants.MARKED_OFFLINE_KEY, false);
        this.sessions.put(paramString, localJSONObject);
      }
      catch (JSONException localJSONException)
      {
      }
      try
      {
        SdkEngine.getHandler().postDelayed(new NetworkBlockCheckTask(this), SdkConfig.idleTimeoutMs);
      }
      catch (Throwable localThrowable)
      {
      }
    }
  }
}
