/*
 * The constructor assembles the menu as a white vertical LinearLayout holding two text rows from
 * createRow. It then sets that layout as the content of a wrap-content popup that takes focus and
 * closes on outside touches. The listener can be set at any time before a tap, because each row's
 * click handler reads the field only when it fires.
 */
package app.animation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.threelibrary.R;

/**
 * The square's publish menu: a popup with the rows publish_circle_btn_lay and
 * publish_food_btn_lay. Tapping a row closes the popup and reports the row's id to the
 * OnItemClickListener. Views are built in code.
 */
public class DefaultConverter extends PopupWindow {

    /**
     * Stays null until setOnItemClickListener is called; a tap with no listener still closes the
     * popup.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int menuId);
    }

    public DefaultConverter(Context context) {
        super(context);
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        menu.addView(createRow(context, R.id.publish_circle_btn_lay, "发布圈子"));
        menu.addView(createRow(context, R.id.publish_food_btn_lay, "发布动态"));
        setContentView(menu);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // The transparent ColorDrawable gives the popup a background without painting over the
        // white menu.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private View createRow(Context context, final int id, String text) {
        // 14dp is converted to pixels for the screen's density and truncated; at density 2.0 a row
        // gets 28px top and bottom and 56px at the sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics());
        TextView row = new TextView(context);
        // The row's view id is the menu id the listener receives, so callers compare it with
        // R.id.publish_circle_btn_lay or R.id.publish_food_btn_lay.
        row.setId(id);
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.setTextColor(Color.parseColor("#333333"));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding * 2, padding, padding * 2, padding);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first means anything the listener opens is shown with the menu already
                // gone.
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(id);
                }
            }
        });
        return row;
    }
}
