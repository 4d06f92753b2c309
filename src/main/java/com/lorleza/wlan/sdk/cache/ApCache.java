/*
 * Keeps access point records in one SQLite table through a lazily built singleton helper.
 * getInstance builds the helper and fills in the encoded table and column names, and onCreate uses
 * those names to make the table when the database is first opened. Writers turn JSON records into
 * encrypted ContentValues, loadAll reads rows back by column position and decrypts them, and
 * deleteOlderThan prunes by the stored write time. Every method swallows its errors, so failures
 * show up only as missing rows, -1 or an empty map.
 */
package com.lorleza.wlan.sdk.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorleza.wlan.sdk.crypto.Crypto;
import com.lorleza.wlan.sdk.report.DeviceUtils;
import com.lorleza.wlan.sdk.settings.Constants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Single shared SQLite store of access point records keyed by id. Ids, BSSIDs, names and data pass
 * through encryptValue before storage and decryptValue when read. Type, state, flag and time are
 * stored as plain integers.
 */
public class ApCache extends SQLiteOpenHelper {
   /**
    * Raising this makes SQLiteOpenHelper call onUpgrade, which drops every cached row.
    */
   private static final int DATABASE_VERSION = 1;
   /**
    * The database file uses the plain cache name; only the table inside gets the encoded form.
    */
   private static String dbName = Constants.CACHE_NAME;
   /**
    * These names are static and shared. They stay null until the constructor runs, and any SQL
    * concatenated before then would contain the text "null".
    */
   private static String tableName = null;
   private static String bssidColumn = null;
   private static String keyColumn = null;
   private static String nameColumn = null;
   private static String dataColumn = null;
   private static String typeColumn = null;
   private static String stateColumn = null;
   private static String flagColumn = null;
   private static String timeColumn = null;
   private static ApCache instance = null;

   /**
    * The static name fields are filled here, before any getReadableDatabase or getWritableDatabase
    * call can run onCreate, which builds its SQL from them. If encoding throws, the remaining
    * names stay null.
    */
   private ApCache(Context context) {
      // super only records the name and version. The database is opened later, on the first
      // getReadableDatabase or getWritableDatabase call.
      super(context, dbName, null, DATABASE_VERSION);

      // Table and column names are stored in encoded form.
      try {
         tableName = Crypto.encode(Constants.CACHE_NAME);
         bssidColumn = Crypto.encode(Constants.FIELD_BSSID);
         keyColumn = Crypto.encode(Constants.FIELD_ID);
         nameColumn = Crypto.encode(Constants.FIELD_NAME);
         typeColumn = Crypto.encode(Constants.FIELD_TYPE);
         stateColumn = Crypto.encode(Constants.FIELD_STATE);
         flagColumn = Crypto.encode(Constants.FIELD_FLAG);
         dataColumn = Crypto.encode(Constants.FIELD_DATA);
         timeColumn = Crypto.encode(Constants.FIELD_TIME);
      } catch (Throwable ignored) {
      }

   }

   /**
    * Row count, or -1 when the query fails.
    */
   private int getCount() {
      int count = -1;

      Cursor cursor;
      try {
         // Counting loads every row through a cursor.
         String strSQL = "SELECT * FROM " + tableName;
         SQLiteDatabase db = this.getReadableDatabase();
         cursor = db.rawQuery(strSQL, null);
         count = cursor.getCount();
         cursor.close();
      } catch (Throwable ignored) {
      }

      return count;
   }

   /**
    * Rewrites every column except id for the row with a matching id, and resets time to now.
    * Returns the number of rows changed, which is 0 when no row matches. Returns -1 when id,
    * bssid, type or state is missing or the write fails.
    */
   private int updateRecord(JSONObject json) {
      // Stays -1 if anything below throws.
      int updateRow = -1;

      try {
         long now = System.currentTimeMillis();
         SQLiteDatabase db = this.getWritableDatabase();
         ContentValues c = new ContentValues();
         // getString and getInt throw when bssid, type or state is missing, and control then lands
         // in the catch.
         c.put(bssidColumn, encryptValue(json.getString(Constants.FIELD_BSSID)));
         // A missing name or data value becomes "" through optString, and encryptValue keeps it
         // "".
         c.put(nameColumn, encryptValue(json.optString(Constants.FIELD_NAME)));
         c.put(typeColumn, json.getInt(Constants.FIELD_TYPE));
         c.put(stateColumn, json.getInt(Constants.FIELD_STATE));
         // A missing flag is stored as 0.
         c.put(flagColumn, json.optInt(Constants.FIELD_FLAG));
         c.put(dataColumn, encryptValue(json.optString(Constants.FIELD_DATA)));
         c.put(timeColumn, now);
         // The match is on the encrypted id, so a row is found only if encryptValue returns the
         // same text it returned at insert.
         updateRow = db.update(tableName, c, keyColumn + " = ?", new String[]{encryptValue(json.getString(Constants.FIELD_ID))});
      } catch (Throwable ignored) {
      }

      return updateRow;
   }

   /**
    * The Context from the first call builds the only instance. Contexts passed later are ignored.
    */
   public static ApCache getInstance(Context context) {
      if(instance == null) {
         synchronized(ApCache.class) {
            // The second null check under the lock stops two first callers from each building an
            // instance.
            if(instance == null) {
               instance = new ApCache(context);
            }
         }
      }

      return instance;
   }

   /**
    * Returns "" for null or empty input and when encryption throws, so such values are stored as
    * empty strings.
    */
   private static String encryptValue(String str) {
      String s = "";

      try {
         // isNotEmpty gates the call, so empty text never reaches Crypto.
         if(DeviceUtils.isNotEmpty(str)) {
            s = Crypto.encrypt(str, 9);
         }
      } catch (Throwable ignored) {
      }

      return s;
   }

   /**
    * The table declares id UNIQUE ON CONFLICT replace, so inserting an existing id replaces the
    * whole row. If id, bssid, type or state is missing, the insert is skipped without notice.
    */
   private void insertRecord(JSONObject json) {
      try {
         long now = System.currentTimeMillis();
         SQLiteDatabase db = this.getWritableDatabase();
         ContentValues values = new ContentValues();
         // A missing id throws here, before any row is written.
         values.put(keyColumn, encryptValue(json.getString(Constants.FIELD_ID)));
         values.put(bssidColumn, encryptValue(json.getString(Constants.FIELD_BSSID)));
         values.put(nameColumn, encryptValue(json.optString(Constants.FIELD_NAME)));
         values.put(typeColumn, json.getInt(Constants.FIELD_TYPE));
         values.put(stateColumn, json.getInt(Constants.FIELD_STATE));
         values.put(flagColumn, json.optInt(Constants.FIELD_FLAG));
         values.put(dataColumn, encryptValue(json.optString(Constants.FIELD_DATA)));
         values.put(timeColumn, now);
         // The returned row id, which is -1 on error, is not checked.
         db.insert(tableName, null, values);
         // Closes the shared database, and the next getWritableDatabase call opens it again.
         db.close();
      } catch (Throwable ignored) {
      }

   }

   /**
    * Returns "" for null or empty input and when decryption throws.
    */
   private static String decryptValue(String str) {
      String s = "";

      try {
         if(DeviceUtils.isNotEmpty(str)) {
            // A value stored as "" after a failed encryption reads back as "" here.
            s = Crypto.decrypt(str, 9);
         }
      } catch (Throwable ignored) {
      }

      return s;
   }

   private void deleteRecord(JSONObject json) {
      try {
         SQLiteDatabase db = this.getWritableDatabase();
         // Matches on the encrypted id, as updateRecord does. A missing id throws, and nothing is
         // deleted.
         db.delete(tableName, keyColumn + " = ?", new String[]{encryptValue(json.getString(Constants.FIELD_ID))});
         db.close();
      } catch (Throwable ignored) {
      }

   }

   /**
    * Maps each decrypted id to its record, or returns an empty map on failure. The time column is
    * not returned.
    */
   public final HashMap loadAll() {
      String queryFields = "SELECT * FROM " + tableName;
      HashMap result = new HashMap();

      try {
         SQLiteDatabase db = this.getWritableDatabase();
         Cursor cursor = db.rawQuery(queryFields, null);
         if(cursor != null) {
            // An empty table skips the loop and returns an empty map.
            if(cursor.moveToFirst()) {
               do {
                  JSONObject elem = new JSONObject();
                  // Columns are read by position 0 to 6, so this depends on the column order in
                  // onCreate.
                  String key = decryptValue(cursor.getString(0));
                  elem.put(Constants.FIELD_ID, key);
                  elem.put(Constants.FIELD_BSSID, decryptValue(cursor.getString(1)));
                  elem.put(Constants.FIELD_NAME, decryptValue(cursor.getString(2)));
                  // type, state and flag were stored as plain integers, so they are read without
                  // decryption.
                  elem.put(Constants.FIELD_TYPE, cursor.getInt(3));
                  elem.put(Constants.FIELD_STATE, cursor.getInt(4));
                  elem.put(Constants.FIELD_FLAG, cursor.getInt(5));
                  elem.put(Constants.FIELD_DATA, decryptValue(cursor.getString(6)));
                  // Rows whose id decrypts to "" share one key, so only the last of them is kept.
                  result.put(key, elem);
               } while(cursor.moveToNext());
            }

            cursor.close();
         }

         db.close();
      } catch (Throwable ignored) {
      }

      return result;
   }

   /**
    * timelimitMS is an absolute cutoff in epoch milliseconds, compared with the stored write time.
    * To drop rows older than one day, pass System.currentTimeMillis() - 86400000.
    */
   public final void deleteOlderThan(long timelimitMS) {
      try {
         SQLiteDatabase db = this.getWritableDatabase();
         // The cutoff is written into the SQL as a number, so 1000 gives "DELETE FROM <table>
         // WHERE <time> < 1000". Rows stamped exactly at the cutoff stay.
         db.execSQL("DELETE FROM " + tableName + " WHERE " + timeColumn + " < " + String.valueOf(timelimitMS));
         db.close();
      } catch (Throwable ignored) {
      }

   }

   /**
    * Map keys are ignored, and each row's id comes from the JSON value. Rows are inserted one at a
    * time without a transaction. An entry that throws stops the loop, and rows written before it
    * stay.
    */
   public final void insertAll(HashMap map) {
      try {
         SQLiteDatabase db = this.getWritableDatabase();
         ContentValues values = new ContentValues();
         // The whole batch shares one timestamp, so deleteOlderThan removes or keeps these rows
         // together.
         long t = System.currentTimeMillis();
         // HashMap order is unspecified. When two values share an id, whichever is inserted last
         // survives.
         Iterator iterator = map.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            // A value that is not a JSONObject throws ClassCastException and ends the batch.
            JSONObject json = (JSONObject)entry.getValue();
            // values is reused across entries. Every column is put again on each pass, so nothing
            // carries over from the previous entry.
            values.put(keyColumn, encryptValue(json.getString(Constants.FIELD_ID)));
            values.put(bssidColumn, encryptValue(json.getString(Constants.FIELD_BSSID)));
            values.put(nameColumn, encryptValue(json.optString(Constants.FIELD_NAME)));
            values.put(typeColumn, json.getInt(Constants.FIELD_TYPE));
            values.put(stateColumn, json.getInt(Constants.FIELD_STATE));
            values.put(flagColumn, json.optInt(Constants.FIELD_FLAG));
            values.put(dataColumn, encryptValue(json.optString(Constants.FIELD_DATA)));
            values.put(timeColumn, t);
            // Rows with existing ids are replaced by the table's conflict clause, and failed
            // inserts are not reported.
            db.insert(tableName, null, values);
         }

         db.close();
      } catch (Throwable ignored) {
      }

   }

   @Override
   public void onCreate(SQLiteDatabase db) {
      // This column order defines the positions that loadAll reads. ON CONFLICT replace turns
      // every insert into an upsert by id.
      String CREATE_TABLE_MAIN = "CREATE TABLE IF NOT EXISTS " + tableName + "(" + keyColumn + " TEXT," + bssidColumn + " TEXT," + nameColumn + " TEXT," + typeColumn + " INTEGER," + stateColumn + " INTEGER," + flagColumn + " INTEGER," + dataColumn + " TEXT," + timeColumn + " INTEGER,UNIQUE(" + keyColumn + ") ON CONFLICT replace)";
      // IF NOT EXISTS makes the call harmless when the table is already there.
      db.execSQL(CREATE_TABLE_MAIN);
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Any version change discards all cached rows instead of migrating them.
      String DROP_TABLE = "DROP TABLE IF EXISTS " + tableName;
      db.execSQL(DROP_TABLE);
      // Rebuilds an empty table with the current encoded names.
      this.onCreate(db);
   }
}
