package n4;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.comment.SquarePresenter;

import com.example.threelibrary.LazyFragment;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;
import com.obrania.tingshudaren.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * A user's space (page 2011). MineFragment/UserSettingFragment ("我的空间"), EmptyRecommendActivity,
 * CunminListActivity and AppNavigator.openUserPage open it with the user's uuid as "queryUuid",
 * which LazyFragment keeps in uuid. The header shows the user's avatar and nickname; the list below
 * holds the user's square posts, paged by SquarePresenter.
 */
public class MainFragment extends LazyFragment {
    public SquarePresenter squarePresenter;
    private ImageView avatarView;
    private TextView nicknameView;

    @Override
    protected void registerEventBus(Bundle savedInstanceState) {
        super.registerEventBus(savedInstanceState);
        setContentLayout(R.layout.fragment_user_space);
        avatarView = findViewT(R.id.avatar);
        nicknameView = findViewT(R.id.nickname);

        RecyclerView recyclerView = findViewT(R.id.recyclerView);
        RefreshLayout refreshLayout = findViewT(R.id.refreshLayout);
        squarePresenter = new SquarePresenter(getActivity(), this, recyclerView, refreshLayout);
        // buildRequestParams already sends queryUuid; listByuuid is the square list's filter for
        // one user's posts, as CategoryFragment sends it.
        RequestParams params = buildRequestParams(TrStatic.apiBaseUrl + "/squareList");
        params.addQueryStringParameter("listByuuid", "" + uuid);
        squarePresenter.setListParams(params);
        squarePresenter.start();

        loadUserInfo();
    }

    /**
     * The user record comes from /newMyinfo (a list; element 0 is used, as on MineFragment). The
     * request carries queryUuid, the user whose space this is.
     */
    public void loadUserInfo() {
        RequestParams params = buildRequestParams(TrStatic.apiBaseUrl + "/newMyinfo");
        params.addQueryStringParameter("channel", TrStatic.getChannel());
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int what) {
                ResultBean<UserInfo> resultBean = ResultParser.parseBeanList(result, UserInfo.class);
                List<UserInfo> users = resultBean.getDataList();
                // The answer may come after the view is gone, or without a record.
                if (getRootView() == null || users == null || users.isEmpty()) {
                    return;
                }
                UserInfo userInfo = users.get(0);
                nicknameView.setText(userInfo.getNickname());
                TrStatic.loadImageDefault(avatarView, userInfo.getAvatar());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
