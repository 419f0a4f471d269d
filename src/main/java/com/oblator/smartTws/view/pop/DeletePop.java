/*
 * Bottom popup that asks the user to confirm or cancel a deletion. It inflates popup_delete and
 * reports the choice to an optional SelectListener. Each of the two buttons first notifies the
 * listener, if one is set, and then dismisses the popup. onConfirm is always passed an empty
 * string.
 */
package com.oblator.smartTws.view.pop;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.oblator.smartTws.R;
import com.lxj.xpopup.core.BottomPopupView;

public class DeletePop extends BottomPopupView {
    private String title = "";
    /**
     * May stay null; the buttons then only dismiss the popup.
     */
    private SelectListener onSelectListener = null;

    public DeletePop(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView tv_title =  findViewById(R.id.tv_title);
        // This id comes from a different R package (com.oblator.tws) than the other views.
        TextView tv_cancel =  findViewById(com.oblator.tws.R.id.tv_cancel);
        TextView tv_confirm =  findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, so it sees the popup still open.
                if(onSelectListener != null) {
                    onSelectListener.onConfirm("");
                }
                dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onSelectListener != null) {
                    onSelectListener.onCancel();
                }
                dismiss();
            }
        });
    }


    public void setData(String title) {
        this.title = title;
    }

    public void setOnSelectListener(SelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_delete;
    }

    /**
     * Same shape as the listener in EqSavePop but a separate type; this popup never supplies a
     * name.
     */
    public interface SelectListener {
        void onConfirm(String name);
        void onCancel();
    }
}
