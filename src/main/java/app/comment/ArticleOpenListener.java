/*
 * Opens the detail screen for an article card when it is tapped, building the launch bundle from
 * the square's article fields. The adapter only supplies the host activity through its presenter,
 * and the bean supplies the title, the id and the type, which picks the URL the detail screen
 * gets.
 */
package app.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.threelibrary.AppApplication;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.TrStatic;

class ArticleOpenListener implements View.OnClickListener {
    final SquareAdapter adapter;
    final SquareBean square;

    ArticleOpenListener(SquareAdapter adapter, SquareBean square) {
        this.adapter = adapter;
        this.square = square;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(adapter.presenter.activity, SuperDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("fun", 3);
        bundle.putString("webTitle", square.getArticle_title());
        bundle.putString("mId", square.getArticleMId());
        // Article types 2 and 3 map to two different page routes under the H5 base URL, keyed by
        // the article mId. Any other type falls back to an article path on the server URL with its
        // "/appapi/" segment replaced by "/".
        if (square.getArticle_articleType() == 2) {
            bundle.putString("webUrl", AppApplication.h5Url + "#/pages/editor/articleDetail?mId=" + square.getArticleMId());
        } else if (square.getArticle_articleType() == 3) {
            bundle.putString("webUrl", AppApplication.h5Url + "#/pages/editor/articleHtmlDetail?mId=" + square.getArticleMId());
        } else {
            bundle.putString("webUrl", TrStatic.serverUrl.replace("/appapi/", "/") + "/article/" + square.getArticleMId());
        }
        intent.putExtras(bundle);
        adapter.presenter.activity.startActivity(intent);
    }
}
