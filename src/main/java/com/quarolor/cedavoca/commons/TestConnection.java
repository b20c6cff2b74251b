/*
 * Static helpers that test connectivity at increasing depth: whether an active network is
 * connected, whether an HTTP connection to a URL can be opened, and whether a host answers the
 * system ping command. Each returns false instead of throwing when the check fails, and none keeps
 * state between calls.
 */
package com.quarolor.cedavoca.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class TestConnection {

    public static boolean checkInternetConnection(Context context) {
        //네트워크 연결을 확인한다.

        ConnectivityManager con_manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is queried three times, and the null check must come first because
        // the later two calls dereference the result.
        if (con_manager.getActiveNetworkInfo() != null              // 네트워크 객체 null 여부 체크
                && con_manager.getActiveNetworkInfo().isAvailable() // 네트워크 단말기 사용 가능 여부 체크
                && con_manager.getActiveNetworkInfo().isConnected())	// 네트워크 단말기 연결 여부 체크
            return true;
        else
            return false;
    }
    public static boolean isReachable(Context context, String targetUrl) {
        //특정 URL의 웹페이지를 검색할 수 있는지 없는 검증한다.

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // With no connected network the HTTP attempt is skipped entirely, so no connect timeout is
        // waited out while offline.
        if( networkInfo != null && networkInfo.isConnected() ) {
            try
            {
                URL url = new URL(targetUrl);
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestProperty("User-Agent", "Android Application");
                urlc.setRequestProperty("Connection", "close");
                // Only the connect phase is bounded, at 10 seconds. connect() followed by
                // disconnect() opens the connection without reading a response code, so
                // reachability here means the connection opened.
                urlc.setConnectTimeout(10000);
                urlc.connect();
                urlc.disconnect();
                return true;
            }
            catch (IOException e)
            {
                Log.v("carlo", e.getLocalizedMessage());
                return false;
            }
        }
        return false;
    }

    public static boolean pingHostXXXX(String url) {
       //특정 URL에 대한 ping 응답 확인.
        boolean success = false;
        String newUrl = url.replace("http://","");
        try {
            StringBuffer echo = new StringBuffer();
            Runtime runtime = Runtime.getRuntime();
            // "-c 2" sends two echo requests, and waitFor blocks the calling thread until the
            // process exits.
            Process mIpAddrProcess = runtime.exec("ping -c 2 " + newUrl);
            mIpAddrProcess.waitFor();
            int mExitValue =mIpAddrProcess.exitValue();
            // Exit value 0 from ping marks success; any other exit value, or any exception while
            // starting or reading the process, yields false.
            if(mExitValue==0){
                InputStreamReader reader = new InputStreamReader(mIpAddrProcess.getInputStream());
                BufferedReader buffer = new BufferedReader(reader);
                String line = "";
                while ((line = buffer.readLine()) != null) {
                    echo.append(line + "\n");
                }
                success = true;
            }else{
                success = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }
}
