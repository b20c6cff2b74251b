/*
 * Fetches a key from a web server. It makes a random password, sends the app name and that
 * password as Basic authorization, and posts a token derived from the password by chained MD5
 * hashing. The reply is accepted only if it equals the MD5 of the app name, password and token
 * joined together, and it is then returned as the key. A mismatch or an I/O failure returns null,
 * and the connection is disconnected in every case.
 */
package com.quarolor.cedavoca.security;

import android.net.Uri;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CedaWebKeyGeneratorImpl implements KeyGenerator {

    /**
     * App name, used as the Basic auth username and as the first part of the integrity hash.
     */
    private final String FApp;
    private static String APPKEY_URL = "http://www.keyserver.example/appkey2.php";

    public CedaWebKeyGeneratorImpl(String app) {
        FApp = app;
    }

    /**
     * generate function will generate a key from web server specified with APPKEY_URL
     */
    @Override
    public String generate() {

        HttpURLConnection connection = null;
        try {
            URL url = new URL(APPKEY_URL);
            connection = (HttpURLConnection)url.openConnection();
            // Sends the platform's http.agent system property as the User-Agent.
            connection.setRequestProperty("User-Agent", System.getProperty("http.agent"));

            String rawPW = createPassword();
            String auth = encodeAuth(FApp, rawPW);
            connection.setRequestProperty("Authorization", auth);

            // set POST method
            connection.setDoInput(true);
            // setDoOutput(true) makes HttpURLConnection send a POST carrying the body written
            // below.
            connection.setDoOutput(true);

            // request parameters
            Uri.Builder builder = new Uri.Builder();
            // createPassword gives 32 hex digits and each of the five rounds appends another 32,
            // so the token is 192 characters long.
            String postParams = encryptPassword(rawPW);
            builder.appendQueryParameter("token", postParams);
            String query = builder.build().getEncodedQuery();   // token={POST_PARAMS}

            // The body must be written before getInputStream, which sends the request and reads
            // the reply.
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            // get result
            InputStream is = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();

            String temp = null;
            while (true) {
                temp = reader.readLine();
                if (temp == null)
                    break;
                sb.append(temp);
            }

            // Check integrity of data
            String check = SecurityHelper.MD5(FApp + rawPW + postParams);

            // Any other body, including one with extra lines that change the joined text, falls
            // through to return null.
            if (sb.toString().equals(check)) {
                return sb.toString();   // generated key
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // Runs on success, mismatch and failure alike.
            if (connection != null)
                connection.disconnect();
        }

        return null;
    }


    /**
     * encryptPassword method appends the MD5 of the running value five times
     * @param pPW: password
     * @return encrypted password
     */
    private String encryptPassword(String pPW) {

        String temp = pPW;
        // Each round hashes the whole running string, e.g. round one hashes the 32-character
        // password and appends 32 digits, and round two hashes those 64.
        for (int i = 0; i < 5; ++i) {
            temp = temp + SecurityHelper.MD5(temp);
        }

        return temp;
    }


    private String encodeAuth(String username, String password) {
        // NO_WRAP keeps the Base64 on one line so the header has no line breaks; getBytes() here
        // uses the platform default charset, unlike SecurityHelper.encodeAuth, which uses UTF-8.
        return "Basic "
                + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP).trim();
    }


    private String createPassword() {
        // Hashes the formatted current time together with a SecureRandom int from 0 to
        // Integer.MAX_VALUE - 1, giving a fresh 32-character lowercase hex string on each call.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/mm/dd hh:mm:ss");
        String strDate = sdf.format(c.getTime());
        SecureRandom random = new SecureRandom();
        int num = random.nextInt(Integer.MAX_VALUE);
        return SecurityHelper.MD5(strDate + String.valueOf(num));
    }
}
