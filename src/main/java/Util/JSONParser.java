/*
 * Joins the name/value pairs into one URL-encoded form, sending a null value as an empty string. A
 * GET appends the form as the query; a POST writes it as the body. The whole response is read as
 * UTF-8 and parsed as one JSON object. Any failure on the way, such as a timeout, an HTTP error
 * status or a body that is not a JSON object, is logged and gives null. An opened connection is
 * disconnected on every path.
 */
package Util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends form parameters to the server and reads its JSON answer
 */
public class JSONParser {

	/**
	 * @return the server's answer, or null when it could not be had
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair param : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
			// Any method string other than exactly "GET" is posted, e.g. "get" or "PUT". An empty
			// params list still appends the "?", giving url + "?".
			boolean get = method.equals("GET");
			conn = (HttpURLConnection) new java.net.URL(get ? url + "?" + form : url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (!get) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) > 0) {
				answer.write(buffer, 0, read);
			}
			in.close();
			return new JSONObject(answer.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("JSON Parser", "Request to " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
