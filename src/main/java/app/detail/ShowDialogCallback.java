/*
 * Handles confirmation of the dialog opened by JsBridge.showDialog. It keeps the parsed bean and
 * page view, and on confirm it schedules a DialogConfirmTask 200 ms later, which calls the page
 * back.
 */
package app.detail;

import com.example.threelibrary.model.SuperBean;

import org.xutils.x;

import com.lxj.xpopup.interfaces.OnConfirmListener;

class ShowDialogCallback
        implements OnConfirmListener
{
    final WebPageView.JsBridge bridge;
    final SuperBean bean;
    final WebPageView pageView;

    ShowDialogCallback(WebPageView.JsBridge bridge, WebPageView webPageView, SuperBean superBean)
    {
        this.bridge = bridge;
        pageView = webPageView;
        bean = superBean;

    }

    @Override
    public void onConfirm()
    {
        x.task().postDelayed(new DialogConfirmTask(this), 200L);
    }
}
