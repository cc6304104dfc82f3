/*
 * Gives onSuccess, onError, onCancelled and onFinished empty bodies, so a request given this
 * callback ignores its outcome.
 */
package app.square;

import com.example.threelibrary.util.TrStatic;

import org.xutils.common.Callback;

class EmptyRequestCallback implements TrStatic.RequestCallback {
    @Override
    public void onSuccess(String s,int state) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onError(Throwable t, boolean isOnCallback) {

    }
}
