/*
 * Bottom sheet that lists named items, highlights the selected one, and is used to pick a single
 * entry. setData stores the title and list, onCreate binds them to a vertical RecyclerView, and a
 * tap marks only the tapped item selected, redraws the list, reports the item to the listener and
 * closes the sheet. The selection flags are written into the caller's own Item objects, so they
 * stay set after the sheet closes.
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
import com.lxj.xpopup.core.BottomPopupView;

import java.util.ArrayList;
import java.util.List;

public class SelectListMusicPop extends BottomPopupView {

    private String title = "";
    private List<Item> data = new ArrayList<>();
    private OnSelectListener onSelectListener = null;
    BaseRecyclerAdapter<Item> adapter;

    public SelectListMusicPop(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView tv_title = findViewById(R.id.tv_title);
        RecyclerView rv_list = findViewById(R.id.rv_list);
        tv_title.setText(title);
        // Rows show a 1-based number before the name, so position 0 with name "A" reads "1   A".
        // The selected item is drawn in the blue color and the others in text_light.
        adapter = new BaseRecyclerAdapter<Item>(getContext(), R.layout.item_select_music_list, data) {
            @Override
            public void convert(BaseViewHolder holder, Item bean, int position) {
                holder.setText(R.id.tv_name, position + 1 + "   " + bean.name);
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                if (bean.isSelect) {
                    tv_name.setTextColor(getResources().getColor(R.color.blue));
                } else {
                    tv_name.setTextColor(getResources().getColor(R.color.text_light));
                }
            }
        };
        rv_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rv_list.setAdapter(adapter);
        adapter.setOnItemClickListener((view, position) -> {
            HyLog.e("selectlist OnItemClickListener:" + position);
            Item item = data.get(position);
            // The loop sets the flag on the tapped index and clears it on every other index, so
            // exactly one item ends up selected: tapping index 2 of 4 leaves only index 2 true.
            for (int i = 0; i < data.size(); i++) {
                if (i == position) {
                    data.get(i).isSelect = true;
                } else {
                    data.get(i).isSelect = false;
                }
            }
            adapter.notifyDataSetChanged();
            if (onSelectListener != null) {
                onSelectListener.onSelect(position, item.name, item.value);
            }
            dismiss();
        });

        findViewById(R.id.iv_cancel).setOnClickListener(v -> dismiss());
    }

    /**
     * Call this before the sheet is created, because onCreate hands the list held at that moment
     * to the adapter and sets the title only once.
     */
    public void setData(String title, List<Item> data) {
        this.data = data;
        this.title = title;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_select_list_music;
    }

    public interface OnSelectListener {
        void onSelect(int position, String text, int value);
    }

    public static class Item {
        public String name;
        public int value;
        public boolean isSelect;

        public Item(String name, boolean isSelect, int value) {
            this.name = name;
            this.isSelect = isSelect;
            this.value = value;
        }
    }
}
