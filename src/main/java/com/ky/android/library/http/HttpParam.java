/*
 * Converts request parameters between JSON objects, name/value pair lists, URL query strings and
 * two fixed XML envelopes. The JSON helpers flatten an object recursively: String, Integer and
 * Long members become pairs, nested objects and arrays of objects are walked, and members of other
 * types are dropped. jsonToHttpPostParams feeds httpPostParamsToJson, which wraps the flattened
 * pairs in a service-name/tables/rows structure. httpGetParamsToXml builds on httpPostParamsToXml.
 * The XML builders pass embedded text through escapeXml.
 */
package com.ky.android.library.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Http请求参数构造
 */
public class HttpParam {
    private static final String TAG = "HttpParam";

    /**
     * Builds a query string of name=value pieces, each followed by "&", so a non-empty result ends
     * with "&". Names are walked from last to first of names(); for {"q":"a b","n":5} the pieces
     * are "q=a+b&" and "n=5&", in reverse names() order. Names are not encoded. Nested objects
     * contribute their own pairs without a prefix, so inner keys can repeat outer ones.
     */
    public static String jsonToHttpGetParams(JSONObject params) {
        StringBuilder data = new StringBuilder();
        if (params != null) {
            JSONArray names = params.names();
            if (names != null) {
                for (int i = names.length() - 1; i >= 0; i--) {
                    String name = names.optString(i);
                    Object value = params.opt(name);
                    String s;
                    if (value == null) {
                        s = "";
                        data.append(name).append("=").append(s);
                        data.append("&");
                    } else if (value instanceof String) {
                        try {
                            // String values are URL-encoded as UTF-8; if that charset were
                            // refused, the platform-default encoder is used instead.
                            s = value == null ? "" : URLEncoder.encode(params.optString(name), "UTF-8");
                        } catch (UnsupportedEncodingException ue) {
                            ue.printStackTrace();
                            s = URLEncoder.encode(params.optString(name));
                        }
                        Log.d("-------" + name, "=" + s);
                        data.append(name).append("=").append(s);
                        data.append("&");
                    } else if (value instanceof Integer) {
                        // Integer and Long values are appended through their decimal text, with no
                        // encoding needed.
                        value = value == null ? "" : (Integer) value;
                        Log.d("-------" + name, "=" + value);
                        data.append(name).append("=").append(value);
                        data.append("&");
                    } else if (value instanceof Long) {
                        value = value == null ? "" : (Long) value;
                        Log.d("-------" + name, "=" + value);
                        data.append(name).append("=").append(value);
                        data.append("&");
                    } else if (value instanceof JSONObject) {
                        data.append(jsonToHttpGetParams((JSONObject) value));
                    } else if (value instanceof JSONArray) {
                        // Each array element is flattened as an object. optJSONObject gives null
                        // for elements that are not objects, and the recursive call returns "" for
                        // null, so such elements add nothing.
                        JSONArray array = (JSONArray) value;
                        for (int j = 0; array != null && j < array.length(); j++) {
                            data.append(jsonToHttpGetParams(array.optJSONObject(j)));
                        }
                    }
                }
            }
        }
        return data.toString();
    }

    /**
     * Uses the same reverse traversal as jsonToHttpGetParams, but values are stored raw in
     * BasicNameValuePair objects without URL encoding, and Integer and Long become decimal
     * strings. Pairs from nested objects and arrays are inserted at the point where that member is
     * met in the walk. Missing input yields an empty list, never null.
     */
    public static ArrayList<BasicNameValuePair> jsonToHttpPostParams(JSONObject params) {
        ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        if (params != null) {
            JSONArray names = params.names();
            if (names != null) {
                for (int i = names.length() - 1; i >= 0; i--) {
                    String name = names.optString(i);
                    Object value = params.opt(name);
                    if (value == null) {
                        postData.add(new BasicNameValuePair(name, ""));
                    } else if (value instanceof String) {
                        value = value == null ? "" : (String) value;
                        postData.add(new BasicNameValuePair(name, (String) value));
                    } else if (value instanceof Integer) {
                        value = value == null ? "" : (Integer) value;
                        postData.add(new BasicNameValuePair(name, String.valueOf((Integer) value)));
                    } else if (value instanceof Long) {
                        value = value == null ? "" : (Long) value;
                        postData.add(new BasicNameValuePair(name, String.valueOf((Long) value)));
                    } else if (value instanceof JSONObject) {
                        postData.addAll(jsonToHttpPostParams((JSONObject) value));
                    } else if (value instanceof JSONArray) {
                        JSONArray array = (JSONArray) value;
                        for (int j = 0; array != null && j < array.length(); j++) {
                            postData.addAll(jsonToHttpPostParams(array.optJSONObject(j)));
                        }
                    }
                }
            }
        }
        return postData;
    }

    /**
     * Produces {"service_name": sServName, "params": {"tables": [{"rows": [{...}]}]}}, where the
     * innermost object holds the flattened pairs of params. Each object() and array() opened above
     * is closed in reverse order below; dropping one would break the nesting the final JSONObject
     * parse relies on.
     */
    public static JSONObject httpPostParamsToJson(String sServName, JSONObject params) throws JSONException {
        JSONStringer jstroger = new JSONStringer();
        jstroger.object();
        jstroger.key("service_name").value(sServName);
        jstroger.key("params");
        jstroger.object();
        jstroger.key("tables");
        jstroger.array();
        jstroger.object();
        jstroger.key("rows");
        jstroger.array();
        jstroger.object();
        // Every pair value is a String, so a numeric member such as 5 ends up as the JSON string
        // "5" here.
        ArrayList<BasicNameValuePair> list = jsonToHttpPostParams(params);
        for (int i = 0; list != null && i < list.size(); i++) {
            BasicNameValuePair pair = list.get(i);
            jstroger.key(pair.getName()).value(pair.getValue());
        }
        jstroger.endObject();
        jstroger.endArray();
        jstroger.endObject();
        jstroger.endArray();
        jstroger.endObject();
        jstroger.endObject();
        return new JSONObject(jstroger.toString());
    }

    /**
     * Builds a GBK-declared XML envelope in which each map contributes one <c> element per value,
     * in the map's own iteration order; keys are discarded. All maps go into the single row <r>,
     * with table_num and row_num fixed at 1 and an empty company_id. For [{a:"1"},{b:"x<y"}] the
     * row becomes <r><c>1</c><c>x&lt;y</c></r>.
     */
    public static String httpPostParamsToXml(String sServName, ArrayList<HashMap<String, String>> params) throws JSONException {
        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version=\"1.0\" encoding=\"GBK\"?>")
                .append("<input_params><service_name>")
                .append(escapeXml(sServName))
                .append("</service_name><company_id></company_id>")
                .append("<params><tables table_num=\"1\" ><table row_num=\"1\" ><r>");
        for (int i = 0; params != null && i < params.size(); i++) {
            HashMap<String, String> pair = params.get(i);
            Set<String> set = pair.keySet();
            if (!set.isEmpty()) {
                Iterator<String> it = set.iterator();

                while (it != null && it.hasNext()) {
                    buf.append("<c>")
                            .append(escapeXml(pair.get(it.next())))
                            .append("</c>");
                }
            }
        }
        buf.append("</r></table></tables></params></input_params>");
        return buf.toString();
    }

    /**
     * Returns key= followed by the XML from httpPostParamsToXml, URL-encoded in the given charset.
     * For example, the key "xml" gives "xml=%3C%3Fxml...". A charset name that URLEncoder rejects
     * raises UnsupportedEncodingException to the caller.
     */
    public static String httpGetParamsToXml(String sServName, String key, String encode, ArrayList<HashMap<String, String>> params) throws UnsupportedEncodingException, JSONException {
        StringBuffer buf = new StringBuffer();
        String valString = httpPostParamsToXml(sServName, params);
        buf.append(key + "=").append(URLEncoder.encode(valString, encode));
        return buf.toString();
    }

    /**
     * Joins every entry of every map as key=value, separated by "&"; keys are never encoded. With
     * a null or empty encode the values go in raw. Otherwise non-empty values are URL-encoded in
     * that charset, and null or empty values become "". For [{a:"1"},{b:"x y"}] with "UTF-8" the
     * result is "a=1&b=x+y".
     */
    public static String mapToHttpParam(ArrayList<HashMap<String, String>> data, String encode) throws UnsupportedEncodingException {
        String content = "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; data != null && i < data.size(); i++) {
            HashMap<String, String> pair = data.get(i);
            Set<java.util.Map.Entry<String, String>> set = pair.entrySet();
            for (java.util.Map.Entry<String, String> m : set) {
                if (encode == null || encode.equals("")) {
                    sb.append(m.getKey())
                            .append("=")
                            .append(m.getValue()).append("&");
                } else {
                    sb.append(m.getKey())
                            .append("=")
                            .append((m.getValue() != null && !m.getValue().equals("") ? URLEncoder.encode(m.getValue(), encode) : "")).append("&");
                }
            }
        }
        // Drops the trailing "&"; when nothing was appended the result stays the empty string.
        if (sb.length() > 1) {
            content = sb.substring(0, sb.length() - 1);
        }

        return content;
    }

    //------------------------------------------------------------------------------------------------------------------------------ 自定义

    /**
     * 第一组参数为接收号码，第二组为密码，其余忽略
     */
    public static String httpPasswordPostParamsToXml(ArrayList<HashMap<String, String>> params) throws JSONException {
        // Builds a fixed sendSms session envelope. Values of the first map become <receiveNumber>
        // elements and values of the second become <password> elements, one element per entry, so
        // a map with two entries yields two elements with the same tag. Maps from the third on hit
        // the break and add nothing.
        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<session>")
                .append("<sessionHeader><serviceCode>sendSms</serviceCode></sessionHeader>")
                .append("<sessionBody><smsInfo>");
        for (int i = 0; params != null && i < params.size(); i++) {
            HashMap<String, String> pair = params.get(i);
            Set<String> set = pair.keySet();
            if (!set.isEmpty()) {
                Iterator<String> it = set.iterator();

                while (it != null && it.hasNext()) {
                    if (i == 0) {
                        buf.append("<receiveNumber>")
                                .append(escapeXml(pair.get(it.next())))
                                .append("</receiveNumber>");
                    } else if (i == 1) {
                        buf.append("<password>")
                                .append(escapeXml(pair.get(it.next())))
                                .append("</password>");
                    } else {
                        break;
                    }
                }
            }
        }
        buf.append("</smsInfo></sessionBody>")
                .append("</session>");
        return buf.toString();
    }

    /**
     * Replaces the five XML special characters with entities, so "a<b & 'c'" becomes "a&lt;b &amp;
     * &apos;c&apos;". A null input is returned as null.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
