/*
 * Plays a course video stored as a raw resource for the DeviceCourse passed in the "device" extra,
 * on a SurfaceView with a seek bar, a play/pause overlay, a fullscreen toggle and a list of
 * chapters. A new MediaPlayer is built each time the surface is created, and its prepared listener
 * either starts from the beginning or resumes at the saved currentPosition. On a fresh start it
 * also schedules a 500 ms timer that copies the player position into the seek bar and time label.
 * Seek bar changes highlight chapters through setPosition, and a chapter click seeks the player to
 * that chapter's start. Orientation is tracked in currentScreenState, which the fullscreen button
 * and the Back key read; onPause pauses the player and onDestroy stops the timer and releases it.
 */
package com.oblator.smartTws.ui.home;

import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;

import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.R;
import com.oblator.smartTws.bean.DeviceCourse;
import com.oblator.smartTws.ui.adapter.BaseRecyclerAdapter;
import com.oblator.smartTws.ui.adapter.BaseViewHolder;
import com.oblator.smartTws.utils.MusicControlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CourseVideoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_action, iv_full;
    private RelativeLayout rl_video;
    private CardView cv_title;
    private SurfaceView sv_video;
    private SeekBar sb_progress;
    private TextView tv_progress;
    private MediaPlayer mediaPlayer;
    private boolean isPlaying = false;
    private String TAG = "Course";
    private DeviceCourse deviceCourse;
    /**
     * Holds a Configuration.ORIENTATION_* value and starts at 0; only onConfigurationChanged
     * updates it. Because 0 is not ORIENTATION_LANDSCAPE, the first fullscreen click always
     * switches to landscape.
     */
    private int currentScreenState = 0; //竖屏
    /**
     * Last known playback position in milliseconds, written by the timer task. The prepared
     * listener reads it to choose between a fresh start (0 or less) and resuming at this position.
     */
    int currentPosition = 0;

    /**
     * Runs on the Timer's background thread and posts its work to the UI thread, because views may
     * only be touched there. The null check covers a player released in onDestroy or dropped after
     * a failed surfaceCreated.
     */
    TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {      // UI thread
                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        currentPosition = mediaPlayer.getCurrentPosition();
                        HyLog.e("setProgress :" + currentPosition);
                        sb_progress.setProgress(currentPosition);
                        tv_progress.setText(getTime(currentPosition, mediaPlayer.getDuration()));
                    }
                }
            });
        }
    };
    private Timer mTimer;
    private List<Progross> progrossList = new ArrayList<>();
    private RecyclerView rvProgress;
    private BaseRecyclerAdapter<Progross> adapter;

    /**
     * Converts millisecond values to "mm:ss/mm:ss" using whole seconds; for example, pos 75500 and
     * duration 125000 give 75 s and 125 s, so "01:15/02:05". Minutes are not wrapped at 60, so
     * 3700000 ms prints as "61:40".
     */
    private String getTime(int pos, int duration) {
        return String.format(Locale.ENGLISH, "%02d:%02d", (pos / 1000) / 60, (pos / 1000) % 60) +
                "/" + String.format(Locale.ENGLISH, "%02d:%02d", (duration / 1000) / 60, (duration / 1000) % 60);
    }

    /**
     * Binds views and listeners and needs deviceCourse to be non-null, which onCreate ensures. No
     * player is created here; that waits for the surface callback registered at the end.
     */
    private void init() {

        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(deviceCourse.getName());
        cv_title = findViewById(R.id.cv_title);
        rl_video = findViewById(R.id.rl_video);
        sv_video = findViewById(R.id.sv_video);
        sb_progress = findViewById(R.id.sb_progress);
        tv_progress = findViewById(R.id.tv_progress);
        iv_action = findViewById(R.id.iv_action);
        iv_full = findViewById(R.id.iv_full);
        iv_action.setOnClickListener(this);
        rl_video.setOnClickListener(this);
        iv_full.setOnClickListener(this);

        setSeekBarColor(sb_progress, getResources().getColor(R.color.orange));
        sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                HyLog.e("seek onProgressChanged :" + progress);
                // Progress arrives in milliseconds because the max is set to the duration, while
                // chapter times are in seconds. Each chapter whose start is at or before the
                // current second gets selected in list order, so with ascending times the last one
                // wins. For example, 35000 ms is 35 s; with times {2, 17, 32, ...} chapter 1 and
                // then chapter 2 are selected, ending on the 32 s chapter.
                for (int i = 0; i < progrossList.size(); i++) {
                    if ((progress / 1000) >= progrossList.get(i).progressTime) {
                        HyLog.e("isseek :" + progrossList.get(i).isSelect);
                        if (!progrossList.get(i).isSelect) {
                            setPosition(i);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the drag is released, not on every move. From API 26,
                // SEEK_CLOSEST seeks to the exact position; older devices use the plain
                // seekTo(int).
                if (mediaPlayer != null) {
                    HyLog.e("seek to :" + seekBar.getProgress());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mediaPlayer.seekTo(seekBar.getProgress(), MediaPlayer.SEEK_CLOSEST);
                    } else {
                        mediaPlayer.seekTo(seekBar.getProgress());
                    }
                }
            }
        });

        sv_video.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                HyLog.e("surfaceCreated");
                try {
                    // surfaceCreated can fire again when the surface is recreated, so any earlier
                    // player is released first and only one instance exists.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.reset();
                    mediaPlayer.setDisplay(sv_video.getHolder());
                    // The offset and length are passed along because a raw resource is a slice of
                    // a larger file descriptor, not a file of its own.
                    AssetFileDescriptor afd = getResources().openRawResourceFd(deviceCourse.getResourceId());
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    mediaPlayer.prepare();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            HyLog.e("onPrepared. duration : " + mediaPlayer.getDuration() + " , currentPosition :" + currentPosition);
                            // A position of 0 or less means a first start: the seek bar max is set
                            // to the duration and the timer starts. Otherwise the saved position
                            // is restored and playback starts with the play overlay hidden.
                            if (currentPosition <= 0) {
                                //开始播放
                                mediaPlayer.start();
                                //第一次需要设置进度条的最大值
                                sb_progress.setMax(mediaPlayer.getDuration());
                                //开启一个定时器定时获取播放进度
                                setTimer(true);
                                isPlaying = true;
                                // On a fresh start, sends a media PAUSE key event through
                                // MusicControlUtils.
                                MusicControlUtils.sendMusicKeyEvent(CourseVideoActivity.this, KeyEvent.KEYCODE_MEDIA_PAUSE);
                            } else {
                                if (mediaPlayer != null) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        mediaPlayer.seekTo(currentPosition, MediaPlayer.SEEK_CLOSEST);
                                    } else {
                                        mediaPlayer.seekTo(currentPosition);
                                    }
                                    lastStart = currentPosition;
                                }
                                isPlaying = true;
                                iv_action.setVisibility(View.GONE);
                                if (mediaPlayer != null) {
                                    mediaPlayer.start();
                                }
                            }
                        }
                    });
                    mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer player) {
                        }
                    });
                } catch (Exception e) {
                    // On any failure the player is released and set to null, so the null checks in
                    // the other handlers turn playback actions into no-ops.
                    e.printStackTrace();
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = null;
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                HyLog.e("surfaceChanged");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                HyLog.e("surfaceDestroyed");
            }
        });

    }

    private void initRv() {
        // Chapter data is chosen by a case-insensitive match on the course name; any other name
        // leaves the list empty. Times are chapter starts in seconds.
        if ("AirBuds U".equalsIgnoreCase(deviceCourse.getName())) {
            int[] time = new int[]{2, 17, 32, 52, 62, 76, 89};
            String[] title = getResources().getStringArray(R.array.airbuds_u_course_title);
            String[] content = getResources().getStringArray(R.array.airbuds_u_course_content);
            for (int i = 0; i < title.length; i++) {
                // An entry is added only while title, content and time all have that index, so the
                // shortest array sets the chapter count. The first entry starts out selected.
                if (i >= content.length || i >= time.length) continue;
                progrossList.add(new Progross(title[i], content[i], time[i], i == 0));
            }
        } else if ("AirBuds Pro".equalsIgnoreCase(deviceCourse.getName())) {
            int[] time = new int[]{4, 28, 48, 69, 92, 111};
            String[] title = getResources().getStringArray(R.array.airbuds_pro_course_title);
            String[] content = getResources().getStringArray(R.array.airbuds_pro_course_content);
            for (int i = 0; i < title.length; i++) {
                if (i >= content.length) continue;
                progrossList.add(new Progross(title[i], content[i], time[i], i == 0));
            }
        }
        rvProgress = findViewById(R.id.rv_progress);
        // Chapter times are shown as mm:ss from seconds; for example, 92 gives "01:32". Both
        // colour branches set every view, because recycled holders keep the colours of their
        // earlier rows.
        adapter = new BaseRecyclerAdapter<Progross>(this, R.layout.item_course_progress, progrossList) {
            @Override
            public void convert(BaseViewHolder holder, Progross s, int pos) {
                TextView tv_time = (TextView) holder.getView(R.id.tv_time);
                ImageView iv_play = (ImageView) holder.getView(R.id.iv_play);
                TextView tv_title = (TextView) holder.getView(R.id.tv_title);
                TextView tv_detail = (TextView) holder.getView(R.id.tv_detail);

                tv_time.setText(String.format(Locale.ENGLISH, "%02d:%02d", s.progressTime / 60, s.progressTime % 60));
                tv_title.setText(s.title);
                tv_detail.setText(s.descript);

                if (s.isSelect) {
                    iv_play.setColorFilter(getResources().getColor(R.color.orange));
                    tv_title.setTextColor(getResources().getColor(R.color.orange));
                    tv_detail.setTextColor(getResources().getColor(R.color.orange));
                } else {
                    iv_play.setColorFilter(getResources().getColor(R.color.text_grey));
                    tv_title.setTextColor(getResources().getColor(R.color.text_grey));
                    tv_detail.setTextColor(getResources().getColor(R.color.text_grey));
                }
            }

        };
        // linearLayoutManager is a field set when it is declared, so it already exists when initRv
        // runs from onCreate.
        rvProgress.setLayoutManager(linearLayoutManager);
        rvProgress.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Highlights the chapter and seeks to its start in milliseconds (62 s gives
                // 62000). It then forces the playing state and hides the overlay, even if the
                // video was paused.
                setPosition(position);
                if (mediaPlayer != null) {
                    int p1 = progrossList.get(position).progressTime*1000;
                    HyLog.e("onclick seekTo "+p1);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mediaPlayer.seekTo(p1, MediaPlayer.SEEK_CLOSEST);
                    } else {
                        mediaPlayer.seekTo(p1);
                    }
                    lastStart = p1;
                    HyLog.e("onclick seekTo after :"+ mediaPlayer.getCurrentPosition());
                }

                isPlaying = true;
                iv_action.setVisibility(View.GONE);
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
            }
        });
    }

    /**
     * Leaves exactly one chapter selected; a pos outside the list clears every selection. The
     * whole list is then redrawn.
     */
    private void setPosition(int pos) {
        for (int i = 0; i < progrossList.size(); i++) {
            if (i == pos) {
                progrossList.get(i).isSelect = true;
            } else {
                progrossList.get(i).isSelect = false;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opening schedules the shared task every 500 ms, starting at once; closing cancels the Timer
     * and sets it to null. Exceptions are caught, including the IllegalStateException that
     * Timer.schedule throws for a task that was already scheduled or cancelled.
     */
    private void setTimer(boolean open) {
        try {
            if (mTimer == null) {
                mTimer = new Timer();
            }
            if (open) {
                mTimer.schedule(mTimerTask, 0, 500);
            } else {
                mTimer.cancel();
                mTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The overlay icon and the video area share one toggle that is driven by isPlaying; the
        // overlay is visible only while paused.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_action:
            case R.id.rl_video:
                if (isPlaying) {
                    isPlaying = false;
                    iv_action.setVisibility(View.VISIBLE);
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                } else {
                    isPlaying = true;
                    iv_action.setVisibility(View.GONE);
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                }
                break;
            // Only requests the new orientation and sets the list and title visibility.
            // currentScreenState changes later, when onConfigurationChanged reports the new
            // orientation.
            case R.id.iv_full:
                if (currentScreenState == Configuration.ORIENTATION_LANDSCAPE) {
                    rvProgress.setVisibility(View.VISIBLE);
                    cv_title.setVisibility(View.VISIBLE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    rvProgress.setVisibility(View.GONE);
                    cv_title.setVisibility(View.GONE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HyLog.e(TAG, "onConfigurationChanged");
        String desc = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? "屏幕设置为：横屏" : "屏幕设置为：竖屏";
        // Any orientation other than landscape is recorded as portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //变为横屏
            currentScreenState = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            //变为竖屏
            currentScreenState = Configuration.ORIENTATION_PORTRAIT;
        }
        HyLog.e("screen :" + desc);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HyLog.e(TAG, "onCreate");
        setContentView(R.layout.activity_course_video);
        // Finishes before init and initRv when the extra is missing, so neither runs with a null
        // course. The keep-screen-on flag is set before this check.
        deviceCourse = (DeviceCourse) getIntent().getSerializableExtra("device");
        HyLog.e("current deviceCourse : " + deviceCourse);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (deviceCourse == null) {
            finish();
            return;
        }
        init();
        initRv();

    }

    @Override
    protected void onDestroy() {
        HyLog.e(TAG, "video onDestroy");
        // Stops the timer before releasing the player; setting the player to null makes any UI
        // update still queued skip its work.
        setTimer(false);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        super.onDestroy();
    }

    /**
     * 监听拦截返回按钮(重写父类方法)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape, Back restores portrait and shows the list and title again instead of
        // closing. The event is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentScreenState == Configuration.ORIENTATION_LANDSCAPE) {
                rvProgress.setVisibility(View.VISIBLE);
                cv_title.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private int lastStart = 0;
    /**
     * Smooth scrolls move at 150 / densityDpi milliseconds per pixel, so about 0.31 ms per pixel
     * at 480 dpi. A snap preference of -1 (snap to start) aligns the target item with the top of
     * the list.
     */
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                //重写可以自定义滑动的速度
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    return 150f / displayMetrics.densityDpi;
                }

                @Override
                public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                    // 固定使用 -1，使 Item 滚动到列表顶部
                    return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, -1);
                }
            };
            linearSmoothScroller.setTargetPosition(position);
            startSmoothScroll(linearSmoothScroller);
        }
    };

    @Override
    protected void onPause() {
        HyLog.e("video onPause");
        // Leaves the paused state visible, with the overlay shown and isPlaying false, so
        // returning to the activity does not resume by itself through this path.
        isPlaying = false;
        iv_action.setVisibility(View.VISIBLE);
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        HyLog.e("video onStop");
        super.onStop();
    }

    /**
     * One chapter row. progressTime is the start in seconds, and isSelect marks the single
     * highlighted row that setPosition maintains.
     */
    class Progross {
        String title;
        String descript;
        int progressTime;
        boolean isSelect;

        public Progross(String title, String descript, int progressTime, boolean isSelect) {
            this.title = title;
            this.descript = descript;
            this.progressTime = progressTime;
            this.isSelect = isSelect;
        }
    }

    /**
     * 设置SeekBar进度条和滑块的颜色
     */
    public void setSeekBarColor(SeekBar seekBar, int color) {
        // Assumes the progress drawable is a LayerDrawable with at least three layers and tints
        // layer 2. SRC replaces that layer's pixels with the colour, while SRC_ATOP on the thumb
        // keeps its shape. invalidate forces a redraw with the new filters.
        LayerDrawable progressDrawable = (LayerDrawable) seekBar.getProgressDrawable();
        Drawable progressDrawable1 = progressDrawable.getDrawable(2);
        progressDrawable1.setColorFilter(color, PorterDuff.Mode.SRC);
        Drawable thumb = seekBar.getThumb();
        thumb.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        seekBar.invalidate();
    }

}
