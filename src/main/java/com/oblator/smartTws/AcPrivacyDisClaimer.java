package com.oblator.smartTws;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Privacy disclaimer, opened from the privacy dialog of the sign-in choice and from the privacy
 * settings.
 */
public class AcPrivacyDisClaimer extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_disclaimer);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.privacy_policy_hint_statement);
        // The back arrow only finishes this screen, returning to whichever screen opened it.
        findViewById(R.id.social_detail_back).setOnClickListener(v -> finish());
    }
}
