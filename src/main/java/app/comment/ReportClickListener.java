/*
 * Opens the shared report dialog for one post. It passes the post's mId and author uid together
 * with the fixed values 2 and 1001.
 */
package app.comment;

import android.view.View;

import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.TrStatic;

class ReportClickListener implements View.OnClickListener {
    final SquareAdapter adapter;
    final SquareBean square;

    ReportClickListener(SquareAdapter adapter, SquareBean square) {
        this.adapter = adapter;
        this.square = square;
    }

    @Override
    public void onClick(View view) {
        TrStatic.showReportDialog(adapter.presenter.activity, square.getmId(), 2, 1001, square.getUid());
    }
}
