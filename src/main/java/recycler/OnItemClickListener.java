package recycler;

import android.view.View;

/**
 * Row click callback of {@link BaseRecyclerAdapter}: the row view and its position in the adapter.
 */
public interface OnItemClickListener {
    void onItemClick(View itemView, int position);
}
