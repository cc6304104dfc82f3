package app.comment;

import android.view.View;

import com.example.threelibrary.R;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.TrStatic;

import recycler.RecyclerViewHolder;

/**
 * Tap on the unLike view, which likes the post.
 */
class UnlikeClickListener implements View.OnClickListener {
    final SquareAdapter adapter;
    final RecyclerViewHolder holder;
    final SquareBean square;

    UnlikeClickListener(SquareAdapter adapter, RecyclerViewHolder holder, SquareBean square) {
        this.adapter = adapter;
        this.holder = holder;
        this.square = square;
    }

    @Override
    public void onClick(View view) {
        if (TrStatic.checkLogin(true)) {
            holder.getView(R.id.unLike).setVisibility(View.GONE);
            holder.getView(R.id.liked).setVisibility(View.VISIBLE);
            adapter.presenter.postLike(square.getmId(), 1);
            // The count shown is the total plus 1. The bean keeps the new state, so a rebind or the
            // next toggle starts from it.
            square.setIslike(1);
            square.setLikes_total(square.getLikes_total() + 1);
            holder.setText(R.id.likes_total, square.getLikes_total());
        }
    }
}
