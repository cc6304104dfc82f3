/*
 * Confirm handler for the join popup: after a 200 ms delay on xUtils' task queue,
 * AddVillageRunnable calls the fragment's joinVillage with the stored bean.
 */
package app.search;

import com.example.threelibrary.model.SuperBean;

import org.xutils.x;

import com.lxj.xpopup.interfaces.OnConfirmListener;

class AddConfirmCallback implements OnConfirmListener {
    final SearchResultFragment fragment;
    final SuperBean bean;

    AddConfirmCallback(SearchResultFragment fragment, SuperBean bean) {
        this.fragment = fragment;
        this.bean = bean;
    }

    @Override
    public void onConfirm() {
        x.task().postDelayed(new AddVillageRunnable(this), 200L);
    }
}
