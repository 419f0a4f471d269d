package com.oblator.smartTws.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.R;

/**
 * Song search of the "add music" page: the name typed goes back as the result's "select" extra,
 * and the page selects the song of that name.
 */
public class MusicSearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_search);
        EditText et_name = findViewById(R.id.et_name);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            // The name is trimmed and may be empty. Leaving by back returns no data and the
            // default cancelled result.
            setResult(Activity.RESULT_OK, new Intent().putExtra("select", et_name.getText().toString().trim()));
            finish();
        });
    }
}
