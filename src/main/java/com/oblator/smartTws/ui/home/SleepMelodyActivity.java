/*
 * Shows and edits the sleep-play settings of one bound device, chosen by the BLE address in the
 * "address" extra. updateUI finds that address in the stored DeviceSettings list, sets the switch
 * and the minutes label from it, and dims and disables the time and music cards while sleep play
 * is off. Switch taps and time choices change the same settings object and write it back through
 * SharePreferencesUtil.updateSettings. A ButtonFunction event for the same address reloads the
 * screen from storage.
 */
package com.oblator.smartTws.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.oblator.corn.hystatusbar.StatusBarCompat;
import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.R;
import com.oblator.smartTws.bean.eventbus.ButtonFunction;
import com.oblator.smartTws.bean.eventbus.DeviceSettings;
import com.oblator.smartTws.utils.SharePreferencesUtil;
import com.oblator.smartTws.view.SwitchButton;
import com.oblator.smartTws.view.pop.SelectListMusicPop;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SleepMelodyActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private LinearLayout ll_root;

    private SwitchButton sb_sleep;
    private TextView tv_time;
    private CardView cv_time;
    private CardView cv_music;

    /**
     * Comes from the launching intent; when the extra is absent it is null, nothing matches in
     * updateUI and every ButtonFunction event is ignored.
     */
    String address;
    /**
     * The matched stored settings, shared by the switch handler, the time popup and the music
     * card; it stays null until updateUI finds the address.
     */
    private DeviceSettings deviceSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.bg_home));
        setContentView(R.layout.activity_sleep_melody);
        EventBus.getDefault().register(this);
        address = getIntent().getStringExtra("address");
        initView();
        readData();
        updateUI();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void readData() {
    }

    private void setToDevice() {
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ll_root = (LinearLayout) findViewById(R.id.ll_root);

        sb_sleep = (SwitchButton) findViewById(R.id.sb_sleep);
        sb_sleep.setOnCheckedChangeListener(this);
        tv_time = (TextView) findViewById(R.id.tv_time);
        cv_time = (CardView) findViewById(R.id.cv_time);
        cv_time.setOnClickListener(this);
        cv_music = (CardView) findViewById(R.id.cv_music);
        cv_music.setOnClickListener(this);
    }

    private void updateUI() {
        SharePreferencesUtil sharedPreferences = SharePreferencesUtil.getSharedPreferences(this);
        List<DeviceSettings> devices = sharedPreferences.getDevicess();
        HyLog.e("bind size : " + devices.size() + " , address : " + address);
        // The first entry whose BLE address equals the extra, ignoring case, wins; a later call
        // that finds no match keeps the object set earlier.
        for (int i = 0; i < devices.size(); i++) {
            DeviceSettings deviceSettings = devices.get(i);
            HyLog.e("bind device : " + deviceSettings.toString());
            if (deviceSettings.getBleMac().equalsIgnoreCase(address)) {
                this.deviceSettings = deviceSettings;
                break;
            }
        }
        HyLog.e("bind deviceSettings : " + deviceSettings);
        // With no match, the switch, label and cards keep their layout defaults.
        if (deviceSettings != null) {
            // A stored value of 1 turns the switch on; any other value, such as 0, turns it off.
            boolean isOn = deviceSettings.getSleepPlay() == 1;
            sb_sleep.setChecked(isOn);
            sb_sleep.invalidate();
            tv_time.setText(deviceSettings.getSleepPlayTime() + getString(R.string.min));

            // When the switch is on, both cards are fully opaque and clickable; when it is off
            // they drop to 40 percent opacity and stop taking clicks.
            if (isOn) {
                cv_time.setAlpha(1.0f);
                cv_time.setClickable(true);
                cv_music.setAlpha(1.0f);
                cv_music.setClickable(true);
            } else {
                cv_time.setAlpha(0.4f);
                cv_time.setClickable(false);
                cv_music.setAlpha(0.4f);
                cv_music.setClickable(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(ButtonFunction buttonFunction) {
        // Events for other devices are ignored, so each screen reacts only to its own address.
        if (!buttonFunction.getMac().equalsIgnoreCase(address))
            return;
        updateUI();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only changes made by the user's finger count; setChecked in updateUI also fires this
        // listener, and without this test it would save the setting again.
        if (buttonView.isPressed()) {
            switch (buttonView.getId()) {
                case R.id.sb_sleep:
                    // Nothing is saved when no stored device matched the address.
                    if (deviceSettings == null)
                        break;
                    deviceSettings.setSleepPlay(isChecked ? 1 : 0);
                    SharePreferencesUtil.updateSettings(this, address, deviceSettings);
                    updateUI();
                    break;
            }
            setToDevice();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.cv_time:
                {
                    SelectListMusicPop pop = new SelectListMusicPop(this);
                    List<SelectListMusicPop.Item> list = new ArrayList<>();
                    int index = 0;
                    // The popup marks 30 minutes only when the stored time is 30 or no settings
                    // matched; for example, a stored 60 or 45 marks the 60-minute entry.
                    if (deviceSettings != null && deviceSettings.getSleepPlayTime() != 30) {
                        index = 1;
                    } else {
                        index = 0;
                    }
                    // Builds two entries, i = 0 giving 30 minutes and i = 1 giving 60, each
                    // carrying its minute count as data for onSelect.
                    for (int i = 0; i < 2; i++) {
                        int m = (i + 1) * 30;
                        list.add(new SelectListMusicPop.Item(m + getResources().getString(R.string.min), index == i, m));
                    }
                    pop.setData(getResources().getString(R.string.play_time), list);
                    pop.setOnSelectListener(new SelectListMusicPop.OnSelectListener() {
                        @Override
                        public void onSelect(int position, String item, int data) {
                            // Without matched settings a choice changes neither the label nor
                            // storage.
                            if (deviceSettings == null)
                                return;
                            tv_time.setText(item);
                            deviceSettings.setSleepPlayTime(data);
                            SharePreferencesUtil.updateSettings(SleepMelodyActivity.this, address, deviceSettings);
                        }
                    });
                    new XPopup.Builder(this)
                            .asCustom(pop);
                    pop.show();
                }
                break;
            case R.id.cv_music:
                // The address extra is added only when settings matched, so MusicManageActivity
                // can receive no address.
                Intent intent = new Intent(new Intent(this, MusicManageActivity.class));
                if (deviceSettings != null) {
                    intent.putExtra("address", deviceSettings.getBleMac());
                }
                startActivity(intent);
                break;
        }
    }
}
