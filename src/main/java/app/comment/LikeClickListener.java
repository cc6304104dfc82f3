package app.comment;

import android.view.View;

import com.example.threelibrary.R;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.TrStatic;

import recycler.RecyclerViewHolder;

/**
 * Tap on the liked view, which unlikes the post.
 */
class LikeClickListener implements View.OnClickListener {
    final SquareAdapter adapter;
    final RecyclerViewHolder holder;
    final SquareBean square;

    LikeClickListener(SquareAdapter adapter, RecyclerViewHolder holder, SquareBean square) {
        this.adapter = adapter;
        this.holder = holder;
        this.square = square;
    }

    @Override
    public void onClick(View view) {
        if (TrStatic.checkLogin(true)) {
            int likesTotal = 0;
            holder.getView(R.id.liked).setVisibility(View.GONE);
            holder.getView(R.id.unLike).setVisibility(View.VISIBLE);
            adapter.presenter.postLike(square.getmId(), 0);
            // The count shown is the total minus 1, never below 0. Both 1 and 0 show 0. The bean
            // keeps the new state, so a rebind or the next toggle starts from it.
            if (square.getLikes_total() - 1 > 0) {
                likesTotal = square.getLikes_total() - 1;
            }
            square.setIslike(0);
            square.setLikes_total(likesTotal);
            holder.setText(R.id.likes_total, likesTotal);
        }
    }
}
