/*
 * The search entry screen. On create it loads the search categories from /searchCategorys and
 * shows an H5 page in a bottom popup inside funWrap. When a submit action comes from the title
 * bar, submitSearch checks that categories were loaded and that the query is not blank, then
 * starts SearchContentActivity with both. The soft keyboard is raised 200 ms after each resume and
 * after the search field gains focus. Events 10008 and 10009 close the screen.
 */
package com.example.threelibrary.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.threelibrary.AppApplication;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.Category;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.title.CommonTitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import statusbar.StatusBarUtil;

public class SearchParentBaseActivity extends BaseActivity {
    List<String> datas = new ArrayList<>();
    /**
     * Taken from the intent and written into the searchMsg view when not blank, though onCreate
     * then hides that view.
     */
    public String searchMsg;
    /**
     * The container that showBottomPopup fills with the H5 page.
     */
    public LinearLayout funWrap;
    /**
     * Empty until loadCategories succeeds; submitSearch refuses to search while it is null or
     * empty.
     */
    public List<Category> categories = new  ArrayList<Category>();

    @Override
    public void doEvent(MessageBean bean) {
        if (bean.getCode().equals(10008)) {
            //关闭自己
            finish();
        }
        if (bean.getCode().equals(10009)) {
            //关闭自己
            finish();
        }
        super.doEvent(bean);
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
    }

    /**
     * categoryTypes comes from the launch bundle's "categoryTypes" int, defaulting to 10001, and
     * is 10001 when there is no bundle. Error and cancel leave categories unchanged.
     */
    public void loadCategories() {//加载搜索的分类
        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/searchCategorys");
        if (paramBundle != null) {
            params.addQueryStringParameter("categoryTypes", paramBundle.getInt("categoryTypes", 10001)+"");
        } else {
            params.addQueryStringParameter("categoryTypes","10001");
        }
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int requestCode) {
                ResultBean resultBean = ResultParser.parseBeanList(result, Category.class);
                List<Category> rList = resultBean.getDataList();
                categories.clear();
                // categories now refers to the parsed list itself, which submitSearch later passes
                // on as a Serializable.
                categories = rList;
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }

    public void setupTitleBar() {
        commonTitleBar = findViewById(R.id.commonTitleBar);
        EditText sSearchEt = commonTitleBar.searchEditText;
        if(sSearchEt!=null) {
            sSearchEt.setHint("搜索");
            commonTitleBar.searchEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        // The left button and type 1 close the screen. The right text, search-submit and search
        // actions all call submitSearch with extra as the query.
        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int btnType, String extra) {
                if (btnType == 1) {
                    finish();//返回
                }
                if (btnType == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    finish();//返回
                }
                if (btnType == CommonTitleBar.ACTION_RIGHT_TEXT) {
                    submitSearch(extra);
                }
                if (btnType == CommonTitleBar.ACTION_SEARCH_SUBMIT) {
                    submitSearch(extra);
                }
                if (btnType == CommonTitleBar.ACTION_SEARCH) {
                    submitSearch(extra);
                }
            }
        });
        commonTitleBar.setTextChangeListener(new CommonTitleBar.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                toast.ToastUtil.log("输入了");
                toast.ToastUtil.log(s);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        commonTitleBar.setFocusListener(new CommonTitleBar.FocusListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                //表示输入框焦点获得
                if (hasFocus) {
                    // The keyboard is raised 200 ms after focus arrives, through the xUtils task
                    // queue, instead of at once.
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TrStatic.showKeyboard(view);
                        }
                    }, 200);
                }
            }
        });
    }

    /**
     * Checks run in order: no categories shows a network-error toast first. Then null, empty or
     * whitespace-only input such as "   " shows an enter-text toast, and only otherwise is the
     * results screen started.
     */
    public void submitSearch(String content) {
        if(categories == null || categories.size() == 0) {
            TrStatic.showToast("网络错误，请联系客服");
            return;
        }
        if(StringUtils.isBlank(content) || StringUtils.isBlank(content.trim())) {
            TrStatic.showToast("请输入搜索内容");
            return;
        }
        Intent intent = new Intent();
        Bundle bundle=new Bundle();
        bundle.putString("searchContent",content);
        // SearchContentActivity builds one tab per entry of this list.
        bundle.putSerializable("categoryList", (Serializable) categories);
        intent.putExtras(bundle);
        intent.setClass(thisActivity, SearchContentActivity.class);
        startActivity(intent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Makes the status bar transparent once the window is attached.
        StatusBarUtil.setTransparent(getWindow());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_parent);
        hasEvenBus = true;
        Minit(this,false);
        Intent intent = getIntent();
        String CategoryId = intent.getStringExtra("CategoryId");
        String name = intent.getStringExtra("name");
        searchMsg = intent.getStringExtra("searchMsg");
        funWrap = findViewById(R.id.fun_wrap);
        if(StringUtils.isNotBlank(searchMsg)) {
            findTextView(R.id.searchMsg,searchMsg);
        }
        setupTitleBar();
        // Loading is asynchronous, so a submit before the response arrives still hits the
        // no-categories toast.
        loadCategories();
        // The searchMsg view is hidden in every case, even after text was written into it above.
        findViewById(R.id.searchMsg).setVisibility(View.GONE);
        String url = AppApplication.h5Url+"#/pages/common/searchMainContent" ;
        // The popup loads the H5 base URL plus the searchMainContent route into funWrap.
        TrStatic.showBottomPopup(thisActivity,url,funWrap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including a return from SearchContentActivity, and focuses the
        // keyboard on the centre search field 200 ms later.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                //弹出软键盘
                TrStatic.showKeyboard(commonTitleBar.getCenterSearchEditText());
            }
        }, 200);
        super.onResume();
    }

    @Override
    public void dobusiness(Context mContext, int position) {
    }
}
