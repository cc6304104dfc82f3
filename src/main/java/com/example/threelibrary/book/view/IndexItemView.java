/*
 * Builds one clickable row that shows a title and reports taps with the row position fixed at
 * construction. A caller creates the row, registers a listener through setListener, then calls
 * setCurrentColor to mark or unmark it as the current entry. Marking switches the title to the
 * primary text color and puts a location icon to its right; unmarking restores black text and
 * removes the icon. The listener is read at click time, so it can be set or replaced after
 * construction.
 */
package com.example.threelibrary.book.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.threelibrary.R;
import com.example.threelibrary.util.DensityUtil;

import compat.ContextColors;

public class IndexItemView extends RelativeLayout {
    private TextView titleView;
    private OnItemClickListener listener;
    private Drawable locationDrawable;
    private View itemView;
    public IndexItemView(Context context, String title, final int position) {
        super(context);
        locationDrawable = context.getResources().getDrawable(R.drawable.location);
        // setCompoundDrawables draws a drawable at its own bounds, so the bounds are set here
        // once; without them the icon would have zero size.
        locationDrawable.setBounds(0, 0, locationDrawable.getMinimumWidth(), locationDrawable.getMinimumHeight());

        // With a null parent the layout_* attributes on the inflated root are ignored, and addView
        // then gives the child RelativeLayout's default wrap_content params.
        itemView = LayoutInflater.from(getContext()).inflate(R.layout.comic_item_detail, null);
        addView(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
        titleView.setText(title);

        // The click is taken on the inflated child rather than on this view, and the final
        // position is captured for every later click.
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that arrive before setListener is called are dropped.
                if (listener != null)
                    listener.onItemClick(view, position);
            }
        });
    }

    public TextView getmTitle() {
        return titleView;
    }

    public void setCurrentColor(boolean isCurrent) {

        if (isCurrent) {
            // setTextAppearance(int) exists only from API 23, so older devices set just the text
            // color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                titleView.setTextAppearance(R.style.colorTextPrimary);
            } else {
                titleView.setTextColor(ContextColors.getColor(getContext(), R.color.colorPrimary));
            }
            titleView.setCompoundDrawables(null, null, locationDrawable, null);
            // The dpToPx result for 10 separates the title text from the icon on its right.
            titleView.setCompoundDrawablePadding(DensityUtil.dpToPx(getContext(), 10));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                titleView.setTextAppearance(R.style.colorTextBlack);
            } else{
                titleView.setTextColor(ContextColors.getColor(getContext(), R.color.colorTextBlack));
            }
            titleView.setCompoundDrawables(null, null, null, null);
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public OnItemClickListener getListener() {
        return listener;
    }
}
