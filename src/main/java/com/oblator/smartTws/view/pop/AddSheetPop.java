package com.oblator.smartTws.view.pop;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.oblator.smartTws.R;
import com.lxj.xpopup.core.BottomPopupView;

/**
 * Bottom popup asking for a new song sheet's name (the name popup's layout, empty field); confirm
 * reports the text as typed.
 */
public class AddSheetPop extends BottomPopupView {

    private String title = "";
    private SelectListener onSelectListener = null;

    public AddSheetPop(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView tv_title = findViewById(R.id.tv_title);
        EditText et_name = findViewById(R.id.et_name);
        tv_title.setText(title);
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            if (onSelectListener != null) {
                onSelectListener.onConfirm(et_name.getText().toString());
            }
            dismiss();
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            if (onSelectListener != null) {
                onSelectListener.onCancel();
            }
            dismiss();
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
        return R.layout.popup_set_name;
    }

    public interface SelectListener {
        void onConfirm(String content);

        void onCancel();
    }
}
