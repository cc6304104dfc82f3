/*
 * Lets the user type or paste text, optionally prefilled from the "wenziResult" argument with each
 * line's leading label removed, and hands it on through events. The play button posts the text as
 * a CommonBean summary under code 10015. The save button stores it with TrStatic.saveHistory and
 * then posts 100049. Incoming codes 10019 and 10020 show or hide the soft keyboard for the input
 * box, and every view these rely on is looked up in onCreateViewLazy.
 */
package com.obrania.tingshudaren.funFragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrania.tingshudaren.R;
import com.example.threelibrary.DLazyFragment;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.model.CommonBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.HistoryUtil;
import com.example.threelibrary.util.MessageEvent;
import com.example.threelibrary.util.StringUtil;
import com.example.threelibrary.util.TrStatic;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.xutils.x;

public class EditJalmeRioFragment extends DLazyFragment {

    private EditText inputEditText;
    private ProgressBar progressBar;

    private TextView messageView;
    List items = new ArrayList();

    private History history = null;

    private String categoryName;
    private int categoryId;

    private int page = 1;
    private boolean loading = false;
    /**
     * Whatever message arrives, the handler shows messageView and hides progressBar;
     * onDestroyViewLazy removes queued messages whose what is 1.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            messageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

    };

    @Override
    protected void onLazyResume() {
        super.onLazyResume();
    }

    @Override
    protected void onLazyPause() {
        super.onLazyPause();
    }

    @Override
    public void onMessageEvent(MessageEvent msgevent) {


        // The two codes are tested separately, not with else, and each schedules its keyboard call
        // 200 ms later on the xUtils task handler instead of running it inside the event callback.
        if (msgevent.getCode() == 10019) {

            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TrStatic.showSoftInput(inputEditText);
                }
            }, 200);
        }
        if (msgevent.getCode() == 10020) {

            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TrStatic.hideSoftInput(inputEditText);
                }
            }, 200);
        }
        super.onMessageEvent(msgevent);
    }


    @Override
    public void initFragment(Bundle savedInstanceState) {
        lazyLoad = true;
        super.initFragment(savedInstanceState);
    }

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {

        lazyLoad = true;
        setContentView(R.layout.fragment_edit_jalmerio);
        super.onCreateViewLazy(savedInstanceState);

        // getArguments() must not be null here; a missing CategoryId key yields 0 and a missing
        // category key yields null.
        categoryId = getArguments().getInt("CategoryId");
        categoryName = getArguments().getString("category");
        inputEditText = (EditText) findViewById(R.id.edit_text);
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        // Focus is requested up front so the text box is already the target when event 10019 later
        // shows the soft keyboard.
        inputEditText.requestFocus();

        titleBar.getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String helpPath = TrStatic.baseUrl + "editlangdu";

                TrStatic.openBrowser(context, helpPath, 2, 1001, helpPath);
            }
        });
        String wenziResult = getArguments().getString("wenziResult");

        // Each \r\n-separated line loses everything up to and including its first colon; for
        // "Title:hello world", items[0] is "Title", so "Title:" is removed and "hello world"
        // remains.
        if (StringUtil.isNotEmpty(wenziResult)) {
            String[] array = wenziResult.split("\r\n");
            for (int i = 0; i < array.length; i++) {
                String item = array[i];
                //移除 内容前面的标题
                String[] items = item.split(":");
                // split drops trailing empty strings, so a line made only of colons gives length 0
                // and is kept unchanged; a line with no colon keeps its text because items[0] plus
                // ":" never matches.
                if (items.length > 0) {
                    // replaceFirst treats its first argument as a regex, so Pattern.quote makes a
                    // label containing characters such as ( or . match literally.
                    item = item.replaceFirst(Pattern.quote(items[0] + ":"), "");//只替换第一个
                    item = item.replaceAll("\n", "");
                    item = item.replaceAll("\r", "");
                }


                array[i] = item;
            }

            String text = StringUtil.join(array, "\r\n");


            inputEditText.setText(text);
        }

        findViewById(R.id.bofang).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String content = inputEditText.getText().toString();
                        if (StringUtil.isEmpty(content)) {
                            TrStatic.showToast("请再上方输入框输入文字或者粘贴文字");
                            return;
                        }
                        SuperBean superBean = new CommonBean();
                        superBean.setSummary(content);
                        // JalmerioHistoryFragment's play button posts the same code with a saved
                        // row's summary, so both paths hand text on in the same form.
                        postBeanEvent(10015, superBean);
                    }
                }
        );

        findViewById(R.id.save).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String content = inputEditText.getText().toString();
                        if (StringUtil.isEmpty(content)) {
                            TrStatic.showToast("请再上方输入框输入文字或者粘贴文字");
                            return;
                        }
                        TrStatic.saveHistory(HistoryUtil.fromText(content));


                        // JalmerioHistoryFragment reloads its list on 100049, so the post must
                        // follow the save.
                        postEvent(100049);
                        TrStatic.showToast("收藏成功");


                    }
                }
        );


    }


    @Override
    protected void onDestroyViewLazy() {
        uiHandler.removeMessages(1);
        super.onDestroyViewLazy();
    }

}
