/*
 * Checks credentials against a web endpoint. The constructor opens a connection to the request's
 * path and sets its header values. execute() performs the request synchronously and hands the
 * RequestInfo and the outcome to the callback, and close() disconnects. A response counts as
 * success only when its status is 200 and its body parses to the integer 1.
 */
package com.quarolor.cedavoca.security;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class CedaWebAuthenticatorImpl implements Authenticator {

    private URLConnection mConnection;
    private RequestInfo mRequestInfo;

    /**
     * If the URL is malformed or opening the connection fails, the exception is printed and both
     * fields stay null; mRequestInfo is assigned only after every header is set.
     */
    public CedaWebAuthenticatorImpl(RequestInfo pInfo) {
        URL url;
        try {
            url = new URL(pInfo.getPath());
            mConnection = url.openConnection();
            mConnection.setRequestProperty("User-Agent", pInfo.getUseAgent());
            mConnection.setRequestProperty("Salt", pInfo.getSalt());
            mConnection.setRequestProperty("Auth", pInfo.getAuth());
            mConnection.setRequestProperty("Referer", pInfo.getReferer());
            mConnection.setRequestProperty("Authorization", pInfo.getAuthorization());
            mRequestInfo = pInfo;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(AuthenticatorCallback pCallback) {
        // Blocks on the network on the calling thread before the callback runs.
        pCallback.onFinish(mRequestInfo, authenticate());
    }

    @Override
    public void close() {
        // Casts to HttpURLConnection, so the path must use an HTTP or HTTPS scheme.
        if (mConnection != null) {
            ((HttpURLConnection)mConnection).disconnect();
        }
    }

    private boolean authenticate() {

        boolean succeded = false;   // default value

        try {
            // getResponseCode sends the request; any status other than 200 leaves the result
            // false.
            if (((HttpURLConnection) mConnection).getResponseCode() == 200) {

                InputStream is = mConnection.getInputStream();
                StringBuilder sb = new StringBuilder();

                String temp = null;
                BufferedReader br = new BufferedReader(new InputStreamReader(is));

                // Lines are joined without separators, so a body of "1\n" becomes "1".
                while (true) {
                    temp = br.readLine();
                    if (temp == null)
                        break;
                    sb.append(temp);
                }

                // For example, "1" gives true, "0" gives false, and "ok" throws
                // NumberFormatException, which also yields false.
                int result = Integer.parseInt(sb.toString());
                if (result == 1)
                    succeded = true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        catch (NumberFormatException e) {   // in case of failing to parse response information
            e.printStackTrace();
        }

        return succeded;
    }
}
