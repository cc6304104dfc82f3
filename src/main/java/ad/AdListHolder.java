package ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.jgl.baselibrary.model.RemenBean;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;
import toast.ToastUtil;

/**
 * State of a video list that mixes TouTiao / Pangle (穿山甲) native express ads into its rows: the
 * rows, their adapter and refresh layout, and the ad slot id (haokanAdId) the server also gets.
 * The server marks the ad rows with remenType 1001; bindAd fills such a row's container. This
 * build has no ad SDK, so start() loads no ads and an ad row's container stays empty.
 */
public class AdListHolder {
    public final List<RemenBean> dataList = new ArrayList<RemenBean>();
    public BaseRecyclerAdapter<RemenBean> adapter;
    public RefreshLayout refreshLayout;
    public String haokanAdId;

    /**
     * @param activity the screen the ads would be loaded for
     */
    public AdListHolder(Activity activity) {
    }

    /**
     * Starts loading the ads of haokanAdId. Without an ad SDK there is nothing to load.
     */
    public void start() {
        ToastUtil.log("no ad SDK in this build; no ads for slot " + haokanAdId);
    }

    /**
     * Binds the ad row at position: its container (containerId) gets the ad view loaded for
     * that row. A recycled row's old ad view is removed first; with no ads loaded the container
     * stays empty.
     */
    public void bindAd(RecyclerViewHolder holder, int position, int containerId) {
        ViewGroup container = holder.getView(containerId);
        container.removeAllViews();
    }
}
