/*
 * Popup attached to an anchor view that lists text-only options and reports the tapped one through
 * the XPopup OnSelectListener. It uses the same popup_more_select_list layout as the mode popup,
 * but its rows come from item_more_select_pop and show only the name. setData must run before the
 * popup is created, since onCreate hands the list held at that moment to the adapter.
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

public class SelectMorePop extends AttachPopupView {
    BaseRecyclerAdapter<Item> adapter;
    private List<Item> data = new ArrayList<>();
    private OnSelectListener onSelectListener = null;

    public SelectMorePop(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        RecyclerView rv_list = findViewById(R.id.rv_list);
        adapter = new BaseRecyclerAdapter<Item>(getContext(), R.layout.item_more_select_pop, data) {
            @Override
            public void convert(BaseViewHolder holder, Item bean, int position) {
                TextView textView = (TextView) holder.getView(R.id.tv_item);
                textView.setText(bean.name);
            }
        };
        rv_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rv_list.setAdapter(adapter);
        adapter.setOnItemClickListener((view, position) -> {
            HyLog.e("selectlist OnItemClickListener:" + position);
            if (onSelectListener != null) {
                // The callback gets the item's type as its first argument, not the row index. The
                // popup then closes whether or not a listener is set.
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
     * One option row: the name that is shown and an integer type that is handed back on selection.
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
