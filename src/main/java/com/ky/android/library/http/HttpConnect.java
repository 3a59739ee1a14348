/*
 * Checks whether the host of a URL answers and, if not, switches to an alternative URL kept in the
 * default shared preferences. checkConnect cuts the URL down to its scheme and host and sends a
 * plain GET with an 8 second connect timeout and a 30 second read timeout. When the status is 200
 * it returns the URL unchanged. Any other status or any exception falls through to changeHost,
 * which picks the other of two stored URLs, probes its host the same way and returns that URL only
 * on a 200; otherwise the empty string comes back. Both methods perform blocking network I/O.
 */
package com.ky.android.library.http;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Http请求
 */
public class HttpConnect {
    private static final String TAG = "HttpConnect";

    /**
     * Returns oldUrl when its host root answers 200, and otherwise whatever changeHost yields,
     * which may be another URL or the empty string. Only the root of the host is probed, not the
     * full path.
     */
    public static String checkConnect(Application app, String oldUrl){
        boolean isConnect = false;
        String newUrl = "";
        try{
            final String topUrl = "http://";
            //目标路径分割
            String connectUrl = topUrl + oldUrl.substring(topUrl.length()).split("/")[0];
            Log.i(TAG, "old_connectUrl=" + connectUrl);

            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = 8000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT) // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            // A new client is built for each call with these parameters, and its connection
            // manager is shut down once the status has been read.
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpGet httpGet = new HttpGet(connectUrl);

            HttpResponse response = httpClient.execute(httpGet);

            Log.i(TAG, "checkConnect_code=" + response.getStatusLine().getStatusCode());

            // Only exactly 200 counts as reachable; other codes such as 204 send the caller to
            // changeHost.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                isConnect = true;
            }
            httpClient.getConnectionManager().shutdown();
        }catch (ConnectTimeoutException ce){
            Log.d(TAG, "httpPost ConnectTimeout,err=" + ce);
        }catch (SocketTimeoutException ce){
            Log.d(TAG, "httpPost SocketTimeout,err=" + ce);
        }catch (Exception e){
            Log.d(TAG, "httpPost,err=" + e);
        }

        // isConnect stays false on every exception path, so any failure of the probe, including a
        // malformed URL, triggers the host switch.
        if(isConnect){
            newUrl = oldUrl;
        }else{
            newUrl = changeHost(app, oldUrl);
        }

        return newUrl;
    }

    /**
     * 切换网址
     */
    private static String changeHost(Application app, String oldUrl){
        // returnUrl stays empty unless the alternate host answers 200, so callers receive "" when
        // both hosts fail.
        String returnUrl = "";
        try {
            // 取得指定HTTP主机列表
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext());
            // http_url_first falls back to oldUrl when unset, and http_url_second falls back to
            // the empty string.
            if (prefs != null) {
                // The two URLs are wrapped in a one-element list holding a single map, so the size
                // check below always passes.
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                Map<String, String> map = new HashMap<String, String>();
                map.put("http_url_first",prefs.getString("http_url_first", oldUrl));
                map.put("http_url_second",prefs.getString("http_url_second", ""));
                list.add(map);

                if (list != null && list.size() > 0){
                    String urlFrist = list.get(0).get("http_url_first");
                    String urlSecond = list.get(0).get("http_url_second");
                    // The switch alternates. If the failed URL equals the stored first one, the
                    // second is tried; any other URL, including the second, leads to the first.
                    // With nothing stored, first equals oldUrl, so the empty second URL is chosen.
                    // Its substring call then throws, and the empty result is returned.
                    String newUrl = "";
                    //切换主机，以顺序轮询
                    if(oldUrl.equals(urlFrist)){
                        newUrl = urlSecond;
                    }else{
                        newUrl = urlFrist;
                    }

                    try{
                        // This is the same host-root reduction and probe as in checkConnect. Only
                        // the host of newUrl is checked, but the full newUrl is what gets
                        // returned.
                        final String topUrl = "http://";
                        //目标路径分割
                        String connectUrl = topUrl + newUrl.substring(topUrl.length()).split("/")[0];
                        Log.i(TAG, "new_connectUrl=" + connectUrl);

                        HttpParams httpParameters = new BasicHttpParams();
                        // Set the timeout in milliseconds until a connection is established.
                        int timeoutConnection = 8000;
                        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                        // Set the default socket timeout (SO_TIMEOUT) // in milliseconds which is the timeout for waiting for data.
                        int timeoutSocket = 30000;
                        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                        HttpGet httpGet = new HttpGet(connectUrl);

                        HttpResponse response = httpClient.execute(httpGet);

                        Log.i(TAG, "changeHost_code=" + response.getStatusLine().getStatusCode());

                        // On 200 the full alternate URL, path included, becomes the result.
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            returnUrl = newUrl;
                        }
                        httpClient.getConnectionManager().shutdown();

                    }catch (ConnectTimeoutException ce){
                        Log.d(TAG, "httpPost ConnectTimeout,err=" + ce);
                    }catch (SocketTimeoutException ce){
                        Log.d(TAG, "httpPost SocketTimeout,err=" + ce);
                    }catch (Exception e){
                        Log.d(TAG, "httpPost,err=" + e);
                    }
                }
            }
        } catch (Exception ex) {
            // Failures outside the probe, such as reading preferences or a null oldUrl in the
            // comparison, are printed and leave the empty result.
            ex.printStackTrace();
        }

        return returnUrl;
    }
}
