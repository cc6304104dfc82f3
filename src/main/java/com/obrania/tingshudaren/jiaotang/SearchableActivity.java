/*
 * Search screen with a text field and a cancel action, both bound through its ViewBinding class.
 * onCreate reads the lat and lng extras and sets up a one-column list with refresh and load-more
 * switched off. It also watches the field so that keyword always holds the current text. Cancel
 * finishes the activity, and finish turns off the exit transition.
 */
package com.obrania.tingshudaren.jiaotang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import butterknife.BindView;
import butterknife.OnClick;

import com.obrania.tingshudaren.LocationBaseActivity;
import com.obrania.tingshudaren.R;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class SearchableActivity extends LocationBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Starts empty and is rewritten with the whole field text after every edit.
     */
    private String keyword = "";


    @BindView(R.id.et_search)
    public EditText et_search;

    @BindView(R.id.tv_cancel)
    public TextView tv_cancel;

    @OnClick({R.id.tv_cancel})
    public void getEvent(View view) {
        if (view.getId() == R.id.tv_cancel) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Calling this right after super.finish with 0 and 0 removes the closing animation for
        // this exit.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchable);
        Minit(this);

        Intent intent = getIntent();

        // A missing extra yields 0.0 for that coordinate.
        double lat = intent.getDoubleExtra("lat", 0);
        double lng = intent.getDoubleExtra("lng", 0);


        // Runs after setContentView because it looks up views in that layout.
        setupRecycler();

        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Reads the field itself, which holds the same text as s. Clearing the field
                // leaves keyword as an empty string, length 0.
                keyword = et_search.getText().toString();
                if (keyword.length() > 0) {
                } else {
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void dobusiness(final Context mContext, int what) {

    }

    public void setupRecycler() {
        //列表

        RecyclerView activityRecycler = findViewById(R.id.recyclerView);

        activityRecycler.setItemAnimator(new DefaultItemAnimator());
        activityRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));


        RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        // With both gestures off, the user cannot trigger the load-more listener below.
        refreshLayout.setEnableRefresh(false);   //能否刷新
        refreshLayout.setEnableLoadMore(false);   //能否加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {

            }
        });
    }
}
