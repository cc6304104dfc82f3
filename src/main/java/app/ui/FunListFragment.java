/*
 * registerEventBus, the LazyFragment hook used here, builds the whole screen in code: two switch
 * rows from addSwitchRow and a hint line, their listeners, then setContentView. Each switch writes
 * its key through SharedPreferences.apply as soon as it changes, and the dark-mode listener also
 * clears following and unchecks the follow switch.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.example.threelibrary.LazyFragment;

/**
 * General settings (page 2029, "通用设置" in the Mine tab). It edits the display settings the
 * screens read from the "MEIWEI" preferences when they open: "dark_mode" (BaseActivity's bar
 * colours, the browser) and "dark_mode_follow_system" (the browser follows the system's dark mode
 * and stores it in "dark_mode"; default on). Choosing dark mode by hand turns following off, so
 * the choice is not overwritten.
 */
public class FunListFragment extends LazyFragment {
    private static final String PREFS = "MEIWEI";
    private static final String KEY_DARK_MODE = "dark_mode";
    private static final String KEY_FOLLOW_SYSTEM = "dark_mode_follow_system";

    private SwitchCompat darkModeSwitch;
    /**
     * Kept as a field so the dark-mode listener can uncheck it.
     */
    private SwitchCompat followSystemSwitch;

    @Override
    protected void registerEventBus(Bundle savedInstanceState) {
        super.registerEventBus(savedInstanceState);
        Context ctx = requireContext();
        final SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        LinearLayout list = new LinearLayout(ctx);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.parseColor("#F5F5F5"));

        // Stored values, or the defaults on and off, are applied inside addSwitchRow before any
        // listener exists, so showing them writes nothing back.
        followSystemSwitch = addSwitchRow(list, "深色模式跟随系统", prefs.getBoolean(KEY_FOLLOW_SYSTEM, true));
        darkModeSwitch = addSwitchRow(list, "深色模式", prefs.getBoolean(KEY_DARK_MODE, false));
        TextView hint = new TextView(ctx);
        hint.setText("设置在重新打开的页面上生效");
        hint.setTextColor(Color.parseColor("#888888"));
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int pad = dp(ctx, 16);
        hint.setPadding(pad, pad / 2, pad, pad / 2);
        list.addView(hint);

        followSystemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the follow key changes here; dark_mode keeps its last value.
                prefs.edit().putBoolean(KEY_FOLLOW_SYSTEM, isChecked).apply();
            }
        });
        darkModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both keys go through one editor, so they are applied together.
                prefs.edit().putBoolean(KEY_DARK_MODE, isChecked).putBoolean(KEY_FOLLOW_SYSTEM, false).apply();
                // setChecked calls the follow listener only when the state actually changes; if it
                // was on, that listener writes false again, which matches what was just stored.
                followSystemSwitch.setChecked(false);
            }
        });
        setContentView(list);
    }

    private SwitchCompat addSwitchRow(LinearLayout list, String title, boolean checked) {
        Context ctx = list.getContext();
        int pad = dp(ctx, 16);
        LinearLayout row = new LinearLayout(ctx);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setBackgroundColor(Color.WHITE);
        // pad * 3 / 4 multiplies before dividing in ints: a 42px pad gives 126 / 4 = 31px top and
        // bottom.
        row.setPadding(pad, pad * 3 / 4, pad, pad * 3 / 4);
        TextView label = new TextView(ctx);
        label.setText(title);
        label.setTextColor(Color.parseColor("#333333"));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Width 0 with weight 1 lets the label take all the space the switch leaves, pushing the
        // switch to the end of the row.
        row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        SwitchCompat toggle = new SwitchCompat(ctx);
        toggle.setChecked(checked);
        row.addView(toggle);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The one-pixel gap shows the grey list background as a divider between rows.
        params.bottomMargin = 1;
        list.addView(row, params);
        // Tapping anywhere on the row flips its switch.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the switch fires its change listener, so a row tap is saved just like a
                // tap on the switch itself.
                toggle.toggle();
            }
        });
        return toggle;
    }

    private static int dp(Context ctx, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, ctx.getResources().getDisplayMetrics());
    }
}
