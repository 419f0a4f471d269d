package com.oblator.smartTws.ui.home;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.R;
import com.oblator.smartTws.bean.Music;
import com.oblator.smartTws.bean.SongSheet;
import com.oblator.smartTws.utils.SharePreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Sleep melody player: plays the song sheet in the "sheet" extra from the song in "name" on, one
 * song after another, and stops after the "time" extra's minutes.
 */
public class MusicPlayActivity extends BaseActivity {
    /**
     * Main looper, so the stop timer runs on the UI thread and may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Music> songs = new ArrayList<>();
    private MediaPlayer player;
    /**
     * Index into songs; stays 0 (the first song) when no song has the requested name.
     */
    private int current = 0;
    private TextView tv_name;
    private ImageView iv_play;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_play);
        String name = getIntent().getStringExtra("name");
        int time = getIntent().getIntExtra("time", 0);
        SongSheet songSheet = SharePreferencesUtil.getSharedPreferences(this).getSongSheet();
        // With no stored sheet of that name, songs stays empty and play returns without starting.
        if (songSheet != null && songSheet.getSheet().get(getIntent().getStringExtra("sheet")) != null) {
            songs.addAll(songSheet.getSheet().get(getIntent().getStringExtra("sheet")));
        }
        // No break: if several songs share the name, the last one wins.
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getName().equals(name)) {
                current = i;
            }
        }
        tv_name = findViewById(R.id.tv_name);
        tv_name.setText(name);
        ((TextView) findViewById(R.id.tv_time)).setText(getString(R.string.home_sleep_stop, time));
        // Must be assigned before the first play below, since stop sets its icon.
        iv_play = findViewById(R.id.iv_play);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        iv_play.setOnClickListener(v -> {
            // The player is null after stop or a failed start; a tap then restarts the current
            // song.
            if (player == null) {
                play(current);
            } else if (player.isPlaying()) {
                player.pause();
                iv_play.setImageResource(R.drawable.icon_music_play);
            } else {
                player.start();
                iv_play.setImageResource(R.drawable.icon_music_pause);
            }
        });
        play(current);
        if (time > 0) {
            // Minutes to milliseconds, e.g. 30 → 1,800,000. Zero or a missing extra means no
            // timer.
            handler.postDelayed(this::stop, time * 60 * 1000L);
        }
    }

    private void play(int index) {
        // The previous player is released first, so at most one plays, also when a song ends and
        // the next starts.
        stop();
        if (songs.isEmpty()) {
            return;
        }
        current = index;
        Music music = songs.get(index);
        tv_name.setText(music.getName());
        try {
            // A non-empty path is read and prepared synchronously here; otherwise the song is a
            // raw resource, and create prepares it itself.
            if (music.getPath() != null && music.getPath().length() > 0) {
                player = new MediaPlayer();
                player.setDataSource(music.getPath());
                player.prepare();
            } else {
                player = MediaPlayer.create(this, music.getResourceId());
            }
            // Wraps around: after the last song comes the first. songs is not empty here, so the
            // modulo is safe.
            player.setOnCompletionListener(mp -> play((current + 1) % songs.size()));
            player.start();
            iv_play.setImageResource(R.drawable.icon_music_pause);
        } catch (Exception e) {
            HyLog.e("music play error : " + e);
            stop();
        }
    }

    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        iv_play.setImageResource(R.drawable.icon_music_play);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending stop timer so it cannot run after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        stop();
        super.onDestroy();
    }
}
