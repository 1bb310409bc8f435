/*
 * Sends HTTP POST requests, each on a new client, and reports the outcome as a two-element list
 * instead of throwing. The request is either a multipart upload of string fields plus one WAV
 * file, or a UTF-8 url-encoded form. Element 0 is always the status code, and element 1 is the
 * body on 200, the status line on other codes, or a VBConst error code after an exception. Both
 * methods share the timeout setup, URL building, User-Agent header and the connection shutdown in
 * finally, so callers have nothing to clean up.
 */
package com.cynetix.vb.util;

import android.util.Log;

import com.cynetix.vb.common.VBConst;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpRequestor {

	private static final String TAG = HttpRequestor.class.getSimpleName();

	/**
	 * Each urlParam entry becomes a text/plain UTF-8 string part, and targetFile becomes an
	 * audio/wav part named VBConst.KEY_SERVER_FILE. A null urlParam throws inside the try and is
	 * reported as VBConst.HTTP_CONNECTION_ERROR_CODE.
	 */
	@SuppressWarnings({ "deprecation", "rawtypes" })
	public static ArrayList<Object> multipartPost(String protocol,
			String domain, int port, String uri, File targetFile,
			HashMap<String, String> urlParam) {

		ArrayList<Object> returnValue = new ArrayList<Object>();
		HttpClient httpclient = null;
		// This stays 0 until a status line is read, so a failure before any response arrives is
		// reported with status 0.
		int response = 0;

		try {
			HttpParams hp = new BasicHttpParams();
			// The same VBConst.HTTP_TIMEOUT limits both the connection attempt and each socket
			// read.
			HttpConnectionParams.setConnectionTimeout(hp, VBConst.HTTP_TIMEOUT);
			HttpConnectionParams.setSoTimeout(hp, VBConst.HTTP_TIMEOUT);

			httpclient = new DefaultHttpClient(hp);
			HttpPost httppost = new HttpPost(protocol + "://" + domain + ":"
					+ port + uri);

			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);

			Set keys = urlParam.keySet();
			Iterator it = keys.iterator();
			String tmpKey = "";
			String tmpValue = "";
			while (it.hasNext()) {
				tmpKey = (String) it.next();
				tmpValue = urlParam.get(tmpKey);
				reqEntity.addPart(tmpKey, new StringBody(tmpValue, "text/plain",
						Charset.forName("UTF-8")));
			}

			reqEntity.addPart(VBConst.KEY_SERVER_FILE, new FileBody(targetFile, "audio/wav"));
			httppost.setEntity(reqEntity);

			// The platform's http.agent string gets " AppPosting" appended to it.
			httppost.setHeader("User-Agent", System.getProperties()
					.getProperty("http.agent") + " AppPosting");
			HttpResponse httpResponse = httpclient.execute(httppost);
			response = httpResponse.getStatusLine().getStatusCode();

			if (response == HttpStatus.SC_OK) {
				HttpEntity resEntity = httpResponse.getEntity();
				// This reads the whole response body into one String before the client is shut
				// down.
				String resultStr = EntityUtils.toString(resEntity);

				returnValue.add(response);
				returnValue.add(resultStr);
			} else {
				returnValue.add(response);
				returnValue.add(httpResponse.getStatusLine().toString());
			}

		} catch (ClientProtocolException e) {
			// ClientProtocolException must be caught before the general Exception, because it is a
			// subclass and that handler would otherwise be unreachable; it maps to a separate
			// protocol error code.
			Log.e(TAG, "Upload failed, ClientProtocolException response="
					+ response + ", " + e.getMessage());

			returnValue.add(response);
			returnValue.add(VBConst.HTTP_PROTOCOL_ERROR_CODE);
		} catch (Exception e) {
			Log.e(TAG, "Upload failed, response=" + response + ", "
					+ e.getMessage());

			returnValue.add(response);
			returnValue.add(VBConst.HTTP_CONNECTION_ERROR_CODE);
		} finally {
			// Shutting down the connection manager releases this call's connections, and any
			// failure while doing so is ignored so the result list is still returned.
			try {
				if (httpclient != null)
					httpclient.getConnectionManager().shutdown();
			} catch (Exception ignore) {
			}
		}
		return returnValue;
	}

	/**
	 * Same flow as multipartPost, but the fields are sent as a UTF-8 url-encoded form in the
	 * HashMap's iteration order, with no file: {a=1, b=x y} is sent as a=1&b=x+y.
	 */
	@SuppressWarnings({ "deprecation", "rawtypes" })
	public static ArrayList<Object> post(String protocol, String domain,
			int port, String uri, HashMap<String, String> urlParam) {

		ArrayList<Object> returnValue = new ArrayList<Object>();
		HttpClient httpClient = null;
		int response = 0;

		try {
			HttpParams hp = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(hp, VBConst.HTTP_TIMEOUT);
			HttpConnectionParams.setSoTimeout(hp, VBConst.HTTP_TIMEOUT);

			httpClient = new DefaultHttpClient(hp);

			HttpPost httpPost = new HttpPost(protocol + "://" + domain + ":"
					+ port + uri);

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			Set keys = urlParam.keySet();
			Iterator it = keys.iterator();
			String tmpKey = "";
			String tmpValue = "";
			while (it.hasNext()) {
				tmpKey = (String) it.next();
				tmpValue = urlParam.get(tmpKey);
				nameValuePairs.add(new BasicNameValuePair(tmpKey, tmpValue));
			}

			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
					nameValuePairs, HTTP.UTF_8);

			httpPost.setEntity(entityRequest);
			httpPost.setHeader("User-Agent", System.getProperties()
					.getProperty("http.agent") + " AppPosting");

			HttpResponse httpResponse = httpClient.execute(httpPost);

			response = httpResponse.getStatusLine().getStatusCode();

			if (response == HttpStatus.SC_OK) {
				HttpEntity resEntity = httpResponse.getEntity();
				String resultStr = EntityUtils.toString(resEntity);

				returnValue.add(response);
				returnValue.add(resultStr);
			} else {
				returnValue.add(response);
				returnValue.add(httpResponse.getStatusLine().toString());
			}

		} catch (ClientProtocolException e) {
			Log.e(TAG, "Upload failed, ClientProtocolException response="
					+ response + ", " + e.getMessage());

			returnValue.add(response);
			returnValue.add(VBConst.HTTP_PROTOCOL_ERROR_CODE);
		} catch (Exception e) {
			Log.e(TAG, "Upload failed, response=" + response + ", "
					+ e.getMessage());

			returnValue.add(response);
			returnValue.add(VBConst.HTTP_CONNECTION_ERROR_CODE);
		} finally {
			try {
				if (httpClient != null)
					httpClient.getConnectionManager().shutdown();
			} catch (Exception ignore) {
			}
		}
		return returnValue;
	}
}
