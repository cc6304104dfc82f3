/*
 * Receives the reply to the join request sent by SearchResultFragment.joinVillage. Both success
 * and error close the fragment's loading popup. On success, only resultCode 2 shows a welcome
 * toast naming the bean; 200 ms later it hands off to JoinSuccessRunnable, which posts the
 * follow-up event.
 */
package app.search;

import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.TrStatic;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Handles the reply to a join request. An error closes the popup and shows a toast;
 * cancellations do nothing.
 */
class JoinResultCallback implements TrStatic.RequestCallback {
    final SearchResultFragment fragment;
    final SuperBean bean;

    JoinResultCallback(SearchResultFragment fragment, SuperBean bean) {
        this.fragment = fragment;
        this.bean = bean;
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        this.fragment.loadingPopup.dismiss();
        TrStatic.showToast("加入失败，请稍后重试");
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onSuccess(String result, int resultCode) {
        this.fragment.loadingPopup.dismiss();
        // Any other success code only dismisses the popup, with no toast and no event.
        if (resultCode == 2) {
            TrStatic.showToast("欢迎加入——" + this.bean.getName());
            x.task().postDelayed(new JoinSuccessRunnable(this), 200L);
        }
    }

    @Override
    public void onFinished() {
    }
}
