/*
 * Popup attached to an anchor view that lists play modes, each with a name and an icon chosen by
 * its type, and reports the tapped one through the XPopup OnSelectListener. setData supplies the
 * list before the popup is created, and onCreate binds it to a vertical RecyclerView. A tap passes
 * the item's type and name to the listener and then closes the popup.
 */
package com.oblator.smartTws.view.pop;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.R;
import com.oblator.smartTws.ui.adapter.BaseRecyclerAdapter;
import com.oblator.smartTws.ui.adapter.BaseViewHolder;
import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

import java.util.ArrayList;
import java.util.List;

public class SelectModePop extends AttachPopupView {
    BaseRecyclerAdapter<Item> adapter;
    private List<Item> data = new ArrayList<>();
    private OnSelectListener onSelectListener = null;

    public SelectModePop(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        RecyclerView rv_list = findViewById(R.id.rv_list);
        // The icon follows the type: 1 gives repeat_one_select, 2 gives repeat_list_select, and
        // any other value, such as 0 or 3, falls back to random_select.
        adapter = new BaseRecyclerAdapter<Item>(getContext(), R.layout.item_set_mode, data) {
            @Override
            public void convert(BaseViewHolder holder, Item bean, int position) {
                TextView textView = (TextView) holder.getView(R.id.tv_item);
                textView.setText(bean.name);
                if (bean.type == 1) {
                    holder.setImageResource(R.id.iv_mode, R.drawable.repeat_one_select);
                } else if (bean.type == 2) {
                    holder.setImageResource(R.id.iv_mode, R.drawable.repeat_list_select);
                } else {
                    holder.setImageResource(R.id.iv_mode, R.drawable.random_select);
                }
            }
        };
        rv_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rv_list.setAdapter(adapter);
        adapter.setOnItemClickListener((view, position) -> {
            HyLog.e("selectlist OnItemClickListener:" + position);
            if (onSelectListener != null) {
                // The item's type, not its row index, goes in as the first argument, so a list
                // with type 2 at row 0 reports 2.
                onSelectListener.onSelect(data.get(position).type, data.get(position).name);
            }
            dismiss();
        });
    }

    public void setData(List<Item> data) {
        this.data = data;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_more_select_list;
    }

    /**
     * One row of the list: a display name and the mode type, which picks the icon and is reported
     * on tap.
     */
    public static class Item {
        public String name;
        public int type;

        public Item(String name, int type) {
            this.name = name;
            this.type = type;
        }
    }
}
