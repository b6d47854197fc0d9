/*
 * Plays sound files through one lazily created MediaPlayer kept in a static field, so starting a
 * new file stops the previous one. Every path puts the player back in its idle state before a new
 * source is set, and pause acts only while something is playing.
 */
package com.privenex.parent.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one voice message at a time through a single shared MediaPlayer.
 */
public class MediaManager {

    private static MediaPlayer mediaPlayer;

    /**
     * Stops whatever is playing and plays the file at filePath; onCompletion is called at its end.
     */
    public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletion) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // Set once, when the player is created; returning true marks the error handled, and
            // reset leaves the player idle for the next call.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.reset();
                    return true;
                }
            });
        } else {
            // setDataSource works only on an idle player, so a reused player is reset first.
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(onCompletion);
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException | RuntimeException e) {
            Log.e("MediaManager", "cannot play " + filePath, e);
            mediaPlayer.reset();
        }
    }

    /** Pauses the sound being played, if any. */
    public static void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }
}
