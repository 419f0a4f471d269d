/*
 * Centered popup that shows a text message from the popup_loading layout. setContent stores the
 * text in a field, and the text is put on screen either by onCreate or at once if the view already
 * exists, so it can be called before or after the popup is shown.
 */
package com.oblator.smartTws.view.pop;

import android.content.Context;
import android.widget.TextView;

import com.oblator.smartTws.R;
import com.lxj.xpopup.core.CenterPopupView;

public class LoadingPop extends CenterPopupView {

    private String title = "";
    private String content = "";
    private TextView tv_content;
    private SelectListener onSelectListener = null;

    public LoadingPop(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tv_content = findViewById(R.id.tv_content);
        tv_content.setText(content);
    }

    public void setContent(String title, String content) {
        this.title = title;
        this.content = content;
        // Before onCreate the view is still null, so the stored text waits for onCreate to show
        // it.
        if (tv_content != null) {
            tv_content.setText(content);
        }
    }

    public void setOnSelectListener(SelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_loading;
    }

    public interface SelectListener {
        void onCancel();

        void onConfirm();
    }
}
