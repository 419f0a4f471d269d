package com.oblator.smartTws.utils;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

public class MusicControlUtils {
    /**
     * Sends a media key (e.g. KeyEvent.KEYCODE_MEDIA_PAUSE) to the player that holds the media
     * session.
     */
    public static void sendMusicKeyEvent(Context context, int keyCode) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Down then up, so the player sees one full key press.
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
