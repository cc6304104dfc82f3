/*
 * Lets the user type or paste text, send it out for playback through an event, and save it to
 * history. registerEventBus inflates the editor and focuses it. When a wenziResult argument is
 * present, it also fills the editor with that text after stripping a label prefix from each line.
 * The play button posts code 10015 with the text as summary. The save button stores a cleaned copy
 * and posts 100049, the code HistoryFragment reloads on. Events 10019 and 10020 show and hide the
 * keyboard.
 */
package app.jalmerio;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.threelibrary.LazyFragment;
import com.example.threelibrary.model.CommonBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TextCleaner;
import com.example.threelibrary.util.TrStatic;

import org.xutils.x;

import java.util.regex.Pattern;

public class TextReadFragment extends LazyFragment {
    private EditText inputText;
    private TextView emptyText;
    private ProgressBar loadingBar;
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            emptyText.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    };

    @Override
    public void onEventMessage(final MessageBean eventMessage) {
        if (eventMessage.getCode() == 10019) {
            // Both keyboard changes are deferred by 200 ms through x.task(), and each code is
            // still passed on to the superclass.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {

                    TrStatic.showKeyboard(inputText);
                }
            }, 200);
        }
        if (eventMessage.getCode() == 10020) {
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {

                    TrStatic.hideKeyboard(inputText);
                }
            }, 200);
        }

        super.onEventMessage(eventMessage);
    }

    @Override
    public void initView(Bundle savedState) {
        eventBusEnabled = true;
        super.initView(savedState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(com.example.browser.R.layout.layout_preview, container, false);
    }

    @Override
    protected void registerEventBus(Bundle savedState) {
        eventBusEnabled = true;
        super.registerEventBus(savedState);
        int categoryId = getArguments().getInt("CategoryId");
        String category = getArguments().getString("category");

        setContentLayout(com.obrania.tingshudaren.R.layout.fragment_edit_jalmerio);

        inputText = (EditText) findView(com.obrania.tingshudaren.R.id.edit_text);
        inputText.setFocusable(true);
        inputText.setFocusableInTouchMode(true);
        inputText.requestFocus();

        String wenziResult = getArguments().getString("wenziResult");
        if (StringUtils.isNotBlank(wenziResult)) {
            // Each CRLF-separated line loses the text before its first colon, the colon itself and
            // any stray CR or LF. "A: hello" becomes " hello", and a line without a colon is left
            // unchanged. A line that is only ":" splits to an empty array, so the guard keeps it
            // as is.
            String[] lines = wenziResult.split("\r\n");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                String[] ss = line.split(":");
                if (ss.length > 0) {
                    // Pattern.quote keeps regex characters in the prefix, such as a dot or
                    // bracket, from acting as a pattern.
                    line = line.replaceFirst(Pattern.quote(ss[0] + ":"), "").replaceAll("\n", "").replaceAll("\r", "");
                }
                lines[i] = line;
            }
            wenziResult = StringUtils.join(lines, "\r\n");
            inputText.setText(wenziResult);
        }

        findView(com.obrania.tingshudaren.R.id.bofang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String said = inputText.getText().toString();
                // Blank input only shows a prompt and posts nothing.
                if (StringUtils.isBlank(said)) {
                    TrStatic.showToast("请再上方输入框输入文字或者粘贴文字");
                    return;
                }
                SuperBean superBean = new CommonBean();
                superBean.setSummary(said);
                postEventWithData(10015, superBean);
            }
        });
        findView(com.obrania.tingshudaren.R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String said = inputText.getText().toString();
                if (StringUtils.isBlank(said)) {
                    TrStatic.showToast("请再上方输入框输入文字或者粘贴文字");
                    return;
                }
                // The cleaned text is saved first, and 100049 is posted only after the save call
                // returns.
                TrStatic.saveHistory(TextCleaner.clean(said));
                postEvent(100049);
                TrStatic.showToast("收藏成功");
            }
        });
    }

    @Override
    protected void unregisterEventBus() {
        // Drops pending what=1 messages before the superclass unregisters.
        uiHandler.removeMessages(1);
        super.unregisterEventBus();
    }

    @Override
    protected void onLazyStart() {
        super.onLazyStart();
    }

    @Override
    protected void onLazyStop() {
        super.onLazyStop();
    }


}
