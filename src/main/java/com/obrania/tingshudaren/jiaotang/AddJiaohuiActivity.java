/*
 * Screen whose title comes from the "title" intent extra and whose area text view is bound through
 * its ViewBinding class. Tapping that text view starts SelectAreaActivity with request code 10.
 * When it returns with result code 10, its "address" extra fills the text view. Tapping the add
 * layout also opens SelectAreaActivity, but without waiting for a result. List item clicks open
 * ZhangActivity.
 */
package com.obrania.tingshudaren.jiaotang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obrania.tingshudaren.LocationBaseActivity;
import com.obrania.tingshudaren.R;
import com.obrania.tingshudaren.readshengjing.ZhangActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddJiaohuiActivity extends LocationBaseActivity implements AdapterView.OnItemClickListener {
    public Activity activity;
    private ProgressBar progressBar;
    private LinearLayout addLayout;
    List<ArrayList<HashMap<String, String>>> childList=new ArrayList<>();


    /**
     * Every message, whatever it holds, just hides progressBar.
     */
    Handler handler1= new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            progressBar.setVisibility(View.GONE);

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addjiaohui);
        Minit(this);
        activity  = this;
        addLayout =  findViewById(R.id.add_jiaotang);
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened with plain startActivity, so an area chosen from here never reaches
                // onActivityResult.
                Intent intent = new Intent();
                intent.setClass(activity, SelectAreaActivity.class);
                startActivity(intent);
            }
        });
        title_text.setText( getIntent().getStringExtra("title"));
        String api =   getIntent().getStringExtra("api");


    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent();
        intent.setClass(activity, ZhangActivity.class);
        startActivity(intent);
    }

    @Override
    public void dobusiness(final Context mContext, int what) {

    }


    @OnClick({R.id.jiaotang_area_tv })
    public void getEvent(View view) {
        // Only the area text view is listed in @OnClick. This check guards against other ids if
        // more are added.
        if(view.getId()==R.id.jiaotang_area_tv) {
            Intent intent = new Intent();
            intent.setClass(this, SelectAreaActivity.class);
            // Request code 10 is the value onActivityResult checks for.
            startActivityForResult(intent,10);
        }
    }

    @BindView(R.id.jiaotang_area_tv)
    public TextView jiaotang_area_tv ;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the request code and the result code must be 10. Every other result, including a
        // cancelled one, is ignored, and data is read only in this case.
        if(requestCode==10&&resultCode==10){
            String  address = data.getStringExtra("address");
            jiaotang_area_tv.setText(address);

        }
    }

}
