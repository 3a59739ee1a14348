/*
 * Performs blocking HTTP GET and POST requests and returns each response body as a String, turning
 * failures into a small JSON error string or an empty string rather than throwing. Most methods
 * build a fresh Apache DefaultHttpClient per call, with an 8-second connect timeout and a 20- or
 * 30-second read timeout, and shut its connection manager down when execution returns normally.
 * The two list-based overloads use HttpURLConnection instead. The Application-based GET reads its
 * base URL from the default SharedPreferences key "http_host_url". On connection failure or most
 * non-OK statuses it hands off to checkConnect, which may store a new host and re-enter that same
 * GET. The gzip variants request compressed responses and gunzip them through decompress, while
 * plain-stream bodies go through convertStreamToString.
 */
package com.ky.android.library.http;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ky.android.library.util.StringUtil;
import com.ky.android.library.widget.MessagePrompt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtil {
	private static final String TAG = "HttpUtil";

	/**
	 * Delegates with UTF-8 as the charset used to decode the response body.
	 */
	public static String httpGet(String url, String params) {
		return httpGet(url, "UTF-8", params);
	}

	/**
	 * Appends params to url after "?" exactly as given, with no encoding, so the caller must pass
	 * a ready query string such as "a=1&b=2". Returns the decoded body only for status 200; any
	 * other status returns "".
	 */
	public static String httpGet(String url, String decode, String params) {
		String result = "";
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Connect timeout is 8000 ms, and the socket read timeout below is 30000 ms.
			int timeoutConnection = 8000;
			int timeoutSocket = 30000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			if (params != null) {
				Log.d(TAG, url + "?" + params);
				url += "?" + params;
			}

			HttpGet httpGet = new HttpGet(url);

			HttpResponse response = httpClient.execute(httpGet);

			// Any status other than 200 leaves result as "" without reading the entity.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				result = EntityUtils.toString(response.getEntity(), decode);

			}
			httpClient.getConnectionManager().shutdown();
		} catch (ConnectTimeoutException ce) {
			// A connect or read timeout yields {"result_code":-1}, a marker callers can parse as
			// JSON. Any other exception falls to the last catch and leaves result as "".
			Log.d(TAG, "httpPost ConnectTimeout,err=" + ce);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result_code", -1);
				result = jsonObject.toString();
			} catch (Exception e) {
				Log.e(TAG, "HttpUtil.JSONObject：" + e);
			}
		} catch (java.net.SocketTimeoutException ce) {
			Log.d(TAG, "httpPost SocketTimeout,err=" + ce);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result_code", -1);
				result = jsonObject.toString();
			} catch (Exception e) {
				Log.e(TAG, "HttpUtil.JSONObject：" + e);
			}
		} catch (Exception e) {
			Log.d(TAG, "httpPost,err=" + e);
		}
		// Every newline in the body becomes "<br/>", so a body "a\nb" is returned as "a<br/>b".
		result = result.replaceAll("\n", "<br/>");
		Log.d(TAG, "httpGet,response=" + result);
		return result;
	}

	/**
	 * isNotification is false, so a failed host probe may show the on-screen failure notice.
	 */
	public static String httpGet(Application app, String params) {
		return httpGet(app, "UTF-8", params, false);
	}

	/**
	 * Same request as httpGet(app, params), but isNotification is true, which suppresses the
	 * failure notice inside checkConnect.
	 */
	public static String httpGetNotification(Application app, String params) {
		return httpGet(app, "UTF-8", params, true);
	}

	/**
	 * GETs the host stored under "http_host_url". The whole of params is sent as the single query
	 * parameter "xmldata", URL-encoded as GBK, while the response is decoded with decode.
	 * Connection failures and unexpected statuses are handed to checkConnect, whose result
	 * (possibly from a retry on a new host) becomes this call's result.
	 */
	public static String httpGet(Application app, String decode, String params,
			boolean isNotification) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(app);
		// The default is "", so with nothing stored the request targets only "?xmldata=...".
		// oldUrl keeps the bare base so checkConnect compares hosts without the query appended.
		String url = prefs.getString("http_host_url", "");
		String oldUrl = url;
		String result = "";
		try {
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 8000;
			int timeoutSocket = 30000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			if (params != null) {
				Log.d(TAG, url + "?xmldata=" + params);
				// The log line above shows params unencoded, while the real URL carries the GBK
				// percent-encoded form.
				url += "?xmldata=" + URLEncoder.encode(params, "GBK");
			}

			HttpGet httpGet = new HttpGet(url);

			HttpResponse response = httpClient.execute(httpGet);

			// Status 500 skips both branches and returns "" without probing hosts. Any other
			// non-200 status, such as 404, is treated like a connection failure and goes to
			// checkConnect.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				result = EntityUtils.toString(response.getEntity(), decode);

			} else if (response.getStatusLine().getStatusCode() != 500) {

				result = checkConnect(app, oldUrl, params, isNotification);
			}
			httpClient.getConnectionManager().shutdown();
		} catch (ConnectTimeoutException ce) {
			// Connect timeout, read timeout and refused connection all lead to the host probe. Any
			// other exception leaves result as "".
			Log.d(TAG, "httpPost ConnectTimeout,err=" + ce);
			result = checkConnect(app, oldUrl, params, isNotification);
		} catch (java.net.SocketTimeoutException ce) {
			Log.d(TAG, "httpPost SocketTimeout,err=" + ce);
			result = checkConnect(app, oldUrl, params, isNotification);
		} catch (org.apache.http.conn.HttpHostConnectException ce) {
			Log.d(TAG, "httpPost HttpHostConnect,err=" + ce);
			result = checkConnect(app, oldUrl, params, isNotification);
		} catch (Exception e) {
			Log.d(TAG, "httpPost,err=" + e);
		}
		// This replacement also runs on a result returned by the retry, which has already had its
		// newlines replaced.
		result = result.replaceAll("\n", "<br/>");
		Log.d(TAG, "httpGet,response=" + result);
		return result;
	}

	// Looks for a reachable host; if a different one is found it is stored and the request is retried
	private static String checkConnect(Application app, String oldUrl,
			String params, boolean isNotification) {
		String result = "";
		// HttpConnect.checkConnect is given the base URL that just failed. The code branches on
		// whether it returns an empty value, that same URL, or a different one.
		String newUrl = HttpConnect.checkConnect(app, oldUrl);
		if (StringUtil.isEmpty(newUrl)) {
			try {
				// An empty probe result means no host was found. The user sees a notice unless the
				// call is a notification request, and the caller receives {"result_code":-1}.
				if (!isNotification)
					MessagePrompt.makeTextNotice(app, "服务器连接失败,请稍后再试！",
							0);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result_code", -1);
				result = jsonObject.toString();
			} catch (Exception e) {
				Log.e(TAG, "HttpUtil.JSONObject：" + e);
			}
		} else if (newUrl.equals(oldUrl)) {
			// An unchanged URL means switching hosts would not help, so the code returns the -1
			// marker without retrying.
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result_code", -1);
				result = jsonObject.toString();
			} catch (Exception e) {
				Log.e(TAG, "HttpUtil.JSONObject：" + e);
			}
		} else {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(app);
			// commit() writes the new host before the retry because the recursive httpGet reads
			// its URL back from preferences; without this write it would request the old host
			// again.
			prefs.edit().putString("http_host_url", newUrl).commit();

			// The retry always decodes as UTF-8, whatever decode the first call used. It can reach
			// checkConnect again, so the chain continues only while each probe returns yet another
			// host, and stops on success or on an empty or unchanged probe result.
			result = httpGet(app, "UTF-8", params, isNotification);
		}
		return result;
	}

	/**
	 * GET with the query built as url + "/?xml=" + GBK-encoded params, so a base "host/api"
	 * becomes "host/api/?xml=...". It uses a 20000 ms read timeout. The body is always decoded as
	 * UTF-8 and, unlike httpGet, its newlines are kept.
	 */
	public static String httpGetPassWord(String url, String params) {
		String result = "";
		try {
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 8000;
			int timeoutSocket = 20000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			if (params != null) {
				// Only the base URL is logged; params is not written to the log.
				Log.d(TAG, url);
				url += "/?xml=" + URLEncoder.encode(params, "GBK");
			}

			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
			httpClient.getConnectionManager().shutdown();
		} catch (ConnectTimeoutException ce) {
			Log.d(TAG, "httpPost ConnectTimeout,err=" + ce);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result_code", -1);
				result = jsonObject.toString();
			} catch (Exception e) {
				Log.e(TAG, "HttpUtil.JSONObject：" + e);
			}
		} catch (java.net.SocketTimeoutException ce) {
			Log.d(TAG, "httpPost SocketTimeout,err=" + ce);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result_code", -1);
				result = jsonObject.toString();
			} catch (Exception e) {
				Log.e(TAG, "HttpUtil.JSONObject：" + e);
			}
		} catch (Exception e) {
			// Other exceptions, including a refused connection or unknown host, leave result as
			// "".
			Log.d(TAG, "httpPost,err=" + e);
		}
		Log.d(TAG, "httpGet,response=" + result);
		return result;
	}

	/**
	 * POSTs params as a UTF-8 string body to url. params must be non-null because toString is
	 * called on it. The body is read through convertStreamToString, so line breaks are dropped
	 * rather than turned into "<br/>". Unknown-host errors also yield {"result_code":-1}.
	 */
	public static String httpPost(String url, String params) {
		String result = "";
		try {
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 8000;
			int timeoutSocket = 20000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

			HttpPost httpPost = new HttpPost(url);
			// The log shows params as a query string although it is sent in the request body.
			Log.d("http post ", url + "?" + params.toString());
			StringEntity se = new StringEntity(params.toString(), "UTF-8");
			httpPost.setEntity(se);
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = response.getEntity();
				InputStream is = httpEntity.getContent();
				// result starts as "", so += simply stores the converted body.
				result += convertStreamToString(is);
			}
			httpClient.getConnectionManager().shutdown();
		} catch (ConnectTimeoutException ce) {
			Log.d(TAG, "httpPost ConnectTimeout,err=" + ce);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result_code", -1);
				result = jsonObject.toString();
			} catch (Exception e) {
				Log.e(TAG, "HttpUtil.JSONObject：" + e);
			}
		} catch (java.net.SocketTimeoutException ce) {
			Log.d(TAG, "httpPost SocketTimeout,err=" + ce);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result_code", -1);
				result = jsonObject.toString();
			} catch (Exception e) {
				Log.e(TAG, "HttpUtil.JSONObject：" + e);
			}
		} catch (java.net.UnknownHostException ce) {
			Log.d(TAG, "httpPost UnknownHost,err=" + ce);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result_code", -1);
				result = jsonObject.toString();
			} catch (Exception e) {
				Log.e(TAG, "HttpUtil.JSONObject：" + e);
			}
		} catch (Exception e) {
			Log.d(TAG, "httpPost,err=" + e);
		}
		Log.d(TAG, "httpPost,response=" + result);
		return result;
	}

	/**
	 * Same POST as httpPost, but it asks for gzip and decodes the response according to
	 * Content-Encoding. Uncompressed bodies are decoded as UTF-8 with line breaks kept. Unlike the
	 * other methods, it does not log the final result.
	 */
	public static String httpPostGzip(String url, String params) {
		String result = "";
		try {
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 8000;
			int timeoutSocket = 20000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("Accept-Encoding", "gzip");
			Log.d("http post ", url + "?" + params.toString());
			StringEntity se = new StringEntity(params.toString(), "UTF-8");
			httpPost.setEntity(se);
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				boolean isGzip = false;
				// The body is treated as gzip if any Content-Encoding header value equals "gzip"
				// ignoring case. For example, "GZIP" matches, but a combined value "gzip, br" does
				// not.
				Header header[] = response.getHeaders("Content-Encoding");
				if (header != null && header.length > 0) {

					for (int i = 0; i < header.length; i++) {
						if ("gzip".equalsIgnoreCase(header[i].getValue())) {
							isGzip = true;
							break;
						}
					}
				}
				if (isGzip) {
					// A gzip response with no entity returns "" instead of calling getContent on
					// null.
					if (response.getEntity() == null) {
						result = "";
					} else {

						result = HttpUtil.decompress(response.getEntity()
								.getContent());
					}

				} else {
					result = EntityUtils
							.toString(response.getEntity(), "UTF-8");
				}

			}
			httpClient.getConnectionManager().shutdown();
		} catch (ConnectTimeoutException ce) {
			Log.d(TAG, "httpPost ConnectTimeout,err=" + ce);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result_code", -1);
				result = jsonObject.toString();
			} catch (Exception e) {
				Log.e(TAG, "HttpUtil.JSONObject：" + e);
			}
		} catch (java.net.SocketTimeoutException ce) {
			Log.d(TAG, "httpPost SocketTimeout,err=" + ce);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result_code", -1);
				result = jsonObject.toString();
			} catch (Exception e) {
				Log.e(TAG, "HttpUtil.JSONObject：" + e);
			}
		} catch (java.net.UnknownHostException ce) {
			Log.d(TAG, "httpPost UnknownHost,err=" + ce);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result_code", -1);
				result = jsonObject.toString();
			} catch (Exception e) {
				Log.e(TAG, "HttpUtil.JSONObject：" + e);
			}
		} catch (Exception e) {
			Log.d(TAG, "httpPost,err=" + e);
		}

		return result;
	}

	/**
	 * Delegates with UTF-8 for decoding uncompressed bodies.
	 */
	public static String httpGetGzip(String url, String params) {
		return httpGetGzip(url, "UTF-8", params);
	}

	/**
	 * Like httpGet(url, decode, params) but sends Accept-Encoding: gzip. decode applies only to
	 * uncompressed bodies; gzip bodies are always read as UTF-8 by decompress. No "<br/>"
	 * replacement is done here.
	 */
	public static String httpGetGzip(String url, String decode, String params) {
		String result = "";
		try {
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 8000;
			int timeoutSocket = 30000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			if (params != null) {
				Log.d(TAG, url + "?" + params);
				url += "?" + params;
			}

			HttpGet httpGet = new HttpGet(url);

			httpGet.addHeader("Accept-Encoding", "gzip");
			HttpResponse response = httpClient.execute(httpGet);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				boolean isGzip = false;
				Header header[] = response.getHeaders("Content-Encoding");
				if (header != null && header.length > 0) {

					for (int i = 0; i < header.length; i++) {
						// Logs each Content-Encoding header up to and including the first gzip
						// match.
						Log.d("header", header[i].getName() + ";"
								+ header[i].getValue());
						if ("gzip".equalsIgnoreCase(header[i].getValue())) {
							isGzip = true;
							break;
						}
					}
				}
				if (isGzip) {
					if (response.getEntity() == null) {
						result = "";
					} else {

						result = HttpUtil.decompress(response.getEntity()
								.getContent());
					}

				} else {
					result = EntityUtils.toString(response.getEntity(), decode);
				}
			}
			httpClient.getConnectionManager().shutdown();
		} catch (ConnectTimeoutException ce) {
			Log.d(TAG, "httpPost ConnectTimeout,err=" + ce);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result_code", -1);
				result = jsonObject.toString();
			} catch (Exception e) {
				Log.e(TAG, "HttpUtil.JSONObject：" + e);
			}
		} catch (java.net.SocketTimeoutException ce) {
			Log.d(TAG, "httpPost SocketTimeout,err=" + ce);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result_code", -1);
				result = jsonObject.toString();
			} catch (Exception e) {
				Log.e(TAG, "HttpUtil.JSONObject：" + e);
			}
		} catch (Exception e) {
			Log.d(TAG, "httpPost,err=" + e);
		}

		return result;
	}

	/**
	 * Gunzips the stream and reads it as UTF-8 line by line. Lines are appended with no separator,
	 * so "a\nb" becomes "ab". Any IOException, including a body that is not valid gzip, returns
	 * "". The given stream is closed in every case.
	 */
	public static String decompress(InputStream is) {
		Log.d("数据解压缩", "come in");
		try {
			final GZIPInputStream gis = new GZIPInputStream(is);
			final BufferedReader br = new BufferedReader(new InputStreamReader(
					gis, "UTF-8"));
			final StringBuilder content = new StringBuilder();
			String row;
			while ((row = br.readLine()) != null) {
				content.append(row);
			}
			return content.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Reads the stream using the platform default charset and joins the lines without separators.
	 * On an IOException it returns whatever was read before the failure. The stream is always
	 * closed afterwards.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * GET through HttpURLConnection. The query comes from HttpParam.mapToHttpParam over the list
	 * of maps with UTF-8, and the connection uses an 8000 ms connect and 5000 ms read timeout.
	 * Failures yield {"result":-1}, keyed "result" rather than "result_code", and this covers
	 * every exception including the generic catch.
	 */
	public static String httpGet(String apiUrl,
			ArrayList<HashMap<String, String>> data) {
		String result = "";
		try {
			String content = HttpParam.mapToHttpParam(data, "UTF-8");
			String s = apiUrl + "?" + content;
			Log.d(TAG, s);
			URL url = new URL(s);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.setConnectTimeout(8000);
			con.setReadTimeout(5000);
			con.setDoInput(true);
			// getResponseCode sends the request and waits for the status. Only 200 causes the body
			// to be read, so any other code returns "".
			int responseCode = con.getResponseCode();
			if (responseCode == 200) {
				InputStream is = con.getInputStream();
				result += convertStreamToString(is);
			}
			con.disconnect();

		} catch (ConnectTimeoutException ce) {
			Log.d(TAG, "httpGet ConnectTimeout,err=" + ce);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result", -1);
				result = jsonObject.toString();
			} catch (Exception e) {
				Log.e(TAG, "HttpUtil.JSONObject：" + e);
			}
		} catch (java.net.SocketTimeoutException ce) {
			Log.d(TAG, "httpGet SocketTimeout,err=" + ce);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result", -1);
				result = jsonObject.toString();
			} catch (Exception e) {
				Log.e(TAG, "HttpUtil.JSONObject：" + e);
			}
		} catch (java.net.UnknownHostException ce) {
			Log.d(TAG, "httpGet UnknownHost,err=" + ce);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result", -1);
				result = jsonObject.toString();
			} catch (Exception e) {
				Log.e(TAG, "HttpUtil.JSONObject：" + e);
			}
		} catch (Exception e) {
			Log.d(TAG, "httpGet,err=" + e);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result", -1);
				result = jsonObject.toString();
			} catch (Exception ex) {
				Log.e(TAG, "HttpUtil.JSONObject：" + ex);
			}
		}

		Log.d(TAG, "httpGet,response=" + result);
		return result;
	}

	/**
	 * POSTs the same encoded content as a form-urlencoded body, with the same timeouts and the
	 * same {"result":-1} fallback for every exception.
	 */
	public static String httpPost(String apiUrl,
			ArrayList<HashMap<String, String>> data) {
		String result = "";
		try {
			String content = HttpParam.mapToHttpParam(data, "UTF-8");

			URL url = new URL(apiUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setConnectTimeout(8000);
			con.setReadTimeout(5000);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// Content-Length is the character count of content. It equals the UTF-8 byte count
			// written below only when every character is ASCII.
			con.setRequestProperty("Content-Length", "" + content.length());
			Log.d(TAG, apiUrl + "?" + content);
			// The body is written, flushed and closed before getResponseCode, so the full request
			// is sent before the response is awaited.
			OutputStream os = con.getOutputStream();
			os.write(content.getBytes("UTF-8"));
			os.flush();
			os.close();

			int responseCode = con.getResponseCode();

			if (responseCode == 200) {
				InputStream is = con.getInputStream();

				// A 200 body is read through convertStreamToString, so its line breaks are
				// dropped.
				result += convertStreamToString(is);
			}
			con.disconnect();

		} catch (ConnectTimeoutException ce) {
			Log.d(TAG, "httpPost ConnectTimeout,err=" + ce);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result", -1);
				result = jsonObject.toString();
			} catch (Exception e) {
				Log.e(TAG, "HttpUtil.JSONObject：" + e);
			}
		} catch (java.net.SocketTimeoutException ce) {
			Log.d(TAG, "httpPost SocketTimeout,err=" + ce);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result", -1);
				result = jsonObject.toString();
			} catch (Exception e) {
				Log.e(TAG, "HttpUtil.JSONObject：" + e);
			}
		} catch (java.net.UnknownHostException ce) {
			Log.d(TAG, "httpPost UnknownHost,err=" + ce);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result", -1);
				result = jsonObject.toString();
			} catch (Exception e) {
				Log.e(TAG, "HttpUtil.JSONObject：" + e);
			}
		} catch (Exception e) {
			Log.d(TAG, "httpPost,err=" + e);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result", -1);
				result = jsonObject.toString();
			} catch (Exception ex) {
				Log.e(TAG, "HttpUtil.JSONObject：" + ex);
			}
		}
		Log.d(TAG, "httpPost,response=" + result);
		return result;
	}

}
