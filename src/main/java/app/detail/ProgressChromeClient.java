/*
 * Drives WebPageView's ProgressView from page load progress. At 100 it hides the bar and scrolls
 * the container's recycler view back to its first item; below 100 it sets the bar to the new
 * value.
 */
package app.detail;

import android.view.View;
import android.webkit.WebView;

class ProgressChromeClient extends WebPageView.WebChromeHandler{

        final WebPageView pageView;

    public ProgressChromeClient(WebPageView webPageView) {
        // WebChromeHandler is an inner class of WebPageView, so it can only be built through an
        // enclosing instance, given here by the qualified super call.
        webPageView.super();
        pageView = webPageView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        if (newProgress == 100) {
            pageView.progressView.setVisibility(View.GONE);

            if (pageView.container != null && pageView.container.recyclerView != null) {
                pageView.container.recyclerView.scrollToPosition(0);
            }
        } else {
            pageView.progressView.setProgress(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if ((title != null) && (!title.contains("404")) && (!title.contains("System Error"))) {

        }
        super.onReceivedTitle(view, title);
    }
}
