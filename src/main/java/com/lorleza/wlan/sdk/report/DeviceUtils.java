package com.lorleza.wlan.sdk.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Time;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.json.JSONException;
import org.json.JSONObject;

import com.lorleza.wlan.sdk.settings.Constants;
import com.lorleza.wlan.sdk.crypto.Crypto;

public final class DeviceUtils {

	/**
	 * Splitting on a comma plus optional whitespace strips the spaces, so each entry is a bare
	 * three-digit prefix.
	 */
	private static String[] mobilePrefixList = "134, 135, 136, 137, 138, 139, 150, 151, 152, 157, 158, 159, 130, 131, 132, 155, 156, 133, 153".split(",\\s*");

	private DeviceUtils() {}

	public static int randomNumber(){
		return randomInRange((int)Math.pow(10, 8), 2560);
	}

	/**
	 * Uniform over the inclusive range [a, b] when a <= b. For example, (1, 888) yields 1 to 888.
	 */
	private static int randomInRange(int a, int b) {
		return (int)(Math.random() * (b - a + 1) + a);
	}

	/**
	 * Returns the ping exit status. One packet is sent with a one-second deadline. Returns 2 if
	 * the command could not run or the wait was interrupted.
	 */
	private static int pingHost(String host) {
		int ret = 2;
		try {
			Process p = Runtime.getRuntime().exec("ping -c 1 -w 1 " + host);
			ret = p.waitFor();
		} catch (Throwable t) {
		}
		return ret;
	}

	/**
	 * Counts timestamps strictly in the past and less than 5 minutes (300000 ms) old. Future
	 * timestamps are never counted.
	 */
	public static int countRecentTimestamps(ArrayList<Long> timestamps) {
		int count = 0;
		for (long t : timestamps) {
			long currentTimestamp = System.currentTimeMillis();
			if(currentTimestamp > t && currentTimestamp - t < 5 * 60 * 1000) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Non-hex characters are not rejected. They fall through to a raw offset from '0'.
	 */
	private static byte hexCharToValue(byte hexChar) {
		if (hexChar >= '0' && hexChar <= '9') {
			return (byte) (hexChar - '0');
		}
		if (hexChar >= 'A' && hexChar <= 'F') {
			return (byte) (hexChar - 'A' + 10);
		}
		if (hexChar >= 'a' && hexChar <= 'f') {
			return (byte) (hexChar - 'a' + 10);
		}
		return (byte) (hexChar - '0');
	}

	public static byte[] hexToBytes(byte hexChars[], int size) {
		// an odd trailing digit is padded with a low zero nibble
		int len = (size + 1) / 2;
		byte result[] = new byte[len];
		int i = 0;
		for (int j = 0; j < len; j++) {
			result[j] = hexCharToValue(hexChars[i++]);
			// The first digit becomes the high nibble. For example, "AB" gives (10 << 4) + 11 =
			// 0xAB, and "ABC" with size 3 gives {0xAB, 0xC0}.
			result[j] = (byte) ((i >= size ? 0 : hexCharToValue(hexChars[i++])) + (result[j] << 4));
		}
		return result;
	}

	private static int getSdkVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	private static String getOsRelease() {
		return android.os.Build.VERSION.RELEASE;
	}

	private static String getModel() {
		return android.os.Build.MODEL;
	}

	private static String getDevice() {
		return android.os.Build.DEVICE;
	}

	private static String getHardware() {
		return android.os.Build.HARDWARE;
	}

	private static String getManufacturer() {
		return android.os.Build.MANUFACTURER;
	}

	/**
	 * Result is an 11-digit string: a three-digit prefix plus two four-digit blocks.
	 */
	public static String randomMobileNumber() {
		String mobileNumber = "";
		int mobilePrefixIndex = randomInRange(0, mobilePrefixList.length - 1);
		mobileNumber += mobilePrefixList[mobilePrefixIndex];
		/// four digits in range [0001-0888]
		String p1 = String.valueOf(randomInRange(1, 888) + 10000).substring(1);
		/// four digits in range [0001-9100]
		String p2 = String.valueOf(randomInRange(1, 9100) + 10000).substring(1);
		mobileNumber += p1 + p2;
		return mobileNumber;
	}

	/**
	 * Splits into chunks of at most `bytes` chars, with only the last one shorter. For example,
	 * length 10 with size 4 gives [0,4), [4,8), [8,10). An empty string gives an empty array, and
	 * a size of 0 throws ArithmeticException.
	 */
	public static String[] splitString(String s, int bytes) {
		int quot = s.length() / bytes;
		int rem = s.length() % bytes;
		String[] ret = new String[quot + (rem != 0 ? 1 : 0)];
		for (int i = 0; i < quot + (rem != 0 ? 1 : 0); i++) {
			if (i == quot + (rem != 0 ? 1 : 0) - 1 && rem != 0) {
				ret[i] = s.substring(i * bytes, i * bytes + rem);
			} else {
				ret[i] = s.substring(i * bytes, i * bytes + bytes);
			}
		}
		return ret;
	}

	public static byte[][] splitBytes(byte[] bs, int bytes) {
		int quot = bs.length / bytes;
		int rem = bs.length % bytes;
		byte[][] ret = new byte[quot + (rem != 0 ? 1 : 0)][];
		for (int i = 0; i < quot + (rem != 0 ? 1 : 0); i++) {
			// Unlike splitString, every chunk here is full length. The last one is zero-padded;
			// for example, 10 bytes with size 4 leaves two trailing zeros.
			ret[i] = new byte[bytes];
			if (i == quot + (rem != 0 ? 1 : 0) - 1 && rem != 0) {
				System.arraycopy(bs, i * bytes, ret[i], 0, rem);
			} else {
				System.arraycopy(bs, i * bytes, ret[i], 0, bytes);
			}
		}
		return ret;
	}

	/**
	 * get device id
	 * @param context context
	 * @return UUID derived from the android id, or from the IMEI when the android id is missing or the known shared value
	 */
	public static String deviceId(Context context) {
		UUID deviceId = null;
		String androidId = getAndroidId(context);
		if (androidId == null || androidId.equals("9774d56d682e549c")) {
			String imei = getImei(context);
			if (isNotEmpty(imei)) {
				deviceId = UUID.nameUUIDFromBytes(imei.getBytes());
			} else {
				// Without an IMEI the id is random, so it differs on every call.
				deviceId = UUID.randomUUID();
			}
		} else {
			deviceId = UUID.nameUUIDFromBytes(androidId.getBytes());
		}
		return deviceId.toString();
	}

	private static String getAndroidId(Context context) {
		// Returned unchanged if the settings lookup throws.
		String androidId = "9774d56d682e549c";
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch(Throwable t) {

		}
		return androidId;
	}

	private static String getImei(Context context) {
		String imei = "";
		try {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch(Throwable t) {

		}

		return imei;
	}

	private static String getSubscriberId(Context context) {
		String subscriberId = "";
		try {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			subscriberId = tm.getSubscriberId();
		} catch(Throwable t) {

		}
		return subscriberId;
	}

	private static String getSimSerial(Context context) {
		String simSerial = "";
		try {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			simSerial = tm.getSimSerialNumber();
		}catch(Throwable t) {

		}
		return simSerial;
	}

	private static List getInstalledPackages(Context context){
		List packageList = null;
		try {
			PackageManager pm = context.getPackageManager();
			packageList = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
		}catch(Throwable t){
		}
		return packageList;
	}

	private static String findSignature(Context context, String packageName){
		String result = null;
		try {
			List packageList = getInstalledPackages(context);
			if(packageList != null){
				Iterator<PackageInfo> iterator = packageList.iterator();
				while (iterator.hasNext()) {
					PackageInfo packageInfo = iterator.next();
					if(packageInfo.packageName.equals(packageName)){
						// Only the first signature is used.
						result = packageInfo.signatures[0].toCharsString();
						break;
					}
				}
			}
		} catch (Throwable t) {
		}
		return result;
	}

	private static List getInstalledPackageNames(Context context){
		List result = null;
		try {
			List packageList = getInstalledPackages(context);
			if(packageList != null){
				result = new ArrayList();
				Iterator<PackageInfo> iterator = packageList.iterator();
				while (iterator.hasNext()) {
					PackageInfo packageInfo = iterator.next();
					result.add(packageInfo.packageName);
				}
			}
		} catch (Throwable t) {
		}
		return result;
	}

	/**
	 * get the digest of the package's first signature
	 * @param context		Application context
	 * @param packageName	package name
	 * @return signature digest, or null on failure
	 */
	public static String getPackageSignature(Context context, String packageName) {
		String signature = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			byte[] byteSignature = packageInfo.signatures[0].toByteArray();
			// A missing package or any digest failure ends in the catch, so the method returns
			// null.
			signature = Crypto.digest(byteSignature, Constants.SIGNATURE_DIGEST_ALGORITHM);
		} catch (Throwable t) {

		}
		return signature;
	}

	/**
	 * check if a string is not empty
	 * @param s string to check
	 * @return true if not empty, otherwise false
	 */
	public static boolean isNotEmpty(String s) {
		if (s == null || s.equals("")){
			return false;
		} else {
			return true;
		}
	}

	/**
	 * inflate
	 *
	 * @param zipData raw deflate data
	 * @return inflated bytes, or an empty array on failure
	 */
	public static byte[] inflate(byte[] zipData) {
		ByteArrayOutputStream bos = null;
		byte[] tempBuf = new byte[0];
		// nowrap mode: raw deflate data without zlib header
		Inflater decompresser = new Inflater(true);
		decompresser.reset();
		// set decompress src
		decompresser.setInput(zipData);
		// The input length is only the initial capacity; the stream grows as needed.
		bos = new ByteArrayOutputStream(zipData.length);
		try {
			// decompress
			byte[] buf = new byte[1024 * 8];
			while (!decompresser.finished()) {
				int len = decompresser.inflate(buf);
				if (len == 0 && decompresser.needsInput()) {
					// truncated data: the final block never comes
					throw new DataFormatException("truncated deflate data");
				}
				bos.write(buf, 0, len);
			}

			tempBuf = bos.toByteArray();
		} catch (Throwable e) {

		} finally {
			try {
				bos.close();
			} catch (IOException ie) {

			} finally {
				bos = null;
			}
		}
		// Frees the inflater's native resources. It runs even when inflation failed.
		decompresser.end();
		return tempBuf;
	}

	/**
	 * deflate
	 *
	 * @param data data to compress
	 * @return compressed bytes
	 */
	public static byte[] deflate(byte[] data) {

		Deflater compresser = new Deflater();
		// use max compression level
		compresser.setLevel(Deflater.BEST_COMPRESSION);
		// set compress src
		compresser.setInput(data);

		// finish() must come before the loop. Without it the deflater never reports finished() and
		// the loop would not end.
		compresser.finish();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// compress
		byte[] buf = new byte[1024 * 8];
		while (!compresser.finished()) {
			int len = compresser.deflate(buf);
			bos.write(buf, 0, len);
		}

		compresser.end();

		return bos.toByteArray();

	}

	/**
	 * check if a string is a json string
	 * @param str json string
	 * @return true if the string looks like a json object
	 */
	public static boolean isJson(String str){
		// The whole string must start with '{', end with '}' and contain at least one '"'. For
		// example, {"a":1} matches.
		Pattern p = Pattern.compile("\\{.*?\".*?\"*.*?\\}");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * parse the string into json object
	 * @param str the json string
	 * @return JSONObject instance
	 */
	public static JSONObject parseJson(String str) {
		if(isJson(str)) {
			try {
				String replacedStr = null;

				// When the text lacks two quotes, its quotes are escaped before parsing. A
				// non-matching or unparsable input yields an empty JSONObject, never null.
				Pattern p = Pattern.compile("\\{.*?\\\".*?\\\".*?\\}");
				Matcher m = p.matcher(str);
				if(m.matches()) {
					replacedStr = str;
				}else {
					replacedStr = str.replace("\"", "\\\"");
				}
				return new JSONObject(replacedStr);
			} catch (Throwable t) {

			}
		}
		return new JSONObject();
	}

	/**
	 * check if the string is number
	 * @param str string
	 * @return true if the string is number, otherwise false
	 */
	public static boolean isNumeric(String str) {
		// "*" also accepts the empty string, so "" returns true.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	/**
	 * check if the string is URL
	 * @param str string
	 * @return true if the string is URL, otherwise false
	 */
	public static boolean isUrl(String str) {
		Pattern pattern = Pattern.compile("[a-zA-Z]+://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
		return pattern.matcher(str).matches();
	}

	private static String readStream(InputStream is) {
		return readStreamWithTimeout(is, 6000);
	}

	/**
	 * The deadline is checked only between lines, so a blocking readLine is not cut short. Line
	 * terminators are dropped and lines are joined with no separator. On any error the text read
	 * so far is returned.
	 */
	public static String readStreamWithTimeout(InputStream is, long timeoutInMillis) {
		BufferedReader reader = null;
		StringBuilder builder = new StringBuilder();
		String currentLine = null;
		long readTimeout = System.currentTimeMillis() + timeoutInMillis;

		try {
			reader = new BufferedReader(new InputStreamReader(is));
			currentLine = reader.readLine();
			while((currentLine != null) && (readTimeout > System.currentTimeMillis())) {
				builder.append(currentLine);
				currentLine = reader.readLine();
			}
		}catch (Throwable t) {

		}finally {
			try {
				reader.close();
			} catch (Throwable t2) {

			}
		}
		return builder.toString();
	}

	private static String formatCurrentTime(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Time time = new Time();
		time.setToNow();
		return sdf.format(time.toMillis(false));
	}

	/// match a group in a string
	public static String matchGroup(String str, String reg) {
		String ret = null;
		if(str != null) {
			Pattern p = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
			Matcher matcher = p.matcher(str);
			if (matcher.find()) {
				ret = matcher.group(1);
			}
		}
		return ret;
	}

	public static String bytesToHex(byte bytes[]) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		char buf[] = new char[bytes.length << 1];
		int j = 0;
		for (byte b : bytes) {
			// Masking with 0xF discards the sign extension from >>>, so byte -1 gives "FF". Output
			// is uppercase with two chars per byte.
			buf[j++] = hexDigits[(b >>> 4) & 0xF];
			buf[j++] = hexDigits[b & 0xF];
		}
		return new String(buf);
	}

	public static HashMap jsonToMap(JSONObject json) {
		HashMap ret = new HashMap();
		try {
			Iterator it = json.keys();
			while (it.hasNext()) {
				// getString stringifies non-string values. Any error stops the loop and the
				// entries copied so far are returned.
				String key = (String)it.next();
				String value = json.getString(key);
				ret.put(key, value);
			}
		} catch(Throwable t) {

		}
		return ret;
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		}catch (Throwable t) {

		}
	}

	public static void putDeviceInfo(JSONObject deviceInfo) {
		try {
			// A JSONException leaves the fields put before it in place.
			deviceInfo.put(Constants.KEY_MODEL, Build.MODEL);
			deviceInfo.put(Constants.KEY_OS_RELEASE, Build.VERSION.RELEASE);
			deviceInfo.put(Constants.KEY_SDK_INT, Build.VERSION.SDK_INT);
			deviceInfo.put(Constants.KEY_MANUFACTURER, Build.MANUFACTURER);
		}catch (JSONException t) {
		}
	}

	public static void putDeviceIds(JSONObject deviceInfo, Context context) {
		try {
			deviceInfo.put(Constants.KEY_SUBSCRIBER_ID, getSubscriberId(context));
			deviceInfo.put(Constants.KEY_DEVICE_ID, getImei(context));
		}catch (JSONException t) {
		}
	}

	/** The device's model, system and ids as JSON text. */
	public static String getDeviceInfo(Context context) {
		JSONObject deviceInfo = new JSONObject();
		putDeviceInfo(deviceInfo);
		putDeviceIds(deviceInfo, context);
		return deviceInfo.toString();
	}

	/** The data zero-padded (or cut) to size bytes. */
	public static byte[] padData(byte[] data, int size) {
		byte[] padded = new byte[size];
		System.arraycopy(data, 0, padded, 0, Math.min(size, data.length));
		return padded;
	}

	public static String bytesToHexString(byte[] src) {
		char[] res = new char[src.length << 1];
		char HEX_CHAR_TABLE[] = { '0', '1', '2', '3', '4', '5', '6', '7',
				'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		for (int i = 0; i < src.length; i++) {
			int high = (char)((src[i] & 0xf0) >> 4 & 0x0f);
			int low = (char)((src[i] & 0x0f));
			// 65 is 'A' and 48 is '0', so 0x3C gives "3C", the same output as bytesToHex.
			res[i << 1] = (char)(high > 9 ? (high + 65 - 10) : (high + 48));
			res[(i << 1) + 1] = (char)(low > 9 ? (low + 65 - 10) : (low + 48));
		}
		return new String(res);
	}
}
