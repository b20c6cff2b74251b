/*
 * Reads server endpoints and a build type from the bundled config.properties asset once, in the
 * constructor, and hands them out through getters, while getVersion asks the package manager for
 * the installed version code. HTTPPath, DataPath and UserDataPath each join HTTP_HOST with one
 * more key, so all three share the same host prefix. BuildType is the only setting with a default;
 * the string settings have none.
 */
package com.quarolor.cedavoca.commons;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CIPath {
    private String HTTPHost;
    private String FTPHost;
    private String HTTPPath;
    private String HTTPLOGINLINK;
    private String HTTPAUDIO;
    private String DataPath;
    private String UserDataPath;
    private Context FContext;
    private int BuildType = 1;
    public CIPath(Context context){
        try{
            FContext = context;
            InputStream _input = null;
            final AssetManager assetManager = context.getAssets();
            try{
                _input = assetManager.open("config.properties");
            } catch(IOException e){
            }
            Properties _prop = new Properties();
            _prop.load(_input);
            _input.close();
            HTTPHost = _prop.getProperty("HTTP_HOST");
            // With HTTP_HOST=A and HTTP_PATH=B this gives AB, and Java string concatenation turns
            // a missing key into the text null inside the result.
            HTTPPath = _prop.getProperty("HTTP_HOST") + _prop.getProperty("HTTP_PATH");
            HTTPLOGINLINK = _prop.getProperty("HTTP_LOGINLINK");
            HTTPAUDIO = _prop.getProperty("HTTP_AUDIO");
            DataPath = _prop.getProperty("HTTP_HOST") + _prop.getProperty("HTTP_DATA");
            UserDataPath = _prop.getProperty("HTTP_HOST") + _prop.getProperty("HTTP_USERDATA");
            FTPHost = _prop.getProperty("FTP_HOST");
            String _buildType = _prop.getProperty("BUILD_TYPE");
            // An absent or empty BUILD_TYPE keeps the default 1, and a non-numeric value makes
            // parseInt throw into the catch below, so BuildType still stays 1 while the fields
            // read above keep their values.
            if (_buildType != null && !_buildType.equals("")){
                BuildType = Integer.parseInt(_buildType);
            }
        }
        catch (Exception e) {
            Log.e("CIPATH", e.getMessage());
        }
    }

    public String getHTTPHost(){
        return HTTPHost;
    }
    public String getFTPHost(){
        return FTPHost;
    }
    public String getHTTPPath(){
        return HTTPPath;
    }
    public String getHTTPLoginLink(){
        return HTTPLOGINLINK;
    }

    public String getHTTPAudio(){
        return HTTPAUDIO;
    }
    public String getDataPath(){
        return DataPath;
    }
    public String getUserDataPath(){
        return UserDataPath;
    }

    public int getBuildType(){
        return BuildType;
    }

    public int getVersion(){
        try {
            PackageInfo pInfo = FContext.getPackageManager().getPackageInfo(FContext.getPackageName(), 0);
            return pInfo.versionCode;

        } catch (Exception e) {
            return -1;
        }
    }

}
