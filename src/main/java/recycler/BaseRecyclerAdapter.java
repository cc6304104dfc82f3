package recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Generic list adapter. Subclasses give the layout of an item and bind it; the layout id is also
 * the view type, so one adapter can show several row layouts. The adapter holds its own copy of
 * the rows: callers keep their list and pass it (or the new page) to setData/loadMore.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    protected final List<T> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private boolean animationEnabled = true;
    private int lastAnimatedPosition = -1;

    public BaseRecyclerAdapter(Collection<T> data) {
        if (data != null) {
            this.data.addAll(data);
        }
    }

    protected abstract int getItemLayoutId(T item);

    protected abstract void convert(RecyclerViewHolder holder, T item, int position, int viewType);

    @Override
    public int getItemViewType(int position) {
        return getItemLayoutId(data.get(position));
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, final int position) {
        // The row reports the position it was bound at: the adapter may sit inside a wrapper that
        // adds header rows, so the RecyclerView's own position of the row can differ.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v, position);
                }
            });
        }
        convert(holder, data.get(position), position, getItemViewType(position));
        // Rows fade in the first time they appear, unless animation is switched off.
        if (animationEnabled && position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            holder.itemView.setAlpha(0f);
            holder.itemView.animate().alpha(1f).setDuration(300).start();
        } else {
            // A recycled row may have been caught mid-fade.
            holder.itemView.animate().cancel();
            holder.itemView.setAlpha(1f);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public List<T> getData() {
        return data;
    }

    /**
     * Replaces all rows.
     */
    public void setData(Collection<T> list) {
        List<T> rows = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
        data.clear();
        data.addAll(rows);
        lastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Appends the rows of the next page.
     */
    public void loadMore(Collection<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = data.size();
        data.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * Takes the rows of list and redraws the row at position.
     */
    public void updateItem(List<T> list, int position) {
        List<T> rows = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
        data.clear();
        data.addAll(rows);
        notifyItemChanged(position);
    }

    public BaseRecyclerAdapter<T> setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        return this;
    }

    public BaseRecyclerAdapter<T> setAnimationEnabled(boolean enabled) {
        this.animationEnabled = enabled;
        return this;
    }

    public BaseRecyclerAdapter<T> build() {
        return this;
    }

    /**
     * This adapter adds no row of its own for an empty list (an empty list shows no rows;
     * WrapRecyclerView has its own empty view), so switching that row off changes nothing.
     */
    public BaseRecyclerAdapter<T> setShowEmptyView(boolean show) {
        return this;
    }
}
