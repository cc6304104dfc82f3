/*
 * Each of the three constructors turns its input into a list of labels: a string array, the names
 * of SelectBean items, or string resource ids. It then hands the list to build, which lays out one
 * white row per label plus a cancel row on a grey vertical LinearLayout. build also docks the
 * window at the bottom at full width. Only the resource-id constructor sets itemResIds, and that
 * field decides what a row tap reports. A tap on a choice dismisses the sheet, then calls the
 * listener; the cancel row and taps outside dismiss without a report.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.threelibrary.model.SelectBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet of choices with a cancel row. Tapping a choice closes the sheet and reports the
 * index of the choice, or, for choices given as string resources, that resource id.
 */
public class ActionSheet extends Dialog {

    public interface ActionSheetListener {
        void onItemClick(int index);
    }

    private final ActionSheetListener listener;
    /**
     * Null unless the int[] constructor ran; row listeners read it at tap time to report a
     * resource id instead of an index.
     */
    private int[] itemResIds;

    public ActionSheet(Activity activity, String[] items, ActionSheetListener listener) {
        super(activity);
        this.listener = listener;
        // Labels keep the array order, so index i reported by onItemClick is items[i].
        List<String> names = new ArrayList<>();
        for (String item : items) {
            names.add(item);
        }
        build(activity, names);
    }

    public ActionSheet(Activity activity, List<SelectBean> items, ActionSheetListener listener) {
        super(activity);
        this.listener = listener;
        List<String> names = new ArrayList<>();
        for (SelectBean item : items) {
            names.add(item.getName());
        }
        build(activity, names);
    }

    /**
     * @param itemResIds string resources of the choices
     */
    public ActionSheet(Activity activity, int[] itemResIds, ActionSheetListener listener) {
        super(activity);
        this.listener = listener;
        this.itemResIds = itemResIds;
        List<String> names = new ArrayList<>();
        for (int resId : itemResIds) {
            names.add(activity.getString(resId));
        }
        build(activity, names);
    }

    private void build(Activity activity, List<String> names) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#EEEEEE"));
        for (int i = 0; i < names.size(); i++) {
            // Copied to a final local so each listener keeps its own row number. With resource ids
            // {A, B}, tapping the second row reports B; for other inputs it reports 1.
            final int index = i;
            TextView row = createRow(activity, names.get(i));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(itemResIds != null ? itemResIds[index] : index);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 1px bottom margin lets the grey root background show as a thin divider between
            // the white rows.
            params.bottomMargin = 1;
            root.addView(row, params);
        }
        TextView cancel = createRow(activity, "取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An 8dp grey gap separates the cancel row from the choices.
        cancelParams.topMargin = dp(activity, 8);
        root.addView(cancel, cancelParams);
        setContentView(root);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        if (window != null) {
            // A transparent window background drops the default dialog frame so only the rows
            // show. Bottom gravity and MATCH_PARENT width make the sheet span the foot of the
            // screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
        }
    }

    private TextView createRow(Activity activity, String text) {
        TextView row = new TextView(activity);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(Color.parseColor("#333333"));
        row.setBackgroundColor(Color.WHITE);
        int padding = dp(activity, 14);
        row.setPadding(padding, padding, padding, padding);
        return row;
    }

    private static int dp(Activity activity, int value) {
        // Converts dp to pixels with the display density and truncates; at density 2.0,
        // dp(activity, 14) is 28 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }
}
