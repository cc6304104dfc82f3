/*
 * Customizes a shared browser screen with a toolbar and read-aloud controls, driven by integer
 * event codes passed through sendEvent and onEvent. Pressing start asks the current web component
 * for its page HTML, and HTML handed to onPlaybackStateChanged is reduced to body text. That text
 * is compared with the last text sent: repeated text triggers one event, new text is wrapped in a
 * bean and sent with another. Incoming events switch which of the start and pause views is visible
 * and show numbered text in the read view.
 */
package com.obrania.tingshudaren.browser;

import android.util.Log;
import android.view.View;

import com.allen.library.SuperTextView;
import com.obrania.tingshudaren.R;
import com.example.browser.activity.BrowserBaseActivity;
import com.example.threelibrary.model.CommonBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.TrStatic;

import org.xutils.x;

import html.HtmlParser;

public class BrowserActivity extends BrowserBaseActivity {
    /**
     * Body text last forwarded as new; starts empty and is written only by the delayed task in
     * onPlaybackStateChanged.
     */
    public String lastSummary ="";
    public SuperTextView startPlayView ;
    public SuperTextView pausePlayView;
    @Override
    public void resetPlaybackFlags() {
        playbackActive = false;
        playbackPending = false;
    }
    @Override
    public void setupToolbar() {
        backButton.setImageResource(R.drawable.mdi_arrow_left);
        backButton.getDrawable().setTint(getResources().getColor(R.color.white));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback(v);
            }
        });
        toolButton.setVisibility(View.GONE);
        toolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrStatic.showToast("点击了工具按钮");
            }
        });
        TrStatic.setButtonTint(menuButton, R.color.white);
        startPlayView = findViewById(R.id.start_play);
        pausePlayView = findViewById(R.id.pause_play);
        startPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the web component at currentIndex is asked, so the request follows
                // whichever one is current.
                webComponents.get(currentIndex).getWebFun().requestPageHtml();
            }
        });
        pausePlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent(100043);
            }
        });
    }
    @Override
    public void onPlaybackStateChanged(String playbackState){
        Log.i("---->playbackState__o",lastSummary);
        Log.i("---->playbackState__n",playbackState);
        // Parsing and comparison run 200 ms later on the xutils task queue while the base handler
        // is called right away; two calls inside that delay both compare against the same old
        // lastSummary.
        Runnable timerTask = new Runnable() {
            @Override
            public void run() {
                // 取页面 body 的文本内容
                String summary = HtmlParser.parse(playbackState).select("body").text();
                // Identical text, including two empty bodies, sends 100044 and leaves lastSummary
                // as is; new text replaces it and is sent with code 10015.
                if(lastSummary.equals(summary)){
                    TrStatic.showToast("想通内容");
                    sendEvent(100044);
                }else{
                    lastSummary=summary;
                    SuperBean commonBean = new CommonBean();
                    commonBean.setSummary(summary);
                    sendEvent(10015,commonBean);
                }
            }
        };
        x.task().postDelayed(timerTask, 200);
        super.onPlaybackStateChanged(playbackState);
    }
    @Override
    public void onEvent(MessageBean event) {
        if(event.getCode() == 100041 || event.getCode() == 100045){
            // Returning here skips super.onEvent, so the base class does not see this event while
            // either view is missing.
            if(startPlayView==null || pausePlayView==null)return;
            startPlayView.setVisibility(View.GONE);
            pausePlayView.setVisibility(View.VISIBLE);
        }
        if(event.getCode() == 100042 || event.getCode() == 100046){
            if(startPlayView==null || pausePlayView==null)return;
            startPlayView.setVisibility(View.VISIBLE);
            pausePlayView.setVisibility(View.GONE);
        }
        if(event.getCode() == 100047){
            SuperBean superBean = (SuperBean) event.getData();
            // A summary that is exactly "。" leaves the text view unchanged; otherwise index 3 with
            // "Hello" shows as "3.Hello".
            if(!"。".equals(superBean.getSummary()))
                findTextView(R.id.readText).setText(superBean.getIndex()+"."+superBean.getSummary());
        }
        super.onEvent(event);
    }
}
