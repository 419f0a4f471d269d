/*
 * Shows the saved song sheets as one flat, collapsible list and lets the user create sheets,
 * delete sheets, add a song to another sheet or remove it from its sheet. initData reads the
 * stored SongSheet map from shared preferences and turns it into Song rows: each sheet becomes its
 * songs with the first marked as the header, or a single empty header row if it has no songs. Each
 * edit reads the SongSheet again, changes its map, writes it back and calls initData, which
 * rebuilds the rows and the adapter. onCreate runs initView, then updateUI to find the bound
 * device for the "address" extra, then initData. Coming back from AddMusicActivity with request
 * code 100 also reloads the list.
 */
package com.oblator.smartTws.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblator.corn.hystatusbar.StatusBarCompat;
import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupType;
import com.oblator.smartTws.bean.Music;
import com.oblator.smartTws.bean.SongSheet;
import com.oblator.smartTws.bean.eventbus.DeviceSettings;
import com.oblator.smartTws.ui.adapter.BaseRecyclerAdapter;
import com.oblator.smartTws.ui.adapter.BaseViewHolder;
import com.oblator.smartTws.utils.SharePreferencesUtil;
import com.oblator.smartTws.view.pop.AddSheetPop;
import com.oblator.smartTws.view.pop.CommonPop;
import com.oblator.smartTws.view.pop.SelectListMusicPop;
import com.oblator.smartTws.view.pop.SelectMorePop;
import com.lxj.xpopup.interfaces.OnSelectListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MusicManageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "address" intent extra and matched without case against each bound device's
     * BLE MAC in updateUI.
     */
    String address;
    /**
     * Stays null when no bound device matches address, so the player is started without a sleep
     * time.
     */
    private DeviceSettings deviceSettings;
    private RecyclerView rvMusic;
    /**
     * A new adapter is created on every initData call, always over the same songList instance.
     */
    private BaseRecyclerAdapter<Song> adapter;
    /**
     * Rows shown by the adapter; header taps flip isExpand on these objects in place rather than
     * rebuilding the list.
     */
    private List<Song> songList = new ArrayList<>();
    private List<Song> localSong = new ArrayList<>();
    /**
     * Sheet names in stored map order, including "MUSIC_ALL", used to offer targets for adding a
     * song to a sheet.
     */
    private List<String> sheets = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.bg_default));
        setContentView(R.layout.activity_music_manage);
        // If the extra is missing this is null, and equalsIgnoreCase(null) returns false, so
        // updateUI then matches no device.
        address = getIntent().getStringExtra("address");
        initView();
        // deviceSettings is read only when a row is tapped, so this lookup just needs to finish
        // before the user can tap.
        updateUI();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebuilds songList and sheets from storage and creates a new adapter. For example, stored
     * {MUSIC_ALL:[a,b], Fav:[]} gives three rows: (MUSIC_ALL, a, header, expanded, 2), (MUSIC_ALL,
     * b, expanded, 2), (Fav, "", header, collapsed, 0).
     */
    private void initData() {
        // Both lists are cleared because every edit calls this again, and old rows would otherwise
        // be shown twice.
        songList.clear();
        sheets.clear();
        SongSheet songSheet = SharePreferencesUtil.getSharedPreferences(this).getSongSheet();
        HyLog.e("songSheet :" + songSheet);
        if (songSheet != null) {
            LinkedHashMap<String, List<Music>> sheet = songSheet.getSheet();

            // A LinkedHashMap iterates in insertion order, so sheets appear in the order they were
            // added to the map.
            for (String key : sheet.keySet()) {
                List<Music> list = sheet.get(key);
                HyLog.e("SongSheet key : " + key + " , value : " + list);
                sheets.add(key);
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        Music music = list.get(i);
                        Song song = new Song();
                        song.sheet = key;
                        // Every row carries the whole sheet's size so the header can show the
                        // count; null entries are skipped below but still counted here.
                        song.sheetNum = list.size();
                        if (music != null) {
                            song.name = music.getName();
                            song.path = music.getPath();
                            song.resourceId = music.getResourceId();
                            // Only the sheet's first row shows the header; the rest show just the
                            // song line beneath it.
                            if (i == 0) {
                                song.isHead = true;
                            }
                            // The all-music sheet opens expanded; every other sheet starts
                            // collapsed because isExpand defaults to false.
                            if (key.equalsIgnoreCase("MUSIC_ALL")) {
                                song.isExpand = true;
                            }
                            songList.add(song);
                        }
                    }
                } else {
                    // An empty sheet still needs a header, so it gets a placeholder row with an
                    // empty name, which also hides its action button.
                    Song song = new Song();
                    song.sheet = key;
                    song.sheetNum = 0;
                    song.name = "";
                    song.path = "";
                    song.isHead = true;
                    song.isExpand = false;
                    songList.add(song);
                }
            }
        } else {
            // Nothing stored yet: a map holding only an empty "MUSIC_ALL" sheet is saved, and one
            // placeholder header row is shown for it.
            SongSheet songSheet1 = new SongSheet();
            LinkedHashMap<String, List<Music>> sheet = new LinkedHashMap<>();
            sheet.put("MUSIC_ALL", new ArrayList<Music>());
            songSheet1.setSheet(sheet);
            SharePreferencesUtil.getSharedPreferences(this).setSongSheet(songSheet1);

            Song song = new Song();
            song.sheet = "MUSIC_ALL";
            song.sheetNum = 0;
            song.name = "";
            song.path = "";
            song.isHead = true;
            song.isExpand = false;
            songList.add(song);
        }


        rvMusic = findViewById(R.id.rv_music);
        adapter = new BaseRecyclerAdapter<Song>(this, R.layout.item_song, songList) {

            @Override
            public void convert(BaseViewHolder holder, Song song, int position) {
                ConstraintLayout ctlHead = (ConstraintLayout) holder.getView(R.id.ctl_head);
                ConstraintLayout ctlContent = (ConstraintLayout) holder.getView(R.id.ctl_content);
                ImageView ivAction = (ImageView) holder.getView(R.id.iv_action);
                holder.setVisibility(R.id.ctl_head, song.isHead);
                holder.setVisibility(R.id.ctl_content, song.isExpand);
                // name must not be null here; placeholder rows set it to "" for this reason.
                holder.setVisibility(R.id.iv_action, !song.name.isEmpty());
                // For a sheet of 2 songs this shows "(2" followed by the music_unit string and
                // ")".
                holder.setText(R.id.tv_sheet_num, "(" + song.sheetNum + getString(R.string.music_unit) + ")");
                // The all-music sheet is stored under a fixed key, so a localized label is shown
                // in its place.
                if(song.sheet.equalsIgnoreCase("MUSIC_ALL")){
                    holder.setText(R.id.tv_sheet, getString(R.string.all_music));
                }else{
                    holder.setText(R.id.tv_sheet, song.sheet);
                }
                holder.setText(R.id.tv_name, song.name);
                holder.setImageResource(R.id.iv_expand, song.isExpand ? R.drawable.ic_expand : R.drawable.ic_no_expand);

                holder.getView(R.id.ctl_head).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the tapped sheet's state once and sets every row of that sheet,
                        // matched without case, to the opposite. Because the header is the sheet's
                        // first row, the refresh starts at its position: a header at 3 in a sheet
                        // of 4 songs refreshes rows 3 to 6.
                        boolean isExpand = song.isExpand;
                        int num = 0;
                        for (int i = 0; i < songList.size(); i++) {
                            if (songList.get(i).sheet.equalsIgnoreCase(song.sheet)) {
                                songList.get(i).isExpand = !isExpand;
                                num++;
                            }
                        }
                        if (num > 0) {
                            adapter.notifyItemRangeChanged(position, num);
                        }
                    }
                });

                // Long-pressing a header offers to delete that sheet; the all-music sheet is never
                // offered for deletion.
                holder.getView(R.id.ctl_head).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (!song.sheet.equalsIgnoreCase("MUSIC_ALL")) {
                            CommonPop pop = new CommonPop(MusicManageActivity.this);
                            pop.setContent(getResources().getString(R.string.delete_sheet), "");
                            pop.setOnSelectListener(new CommonPop.SelectListener() {
                                @Override
                                public void onConfirm() {
                                    // Works on freshly read stored data, not on the rows, then
                                    // removes the sheet, saves the map and rebuilds the list.
                                    SongSheet songSheet = SharePreferencesUtil.getSharedPreferences(MusicManageActivity.this).getSongSheet();
                                    if (songSheet != null) {
                                        LinkedHashMap<String, List<Music>> sheet = songSheet.getSheet();
                                        if (sheet.containsKey(song.sheet)) {
                                            sheet.remove(song.sheet);
                                            songSheet.setSheet(sheet);
                                            SharePreferencesUtil.getSharedPreferences(MusicManageActivity.this).setSongSheet(songSheet);
                                            initData();
                                        }
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            // The popup is handed to XPopup.Builder before show() is called on it.
                            new XPopup.Builder(MusicManageActivity.this).asCustom(pop);
                            pop.show();
                        }
                        return false;
                    }
                });

                // Only rows with a song name show this icon. Menu item 0 copies the song into
                // another sheet and item 1 removes it from its own sheet.
                ivAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelectMorePop pop = new SelectMorePop(MusicManageActivity.this);
                        List<SelectMorePop.Item> items = new ArrayList<>();
                        items.add(new SelectMorePop.Item(getString(R.string.add_sheet), 0));
                        items.add(new SelectMorePop.Item(getString(R.string.delete_music), 1));
                        pop.setData(items);
                        pop.setOnSelectListener(new OnSelectListener() {
                            @Override
                            public void onSelect(final int position, String text) {
                                if (position == 0) {

                                    // Every sheet except the all-music one is offered; the index
                                    // passed along is the sheet's position in sheets.
                                    List<SelectListMusicPop.Item> sheetList = new ArrayList<>();
                                    for (int i = 0; i < sheets.size(); i++) {
                                        String sheet = sheets.get(i);
                                        if (!sheet.equalsIgnoreCase("MUSIC_ALL")) {
                                            sheetList.add(new SelectListMusicPop.Item(sheet, false, i));
                                        }
                                    }
                                    SelectListMusicPop pop = new SelectListMusicPop(MusicManageActivity.this);
                                    pop.setData(getResources().getString(R.string.add_sheet), sheetList);
                                    pop.setOnSelectListener(new SelectListMusicPop.OnSelectListener() {
                                        @Override
                                        public void onSelect(int pos, String text, int i) {
                                            // Finds the chosen sheet by a name match that ignores
                                            // case. If a song with the same name, ignoring case,
                                            // is already there, nothing is added; a null or empty
                                            // list is replaced by a new list holding the song. For
                                            // example, Fav [a] stays [a] when a is added and
                                            // becomes [a, b] when b is added.
                                            SongSheet songSheet = SharePreferencesUtil.getSharedPreferences(MusicManageActivity.this).getSongSheet();
                                            if (songSheet != null) {
                                                LinkedHashMap<String, List<Music>> sheet = songSheet.getSheet();
                                                List<Music> list = new ArrayList<>();
                                                for (String key : sheet.keySet()) {
                                                    if (text.equalsIgnoreCase(key)) {
                                                        list = sheet.get(key);
                                                        if (list != null && list.size() > 0) {
                                                            boolean isContain = false;
                                                            for (int j = 0; j < list.size(); j++) {
                                                                if (list.get(j).getName().equalsIgnoreCase(song.name)) {
                                                                    isContain = true;
                                                                }
                                                            }
                                                            if (!isContain) {
                                                                list.add(new Music(song.name, song.path, song.resourceId));
                                                            }
                                                        } else {
                                                            list = new ArrayList<>();
                                                            list.add(new Music(song.name, song.path, song.resourceId));
                                                        }
                                                    }
                                                }

                                                // If no sheet name matched, list is still the empty
                                                // list from above, so nothing is saved or reloaded.
                                                if (list.size() > 0) {
                                                    // The entry is stored under the popup's text, which
                                                    // may differ in case from the matched key.
                                                    sheet.put(text, list);
                                                    songSheet.setSheet(sheet);
                                                    SharePreferencesUtil.getSharedPreferences(MusicManageActivity.this).setSongSheet(songSheet);
                                                    initData();
                                                }
                                            }
                                        }
                                    });

                                    new XPopup.Builder(MusicManageActivity.this).asCustom(pop);
                                    pop.show();
                                } else if (position == 1) {
                                    // Searches the song's own sheet for entries whose name matches
                                    // without case. The loop does not stop at a match, so the last
                                    // one wins: in [a, b, a], deleting a removes index 2.
                                    SongSheet songSheet = SharePreferencesUtil.getSharedPreferences(MusicManageActivity.this).getSongSheet();
                                    if (songSheet != null) {
                                        LinkedHashMap<String, List<Music>> sheet = songSheet.getSheet();
                                        List<Music> list = new ArrayList<>();
                                        int index = -1;
                                        for (String key : sheet.keySet()) {
                                            if (song.sheet.equalsIgnoreCase(key)) {
                                                list = sheet.get(key);
                                                if (list != null && list.size() > 0) {
                                                    for (int j = 0; j < list.size(); j++) {
                                                        if (list.get(j).getName().equalsIgnoreCase(song.name)) {
                                                            index = j;
                                                        }
                                                    }
                                                    if (index != -1) {
                                                        list.remove(index);
                                                    }
                                                }
                                            }
                                        }

                                        // index stays -1 when no entry matched, and then storage
                                        // is left untouched.
                                        if (index != -1) {
                                            songSheet.setSheet(sheet);
                                            SharePreferencesUtil.getSharedPreferences(MusicManageActivity.this).setSongSheet(songSheet);
                                            initData();
                                        }
                                    }
                                }
                            }
                        });
                        // Shown as a dropdown attached to the tapped icon, with a dimmed
                        // background.
                        XPopup.Builder builder = new XPopup.Builder(MusicManageActivity.this);
                        builder.atView(ivAction);
                        builder.popupType(PopupType.AttachView);
                        builder.hasShadowBg(true);
                        builder.asCustom(pop);
                        pop.show();
                    }
                });


            }
        };


        rvMusic.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvMusic.setAdapter(adapter);
        // Opens the player with the row's sheet and song name; a placeholder row passes an empty
        // name.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(View itemView, final int position) {
                Intent intent = new Intent(MusicManageActivity.this, MusicPlayActivity.class);
                intent.putExtra("sheet", songList.get(position).sheet);
                intent.putExtra("name", songList.get(position).name);
                // The sleep time is passed only if updateUI found a device for this address.
                if (deviceSettings != null) {
                    intent.putExtra("time", deviceSettings.getSleepPlayTime());
                }
                startActivity(intent);

            }
        });

    }

    /**
     * One list row: either a song in a sheet or a placeholder header for an empty sheet, plus the
     * display flags the adapter reads.
     */
    public class Song {
        String sheet;
        int sheetNum;
        String name;
        String path;
        int resourceId;
        boolean isHead;
        boolean isExpand;

        public Song() {
        }

        public Song(String sheet, int sheetNum, String name, String path, int resourceId, boolean isHead, boolean isExpand) {
            this.sheet = sheet;
            this.sheetNum = sheetNum;
            this.name = name;
            this.path = path;
            this.resourceId = resourceId;
            this.isHead = isHead;
            this.isExpand = isExpand;
        }

        @Override
        public String toString() {
            return "Song{" +
                    "sheet='" + sheet + '\'' +
                    ", sheetNum=" + sheetNum +
                    ", name='" + name + '\'' +
                    ", path='" + path + '\'' +
                    ", resourceId=" + resourceId +
                    ", isHead=" + isHead +
                    ", isExpand=" + isExpand +
                    '}';
        }
    }

    /**
     * All three buttons route to this activity's onClick.
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_add_music).setOnClickListener(this);
        findViewById(R.id.ll_add_sheet).setOnClickListener(this);
    }

    /**
     * Keeps the first bound device whose BLE MAC equals address, ignoring case. getDevicess() must
     * not return null, as its size is read straight away.
     */
    private void updateUI() {
        List<DeviceSettings> bindDevices = SharePreferencesUtil.getSharedPreferences(this).getDevicess();
        HyLog.e("bind size : " + bindDevices.size() + " , address : " + address);
        for (int i = 0; i < bindDevices.size(); i++) {
            DeviceSettings d = bindDevices.get(i);
            HyLog.e("bind device : " + d.toString());
            if (d.getBleMac().equalsIgnoreCase(address)) {
                deviceSettings = d;
                break;
            }
        }
        HyLog.e("bind deviceSettings : " + deviceSettings);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used when opening AddMusicActivity; the list reloads whatever
        // resultCode is returned.
        if (requestCode == 100) {
            initData();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_add_music:
                // Request code 100 pairs with the check in onActivityResult.
                Intent intent = new Intent(MusicManageActivity.this, AddMusicActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.ll_add_sheet:
                AddSheetPop pop = new AddSheetPop(MusicManageActivity.this);
                pop.setData(getString(R.string.create_sheet));
                pop.setOnSelectListener(new AddSheetPop.SelectListener() {
                    @Override
                    public void onConfirm(String content) {
                        // Empty names are ignored. A name that already exists keeps its songs.
                        if (content != null && content.length() > 0) {
                            SongSheet songSheet = SharePreferencesUtil.getSharedPreferences(MusicManageActivity.this).getSongSheet();
                            // If nothing is stored yet, no sheet is created here and the dialog
                            // closes without effect.
                            if (songSheet != null) {
                                LinkedHashMap<String, List<Music>> sheet = songSheet.getSheet();
                                if (!sheet.containsKey(content)) {
                                    sheet.put(content, new ArrayList<Music>());
                                }
                                // The map is written back and the list rebuilt even when the name
                                // already existed, which leaves the stored sheets unchanged.
                                songSheet.setSheet(sheet);
                                SharePreferencesUtil.getSharedPreferences(MusicManageActivity.this).setSongSheet(songSheet);
                                initData();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                new XPopup.Builder(MusicManageActivity.this).asCustom(pop);
                pop.show();
                break;
        }
    }
}
