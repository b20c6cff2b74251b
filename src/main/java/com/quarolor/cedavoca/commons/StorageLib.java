/*
 * Builds folder paths under external storage for the audio files. On SDK levels above 29 it uses
 * the app-specific external files directory, and otherwise the shared external storage root.
 */
package com.quarolor.cedavoca.commons;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

public class StorageLib {

    private final Context Caller;

    //sdk버전 가져오기
    private Integer getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public StorageLib(Context Caller)
    {
        this.Caller = Caller;
    }

    //voca 폴더위치 반환
    public String get_audio_path() {
        String path;
        //sdk version이 29 보다 높을때
        if (getAndroidSDKVersion() > 29) {
            // getExternalFilesDir("") resolves to the app's own external files root. The trailing
            // slash lets callers append a letter directly, so "A" gives .../VOCA/A.
            path = Caller.getExternalFilesDir("").getAbsolutePath() + "/VOCA/";
        } else {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() +"/VOCA/";
        }
        return path;
    }
    //voca 폴더의 상위 저장소 위치 반환
    public String get_voca_path() {
        String path;
        //sdk version이 29 보다 높을때
        if (getAndroidSDKVersion() > 29) {
            // This is the same root as get_audio_path but without the /VOCA/ suffix or a trailing
            // slash.
            path = Caller.getExternalFilesDir("").getAbsolutePath();
        } else {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return path;
    }
}
