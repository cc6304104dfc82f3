/*
 * A dialog that shows decoded QR text in an editable field and lets the caller attach its own
 * action to each of five buttons. The constructor inflates the layout and looks up every view
 * once, and show(String, ...) later fills in the text and wires the listeners.
 */
package app.qrdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.browser.R;

public class QrContentDialog extends Dialog {
    public EditText qrContent;
    private TextView copyButton, currentPageButton, newPageForeButton, newPageBackButton, dismissButton;

    public QrContentDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_show_qr_content);
        qrContent = (EditText) findViewById(R.id.qr_content_edit);

        copyButton = (TextView) findViewById(R.id.copy_content_button);
        currentPageButton = (TextView) findViewById(R.id.current_page_button);
        newPageForeButton = (TextView) findViewById(R.id.new_page_fore_button);
        newPageBackButton = (TextView) findViewById(R.id.new_page_back_button);
        dismissButton = (TextView) findViewById(R.id.dismiss_qr_content_button);
    }

    /**
     * This overload only sets the text and listeners and never calls Dialog.show(), so the
     * no-argument show must still be called to display the dialog. The text must be non-null
     * because its length() is read. Calling it again replaces every earlier listener.
     */
    public void show(String qrTextContent, View.OnClickListener onCopyListener, View.OnClickListener onCurrentPageListener, View.OnClickListener onNewPageForeListener, View.OnClickListener onNewPageBackListener, View.OnClickListener onDismissListener) {
        qrContent.setText(qrTextContent);
        // Puts the cursor after the last character, so for a 12-character text the selection is at
        // index 12.
        qrContent.setSelection(qrTextContent.length());

        copyButton.setOnClickListener(onCopyListener);
        currentPageButton.setOnClickListener(onCurrentPageListener);
        newPageForeButton.setOnClickListener(onNewPageForeListener);
        newPageBackButton.setOnClickListener(onNewPageBackListener);
        dismissButton.setOnClickListener(onDismissListener);
    }

}
