/*
 * Lets the user pick songs from the device's media store and add them to the saved song sheet.
 * initData loads songs into songList, which the adapter shows and every handler reads through each
 * Song's isSelect flag. Selection changes come from row taps, the select-all toggle, or a name
 * returned by the search screen, and each refreshes the count on the finish label. Finishing
 * merges the chosen songs into the "MUSIC_ALL" list stored through SharePreferencesUtil and closes
 * the screen.
 */
package com.oblator.smartTws.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblator.corn.hystatusbar.StatusBarCompat;
import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.R;
import com.oblator.smartTws.bean.Music;
import com.oblator.smartTws.bean.Song;
import com.oblator.smartTws.bean.SongSheet;
import com.oblator.smartTws.bean.eventbus.DeviceSettings;
import com.oblator.smartTws.ui.adapter.BaseRecyclerAdapter;
import com.oblator.smartTws.ui.adapter.BaseViewHolder;
import com.oblator.smartTws.utils.SharePreferencesUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AddMusicActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Backs the adapter directly, so a changed isSelect shows once the adapter is notified; it is
     * cleared and refilled only in initData.
     */
    private List<Song> songList = new ArrayList<>();
    private RecyclerView rvMusic;
    private BaseRecyclerAdapter<Song> adapter;
    private List<String> sheets = new ArrayList<>();
    private DeviceSettings deviceSettings;
    private TextView tv_over;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.bg_default));
        setContentView(R.layout.activity_add_music);

        initView();
        initData();

    }

    /**
     * Lists the phone's songs (title and file), none selected, behind the count label.
     */
    private void initData() {
        songList.clear();
        sheets.clear();
        // Only entries flagged as music are returned, sorted by title; the projection order makes
        // column 0 the title and column 1 the file path read below.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA}, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        // A null cursor leaves the list empty, so the count reads zero and the list shows nothing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Song song = new Song();
                song.name = cursor.getString(0);
                song.path = cursor.getString(1);
                songList.add(song);
            }
            cursor.close();
        }

        TextView mTvNum = (TextView) findViewById(R.id.tv_num);
        // For 12 songs this reads "(12" followed by the music_unit string and ")".
        mTvNum.setText("(" + songList.size() + getString(R.string.music_unit) + ")");

        rvMusic = (RecyclerView) findViewById(R.id.rv_music);

        adapter = new BaseRecyclerAdapter<Song>(this, R.layout.item_add_song, songList) {
            @Override
            public void convert(BaseViewHolder holder, Song song, final int position) {
                holder.setText(R.id.tv_name, song.name);
                holder.setImageResource(R.id.iv_state, song.isSelect ? R.drawable.pic_check_checked : R.drawable.pic_check_uncheck);
            }
        };
        rvMusic.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvMusic.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // A tap toggles only that row and redraws just its position, while the count label
                // is recomputed from the whole list.
                songList.get(position).isSelect = !songList.get(position).isSelect;
                adapter.notifyItemChanged(position);
                updateSelectSize();
            }
        });
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_select_all).setOnClickListener(this);
        tv_over = (TextView) findViewById(R.id.tv_over);
        tv_over.setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);

    }

    /**
     * Counts selected songs by scanning all of songList and writes the finish label: with 3
     * selected it shows the permission_over text plus "(3)", with none the bare text.
     */
    private void updateSelectSize() {
        int segeletSize = 0;
        for (int i = 0; i < songList.size(); i++) {
            if (songList.get(i).isSelect) {
                segeletSize++;
            }
        }


        if (segeletSize > 0) {
            tv_over.setText(getString(R.string.permission_over) + "(" + segeletSize + ")");
        } else {
            tv_over.setText(getString(R.string.permission_over));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Tracks only what the select-all button last applied; row taps and search results do not
     * change it, so after selecting all and unticking one row the next press clears every row.
     */
    boolean isSelectAll = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HyLog.e("requestCode : " + requestCode + " , resultCode :" + resultCode + " , data : " + data);

        // Code 100 is the one used when launching the search screen below; a cancelled or empty
        // result changes nothing.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            String selectName = data.getStringExtra("select");
            HyLog.e("selectName : " + selectName);
            // Only the first song whose name matches ignoring case is marked; it is set selected,
            // never cleared, and the list scrolls to it.
            for (int i = 0; i < songList.size(); i++) {
                if (songList.get(i).name.equalsIgnoreCase(selectName)) {
                    HyLog.e("selectName i: " + i);
                    songList.get(i).isSelect = true;
                    adapter.notifyDataSetChanged();
                    rvMusic.scrollToPosition(i);
                    updateSelectSize();
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_select_all:
                // The flag is inverted first and then applied, so the button alternates between
                // selecting and clearing, starting with selecting.
                isSelectAll = !isSelectAll;
                for (int i = 0; i < songList.size(); i++) {
                    songList.get(i).isSelect = isSelectAll;
                }
                updateSelectSize();
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_over:

                // Builds Music entries from the ticked songs in list order.
                List<Music> musics = new ArrayList<>();
                for (int i = 0; i < songList.size(); i++) {
                    Song song = songList.get(i);
                    if (song.isSelect) {
                        Music music = new Music(song.name, song.path, song.resourceId);
                        musics.add(music);
                    }
                }
                // With nothing selected, or with no stored song sheet, nothing is saved and the
                // screen just closes.
                if (musics.size() > 0) {
                    SongSheet songSheet = SharePreferencesUtil.getSharedPreferences(this).getSongSheet();
                    if (songSheet != null) {
                        LinkedHashMap<String, List<Music>> sheet = songSheet.getSheet();
                        List<Music> allMusics = sheet.get("MUSIC_ALL");
                        if (allMusics != null) {
                            // For each stored song, the first selected song with the same name
                            // ignoring case is dropped, so names already in MUSIC_ALL are not
                            // added twice; stored [A, B] and selected [b, C] give [A, B, C].
                            for (int i = 0; i < allMusics.size(); i++) {
                                Music music = allMusics.get(i);
                                int position = -1;
                                for (int j = 0; j < musics.size(); j++) {
                                    Music m = musics.get(j);
                                    if (music.getName().equalsIgnoreCase(m.getName())){
                                        position = j;
                                        break;
                                    }
                                }
                                if (position >= 0)
                                    musics.remove(position);
                            }
                            // New songs go after the existing ones, and the stored list object
                            // itself is what gets written back.
                            allMusics.addAll(musics);
                            musics = allMusics;
                        }

                        // When MUSIC_ALL was absent, the selected list alone becomes that entry.
                        sheet.put("MUSIC_ALL", musics);

                        songSheet.setSheet(sheet);

                        SharePreferencesUtil.getSharedPreferences(this).setSongSheet(songSheet);

                    }
                }
                finish();
                break;
            case R.id.iv_search:
                Intent search = new Intent(this, MusicSearchActivity.class);
                startActivityForResult(search, 100);
                break;
        }
    }
}
