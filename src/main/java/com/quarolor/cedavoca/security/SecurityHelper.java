/*
 * Static helpers for hashing, building Basic authorization headers and fetching text over HTTP;
 * each one catches its checked exceptions, prints them and returns null.
 */
package com.quarolor.cedavoca.security;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class SecurityHelper {

    /**
     * Hashes the UTF-8 bytes and returns 32 lowercase hex digits; it returns null only if UTF-8 is
     * unavailable.
     */
    public static String MD5(String pStr) {

        try {
            byte[] data = DigestUtils.md5(pStr.getBytes("UTF-8"));
            return new String(Hex.encodeHex(data)).trim().toLowerCase();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Identical to MD5.
     */
    public static String SALT(String pStr) {
        return MD5(pStr);
    }


    /**
     * For example, "a" and "b" give "Basic YTpi"; NO_WRAP keeps the value on one line.
     */
    public static String encodeAuth(String pUsername, String pPassword) {
        String auth = pUsername + ":" + pPassword;

        try {
            auth = "Basic " + Base64.encodeToString(auth.getBytes("UTF-8"), Base64.NO_WRAP).trim();
            return auth;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends a GET (the HttpURLConnection default) and returns the body lines joined without
     * separators and trimmed. It returns null on a malformed URL or I/O error, and it disconnects
     * either way.
     */
    public static String fetchMD5(String url) {
        HttpURLConnection connection = null;

        try {
            URL MD5Url = new URL(url);
            connection = (HttpURLConnection)MD5Url.openConnection();

            InputStream is = connection.getInputStream();

            String temp = null;
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();

            while (true) {
                temp = reader.readLine();
                if (temp == null)
                    break;
                sb.append(temp);
            }

            return sb.toString().trim();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }
}
