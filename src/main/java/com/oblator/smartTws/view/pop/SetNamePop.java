/*
 * Bottom sheet with a text field for entering a name, plus confirm and cancel actions. setData
 * stores a title and the initial text, and onCreate fills the field with that text and puts the
 * cursor at its end. Confirm passes the field's current text to the listener, cancel calls
 * onCancel, and both then close the sheet.
 */
package com.oblator.smartTws.view.pop;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblator.smartTws.R;
import com.lxj.xpopup.core.BottomPopupView;

public class SetNamePop extends BottomPopupView {

    private String title = "";
    private String hint = "";
    private SelectListener onSelectListener = null;

    public SetNamePop(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_cancel = findViewById(com.oblator.tws.R.id.tv_cancel);
        TextView tv_confirm = findViewById(R.id.tv_confirm);
        EditText et_name = findViewById(R.id.et_name);
        et_name.setText(hint);
        // Moves the cursor past the prefilled text, for example to index 4 for "Buds", so typing
        // adds to the end.
        et_name.setSelection(et_name.getText().length());
        tv_title.setText(title);
        tv_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is taken as typed, with no trimming or empty check, so confirming an
                // empty field passes an empty string.
                String input = et_name.getText().toString();
                if (onSelectListener != null) {
                    onSelectListener.onConfirm(input);
                }
                dismiss();
            }
        });
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectListener != null) {
                    onSelectListener.onCancel();
                }
                dismiss();
            }
        });
    }

    public void setData(String title,String hint) {
        this.title = title;
        this.hint = hint;
    }

    public void setOnSelectListener(SelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_set_name;
    }

    public interface SelectListener {
        void onCancel();

        void onConfirm(String content);
    }
}
