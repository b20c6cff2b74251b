/*
 * Sends one form POST per HTTPRequest call and keeps that connection. The caller reads the
 * returned body, turns it into text with convertStreamToString, and then calls disconnect.
 */
package com.quarolor.cedavoca.commons;

import android.content.Context;
import android.util.Log;

import com.quarolor.cedavoca.parser.androidXMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Posts form data to the app's servers. The connection goes through the default CookieHandler
 * the app installs, so the session cookie of the sign-in is sent along.
 */
public class HTTPLib {

	private Context mContext;
	private HttpURLConnection mConnection;

	public HTTPLib(Context context){
		mContext = context;
	}

	/**
	 * Posts the pairs as a form to url and returns the reply body, or null when the request fails.
	 */
	public InputStream HTTPRequest(String url, List<? extends NameValuePair> params){
		try {
			// Each call replaces mConnection, so disconnect reaches only the latest request.
			mConnection = (HttpURLConnection) new URL(url).openConnection();
			mConnection.setDoOutput(true);
			mConnection.setRequestMethod("POST");
			mConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = mConnection.getOutputStream();
			// URLEncodedUtils encodes spaces as +, so a pair (name, a b) is sent as name=a+b.
			out.write(URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8"));
			out.close();
			// HttpURLConnection throws IOException here for 4xx and 5xx replies, so those also
			// give null rather than an error body.
			return mConnection.getInputStream();
		} catch (IOException e) {
			Log.e("HTTPLib", url + ": " + e);
			return null;
		}
	}

	/**
	 * Reads the stream as UTF-8 text, each line ending in "\n"; a null stream gives "".
	 */
	public String convertStreamToString(InputStream is) throws IOException {
		return new androidXMLParser().convertStreamToString(is);
	}

	public void disconnect(){
		if (mConnection != null) {
			mConnection.disconnect();
		}
	}
}
