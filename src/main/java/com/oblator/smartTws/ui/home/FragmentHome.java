/*
 * Shows the home page: a list of bound devices loaded from shared preferences, each with battery
 * levels, noise-control (Anc) mode and level controls, and a delete gesture, plus a floating music
 * controller. The page view is inflated once in onCreate and returned by onCreateView. initData
 * rebuilds bindDevices, the list the adapter draws from, and EventBus events call it again so rows
 * rebind; these are connect state, battery, Anc, unbind messages, and a plain String carrying the
 * current BLE address. Each row's convert picks between an add-device placeholder, a disconnected
 * view and a connected view with batteries, and routes Anc taps to onAncOptionClick, which sends
 * the choice through PodsManager or QcyManagerHelper, saves it and redraws that row. Holding a row
 * until its scale-in animation ends turns on the static isDeleteMode; a vertical move, a tap on
 * the root, leaving the page or stopping it clears the flag again.
 */
package com.oblator.smartTws.ui.home;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.R;
import com.lxj.xpopup.XPopup;
import com.oblator.smartTws.bean.eventbus.Anc;
import com.oblator.smartTws.bean.eventbus.Battery;
import com.oblator.smartTws.bean.eventbus.ConnectState;
import com.oblator.smartTws.bean.eventbus.DeviceSettings;
import com.oblator.smartTws.bean.eventbus.MessageEntity;
import com.oblator.smartTws.ble.QcyManagerHelper;
import com.oblator.smartTws.ble.hyprotocol.PodsManager;
import com.oblator.smartTws.MainActivity;
import com.oblator.smartTws.ui.HyBaseMainFragment;
import com.oblator.smartTws.ui.adapter.BaseRecyclerAdapter;
import com.oblator.smartTws.ui.adapter.BaseViewHolder;
import com.oblator.smartTws.utils.BleTools;
import com.oblator.smartTws.utils.DeviceImageUtils;
import com.oblator.smartTws.utils.DrawUtils;
import com.oblator.smartTws.utils.Producter;
import com.oblator.smartTws.utils.ScreenUtil;
import com.oblator.smartTws.utils.SeekBarUtil;
import com.oblator.smartTws.utils.SharePreferencesUtil;
import com.oblator.smartTws.view.BaseTextView;
import com.oblator.smartTws.view.pop.DeletePop;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;

import dolphin.tools.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with EventBus from onCreate until onDestroy. As the View.OnClickListener it serves
 * the add icon, the course link and the two root views through one switch in onClick.
 */
public class FragmentHome extends HyBaseMainFragment implements View.OnClickListener {
    public static final String TAG = "FragmentHome";

    /**
     * Backing list handed to the adapter in initView. initData clears and refills this same
     * instance rather than replacing it, so the adapter keeps seeing the current rows. It holds
     * one placeholder entry when no named device is stored.
     */
    private List<DeviceSettings> bindDevices = new ArrayList<>();
    private List<String> trainingTitleList = new ArrayList<>();
    /**
     * Inflated once in onCreate and returned again by every onCreateView.
     */
    private View view = null;
    private ImageView iv_add;
    private TextView tv_head_set_desc;
    private TextView tv_course;
    private TextView tv_device;
    private BaseRecyclerAdapter<DeviceSettings> adapter;
    private RecyclerView rv_bind_device;
    /**
     * Set by a vertical move during a press so that the scale-in animation's end listener does not
     * switch on delete mode; cleared again on each ACTION_DOWN.
     */
    private boolean isCancelAnimation = false;
    /**
     * True between onResume and onPause. Battery events only rebuild the list while it is true,
     * though the battery is stored either way.
     */
    private boolean pageIsTop = true;
    /**
     * Most recent Battery event. For the row whose BLE address matches bleAddress, convert prefers
     * it over the battery stored in DeviceSettings.
     */
    private Battery mBattery = null;
    /**
     * Press position of the latest ACTION_DOWN on any row. It is shared by all rows, and only the
     * Y value is used, to measure the vertical move.
     */
    float mDownX = 0;
    float mDownY = 0;
    private ImageView floatingActionButton;
    private View v_status_bar;
    private FloatingActionMenu buttonToolMenu;
    private ImageView fab_music;
    private ImageView iv_previous;
    private ImageView iv_next;
    private ImageView iv_play;
    /**
     * Taps counted on the head-set title. The fifth tap turns on MainActivity.isDebug and resets
     * the count to zero.
     */
    int clickTimes = 0;
    /**
     * Static, so the flag is shared by every instance of this fragment and outlives row rebinding.
     * convert reads it to show or hide each row's delete control.
     */
    public static boolean isDeleteMode = false;
    /**
     * Address received as a plain String EventBus event; compared ignoring case with each row's
     * BLE address.
     */
    private String bleAddress = "";
    /**
     * Alternates on each tap of the music button: true means the next tap expands the three
     * control buttons, false means it collapses them.
     */
    private boolean needShow = true;
    /**
     * Whether the play button currently shows the pause icon. It is resynced from AudioManager
     * each time the music button is tapped, then flipped by each play tap.
     */
    private boolean isPlaying = false;
    /**
     * Broadcast action and extra names used by the alternative command path in sendMusicKeyEvent.
     */
    private static final String SERVICECMD = "com.android.music.musicservicecommand";
    private static final String CMDNAME = "command";
    private static final String CMDNEXT = "next";
    private static final String CMDPREVIOUS = "previous";

    /**
     * Hands a media key event to the system AudioManager. dispatchMediaKeyEvent is only called on
     * API level 19 and above, so on older levels nothing is sent. Any exception is printed rather
     * than thrown back into the click handler.
     */
    private void dispatchMediaKeyToAudioService(KeyEvent event) {
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(getActivity().AUDIO_SERVICE);
        if (audioManager != null) {
            try {
                if (Build.VERSION.SDK_INT >= 19) {
                    audioManager.dispatchMediaKeyEvent(event);//API19才有的方法
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads the bound devices from shared preferences into bindDevices, keeping only entries
     * with a non-empty name and passing each name through BleTools.replaceDeviceName. The header
     * texts are only touched while the fragment is added, since getString needs an attached
     * context, and each view is null-checked before use.
     */
    private void initData() {
        List<DeviceSettings> devices = SharePreferencesUtil.getSharedPreferences(getContext()).getDevicess();
        HyLog.e("bind size : " + devices.size() + " , " + isAdded());
        bindDevices.clear();
        for (int i = 0; i < devices.size(); i++) {
            DeviceSettings deviceSettings = devices.get(i);
            HyLog.e("bind device : " + deviceSettings.toString());
            // Entries with an empty name are dropped. With three stored devices of which one has
            // an empty name, bindDevices ends with two rows, so list positions can differ from
            // storage indexes.
            if (!deviceSettings.getName().isEmpty()) {
                deviceSettings.setName(BleTools.replaceDeviceName(deviceSettings.getName()));
                bindDevices.add(deviceSettings);
            }
        }

        // With no named device, one new DeviceSettings keeps a single row in the list, which
        // convert draws as the add-device row when its name is empty. Delete mode is switched off
        // since there is nothing to delete.
        if (bindDevices.size() == 0) {
            bindDevices.add(new DeviceSettings());
            if (isAdded()) {
                if (tv_head_set_desc != null) {
                    tv_head_set_desc.setVisibility(View.GONE);
                    tv_head_set_desc.setText(getString(R.string.no_device));
                }
                if (tv_device != null) {
                    tv_device.setVisibility(View.GONE);
                }
                if (tv_course != null) {
                    tv_course.setVisibility(View.GONE);
                }
            }
            isDeleteMode = false;
        } else if (isAdded()) {
            if (tv_head_set_desc != null) {
                tv_head_set_desc.setVisibility(View.VISIBLE);
                // The header shows the row count through the add_headset format; two bound devices
                // pass "2".
                tv_head_set_desc.setText(getString(R.string.add_headset, bindDevices.size() + ""));
            }
            if (tv_device != null) {
                tv_device.setVisibility(View.VISIBLE);
            }
            if (tv_course != null) {
                tv_course.setVisibility(View.GONE);
            }
        }

        // The adapter is null until initView runs, so a refresh before that only updates the list.
        if (adapter != null && isAdded()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Wires the music button and its three satellite buttons. It must run after the layout is
     * inflated, because it looks up all four views in it. iv_play's icon and the isPlaying flag
     * are kept in step by both the music button and the play button.
     */
    private void initFloatingActionsMenu(View view) {
        iv_previous = view.findViewById(R.id.iv_previous);
        iv_next = view.findViewById(R.id.iv_next);
        iv_play = view.findViewById(R.id.iv_play);
        fab_music = view.findViewById(R.id.fab_music);
        fab_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AudioManager.isMusicActive sets the play icon before the menu opens, so the
                // button reflects playback that was started elsewhere.
                if (isMusicAlive()) {
                    //有音频播放
                    HyLog.e("music 播放中");
                    iv_play.setImageResource(R.drawable.icon_music_pause);
                    isPlaying = true;
                } else {
                    //无音频播放
                    HyLog.e("music 暂停中");
                    iv_play.setImageResource(R.drawable.icon_music_play);
                    isPlaying = false;
                }
                // needShow flips after each tap, so taps alternate between showAction and
                // hideAction, starting with showAction.
                if (needShow) {
                    showAction();
                } else {
                    hideAction();
                }
                needShow = !needShow;

            }
        });
        iv_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HyLog.e("上一首");
                // Each satellite passes a raw key code to sendMusicKeyEvent, which sends it as a
                // down event and an up event.
                sendMusicKeyEvent(88);
            }
        });
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The play button uses isPlaying, not the system state, to choose which key code
                // to send and whether to start or stop the rotation of the music button. isPlaying
                // then flips to match.
                if (isPlaying) {
                    HyLog.e("暂停音乐");
                    iv_play.setImageResource(R.drawable.icon_music_play);
                    sendMusicKeyEvent(127);
                    stopAnimation(fab_music);
                } else {
                    HyLog.e("播放音乐");
                    iv_play.setImageResource(R.drawable.icon_music_pause);
                    sendMusicKeyEvent(126);
                    startAnimation(fab_music);
                }
                isPlaying = !isPlaying;
            }
        });
        iv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HyLog.e("下一首");
                sendMusicKeyEvent(87);
            }
        });

    }

    /**
     * Finds the header and list views, registers click handlers and builds the adapter over
     * bindDevices. The anonymous adapter's convert draws one row per DeviceSettings, and its
     * onAncOptionClick handles every Anc tap from that row.
     */
    private void initView(View view) {
        view.findViewById(R.id.tv_head_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counter is never reset by time, so any five taps on the title, however far
                // apart, turn debug mode on.
                clickTimes++;
                if (clickTimes > 4) {
                    HyLog.e("MainActivity.isDebug :" + MainActivity.isDebug);
                    MainActivity.isDebug = true;
                    if (getActivity() != null) {
                        ToastUtil.shortShow(getActivity(), "debug mode on");
                    }

                    clickTimes = 0;
                }
            }
        });
        // Taps on either root run the root case of onClick, which leaves delete mode.
        view.findViewById(R.id.rl_root).setOnClickListener(this);
        view.findViewById(R.id.ll_root).setOnClickListener(this);
        iv_add = view.findViewById(R.id.iv_add);
        tv_head_set_desc = view.findViewById(R.id.tv_head_set_desc);
        tv_course = view.findViewById(R.id.tv_course);
        tv_device = view.findViewById(R.id.tv_device);
        tv_course.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        rv_bind_device = view.findViewById(R.id.rv_bind_device);
        rv_bind_device.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new BaseRecyclerAdapter<DeviceSettings>(getContext(), R.layout.item_bind_device2, bindDevices) {
            // Handles taps on a row's three mode buttons and three level radio buttons. Mode taps
            // go through the QcyManagerHelper client's L method when Producter.isQcyProtocol
            // matches the name; otherwise they go through a PodsManager connector if one exists.
            // Afterwards the whole DeviceSettings is saved under its BLE address and only this row
            // is redrawn.
            private void onAncOptionClick(DeviceSettings deviceSettings, String bleMac, int position, View v) {
                if (v.getId() == R.id.tv_anc_on) {
                    if (Producter.isQcyProtocol(deviceSettings.getName())) {
                        QcyManagerHelper.getInstance().getQcyHeadsetClient(bleMac).L(2);
                    } else {
                        if (PodsManager.getInstance().getConnector(bleMac) != null) {
                            PodsManager.getInstance().getConnector(bleMac).setNoiseMode(2, deviceSettings.getAnc().getAncLevel());
                        }
                    }
                    // The mode is stored on the Anc object after sending, even when no connector
                    // was found. So the stored mode and the highlighted button follow the tap
                    // whether or not a device received it.
                    deviceSettings.getAnc().setAncMode(2);
                } else if (v.getId() == R.id.tv_through) {
                    if (Producter.isQcyProtocol(deviceSettings.getName())) {
                        QcyManagerHelper.getInstance().getQcyHeadsetClient(bleMac).L(3);
                    } else {
                        if (PodsManager.getInstance().getConnector(bleMac) != null) {
                            PodsManager.getInstance().getConnector(bleMac).setNoiseMode(3, deviceSettings.getAnc().getTransparentLevel());
                        }
                    }
                    deviceSettings.getAnc().setAncMode(3);
                } else if (v.getId() == R.id.tv_normal) {
                    if (Producter.isQcyProtocol(deviceSettings.getName())) {
                        QcyManagerHelper.getInstance().getQcyHeadsetClient(bleMac).L(1);
                    } else {
                        if (PodsManager.getInstance().getConnector(bleMac) != null) {
                            // The mode tied to tv_normal is sent with a fixed second argument of 1
                            // instead of a stored level.
                            PodsManager.getInstance().getConnector(bleMac).setNoiseMode(1, 1);
                        }
                    }
                    deviceSettings.getAnc().setAncMode(1);
                } else if (v.getId() == R.id.rb_light) {
                    if (deviceSettings.getAnc().getAncMode() == 2) {
                        deviceSettings.getAnc().setAncLevel(0);
                        if (PodsManager.getInstance().getConnector(bleMac) != null) {
                            PodsManager.getInstance().getConnector(bleMac).setNoiseMode(2, deviceSettings.getAnc().getAncLevel());
                        }
                    } else if (deviceSettings.getAnc().getAncMode() == 3) {
                        deviceSettings.getAnc().setTransparentLevel(0);
                        if (PodsManager.getInstance().getConnector(bleMac) != null) {
                            PodsManager.getInstance().getConnector(bleMac).setNoiseMode(3, deviceSettings.getAnc().getTransparentLevel());
                        }
                    }

                } else if (v.getId() == R.id.rb_balance) {
                    if (deviceSettings.getAnc().getAncMode() == 2) {
                        deviceSettings.getAnc().setAncLevel(1);
                        if (PodsManager.getInstance().getConnector(bleMac) != null) {
                            PodsManager.getInstance().getConnector(bleMac).setNoiseMode(2, deviceSettings.getAnc().getAncLevel());
                        }
                    } else if (deviceSettings.getAnc().getAncMode() == 3) {
                        deviceSettings.getAnc().setTransparentLevel(1);
                        if (PodsManager.getInstance().getConnector(bleMac) != null) {
                            PodsManager.getInstance().getConnector(bleMac).setNoiseMode(3, deviceSettings.getAnc().getTransparentLevel());
                        }
                    }

                } else if (v.getId() == R.id.rb_deep) {
                    if (deviceSettings.getAnc().getAncMode() == 2) {
                        deviceSettings.getAnc().setAncLevel(2);
                        if (PodsManager.getInstance().getConnector(bleMac) != null) {
                            PodsManager.getInstance().getConnector(bleMac).setNoiseMode(2, deviceSettings.getAnc().getAncLevel());
                        }
                    } else if (deviceSettings.getAnc().getAncMode() == 3) {
                        deviceSettings.getAnc().setTransparentLevel(1);
                        if (PodsManager.getInstance().getConnector(bleMac) != null) {
                            PodsManager.getInstance().getConnector(bleMac).setNoiseMode(3, deviceSettings.getAnc().getTransparentLevel());
                        }
                    }
                }
                // initData reloads from shared preferences on every event, so saving here keeps
                // the next reload from bringing back the previous values. notifyItemChanged then
                // rebinds only this position.
                SharePreferencesUtil.updateSettings(getActivity(), deviceSettings.getBleMac(), deviceSettings);
                adapter.notifyItemChanged(position);
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void convert(BaseViewHolder holder, DeviceSettings deviceSettings, int position) {
                ConstraintLayout ll_root = holder.getView(R.id.ll_root);
                LinearLayout ll_disconnect = holder.getView(R.id.ll_disconnect);
                RelativeLayout rl_device = holder.getView(R.id.rl_device);
                LinearLayout ll_add_device = holder.getView(R.id.ll_add_device);
                TextView tv_connect = holder.getView(R.id.tv_connect);
                LinearLayout ll_delete = holder.getView(R.id.ll_delete);
                BaseTextView tv_add_device = holder.getView(R.id.tv_add_device);
                TextView tvName = holder.getView(R.id.tv_name);
                TextView tvName2 = holder.getView(R.id.tv_name2);
                BaseTextView tvLeftBattery = holder.getView(R.id.tv_left_battery);
                BaseTextView tvRightBattery = holder.getView(R.id.tv_right_battery);
                BaseTextView tvBoxBattery = holder.getView(R.id.tv_box_battery);
                LinearLayout ll_anc = holder.getView(R.id.ll_anc);
                LinearLayout ll_anc_range = holder.getView(R.id.ll_anc_range);
                RelativeLayout rl_anc_range = holder.getView(R.id.rl_anc_range);
                LinearLayout rl_range = holder.getView(R.id.rl_range);

                SeekBar seekLeft = holder.getView(R.id.seek_left);
                SeekBar seekRight = holder.getView(R.id.seek_right);
                SeekBar seekBox = holder.getView(R.id.seek_box);

                // The bars only display levels, so user dragging is turned off.
                seekLeft.setEnabled(false);
                seekRight.setEnabled(false);
                seekBox.setEnabled(false);

                HyLog.e("getBleMac：" + deviceSettings.getBleMac() + "====bleAddress：" + bleAddress);
                if (deviceSettings != null) {
                    // Only the row matching the address from the String event shows the live
                    // battery, and mBattery, when set, wins over the stored battery. If that row
                    // is also connected, setDeviceBattery below rewrites the same views from the
                    // stored battery.
                    if (deviceSettings.getBleMac().equalsIgnoreCase(bleAddress)) {
                        Battery battery = null;
                        if (mBattery == null) {
                            battery = deviceSettings.getBattery();
                        } else {
                            battery = mBattery;
                        }
                        if (battery != null) {
                            // A charging part has its bar and text hidden, yet they are still set
                            // to "--" and 0 below.
                            seekLeft.setVisibility(battery.isLeftCharge() ? View.GONE : View.VISIBLE);
                            tvLeftBattery.setVisibility(battery.isLeftCharge() ? View.GONE : View.VISIBLE);
                            seekRight.setVisibility(battery.isRightCharge() ? View.GONE : View.VISIBLE);
                            tvRightBattery.setVisibility(battery.isRightCharge() ? View.GONE : View.VISIBLE);
                            seekBox.setVisibility(battery.isBoxCharge() ? View.GONE : View.VISIBLE);
                            tvBoxBattery.setVisibility(battery.isBoxCharge() ? View.GONE : View.VISIBLE);
                            if (battery.isLeftCharge()) {
                                SeekBarUtil.setBattaryProgressToSeekBar(seekLeft, 0);
                                tvLeftBattery.setText("--");
                            } else {
                                tvLeftBattery.setText(battery.getLeftBattery() + "%");
                                SeekBarUtil.setBattaryProgressToSeekBar(seekLeft, battery.getLeftBattery());
                            }
                            if (battery.isRightCharge()) {
                                SeekBarUtil.setBattaryProgressToSeekBar(seekRight, 0);
                                tvRightBattery.setText("--");
                            } else {
                                tvRightBattery.setText(battery.getRightBattery() + "%");
                                SeekBarUtil.setBattaryProgressToSeekBar(seekRight, battery.getRightBattery());
                            }
                            if (battery.isBoxCharge()) {
                                SeekBarUtil.setBattaryProgressToSeekBar(seekBox, 0);
                                tvBoxBattery.setText("--");
                            } else {
                                // A box level of 0 or less leaves the box text and bar as they
                                // were.
                                if (battery.getBoxBattery() > 0) {
                                    tvBoxBattery.setText(battery.getBoxBattery() + "%");
                                    SeekBarUtil.setBattaryProgressToSeekBar(seekBox, battery.getBoxBattery());
                                }
                            }
                        }
                    }
                }
                // An empty name marks the placeholder row: only the add-device area is shown, and
                // it opens ScanActivity.
                if (deviceSettings.getName().isEmpty()) {
                    ll_delete.setVisibility(View.GONE);
                    ll_add_device.setVisibility(View.VISIBLE);
                    tv_add_device.setVisibility(View.GONE);
                    rl_device.setVisibility(View.GONE);
                    ll_disconnect.setVisibility(View.GONE);
                    ll_add_device.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), ScanActivity.class));
                        }
                    });
                } else {
                    ll_delete.setVisibility(View.VISIBLE);
                    ll_add_device.setVisibility(View.GONE);
                    // The inline add-device link appears only under the last row; with three
                    // devices only position 2 shows it.
                    if (position == bindDevices.size() - 1) {
                        tv_add_device.setVisibility(View.VISIBLE);
                    } else {
                        tv_add_device.setVisibility(View.GONE);
                    }
                    rl_device.setVisibility(View.VISIBLE);
                    seekLeft.setMax(100);
                    seekRight.setMax(100);
                    seekBox.setMax(100);
                    // Overrides the visible setting made above, so the delete control follows the
                    // shared isDeleteMode flag.
                    if (isDeleteMode) {
                        ll_delete.setVisibility(View.VISIBLE);
                    } else {
                        ll_delete.setVisibility(View.GONE);
                    }

                    tv_add_device.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), ScanActivity.class));
                        }
                    });
                    // Opens a DeletePop. Confirming unbinds this device from storage, from its
                    // connection manager and from the list; cancelling does nothing.
                    ll_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeletePop deletePop = new DeletePop(getActivity());
                            deletePop.setOnSelectListener(new DeletePop.SelectListener() {
                                @Override
                                public void onConfirm(String content) {
                                    // Indexes here are those of storage, which can differ from
                                    // list positions because initData drops entries with empty
                                    // names. The loop does not stop at a match, so if the address
                                    // is stored twice, the last copy is removed.
                                    List<DeviceSettings> devices = SharePreferencesUtil.getSharedPreferences(getContext()).getDevicess();
                                    int delIndex = -1;
                                    for (int i = 0; i < devices.size(); i++) {
                                        DeviceSettings deviceSettings2 = devices.get(i);
                                        if (deviceSettings.getBleMac().equals(deviceSettings2.getBleMac())) {
                                            delIndex = i;
                                        }
                                    }
                                    if (delIndex != -1) {
                                        devices.remove(delIndex);
                                        SharePreferencesUtil.getSharedPreferences(getContext()).setDevices(devices);
                                    }

                                    if (deviceSettings.getBleMac() != null) {
                                        HyLog.e("connectPopLastCancelTimeMap 解绑 重置忽略时间 " + deviceSettings.getBleMac());
                                        MainActivity.connectPopLastCancelTimeMap.put(deviceSettings.getBleMac(), 0L);
                                    }
                                    // Devices matched by Producter.isQcyProtocol are disconnected
                                    // and dropped from QcyManagerHelper at once. Others are first
                                    // sent bindDevice(false) through their PodsManager connector,
                                    // and the disconnect and connector removal follow one second
                                    // later on a Handler of the current thread.
                                    if (Producter.isQcyProtocol(deviceSettings.getName())) {
                                        QcyManagerHelper.getInstance().getQcyHeadsetClient(deviceSettings.getBleMac()).disconnect();
                                        QcyManagerHelper.getInstance().removeClient(deviceSettings.getBleMac());
                                    } else {
                                        if (PodsManager.getInstance().getConnector(deviceSettings.getBleMac()) != null) {
                                            HyLog.e("unbind 解绑设备.");
                                            PodsManager.getInstance().getConnector(deviceSettings.getBleMac()).bindDevice(false);
                                            // The delayed task looks the connector up again by
                                            // address. Any exception it meets, including one from
                                            // a connector that is gone by then, is printed instead
                                            // of thrown.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        HyLog.e("unbind 断开连接");
                                                        PodsManager.getInstance().getConnector(deviceSettings.getBleMac()).disconnect();
                                                        PodsManager.getInstance().removeConnector(deviceSettings.getBleMac());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, 1000);
                                        }
                                        // The box has its own connector keyed by getBoxMac and is
                                        // disconnected and removed at once, without the delay.
                                        if (PodsManager.getInstance().getConnector(deviceSettings.getBoxMac()) != null) {
                                            HyLog.e("unbind 解绑盒子.");
                                            PodsManager.getInstance().getConnector(deviceSettings.getBoxMac()).disconnect();
                                            PodsManager.getInstance().removeConnector(deviceSettings.getBoxMac());
                                        } else {
                                            HyLog.e("unbind 盒子 null");
                                        }
                                    }
                                    // position is the one captured when this row was bound.
                                    // notifyItemRangeChanged rebinds the rows after it so their
                                    // listeners capture the shifted positions; deleting position 1
                                    // of 4 leaves 3 rows and rebinds from start 1 with count 2.
                                    bindDevices.remove(position);
                                    adapter.notifyItemRemoved(position);
                                    adapter.notifyItemRangeChanged(position, bindDevices.size() - position);
                                    // When the last device goes, initData adds the placeholder row
                                    // back and redraws.
                                    if (bindDevices.size() == 0) {
                                        initData();
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            new XPopup.Builder(getActivity()).asCustom(deletePop);
                            deletePop.show();
                        }
                    });
                    // Anc support is decided by vendor and product id, while the range rows depend
                    // on the device name.
                    if (Producter.isSupportAnc(getActivity(), deviceSettings.getVendorId(), deviceSettings.getProductId())) {
                        ll_anc.setVisibility(View.VISIBLE);
                        if (Producter.isSupportAncRange(deviceSettings.getName())) {
                            rl_anc_range.setVisibility(View.VISIBLE);
                            rl_range.setVisibility(View.VISIBLE);
                        } else {
                            rl_anc_range.setVisibility(View.GONE);
                            rl_range.setVisibility(View.GONE);
                        }
                    } else {
                        ll_anc.setVisibility(View.GONE);
                    }


                    DeviceImageUtils.setDeviceImage(getActivity(), deviceSettings.getVendorId(), deviceSettings.getProductId(), holder.getView(R.id.iv_device), 100);
                    DeviceImageUtils.setDeviceImage(getActivity(), deviceSettings.getVendorId(), deviceSettings.getProductId(), holder.getView(R.id.ivLeft), 300);
                    DeviceImageUtils.setDeviceImage(getActivity(), deviceSettings.getVendorId(), deviceSettings.getProductId(), holder.getView(R.id.ivRight), 400);
                    DeviceImageUtils.setDeviceImage(getActivity(), deviceSettings.getVendorId(), deviceSettings.getProductId(), holder.getView(R.id.ivBox), 100);

                    // Without a colon-separated classic address, the plain name is shown. If the
                    // address splits into more than two parts (six for AA:BB:CC:DD:EE:FF), a
                    // non-empty nickname is preferred over the name. With two or fewer parts,
                    // neither text is set here.
                    if (deviceSettings.getClassicMac() == null || !deviceSettings.getClassicMac().contains(":")) {
                        tvName.setText(deviceSettings.getName());
                        tvName2.setText(deviceSettings.getName());
                    } else {
                        String[] deviceNames = deviceSettings.getClassicMac().split(":");
                        if (deviceNames.length > 2) {
                            if (deviceSettings.getNickName().length() > 0) {
                                tvName.setText(deviceSettings.getNickName());
                                tvName2.setText(deviceSettings.getNickName());
                            } else {
                                tvName.setText(deviceSettings.getName());
                                tvName2.setText(deviceSettings.getName());
                            }
                        }
                    }
                    RadioButton rb_light = holder.getView(R.id.rb_light);
                    RadioButton rb_balance = holder.getView(R.id.rb_balance);
                    RadioButton rb_deep = holder.getView(R.id.rb_deep);


                    TextView tv_anc_on = holder.getView(R.id.tv_anc_on);
                    TextView tv_through = holder.getView(R.id.tv_through);
                    TextView tv_normal = holder.getView(R.id.tv_normal);
                    TextView tv_range1 = holder.getView(R.id.tv_range1);
                    TextView tv_range2 = holder.getView(R.id.tv_range2);
                    TextView tv_range3 = holder.getView(R.id.tv_range3);
                    Anc anc = deviceSettings.getAnc();


                    // Highlights the current mode's button in white on blue and the other two in
                    // the sub-text colour on grey. Mode 1 hides the level row; modes 2 and 3 show
                    // it and tick the radio for the stored level. Any other mode value leaves the
                    // styling as it was.
                    switch (anc.getAncMode()) {
                        case 1:
                            tv_anc_on.setTextColor(getResources().getColor(R.color.text_sub));
                            tv_through.setTextColor(getResources().getColor(R.color.text_sub));
                            tv_normal.setTextColor(getResources().getColor(R.color.white));
                            tv_anc_on.setBackground(getResources().getDrawable(R.drawable.bg_grey_radius_180dp));
                            tv_through.setBackground(getResources().getDrawable(R.drawable.bg_grey_radius_180dp));
                            tv_normal.setBackground(getResources().getDrawable(R.drawable.bg_blue_radius_180dp));
                            ll_anc_range.setVisibility(View.GONE);
                            break;
                        case 2:
                            tv_anc_on.setTextColor(getResources().getColor(R.color.white));
                            tv_through.setTextColor(getResources().getColor(R.color.text_sub));
                            tv_normal.setTextColor(getResources().getColor(R.color.text_sub));
                            tv_anc_on.setBackground(getResources().getDrawable(R.drawable.bg_blue_radius_180dp));
                            tv_through.setBackground(getResources().getDrawable(R.drawable.bg_grey_radius_180dp));
                            tv_normal.setBackground(getResources().getDrawable(R.drawable.bg_grey_radius_180dp));
                            // Mode 2 offers all three levels: light, balance and deep stand for
                            // levels 0, 1 and 2.
                            tv_range1.setText(getString(R.string.light));
                            tv_range2.setText(getString(R.string.balance));
                            tv_range3.setText(getString(R.string.deep));
                            tv_range2.setVisibility(View.VISIBLE);
                            rb_balance.setVisibility(View.VISIBLE);
                            ll_anc_range.setVisibility(View.VISIBLE);
                            switch (anc.getAncLevel()) {
                                case 0:
                                    rb_light.setChecked(true);
                                    rb_balance.setChecked(false);
                                    rb_deep.setChecked(false);
                                    break;
                                case 1:
                                    rb_light.setChecked(false);
                                    rb_balance.setChecked(true);
                                    rb_deep.setChecked(false);
                                    break;
                                case 2:
                                    rb_light.setChecked(false);
                                    rb_balance.setChecked(false);
                                    rb_deep.setChecked(true);
                                    break;
                            }

                            break;
                        case 3:
                            tv_anc_on.setTextColor(getResources().getColor(R.color.text_sub));
                            tv_through.setTextColor(getResources().getColor(R.color.white));
                            tv_normal.setTextColor(getResources().getColor(R.color.text_sub));
                            tv_anc_on.setBackground(getResources().getDrawable(R.drawable.bg_grey_radius_180dp));
                            tv_through.setBackground(getResources().getDrawable(R.drawable.bg_blue_radius_180dp));
                            tv_normal.setBackground(getResources().getDrawable(R.drawable.bg_grey_radius_180dp));
                            tv_range1.setText(getString(R.string.transparent_transparent));
                            tv_range2.setText(getString(R.string.transparent_people));
                            tv_range3.setText(getString(R.string.transparent_people));
                            // INVISIBLE keeps the middle column's space, so the outer labels keep
                            // their places in mode 3 while only two radios can be tapped.
                            tv_range2.setVisibility(View.INVISIBLE);
                            rb_balance.setVisibility(View.INVISIBLE);
                            ll_anc_range.setVisibility(View.VISIBLE);
                            switch (anc.getTransparentLevel()) {
                                case 0:
                                    rb_light.setChecked(true);
                                    rb_balance.setChecked(false);
                                    rb_deep.setChecked(false);
                                    break;
                                case 1:
                                    rb_light.setChecked(false);
                                    rb_balance.setChecked(true);
                                    rb_deep.setChecked(true);
                                    break;
                                case 2:
                                    rb_light.setChecked(false);
                                    rb_balance.setChecked(false);
                                    rb_deep.setChecked(true);
                                    break;
                            }
                            break;
                    }
                    String bleMac = deviceSettings.getBleMac();
                    // One listener serves all six controls; onAncOptionClick tells them apart by
                    // view id.
                    View.OnClickListener ancOnClick = (View v) -> onAncOptionClick(deviceSettings, bleMac, position, v);
                    tv_anc_on.setOnClickListener(ancOnClick);
                    tv_through.setOnClickListener(ancOnClick);
                    tv_normal.setOnClickListener(ancOnClick);
                    rb_light.setOnClickListener(ancOnClick);
                    rb_balance.setOnClickListener(ancOnClick);
                    rb_deep.setOnClickListener(ancOnClick);

                    // A row counts as connected only when its connector exists, reports the same
                    // address (ignoring case) and isConnected() is true; otherwise the disconnected view is
                    // shown and the levels are cleared.
                    if (PodsManager.getInstance().getConnector(deviceSettings.getBleMac()) != null && PodsManager.getInstance().getConnector(deviceSettings.getBleMac()).getDeviceAddress().equalsIgnoreCase(deviceSettings.getBleMac()) &&
                            PodsManager.getInstance().getConnector(deviceSettings.getBleMac()).isConnected()) {
                        ll_disconnect.setVisibility(View.GONE);
                        rl_device.setVisibility(View.VISIBLE);
                        setDeviceBattery(true, deviceSettings, seekLeft, seekRight, seekBox, tvLeftBattery, tvRightBattery, tvBoxBattery);

                    } else {
                        // Disconnected rows hide the device area and clear the earbud texts and
                        // bars; the box values are left untouched.
                        ll_disconnect.setVisibility(View.VISIBLE);
                        rl_device.setVisibility(View.GONE);
                        tvLeftBattery.setText("");
                        tvRightBattery.setText("");
                        SeekBarUtil.setBattaryProgressToSeekBar(seekLeft, 0);
                        SeekBarUtil.setBattaryProgressToSeekBar(seekRight, 0);
                    }
                    // A press plays home_scale_in on the row. If the animation ends without a
                    // vertical move having cancelled it, delete mode turns on for all rows and the
                    // list redraws, so holding a row for the length of the animation enters delete
                    // mode.
                    Animation scaleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.home_scale_in);
                    scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            HyLog.e("onAnimationEnd :" + isCancelAnimation);
                            if (!isCancelAnimation) {
                                isDeleteMode = true;
                                ll_delete.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    Animation scaleAnimationOut = AnimationUtils.loadAnimation(getActivity(), R.anim.home_scale_out);

                    // ACTION_DOWN starts the scale-in and asks the parent not to intercept, so the
                    // list does not take over the gesture. ACTION_UP plays the scale-out.
                    // Returning false in the other cases lets the row's click handling still run.
                    ll_root.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    mDownX = motionEvent.getX();
                                    mDownY = motionEvent.getY();
                                    HyLog.e("offset mDownY: " + mDownY);
                                    isCancelAnimation = false;
                                    view.startAnimation(scaleAnimation);
                                    ll_root.getParent().requestDisallowInterceptTouchEvent(true);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    view.startAnimation(scaleAnimationOut);
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    float offset = motionEvent.getY() - mDownY;
                                    HyLog.e("offset event.getY(): " + motionEvent.getY() + " , mDownY :" + mDownY);
                                    HyLog.e("offset : " + offset);
                                    // Math.abs makes the check work in both directions. Moving
                                    // from y=100 to 104 or to 96 gives 4 > 3, which cancels delete
                                    // mode, hands the gesture back to the parent and consumes the
                                    // event; moving to 102 does not.
                                    if (Math.abs(offset) > 3) {
                                        isDeleteMode = false;
                                        isCancelAnimation = true;
                                        adapter.notifyDataSetChanged();
                                        ll_root.getParent().requestDisallowInterceptTouchEvent(false);
                                        return true;
                                    }
                                    break;
                            }
                            return false;
                        }
                    });
                }
            }
        };
        rv_bind_device.setAdapter(adapter);
        // Row taps are ignored in delete mode; otherwise ProductActivity opens with the row's BLE
        // address under the "address" extra.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                if (isDeleteMode) {
                    return;
                } else {
                    HyLog.e("current connectMac : " + QcyManagerHelper.getInstance().getQcyHeadsetClient(bindDevices.get(position).getBleMac()).s());
                    String bleMac = bindDevices.get(position).getBleMac();
                    Intent mIntent = new Intent(getContext(), ProductActivity.class);
                    mIntent.putExtra("address", bleMac);
                    HyLog.e("startActivity bindMac : " + bleMac);
                    startActivity(mIntent);
                }
            }
        });
    }


    /**
     * Reports whether AudioManager says any music is playing on the device, not only music started
     * here.
     */
    private boolean isMusicAlive() {
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        boolean isMusicActive = audioManager.isMusicActive();
        HyLog.e("music isAlive :" + isMusicActive);
        return isMusicActive;
    }

    /**
     * Fills the three bars and texts from the device's stored battery, using the same rules as
     * convert: charging parts are hidden and set to "--" and 0, and a box level of 0 or less
     * leaves the box views unchanged. It runs only for connected rows and after convert's own
     * battery pass, so a matching row ends up showing the stored values rather than mBattery.
     */
    private void setDeviceBattery(boolean connected, DeviceSettings deviceSettings, SeekBar seekLeft, SeekBar seekRight, SeekBar seekBox, BaseTextView tvLeftBattery, BaseTextView tvRightBattery, BaseTextView tvBoxBattery) {
        if (deviceSettings != null) {
            Battery battery = deviceSettings.getBattery();
            if (battery != null) {
                seekLeft.setVisibility(battery.isLeftCharge() ? View.GONE : View.VISIBLE);
                tvLeftBattery.setVisibility(battery.isLeftCharge() ? View.GONE : View.VISIBLE);
                seekRight.setVisibility(battery.isRightCharge() ? View.GONE : View.VISIBLE);
                tvRightBattery.setVisibility(battery.isRightCharge() ? View.GONE : View.VISIBLE);
                seekBox.setVisibility(battery.isBoxCharge() ? View.GONE : View.VISIBLE);
                tvBoxBattery.setVisibility(battery.isBoxCharge() ? View.GONE : View.VISIBLE);
                if (battery.isLeftCharge())        //charging
                {
                    SeekBarUtil.setBattaryProgressToSeekBar(seekLeft, 0);
                    tvLeftBattery.setText("--");
                } else {
                    tvLeftBattery.setText(battery.getLeftBattery() + "%");
                    SeekBarUtil.setBattaryProgressToSeekBar(seekLeft, battery.getLeftBattery());
                }
                if (battery.isRightCharge()) {
                    SeekBarUtil.setBattaryProgressToSeekBar(seekRight, 0);
                    tvRightBattery.setText("--");
                } else {
                    tvRightBattery.setText(battery.getRightBattery() + "%");
                    SeekBarUtil.setBattaryProgressToSeekBar(seekRight, battery.getRightBattery());
                }
                if (battery.isBoxCharge()) {
                    SeekBarUtil.setBattaryProgressToSeekBar(seekBox, 0);
                    tvBoxBattery.setText("--");
                } else {
                    if (battery.getBoxBattery() > 0) {
                        tvBoxBattery.setText(battery.getBoxBattery() + "%");
                        SeekBarUtil.setBattaryProgressToSeekBar(seekBox, battery.getBoxBattery());
                    }
                }
            }
        }
    }

    /**
     * Collapses the three music buttons back to their resting place over 300 ms, reversing
     * showAction. iv_next comes down from distance above, iv_previous comes back from distanceX to
     * the left, and iv_play comes back from xDistance up and to the left.
     */
    private void hideAction() {
        int distance = DrawUtils.dp2px(getActivity(), 104);
        ObjectAnimator animatorTranX = new ObjectAnimator();
        ObjectAnimator animatorTranX1 = ObjectAnimator.ofFloat(iv_next, "translationX", 0, 0);
        ObjectAnimator animatorTranY = new ObjectAnimator();
        ObjectAnimator animatorTranY1 = ObjectAnimator.ofFloat(iv_next, "translationY", -distance, 0);
        AnimatorSet animatorTogether = new AnimatorSet();
        animatorTogether.playTogether(animatorTranX1, animatorTranY1);
        animatorTogether.setDuration(300);
        animatorTogether.start();

        int distanceX = DrawUtils.dp2px(getActivity(), 104);
        ObjectAnimator animatorTranX4 = new ObjectAnimator();
        ObjectAnimator animatorTranX2 = ObjectAnimator.ofFloat(iv_previous, "translationX", -distanceX, 0);
        ObjectAnimator animatorTranY4 = new ObjectAnimator();
        ObjectAnimator animatorTranY2 = ObjectAnimator.ofFloat(iv_previous, "translationY", 0, 0);
        AnimatorSet animatorTogether2 = new AnimatorSet();
        animatorTogether2.playTogether(animatorTranX2, animatorTranY2);
        animatorTogether2.setDuration(300);
        animatorTogether2.start();


        // xDistance is both the horizontal and the vertical part of a 104 dp diagonal at 45
        // degrees, and the += into an int truncates the double. If dp2px gave 312 px, 312 × cos
        // 45° ≈ 220.6 becomes 220, and the diagonal move is about 311 px, matching the straight
        // moves of the other two buttons.
        double angle = 45.0;
        int xDistance = 0;

        int dimen = DrawUtils.dp2px(getActivity(), 104) ;
        double realx = dimen * Math.cos(Math.toRadians(angle));
        xDistance += realx;


        Log.e("mytest", "xOffset : " + xDistance);


        ObjectAnimator animatorTranX5 = new ObjectAnimator();
        ObjectAnimator animatorTranX3 = ObjectAnimator.ofFloat(iv_play, "translationX", -xDistance, 0);
        ObjectAnimator animatorTranY5 = new ObjectAnimator();
        ObjectAnimator animatorTranY3 = ObjectAnimator.ofFloat(iv_play, "translationY", -xDistance, 0);
        AnimatorSet animatorTogether3 = new AnimatorSet();
        animatorTogether3.playTogether(animatorTranX3, animatorTranY3);
        animatorTogether3.setDuration(300);
        animatorTogether3.start();
    }

    /**
     * Expands the three buttons from their resting place in 300 ms. iv_next moves 104 dp straight
     * up, iv_previous 104 dp left, and iv_play diagonally up-left by about the same distance, so
     * the three end on a quarter circle around their starting point.
     */
    private void showAction() {
        int distance = DrawUtils.dp2px(getActivity(), 104);
        ObjectAnimator animatorTranX = new ObjectAnimator();
        ObjectAnimator animatorTranX1 = ObjectAnimator.ofFloat(iv_next, "translationX", 0, 0);
        ObjectAnimator animatorTranY = new ObjectAnimator();
        ObjectAnimator animatorTranY1 = ObjectAnimator.ofFloat(iv_next, "translationY", 0, -distance);
        AnimatorSet animatorTogether = new AnimatorSet();
        animatorTogether.playTogether(animatorTranX1, animatorTranY1);
        animatorTogether.setDuration(300);
        animatorTogether.start();

        int distanceX = DrawUtils.dp2px(getActivity(), 104);
        ObjectAnimator animatorTranX4 = new ObjectAnimator();
        ObjectAnimator animatorTranX2 = ObjectAnimator.ofFloat(iv_previous, "translationX", 0, -distanceX);
        ObjectAnimator animatorTranY4 = new ObjectAnimator();
        ObjectAnimator animatorTranY2 = ObjectAnimator.ofFloat(iv_previous, "translationY", 0, 0);
        AnimatorSet animatorTogether2 = new AnimatorSet();
        animatorTogether2.playTogether(animatorTranX2, animatorTranY2);
        animatorTogether2.setDuration(300);
        animatorTogether2.start();

        double angle = 45.0;
        int xDistance = 0;

        int dimen = DrawUtils.dp2px(getActivity(), 104) ;
        double realx = dimen * Math.cos(Math.toRadians(angle));
        xDistance += realx;

        Log.e("mytest", "xOffset : " + xDistance);


        ObjectAnimator animatorTranX5 = new ObjectAnimator();
        ObjectAnimator animatorTranX3 = ObjectAnimator.ofFloat(iv_play, "translationX", 0, -xDistance);
        ObjectAnimator animatorTranY5 = new ObjectAnimator();
        ObjectAnimator animatorTranY3 = ObjectAnimator.ofFloat(iv_play, "translationY", 0, -xDistance);
        AnimatorSet animatorTogether3 = new AnimatorSet();
        animatorTogether3.playTogether(animatorTranX3, animatorTranY3);
        animatorTogether3.setDuration(300);
        animatorTogether3.start();

        // The listener is added after start() and only logs the end.
        animatorTogether3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                HyLog.e("onAnimationEnd");
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });


    }

    /**
     * Spins the view about its centre at constant speed, one turn per 3000 ms. With 999 repeats
     * the run lasts 1000 turns, about 3000 s or 50 minutes, and fillAfter then keeps the final
     * angle. stopAnimation's clearAnimation ends it early.
     */
    private void startAnimation(View view) {
        Animation operatingAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setFillAfter(true);//不停在原点
        operatingAnim.setDuration(3000);
        operatingAnim.setRepeatCount(999);
        operatingAnim.setInterpolator(lin);
        operatingAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("lgq", "re==logtest===onAnimationStart==");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.i("lgq", "re==logtest===onAnimationEnd==");

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("lgq", "re==logtest===onAnimationRepeat==");

            }
        });


        view.startAnimation(operatingAnim);
    }

    private void stopAnimation(View view) {
        view.clearAnimation();
    }

    /**
     * Shared click handler. Root taps leave delete mode and redraw every row so the delete
     * controls hide.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add:
                startActivity(new Intent(getActivity(), ScanActivity.class));
                break;
            case R.id.tv_course:
                startActivity(new Intent(getActivity(), CourseActivity.class));
                break;
            case R.id.rl_root:
            case R.id.ll_root:
                HyLog.e("onclick root");
                isDeleteMode = false;
                adapter.notifyDataSetChanged();
                break;
            default:
        }
    }


    /**
     * Pairs an int type with a tag string. Both are set only through the constructor, since the
     * setters are private, and are read back through getDataType and getFragmentTag. As a
     * non-static inner class, it can only be created from a FragmentHome instance.
     */
    public class FragmentTag {
        private int pagerType;
        private String fragmentTag;

        public FragmentTag(int dataType, String tag) {
            setDataType(dataType);
            setFragmentTag(tag);
        }

        private void setDataType(int dataType) {
            this.pagerType = dataType;
        }

        private void setFragmentTag(String tag) {
            this.fragmentTag = tag;
        }

        public int getDataType() {
            return pagerType;
        }

        public String getFragmentTag() {
            return fragmentTag;
        }
    }

    /**
     * Registers with EventBus and builds the page only once, because the view field keeps the
     * inflated layout and later calls skip inflation. The status-bar spacer is sized to
     * ScreenUtil.getStatusHeight. initView runs before initData so the adapter and header views
     * exist when the first load fills them. Afterwards all notifications posted by the app are
     * cancelled.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HyLog.e(TAG, "FragmentHome onCreate");
        EventBus.getDefault().register(this);
        if (view == null) {
            // Inflated against the view pager only for layout parameters, with attachToRoot false.
            view = getActivity().getLayoutInflater().inflate(R.layout.fragment_ly_home, (ViewGroup) getActivity().findViewById(R.id.tab_main_viewpager), false);
            v_status_bar = view.findViewById(R.id.v_status_bar);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getStatusHeight(getActivity()));
            v_status_bar.setLayoutParams(layoutParams);
            initView(view);
            initData();
            initFloatingActionsMenu(view);
        }
        HyLog.e("cancel all");
        if (getActivity() != null) {
            NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
        }


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The same view object is returned each time. If it still has a parent from an earlier
        // creation, that parent's children are removed first, because a view cannot be added to a
        // second parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HyLog.e("home onDestroy");
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String content) {
        // Any String posted on EventBus is taken as the current address. Nothing is redrawn here,
        // so the address takes effect on the next bind.
        bleAddress = content;
    }


    @Override
    public void onPause() {
        super.onPause();
        HyLog.e("home onPause");
        pageIsTop = false;
        HyLog.e("FragmentHome是否显示：" + pageIsTop);
    }

    @Override
    public void onResume() {
        super.onResume();
        HyLog.e("home onResume");
        pageIsTop = true;
    }


    @Override
    public void onStop() {
        HyLog.e("home onStop");
        // Stopping always ends delete mode and redraws before the superclass stops the fragment.
        isDeleteMode = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onStop();
    }

    /**
     * 发送音乐按键事件
     *
     * @param keyCode 事件code
     */
    public void sendMusicKeyEvent(int keyCode) {

        long eventTime = SystemClock.uptimeMillis();

        // Both events carry the same down time and event time. changeAction copies the down event
        // with only the action changed, so the pair forms one instant key press.
        KeyEvent downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 0);
        dispatchMediaKeyToAudioService(downEvent);


        KeyEvent upEvent = KeyEvent.changeAction(downEvent, KeyEvent.ACTION_UP);
        dispatchMediaKeyToAudioService(upEvent);
        if (isEMUI()) {
            String command = null;
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    command = CMDPREVIOUS;
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    command = CMDNEXT;
                    break;
            }
            if (!TextUtils.isEmpty(command)) {
                Intent i = new Intent(SERVICECMD);
                i.putExtra(CMDNAME, CMDNEXT);
                getActivity().sendBroadcast(i);
            }
        }
    }

    public static boolean isEMUI() {
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page leaves view, the tool menu closes with animation if present and delete
        // mode ends.
        if (!isVisibleToUser) {
            if (buttonToolMenu != null) {
                buttonToolMenu.close(true);
            }
            isDeleteMode = false;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Public entry for other classes to reload the list from storage.
     */
    public void updateData() {
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(ConnectState connectState) {
        HyLog.e("onGetMessage : " + connectState.toString());
        // Connect states 2 and 0 reload the list; any other value is ignored.
        if (connectState.getConnectState() == 2) {
            initData();
        } else if (connectState.getConnectState() == 0) {
            initData();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Battery battery) {
        // The battery is kept even while paused, so convert shows it when the list is next
        // rebuilt.
        mBattery = battery;
        if (pageIsTop) {
            HyLog.e("home onGetMessage battery: " + battery.toString());
            initData();
        }
    }

    /**
     * Priority 100 makes EventBus deliver this before lower-priority subscribers of the same
     * event. Only the unbind action reloads the list.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageEntity messageEntity) {
        HyLog.e("onGetMessage fragment home = " + messageEntity);

        if (messageEntity.mWhat == MessageEntity.ACTION_UNBIND_DEVICE) {
            initData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Anc anc) {
        HyLog.e("onGetMessage fragmentHome Anc: " + anc);
        // Any Anc event reloads the whole list from storage.
        initData();
    }
}
