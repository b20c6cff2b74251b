/*
 * Asks the web server for the latest app version by sending this program's id to
 * mobile_version.php under the configured login link, and returns the response body as text.
 */
package com.quarolor.cedavoca.commons;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CedaWebVersionChecker implements VersionChecker {
    private final Context mContext;

    public CedaWebVersionChecker(Context context){
        mContext = context;
    }


    @Override
    public String getVersion() {
        String _mobilesVerPath = "mobile_version.php";
        HTTPLib _library = new HTTPLib(mContext);

        List<NameValuePair> _nameValuePairs = new ArrayList<NameValuePair>();
        _nameValuePairs.add(new BasicNameValuePair("program_id", String.valueOf(Constant.PROGRAM_ID)));
        // A new CIPath is built on every call, so the link is read again from the config asset
        // each time.
        InputStream _iStream = _library.HTTPRequest(new CIPath(mContext).getHTTPLoginLink() + _mobilesVerPath, _nameValuePairs);
        // Stays null when turning the stream into text throws an IOException.
        String _sData = null;
        try {
            _sData = _library.convertStreamToString(_iStream);
        } catch (IOException e) {
        }
        return _sData;
    }
}
