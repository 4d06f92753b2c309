package com.lorleza.wlan.sdk.report;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import com.lorleza.wlan.sdk.settings.Constants;

/**
 * Static HTTP helper. Every overload funnels into the six-argument request, which returns the open
 * connection to the caller inside the result.
 */
public class Http {
	public static HttpResult request(String url, String method,
			String params, String userAgent, HashMap headers,
			boolean followRedirect) throws IOException, KeyManagementException, NoSuchAlgorithmException {
		HttpResult result = new HttpResult();

		HttpURLConnection connection = null;
		// For GET, non-blank params are appended as the query string. Params must already be in
		// "k=v&k2=v2" form, for example from buildQuery.
		if (method.equals(Constants.METHOD_GET)
				&& params != null
				&& params.trim().length() > 0) {
			url += "?" + params;
		}
		if (url.startsWith("https")) {
			SSLContext sslcontext = SSLContext.getInstance("TLS");
			sslcontext.init(null, null, null);
			// Set on this connection only; the process-wide default factory stays the platform's.
			HttpsURLConnection https = (HttpsURLConnection)(new URL(url)).openConnection();
			https.setSSLSocketFactory(new TlsSocketFactory(sslcontext));
			connection = https;
		} else if(url.startsWith("http")) {
			connection = (HttpURLConnection)(new URL(url)).openConnection();
		}
		connection.setRequestMethod(method);
		connection.setReadTimeout(10 * 1000);
		connection.setConnectTimeout(20 * 1000);
		if (userAgent != null) {
			connection.setRequestProperty("User-Agent", userAgent);
		}
		// Caller headers are applied after User-Agent, so a "User-Agent" entry in the map
		// overrides the argument.
		if(headers != null && headers.size() > 0) {
			Iterator<Map.Entry<String,String>> iteratorHeaders = headers.entrySet().iterator();
			while (iteratorHeaders.hasNext()) {
				Map.Entry<String,String> entry = iteratorHeaders.next();
				connection.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		// Set after the caller headers, so any Accept-Encoding the caller passes is always
		// replaced.
		connection.setRequestProperty("Accept-Encoding", "identity"); // disable gzip
		connection.setInstanceFollowRedirects(followRedirect);

		// request
		if (method.equals(Constants.METHOD_POST)
				&& params != null
				&& params.trim().length() > 0) {
			connection.setDoOutput(true);
			OutputStream os = connection.getOutputStream();
			// Encoded with the platform default charset.
			os.write(params.getBytes());
			os.flush();
			os.close();
		}

		// read result
		String body = "";
		// getInputStream throws IOException for error statuses such as 4xx and 5xx, so those never
		// reach the result; the connection is then released. The body read is capped at 10 s on
		// top of the 10 s socket read timeout.
		try {
			body = DeviceUtils.readStreamWithTimeout(connection.getInputStream(), 10 * 1000);
		} catch (IOException e) {
			connection.disconnect();
			throw e;
		}

		result.setStatusCode(connection.getResponseCode());
		result.setBody(body);
		result.setConnection(connection);

		return result;
	}

	public static HttpResult request(String url, String method, String query, String userAgent, boolean followRedirect) throws IOException, KeyManagementException, NoSuchAlgorithmException {
		return request(url, method, query, userAgent, new HashMap(), followRedirect);
	}

	public static HttpResult request(String url, String method, String userAgent,boolean followRedirect) throws IOException, KeyManagementException, NoSuchAlgorithmException {
		return request(url, method, null, userAgent, new HashMap(), followRedirect);
	}

	private static HttpResult request(String url, boolean followRedirect) throws IOException, KeyManagementException, NoSuchAlgorithmException {
		return request(url, Constants.METHOD_GET, null, null, new HashMap(), followRedirect);
	}

	public static HttpResult request(String url,String userAgent,HashMap headers, boolean followRedirect) throws IOException, KeyManagementException, NoSuchAlgorithmException {
		return request(url, Constants.METHOD_GET, null, userAgent, headers, followRedirect);
	}

	public static String buildQuery(final Map params) throws UnsupportedEncodingException {
		return buildQuery(params, false);
	}

	/**
	 * Keys are never encoded, and values only when encoded is true. Pair order follows the map's
	 * iteration order. Example: {a=1, b="x y"} with encoded gives "a=1&b=x+y". A null or empty map
	 * gives "".
	 */
	public static String buildQuery(final Map params, boolean encoded) throws UnsupportedEncodingException {
		StringBuilder queryParams = new StringBuilder();
		if (params != null && !params.isEmpty()) {
			for (Iterator iter = params.entrySet().iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();
				if(encoded) {
					queryParams.append((String)entry.getKey()).append("=").append(URLEncoder.encode((String)entry.getValue(), "UTF-8")).append("&");
				}else{
					queryParams.append((String)entry.getKey()).append("=").append((String)entry.getValue()).append("&");
				}
			}
			// Drops the trailing '&' left by the loop.
			queryParams.deleteCharAt(queryParams.length()-1);
		}
		return queryParams.toString();
	}

	/**
	 * Creates sockets from the given context. The cipher-suite lists come from the default factory
	 * at construction time.
	 */
	static final class TlsSocketFactory extends SSLSocketFactory {
		private SSLSocketFactory defaultSocketFactory;
		private SSLContext sslContext = null;

		public TlsSocketFactory(SSLContext sslc) {
			sslContext = sslc;
			defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		}

		@Override
		public final Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
			return sslContext.getSocketFactory().createSocket(s, host, port, autoClose);
		}

		@Override
		public final String[] getDefaultCipherSuites() {
			return defaultSocketFactory.getDefaultCipherSuites();
		}

		@Override
		public final String[] getSupportedCipherSuites() {
			return defaultSocketFactory.getSupportedCipherSuites();
		}

		@Override
		public final Socket createSocket(String host, int port)
				throws IOException {
			return sslContext.getSocketFactory().createSocket(host, port);
		}

		@Override
		public final Socket createSocket(String host, int port,
				InetAddress localHost, int localPort) throws IOException {
			return sslContext.getSocketFactory().createSocket(host, port, localHost, localPort);
		}

		@Override
		public final Socket createSocket(InetAddress host, int port)
				throws IOException {
			return sslContext.getSocketFactory().createSocket(host, port);
		}

		@Override
		public final Socket createSocket(InetAddress address, int port,
				InetAddress localAddress, int localPort) throws IOException {
			return sslContext.getSocketFactory().createSocket(address, port, localAddress, localPort);
		}
	}



	/**
	 * Filled only by Http through the private setters. statusCode stays 0 and body "" until set.
	 */
	public static final class HttpResult {
		int statusCode = 0;
		String body = "";
		HttpURLConnection connection = null;

		private void setStatusCode(int statusCode){
			this.statusCode = statusCode;
		}

		private void setBody(String body){
			this.body = body;
		}

		private void setConnection(HttpURLConnection connection){
			this.connection = connection;
		}

		public final int getStatusCode() {
			return statusCode;
		}

		public final String getBody(){
			return body;
		}

		public final HttpURLConnection getConnection() {
			return connection;
		}
	}
}
