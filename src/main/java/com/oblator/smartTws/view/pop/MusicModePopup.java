/*
 * Popup attached to an anchor view that offers three choices from the connect_ignore layout and
 * reports the chosen one as an index. Each click first closes the popup and then passes 0, 1 or 2
 * to the listener given to setOnSelectListener. With no listener set, a click only closes the
 * popup.
 */
package com.oblator.smartTws.view.pop;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.oblator.smartTws.R;
import com.lxj.xpopup.core.AttachPopupView;

public class MusicModePopup extends AttachPopupView {
    private Context mContext;
    private SelectListener onSelectListener = null;

    public MusicModePopup(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate() {
        TextView tv_day = findViewById(R.id.tv_day);
        TextView tv_hour = findViewById(R.id.tv_hour);
        TextView tv_always = findViewById(R.id.tv_always);
        // The indices follow row order: the day row gives 0, the hour row 1 and the always row 2.
        tv_day.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onSelectListener != null) {
                    onSelectListener.onSelect(0);
                }
            }
        });
        tv_hour.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onSelectListener != null) {
                    onSelectListener.onSelect(1);
                }
            }
        });
        tv_always.setOnClickListener(new OnClickListener() {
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
     * Receives the index of the tapped row, from 0 to 2.
     */
    public interface SelectListener {
        void onSelect(int position);
    }
}
