/*
 * Builds the privacy consent dialog in code rather than from a layout: a rounded white vertical
 * card holding a bold centered title, a tips TextView and a row of two equal-width text buttons.
 * The views get the resource ids R.id.tv_privacy_tips, R.id.btn_exit and R.id.btn_enter so a
 * caller can find them after construction and supply the tips text and the click handling, neither
 * of which this class sets. Every size goes through dp, so spacing scales with screen density.
 */
package u3;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.threelibrary.R;

/**
 * Privacy consent dialog shown at first launch: a title, the tips text (R.id.tv_privacy_tips,
 * filled by the caller) and the two choices R.id.btn_exit and R.id.btn_enter. It cannot be
 * dismissed without a choice.
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Activity activity) {
        super(activity);
        // The title feature has to be requested before setContentView, since the framework refuses
        // feature requests once content is added; it also removes the default title bar above the
        // card.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setCancelable(false) covers the back key and setCanceledOnTouchOutside(false) covers
        // taps around the card; both are needed for the rule in the class comment.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // The rounded shape is drawn on root and not on the window, because the window background
        // is made transparent at the end; corners are 10 dp.
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(activity, 10));
        root.setBackground(background);
        int padding = dp(activity, 20);
        // The bottom padding is 12 dp rather than 20, since the buttons below carry 12 dp of
        // padding of their own.
        root.setPadding(padding, padding, padding, dp(activity, 12));

        TextView title = new TextView(activity);
        title.setText("用户协议和隐私政策");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.parseColor("#333333"));
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tips = new TextView(activity);
        // The id lets a caller look this view up with findViewById and fill in the text, which is
        // never set here.
        tips.setId(R.id.tv_privacy_tips);
        tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tips.setTextColor(Color.parseColor("#666666"));
        // 4 dp of extra space is added between lines with multiplier 1, so each line is the font's
        // height plus 4 dp.
        tips.setLineSpacing(dp(activity, 4), 1f);
        LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipsParams.topMargin = dp(activity, 14);
        tipsParams.bottomMargin = dp(activity, 16);
        root.addView(tips, tipsParams);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView exit = createButton(activity, "不同意", Color.parseColor("#999999"));
        exit.setId(R.id.btn_exit);
        TextView enter = createButton(activity, "同意", Color.parseColor("#1E88E5"));
        enter.setId(R.id.btn_enter);
        // Width 0 with weight 1 on both buttons splits the row evenly between them, whatever the
        // length of their labels.
        buttons.addView(exit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(enter, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        // getWindow() is checked before use; the transparent background hides the default dialog
        // frame so only the rounded card shows.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Makes one text-only button with 16 sp centered text in the given color and 12 dp padding on
     * every side as its tap area; the caller assigns the id.
     */
    private static TextView createButton(Activity activity, String text, int color) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        int padding = dp(activity, 12);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    /**
     * Converts dp to pixels for this activity's display; the cast truncates toward zero, e.g. 10
     * dp at density 1.5 gives 15 px and 4 dp at density 1.75 gives 7 px.
     */
    private static int dp(Activity activity, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }
}
