package com.oblator.smartTws;

import androidx.appcompat.app.AppCompatActivity;

import com.oblator.smartTws.view.pop.LoadingPop;
import com.lxj.xpopup.XPopup;

/**
 * Base of the app's screens: an AppCompat activity with the shared loading popup.
 */
public class BaseActivity extends AppCompatActivity {
    private LoadingPop loadingPop;

    /**
     * Shows the loading popup with the given text (one popup per screen, its text updated), or
     * dismisses it.
     */
    public void showLoadingPop(String text, boolean show) {
        if (show) {
            if (loadingPop == null) {
                loadingPop = new LoadingPop(this);
                // The popup is built and registered once per screen; later calls reuse it and only
                // change its text.
                new XPopup.Builder(this).asCustom(loadingPop);
            }
            loadingPop.setContent("", text);
            loadingPop.show();
        } else if (loadingPop != null) {
            // Dismissing before any show does nothing, as no popup exists yet.
            loadingPop.dismiss();
        }
    }
}
