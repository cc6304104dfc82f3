/*
 * Opens SuperDetailActivity for a feed post when its row is tapped, passing the post's numeric id,
 * its mId and the presenter's current fun value. Because fun is read at click time, a setFun call
 * made after binding still changes what the detail screen receives.
 */
package app.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.TrStatic;

class SquareItemClickListener implements TrStatic.ClickListener {
    final SquareAdapter adapter;
    final SquareBean square;

    SquareItemClickListener(SquareAdapter adapter, SquareBean square) {
        this.adapter = adapter;
        this.square = square;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(adapter.presenter.activity, SuperDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", square.getId());
        bundle.putString("mId", square.getmId());
        bundle.putInt("fun", adapter.presenter.fun);
        intent.putExtras(bundle);
        adapter.presenter.activity.startActivity(intent);
    }
}
