/*
 * Holds the app's blocking network calls: getWebString returns a response body as text and
 * returnBitMap fetches and decodes an image. Both print and swallow any exception and return an
 * empty or null result. Callers must run them off the main thread and treat those values as
 * failure.
 */
package com.fenrifen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class ToolHelper {

	// posts the fields as a UTF-8 form (a plain GET when params is null) and returns the body, "" when it fails
	public static String getWebString(String url, List<NameValuePair> params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (params != null) {
				StringBuilder form = new StringBuilder();
				for (NameValuePair p : params) {
					// The separator goes before every pair but the first, which gives
					// name=a&password=b.
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue(), "UTF-8"));
				}
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(form.toString().getBytes("UTF-8"));
				os.close();
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies the body in 4096-byte chunks until read returns no more bytes.
			for (int n; (n = is.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			is.close();
			// The whole body is decoded as UTF-8, whatever charset the server declares.
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// fetches and decodes an image, null when it cannot
	public static Bitmap returnBitMap(String url) {
		try {
			InputStream is = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
