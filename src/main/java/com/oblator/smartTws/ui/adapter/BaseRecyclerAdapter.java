package com.oblator.smartTws.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list that the caller keeps and changes: each row is inflated from one
 * layout and bound by convert; a tap on a row reports its position. A row's id is its position, so a
 * data change binds the rows again in place instead of recycling them (which would end a row's
 * running animation inside the layout pass).
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context context;
    private final int layoutId;
    protected List<T> data;
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
        // Must run before the adapter is set on a RecyclerView; once it has observers this call
        // throws.
        setHasStableIds(true);
    }

    public abstract void convert(BaseViewHolder holder, T item, int position);

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The list may be changed by its owner; only positions below getItemCount are bound, so
        // the list and the count must change together.
        convert(holder, data.get(position), position);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not captured at bind, because a row can move
            // without being bound again. It is NO_POSITION while the row is being removed or the
            // data changed before the next layout.
            int current = holder.getAdapterPosition();
            if (onItemClickListener != null && current != RecyclerView.NO_POSITION) {
                onItemClickListener.onClick(v, current);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row keeps its id for as long as it keeps its place in the
        // list.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }
}
