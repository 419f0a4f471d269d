/*
 * Rebuilds the list of permissions declared by the app package each time the page resumes, one
 * text row per permission with its granted or denied state. Returning from the system details page
 * triggers onResume again, so the shown states follow any change made there.
 */
package com.oblator.smartTws.ui.me;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.R;

/**
 * Lists the permissions the app asks for, each with its state. A tap opens the app's page of the
 * system settings, where they are changed; the states are read again on return.
 */
public class PermissionActivity extends BaseActivity {
    private LinearLayout ll_permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.permission_manage);
        findViewById(R.id.social_detail_back).setOnClickListener(v -> finish());
        ll_permission = findViewById(R.id.ll_permission);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so each resume shows one row per permission instead of adding to the old
        // rows.
        ll_permission.removeAllViews();
        String[] permissions = null;
        try {
            permissions = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The package lookup failed or the package declares no permissions: the list stays empty.
        if (permissions == null) {
            return;
        }
        for (String permission : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            TextView row = new TextView(this);
            // Shows only the part after the last dot, e.g. android.permission.CAMERA becomes
            // CAMERA; a name without a dot is shown whole.
            row.setText(permission.substring(permission.lastIndexOf('.') + 1) + "    " + getString(granted ? R.string.permission_granted : R.string.permission_denied));
            row.setPadding(0, 24, 0, 24);
            row.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null))));
            ll_permission.addView(row);
        }
    }
}
