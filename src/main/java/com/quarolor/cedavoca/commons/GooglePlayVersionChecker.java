/*
 * Fetches the newest version text by formatting PROGRAM_UPDATE_URL with the code cedavoca, reading
 * the whole body and decoding it as UTF-8, and returns null if opening or reading the connection
 * throws an IOException.
 */
package com.quarolor.cedavoca.commons;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GooglePlayVersionChecker implements VersionChecker {
    private final String mPackageName;

    public GooglePlayVersionChecker(String packageName){
        mPackageName = packageName;
    }

    @Override
    public String getVersion() {
        String newVersion = null;

        try {

            final String appVersionURL = String.format(Constant.PROGRAM_UPDATE_URL, "cedavoca");
            URL url = new URL(appVersionURL);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            try {
                InputStream in = new BufferedInputStream(httpURLConnection.getInputStream());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at end of stream, and only the bytes actually read are copied,
                // since the last chunk may fill just part of the buffer.
                while((read = in.read(buffer)) != -1) {
                    baos.write(buffer, 0, read);
                }

                newVersion = baos.toString("UTF-8");
            }finally {
                // Disconnects even when reading throws, and that exception still reaches the outer
                // catch.
                httpURLConnection.disconnect();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }


        return newVersion;
    }
}
