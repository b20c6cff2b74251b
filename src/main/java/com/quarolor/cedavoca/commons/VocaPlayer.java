/*
 * Contract for playing a named audio clip, then stopping, querying and releasing it.
 */
package com.quarolor.cedavoca.commons;

public interface VocaPlayer {

    void play(String audio_name);
    void stop();
    boolean isPlaying();
    void release();
}
