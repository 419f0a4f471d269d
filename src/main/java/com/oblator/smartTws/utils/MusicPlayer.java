/*
 * Loops the default ringtone through one shared MediaPlayer. initMusic must run before play,
 * because play hands the stored context to setDataSource. play always stops and releases any
 * earlier player first, so at most one plays.
 */
package com.oblator.smartTws.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.oblator.smartTws.HyLog;

/**
 * Plays the phone's ringtone in a loop through the media output (the connected earbuds), so that
 * a lost earbud can be found by ear.
 */
public class MusicPlayer {
    private static MusicPlayer instance;
    private Context context;
    private MediaPlayer player;

    public static synchronized MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    public void initMusic(Context context) {
        // The application context is stored, so the long-lived singleton never holds an activity.
        this.context = context.getApplicationContext();
    }

    public void play() throws Exception {
        stop();
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        player.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        player.setLooping(true);
        // prepare blocks until the ringtone is loaded. A bad or missing source throws out of play,
        // and player is left set but not started.
        player.prepare();
        player.start();
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                HyLog.e("MusicPlayer stop: " + e);
            }
            player.release();
            player = null;
        }
    }
}
