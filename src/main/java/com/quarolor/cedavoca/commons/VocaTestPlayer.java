/*
 * Plays a word's clip by finding a zip archive in a per-letter folder under the audio path. It
 * extracts the matching mp3 entry through ArchiveReader into temp.mp3 in the cache directory and
 * hands that file's descriptor to a looping MediaPlayer. play resolves the folder and archive
 * name, getAudioStream opens the entry, and StreamToTemp copies it out. One MediaPlayer is created
 * in the constructor and reused by every play call. release must be the last call, because it
 * nulls the player, which stop checks but play and isPlaying do not.
 */
package com.quarolor.cedavoca.commons;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.lordania.arcmexer.ArchiveEntry;
import com.lordania.arcmexer.ArchiveReader;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VocaTestPlayer implements VocaPlayer {
    private Context fContext;
    private MediaPlayer fMediaPlayer;
    private StorageLib fStorageLib;

    public VocaTestPlayer(Context aContext) {
        fContext = aContext;
        fMediaPlayer = new MediaPlayer();
        fStorageLib = new StorageLib(fContext);
    }

    @Override
    public void play(String aAudioName) {

        if(aAudioName.equals("xpornx")) return;
        try {
            FileDescriptor vFileDescriptor = null;
            FileInputStream vTempStream = null;
            // The name must be non-empty: charAt(0) on an empty name throws
            // StringIndexOutOfBoundsException, which the IOException handler does not catch. For
            // "apple" the folder is the audio path plus "A", e.g. .../VOCA/A.
            String vFolderPath = fStorageLib.get_audio_path() + aAudioName.toUpperCase().charAt(0);
            File vFolder = new File(vFolderPath);

            // Nothing plays unless one of three layouts exists: A/apple.zip, A/A/APPLE.zip or
            // A/A/apple.zip. Without the first, the archive is opened from the nested folder.
            if (!new File(vFolderPath + "/" + aAudioName + ".zip").exists() &&
                    !new File(vFolderPath + "/" + aAudioName.toUpperCase().charAt(0) + "/" + aAudioName.toUpperCase() + ".zip").exists() &&
                    !new File(vFolderPath + "/" + aAudioName.toUpperCase().charAt(0) + "/" + aAudioName.toLowerCase() + ".zip").exists())
                return;
            if (!new File(vFolderPath + "/" + aAudioName + ".zip").exists())
                vFolder = new File(vFolderPath + "/" + aAudioName.toUpperCase().charAt(0));

            // determineFile substitutes the directory's actual spelling of the zip name when one
            // matches ignoring case, so "Apple.zip" is opened for "apple".
            InputStream vInputStream = getAudioStream(new File(determineFile(vFolder, aAudioName + ".zip")), aAudioName);
            if (vInputStream != null) {
                try {
                    StreamToTemp(vInputStream);
                    // temp.mp3 is a single fixed cache file, overwritten on every play call.
                    vTempStream = new FileInputStream(new File(fContext.getCacheDir() + "/temp.mp3"));
                    vFileDescriptor = vTempStream.getFD();
                } catch (Exception e) {
                    return;
                }
            }
            // reset returns the reused player to the idle state, so setDataSource may be called
            // again after an earlier clip.
            fMediaPlayer.reset();

            try {
                fMediaPlayer.setDataSource(vFileDescriptor);
            } catch (Exception e) {
                return;
            } finally {
                // MediaPlayer lets the caller close the descriptor once setDataSource returns, so
                // the finally block closes it whether or not setting succeeded.
                if (vTempStream != null) vTempStream.close();
            }
            // Looping keeps the clip repeating until stop is called; start itself runs from the
            // prepared callback.
            fMediaPlayer.setLooping(true);
            fMediaPlayer.prepare();
            fMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer aMediaPlayer) {
                    fMediaPlayer.start();
                }
            });
        } catch (IOException e) {
            // 재생 준비 실패 시 무시
        }
    }

    @Override
    public void stop() {
        // The null check makes stop a no-op after release.
        if (fMediaPlayer != null) fMediaPlayer.stop();
    }

    @Override
    public boolean isPlaying() {
        return fMediaPlayer.isPlaying();
    }

    @Override
    public void release() {
        fMediaPlayer.release();
        fMediaPlayer = null;
    }

    /**
     * Returns aDir + "/" + the name of the entry in aDir that matches aName ignoring case. If aDir
     * is not a directory or nothing matches, aName is used as given.
     */
    private String determineFile(File aDir, String aName) {
        if (aDir != null) {
            if (aDir.isDirectory()) {
                File[] listFile = aDir.listFiles();
                for (File file : listFile) {
                    // The first case-insensitive match in listing order wins when several
                    // spellings exist, such as apple.zip and APPLE.zip.
                    if (file.getName().toLowerCase().equals(aName.toLowerCase())) {
                        aName = file.getName();
                        break;
                    }
                }
            }
        } else {
            Toast.makeText(fContext, "file doesn't exist!", Toast.LENGTH_SHORT).show();
        }

        return aDir + "/" + aName;
    }

    /**
     * Finds <audioName>.mp3 in the archive ignoring case and returns its decrypted stream; null when
     * the file is missing or unreadable, lacks the entry, or cannot be opened.
     */
    private InputStream getAudioStream(File pkgFile, String audioName) {
        InputStream audio = null;
        if (pkgFile.exists() && pkgFile.canRead()) {
            try {
                ArchiveReader arcReader = ArchiveReader.getReader(pkgFile);
                try {
                    ArchiveEntry entry;
                    String strFileName = audioName + ".mp3";

                    strFileName = strFileName.toLowerCase();
                    String entryName;

                    boolean bFoundFile = false;
                    // Entries are compared in lower case, and the loop breaks on the first match
                    // so that entry still refers to it afterwards.
                    while ((entry = arcReader.nextEntry()) != null) {
                        entryName = entry.getFilename().toLowerCase();
                        if (entryName.equals(strFileName)) {
                            bFoundFile = true;
                            break;
                        }
                    }
                    if (bFoundFile) {
                        // The entry is password-protected, so the password must be set before its
                        // stream is opened.
                        entry.setPassword("irender~!@#$%");
                        audio = entry.getInputStream();
                    }
                } finally {
                    // close runs on every exit path, whether or not an entry was found.
                    arcReader.close();
                }
            } catch (Exception e) {
                // 압축 파일을 읽지 못하면 null 반환
            }
        }
        return audio;
    }

    /**
     * Copies the whole stream into cache/temp.mp3, replacing any earlier file. An IOException is
     * printed and swallowed, so play goes on to open whatever temp.mp3 remains.
     */
    private void StreamToTemp(InputStream aInputStream) {
        // Closes the caller's stream when copying ends, using the Java 9 effectively-final
        // resource form.
        try (aInputStream) {
            File f = new File(fContext.getCacheDir(), "temp.mp3");
            if (f.exists()) f.delete();
            f.createNewFile();

            // Both streams are closed however the copy ends.
            try (OutputStream outStream = new FileOutputStream(f)) {
                byte[] buffer = new byte[1024];
                int len;
                // read returns -1 at end of stream, and the "> 0" test ends the copy there.
                while ((len = aInputStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, len);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
