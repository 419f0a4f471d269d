/*
 * Builds one seek bar per band for the custom EQ, seeded from the stored custom curve, and on each
 * finished drag writes that band into the shared eq array and calls apply. apply picks the
 * transport from the stored device name, then saves and posts the whole curve, so the bars, the
 * earbuds, storage and the device page all follow the same ten values.
 */
package com.oblator.smartTws.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.R;
import com.oblator.smartTws.bean.eventbus.DeviceSettings;
import com.oblator.smartTws.bean.eventbus.EqData;
import com.oblator.smartTws.bean.eventbus.EqDataDetail;
import com.oblator.smartTws.ble.QcyManagerHelper;
import com.oblator.smartTws.ble.hyprotocol.PodsManager;
import com.oblator.smartTws.utils.Producter;
import com.oblator.smartTws.utils.SharePreferencesUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom sound effect (EQ index 255) of the device in the "address" extra: ten bands, each
 * -12..+12 dB (one signed byte a band, 0 = flat). Each change is sent to the earbuds (HY buds get
 * nothing: PodsManager.setEQCustomer is empty), stored as the device's custom and current EQ, and
 * posted as an EqDataDetail for the device page.
 */
public class SoundEffectActivity extends BaseActivity {
    /**
     * Labels of the ten bands in order; its length fixes the size of eq and the only length of
     * stored curve that is accepted.
     */
    private static final String[] BANDS = {"31", "62", "125", "250", "500", "1k", "2k", "4k", "8k", "16k"};
    /**
     * Limit in dB on each side of flat; a bar runs 0..2*RANGE, so progress 0 is -12 dB, 12 is flat
     * and 24 is +12 dB.
     */
    private static final int RANGE = 12;

    private String address;
    /**
     * Starts all zero, a flat curve, and stays so when no stored custom curve of ten bands exists.
     */
    private byte[] eq = new byte[BANDS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_effect);
        address = getIntent().getStringExtra("address");
        List<EqData> custom = SharePreferencesUtil.getSharedPreferences(this).getCustomEqData(address);
        // A stored curve of another length is ignored, so the bars never index past it; the clone
        // keeps drags from changing the array held by the loaded EqData.
        if (custom.size() > 0 && custom.get(0).getEqData() != null && custom.get(0).getEqData().length == BANDS.length) {
            eq = custom.get(0).getEqData().clone();
        }
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        LinearLayout bands = findViewById(R.id.ll_bands);
        for (int i = 0; i < BANDS.length; i++) {
            View row = getLayoutInflater().inflate(R.layout.item_eq_band, bands, false);
            ((TextView) row.findViewById(R.id.tv_name)).setText(BANDS[i] + " Hz");
            SeekBar seekBar = row.findViewById(R.id.sb_band);
            seekBar.setMax(2 * RANGE);
            // Maps dB to progress, e.g. -3 dB becomes 9.
            seekBar.setProgress(eq[i] + RANGE);
            final int band = i;
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                // Only a finished drag is applied, so one drag sends and saves once rather than at
                // every step; progress 9 becomes 9 - 12 = -3 dB.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    eq[band] = (byte) (seekBar.getProgress() - RANGE);
                    apply();
                }
            });
            bands.addView(row);
        }
    }

    private void apply() {
        DeviceSettings settings = SharePreferencesUtil.getSettingsByMac(this, address);
        // A missing settings entry, or a name that Producter.isQcyProtocol rejects, takes the
        // PodsManager path.
        if (settings != null && Producter.isQcyProtocol(settings.getName())) {
            // Each receiver here and below gets its own copy of eq, so a later drag that rewrites
            // eq cannot change arrays already handed out.
            QcyManagerHelper.getInstance().getQcyHeadsetClient(address).J(255, eq.clone());
        } else {
            PodsManager.getInstance().setEQCustomer(address, eq[0], eq[1], eq[2], eq[3], eq[4], eq[5], eq[6], eq[7], eq[8], eq[9]);
        }
        List<EqData> list = new ArrayList<>();
        // One entry with index 255 is saved both as the custom curve and as the current EQ,
        // replacing what was stored for this address.
        list.add(new EqData(address, 255, eq.clone(), getString(R.string.mode_custom)));
        SharePreferencesUtil.getSharedPreferences(this).saveCustomEqData(address, list);
        SharePreferencesUtil.getSharedPreferences(this).saveEqData(address, list);
        EventBus.getDefault().post(new EqDataDetail(address, list));
    }
}
