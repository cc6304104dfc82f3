/*
 * Shows a tab bar over a view pager whose tabs come from the download categories returned by the
 * getDownCategory request. The categories list is shared by reference with the pager adapter, so
 * filling it in the request callback and then notifying the adapter yields one tab and one
 * DownloadedImagesFragment page per category. An EventBus message can switch the visible page. The
 * fragment registers for events when its lazy view is created and unregisters when that view is
 * destroyed, so the two calls must stay paired.
 */
package app.download;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.example.threelibrary.R;
import com.example.threelibrary.model.MenuCategory;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.ScreenUtils;
import com.example.threelibrary.util.TrStatic;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;

import toast.ToastUtil;

public class DownloadListFragment extends com.shizhefei.fragment.LazyFragment {
  public IndicatorViewPager indicator;
  /**
   * Filled once by the category request and read by the adapter, which holds this same list
   * instance, so clearing or refilling it here changes what the pager shows.
   */
  List<MenuCategory> categories = new ArrayList<>();

  DownloadListFragment.CategoryPagerAdapter pagerAdapter;
  private String tabName;

  private LayoutInflater inflater;

  @Override
  protected void onCreateViewLazy(Bundle savedInstanceState) {
    super.onCreateViewLazy(savedInstanceState);
    setContentView(R.layout.fragment_video_item_category_wrap);
    ((TextView) findViewById(R.id.title)).setText("下载列表");
    // the title strip holds only the title set above (the library base has no title-bar setup)

    ViewPager viewPager = (ViewPager) findViewById(R.id.fragment_tabmain_viewPager);
    Indicator indicator = (Indicator) findViewById(R.id.fragment_tabmain_indicator);

    indicator.setOnTransitionListener(new OnTransitionTextListener()
            .setColor(0xff2196f3, 0xff888888).setSize(15.599999f, 12));

    indicator.setScrollBar(new ColorBar(getContext(), 0xff2196f3, 4));

    // Keeps up to four pages on each side of the current one alive, so nearby tabs are not
    // destroyed and rebuilt while swiping.
    viewPager.setOffscreenPageLimit(4);
    this.indicator = new IndicatorViewPager(indicator, viewPager);

    // The adapter uses this inflater for tab views, so it must be set before the adapter is
    // attached.
    inflater = LayoutInflater.from(getApplicationContext());

    pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), categories);
    this.indicator.setAdapter(pagerAdapter);
    // Registration here is undone in onDestroyViewLazy; registering again without that unregister
    // would make EventBus throw.
    EventBus.getDefault().register(this);

    TrStatic.requestGet(TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/getDownCategory"), new TrStatic.RequestCallback() {
      @Override
      public void onSuccess(String result, int requestId) {
        // Returns early when categories are already present, so a repeated response does not add
        // the same tabs twice.
        if (categories != null && categories.size() > 0) {
          return;
        }
        List<MenuCategory> actdata = ResultParser.parseBeanList(result, MenuCategory.class).getDataList();
        categories.clear();
        categories.addAll(actdata);
        // The adapter reads the shared list, so this notify is what makes the new tabs and pages
        // appear.
        pagerAdapter.notifyDataSetChanged();
        ToastUtil.show("成功");
      }

      @Override
      public void onError(Throwable error, boolean isResponseError) {
        ToastUtil.show("成功");

      }

      @Override
      public void onCancelled(Callback.CancelledException cex) {
      }

      @Override
      public void onFinished() {
      }
    });

  }

  @Override
  protected void onDestroyViewLazy() {
    super.onDestroyViewLazy();
    Log.d("cccc", "Fragment View将被销毁 " + DownloadListFragment.this);
    EventBus.getDefault().unregister(this);
  }

  @Override
  protected void onFragmentStartLazy() {
    super.onFragmentStartLazy();
    Log.d("cccc", "Fragment 显示 " + DownloadListFragment.this);
  }

  @Override
  protected void onFragmentStopLazy() {
    super.onFragmentStopLazy();
    Log.d("cccc", "Fragment 掩藏 " + DownloadListFragment.this);
  }

  @Override
  protected void onPauseLazy() {
    super.onPauseLazy();
    Log.d("cccc", "Fragment所在的Activity onPause, onPauseLazy " + DownloadListFragment.this);
  }

  @Override
  protected void onResumeLazy() {
    super.onResumeLazy();
    Log.d("cccc", "Fragment所在的Activity onResume, onResumeLazy " + DownloadListFragment.this);
  }

  /**
   * getCount, getViewForTab and getFragmentForPage all index the same list, so tab and page
   * positions stay aligned.
   */
  private class CategoryPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
    List<MenuCategory> categories = new ArrayList<>();

    public CategoryPagerAdapter(FragmentManager fragmentManager, List<MenuCategory> categories) {
      super(fragmentManager);
      this.categories = categories;

    }

    @Override
    public int getCount() {
      return (categories.size());
    }

    @Override
    public Fragment getFragmentForPage(int position) {
      // Every page is a new DownloadedImagesFragment whose arguments carry the id, name, hot type
      // and ad id of the category at this position.
      Fragment fragment = new DownloadedImagesFragment();
      Bundle args = new Bundle();
      args.putString("intent_String_tabName", tabName);
      args.putInt("CategoryId", categories.get(position).getId());
      args.putString("category", categories.get(position).getName());
      args.putInt("remenType", categories.get(position).getRemenType());
      args.putString("haokanAdId", categories.get(position).getHaokanAdId());
      fragment.setArguments(args);
      return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
      return -1;
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
      if (convertView == null) {
        // Inflation only happens when the indicator has no view to reuse.
        convertView = inflater.inflate(R.layout.tab_top, container, false);
      }
      TextView textView = (TextView) convertView;
      textView.setText(categories.get(position).getName());
      // Width is the measured text width times 1.3 plus 8dp. A 40px label on a density-2 screen
      // gives 52 + 16 = 68px.
      textView.setWidth((int) (TrStatic.measureTextWidth(textView) * 1.3f) + ScreenUtils.dp2px(getApplicationContext(), 8));
      return convertView;
    }
  }

  @Subscribe
  public void onEvent(MessageBean message) {
    String tempStr = message.getMessage();
    // Only messages containing currentpostion are handled. The second underscore-separated segment
    // is parsed as the page index, so currentpostion_2 jumps to the third tab without animation. A
    // missing or non-numeric segment throws.
    if (tempStr.indexOf("currentpostion") > -1) {
      String[] resStr = tempStr.split("_");
      int res = Integer.parseInt(resStr[1]);
      indicator.setCurrentItem(res, false);

    }

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d("cccc", "Fragment 所在的Activity onDestroy " + DownloadListFragment.this);
  }
}
