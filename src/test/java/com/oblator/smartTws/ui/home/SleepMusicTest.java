/*
 * Exercises the sleep-music screens with a fake phone music library and Robolectric media players.
 * Songs answers every MediaStore query with two rows, setup gives both paths a three-minute
 * duration and records each MediaPlayer created, and result hands a finished screen's result back
 * to its caller through the shadow. The test adds songs, builds a song sheet, plays it, and checks
 * the sheets stored in SharePreferencesUtil.
 */
package com.oblator.smartTws.ui.home;

import static com.oblator.smartTws.ui.home.AppWithBuds.popup;
import static com.oblator.smartTws.ui.home.AppWithBuds.row;
import static com.oblator.smartTws.ui.home.AppWithBuds.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.oblator.smartTws.R;
import com.oblator.smartTws.bean.Music;
import com.oblator.smartTws.utils.SharePreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.earbud.Earbud;

/** The songs of the sleep melody: added from the phone's music, put in a song sheet, played. */
@RunWith(RobolectricTestRunner.class)
public class SleepMusicTest {
    /**
     * Both paths are registered with ShadowMediaPlayer in phone, so players can load them.
     */
    private static final String RAIN = "/sdcard/Music/rain.mp3", WAVES = "/sdcard/Music/waves.mp3";
    private final Earbud earbud = new Earbud();
    /**
     * Filled by the create listener in creation order; the last entry is the newest player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private AppWithBuds app;

    /** The phone's music library. */
    public static class Songs extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row holds two values, name then path, so the query's projection must have
            // exactly two columns in that order, or MatrixCursor rejects the row.
            MatrixCursor songs = new MatrixCursor(projection);
            songs.addRow(new Object[]{"Rain", RAIN});
            songs.addRow(new Object[]{"Waves", WAVES});
            return songs;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void phone() throws Exception {
        // Registered under the MediaStore authority, so the app's queries for media reach Songs.
        Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
        for (String song : new String[]{RAIN, WAVES}) {
            // Each song is given a 180000 ms (three-minute) duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        earbud.name = "AblePods";
        app = new AppWithBuds().bound(earbud);
    }

    @After
    public void close() throws Exception {
        app.close();
    }

    /** The screen that was opened for a result gives it back to its caller. */
    private static void result(Activity from, Activity caller) {
        // Passes the caller's own starting intent with the finished screen's result code and data.
        shadowOf(caller).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void songsAddedFromThePhoneGoInASheetAndPlay() throws Exception {
        MusicManageActivity music = app.screen(MusicManageActivity.class,
                new Intent(app.app, MusicManageActivity.class).putExtra("address", earbud.bleMac));
        music.findViewById(R.id.ll_add_music).performClick();
        AddMusicActivity add = app.opened(music, AddMusicActivity.class);
        // Both rows from Songs are counted.
        assertEquals("(2 songs)", text(add.getWindow().getDecorView(), R.id.tv_num));
        // Tapping select all toggles: the first tap marks both songs, the second clears them, and
        // the Done label shows the count.
        add.findViewById(R.id.tv_select_all).performClick(); // the first tap selects all, the next clears
        assertEquals("Done(2)", text(add.getWindow().getDecorView(), R.id.tv_over));
        add.findViewById(R.id.tv_select_all).performClick();
        assertEquals("Done", text(add.getWindow().getDecorView(), R.id.tv_over));

        add.findViewById(R.id.iv_search).performClick();
        MusicSearchActivity search = app.opened(add, MusicSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_name)).setText("waves");
        search.findViewById(R.id.tv_confirm).performClick();
        // The search result must be fed back before the add screen's list reflects the search.
        result(search, add);
        row(add.findViewById(R.id.rv_music), 0).performClick();
        // After the search and one row tap, two songs are chosen.
        assertEquals("Done(2)", text(add.getWindow().getDecorView(), R.id.tv_over));
        add.findViewById(R.id.tv_over).performClick();
        result(add, music);
        // Songs added to the library are kept under the MUSIC_ALL sheet, in the order Songs
        // returned them.
        List<Music> all = SharePreferencesUtil.getSharedPreferences(app.app).getSongSheet().getSheet().get("MUSIC_ALL");
        assertEquals("Rain", all.get(0).getName());
        assertEquals("Waves", all.get(1).getName());

        music.findViewById(R.id.ll_add_sheet).performClick();
        ((EditText) popup(music).findViewById(R.id.et_name)).setText("Night");
        popup(music).findViewById(R.id.tv_confirm).performClick();
        RecyclerView songs = music.findViewById(R.id.rv_music);
        // Row 1 of the music list is Waves, the second song.
        View waves = row(songs, 1);
        assertEquals("Waves", text(waves, R.id.tv_name));
        waves.findViewById(R.id.iv_action).performClick();
        // The first popup offers actions on the song, and row 0 of that list is adding it to a
        // song sheet; the second popup lists the sheets.
        row(popup(music).findViewById(R.id.rv_list), 0).performClick(); // add to a song sheet
        row(popup(music).findViewById(R.id.rv_list), 0).performClick(); // Night
        List<Music> night = SharePreferencesUtil.getSharedPreferences(app.app).getSongSheet().getSheet().get("Night");
        assertEquals(1, night.size());
        assertEquals(WAVES, night.get(0).getPath());

        // Row 2 is the Night sheet, shown after the two songs.
        View nightSong = row(songs, 2);
        assertEquals("Night", text(nightSong, R.id.tv_sheet));
        nightSong.performClick();
        MusicPlayActivity play = app.opened(music, MusicPlayActivity.class);
        assertEquals("Waves", text(play.getWindow().getDecorView(), R.id.tv_name));
        // Playback starts with a 30-minute stop timer.
        assertEquals("Stops in 30 min", text(play.getWindow().getDecorView(), R.id.tv_time));
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(WAVES), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // Advancing 30 minutes of simulated time lets the timer fire; the player then reaches END,
        // the state after release.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // a new sheet under a name that is taken leaves that sheet's songs
        music.findViewById(R.id.ll_add_sheet).performClick();
        ((EditText) popup(music).findViewById(R.id.et_name)).setText("Night");
        popup(music).findViewById(R.id.tv_confirm).performClick();
        // Creating a sheet under a taken name keeps the existing Night sheet with its one song.
        assertEquals(1, SharePreferencesUtil.getSharedPreferences(app.app).getSongSheet().getSheet().get("Night").size());
    }
}
