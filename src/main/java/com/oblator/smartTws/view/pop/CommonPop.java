/*
 * A centered popup with a title, an optional content line and two buttons. Callers call setContent
 * and setOnSelectListener before showing it. onCreate copies the texts into the layout and wires
 * each button to call its listener method, then dismiss.
 */
package com.oblator.smartTws.view.pop;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.oblator.smartTws.R;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * Centered question with cancel and confirm buttons (turn on Bluetooth, location, reset, ...). Each
 * button notifies the listener, then dismisses; an empty content line is hidden.
 */
public class CommonPop extends CenterPopupView {

    /**
     * The texts default to empty strings, so a popup shown without setContent has a blank title
     * and no content line.
     */
    private String title = "";
    private String content = "";
    private SelectListener onSelectListener = null;

    public CommonPop(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_content = findViewById(R.id.tv_content);
        tv_title.setText(title);
        tv_content.setText(content);
        // A null or empty content string hides the line with GONE, so it takes up no space.
        tv_content.setVisibility(content == null || content.isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            if (onSelectListener != null) {
                onSelectListener.onConfirm();
            }
            // The listener runs before dismiss, and dismiss runs even without a listener.
            dismiss();
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            if (onSelectListener != null) {
                onSelectListener.onCancel();
            }
            dismiss();
        });
    }

    /** Takes effect when the popup is first shown. */
    public void setContent(String title, String content) {
        // The values are only read in onCreate. A later change does not update a popup that is
        // already built.
        this.title = title;
        this.content = content;
    }

    public void setOnSelectListener(SelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_common;
    }

    public interface SelectListener {
        void onConfirm();

        void onCancel();
    }
}
