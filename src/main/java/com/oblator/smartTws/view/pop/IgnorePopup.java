/*
 * Popup attached to an anchor view that offers three options and reports the tapped one to a
 * SelectListener as a fixed index. Each option dismisses the popup first and then calls onSelect:
 * 0 for tv_day, 1 for tv_hour and 2 for tv_always.
 */
package com.oblator.smartTws.view.pop;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.oblator.smartTws.R;
import com.lxj.xpopup.core.AttachPopupView;

public class IgnorePopup extends AttachPopupView {
    /**
     * Optional; when it is null a tap only dismisses the popup.
     */
    private SelectListener onSelectListener = null;
    private Context mContext;


    public IgnorePopup(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate() {
        TextView tv_day = findViewById(R.id.tv_day);
        TextView tv_hour = findViewById(R.id.tv_hour);
        TextView tv_always = findViewById(R.id.tv_always);

        tv_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs before the callback, so the listener is called while the popup is
                // already closing.
                dismiss();
                if (onSelectListener != null) {
                    onSelectListener.onSelect(0);
                }
            }
        });

        tv_hour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onSelectListener != null) {
                    onSelectListener.onSelect(1);
                }
            }
        });

        tv_always.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onSelectListener != null) {
                    onSelectListener.onSelect(2);
                }
            }
        });
    }


    public void setOnSelectListener(SelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.connect_ignore;
    }

    /**
     * position is the fixed option index 0, 1 or 2, not a position in any list.
     */
    public interface SelectListener {
        void onSelect(int position);
    }

}
