/*
 * Bottom popup that asks for a name of 1 to 5 characters and hands it to a listener. It uses
 * popup_eq_save with a title, a text field and confirm and cancel buttons. onCreate copies the
 * title into its view once, so setData must run before the popup is first created. Confirm checks
 * the name and calls the listener without dismissing; cancel notifies the listener and then
 * dismisses.
 */
package com.oblator.smartTws.view.pop;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oblator.smartTws.R;
import com.oblator.smartTws.ui.adapter.BaseRecyclerAdapter;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.ArrayList;
import java.util.List;

public class EqSavePop extends BottomPopupView {
    private String title = "";
    private List<Item> data = new ArrayList<>();
    private SelectListener onSelectListener = null;
    BaseRecyclerAdapter<Item> adapter;

    public EqSavePop(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView tv_title =  findViewById(R.id.tv_title);
        TextView tv_cancel =  findViewById(com.oblator.tws.R.id.tv_cancel);
        TextView tv_confirm =  findViewById(R.id.tv_confirm);
        EditText et_name =  findViewById(R.id.et_name);
        tv_title.setText(title);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String name = et_name.getText().toString();
                // Length is counted in chars: "Rock" (4) passes, while "" or "Bass Boost" (10)
                // shows the toast and leaves the popup open for another try.
                if (name.isEmpty()||name.length()>5){
                    Toast.makeText(getContext(),getResources().getString(R.string.sound_effect_save_tip), Toast.LENGTH_SHORT).show();
                }else {
                    // No dismiss call here, so after a valid name the popup stays open unless the
                    // listener closes it.
                    if(onSelectListener != null) {
                        onSelectListener.onConfirm(name);
                    }
                }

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


    public void setData(String title, List<Item> data) {
        this.data = data;
        this.title = title;
    }

    public void setOnSelectListener(SelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_eq_save;
    }

    public interface SelectListener {
        void onConfirm(String name);
        void onCancel();
    }

    /**
     * A name paired with a selection flag, both public and set only through the constructor.
     */
    public static class Item {
        public String name;
        public boolean isSelect;

        public Item(String name, boolean isSelect) {
            this.name = name;
            this.isSelect = isSelect;
        }
    }
}
