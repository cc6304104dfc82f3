/*
 * Wraps any adapter given to this RecyclerView in a HeaderFooterAdapter so headers and footers can
 * be added, and shows an inflated empty-state layout when there are no real items. setAdapter
 * installs the wrapper as the real adapter and registers an observer on the original one. That
 * observer shifts positions by the header count to relay changes to the wrapper and rechecks the
 * empty state. The empty layout is created lazily on the first check, and only after setEmptyText;
 * the list and the empty layout then swap visibility, one GONE while the other is VISIBLE.
 */
package com.example.threelibrary.zujian;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adapters.HeaderFooterAdapter;

import com.allen.library.SuperTextView;
import com.example.threelibrary.AppApplication;
import com.example.threelibrary.R;
import com.example.threelibrary.util.StringUtils;

/**
 * 1.可以给RecyclerView添加空布局
 * 2.可以给RecyclerView添加头布局
 */

public class WrapRecyclerView extends RecyclerView {
    /**
     * The adapter passed to setAdapter; the observer is registered on this one, not on the
     * wrapper.
     */
    public RecyclerView.Adapter originalAdapter;
    /**
     * The adapter actually handed to RecyclerView; it is the same object as originalAdapter when a
     * HeaderFooterAdapter was passed in.
     */
    public HeaderFooterAdapter wrapperAdapter;
    /**
     * 0 means keep whatever image the inflated empty layout already has.
     */
    private int emptyImageResId = 0;
    /**
     * Also acts as the switch for the whole empty-view feature: while null, updateEmptyView
     * returns at once.
     */
    private String emptyText = null;
    private String emptyButtonText = null;
    private View emptyLayout;
    /**
     * Set before the parent check, so insertion is attempted only once even when the parent id
     * does not match.
     */
    private boolean emptyViewAdded = false;
    /**
     * Same view as emptyLayout once inserted; it stays null when the parent did not match, and
     * then visibility is never toggled.
     */
    private View emptyView;
    private ViewGroup parentLayout;

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Registered on the original adapter. Changes are forwarded only when the wrapper is a
     * separate object, at the wrapper's positions (after its headers). If the original adapter is
     * itself a HeaderFooterAdapter, nothing is forwarded. A whole change, an insert or a removal
     * refreshes the empty view.
     */
    private AdapterDataObserver adapterDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (originalAdapter == null)
                return;
            if (wrapperAdapter != originalAdapter) {
                wrapperAdapter.notifyDataSetChanged();
            }
            updateEmptyView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (originalAdapter == null)
                return;
            if (wrapperAdapter != originalAdapter)
                wrapperAdapter.notifyItemRangeChanged(positionStart + wrapperAdapter.headerViews.size(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            if (originalAdapter == null)
                return;
            if (wrapperAdapter != originalAdapter)
                wrapperAdapter.notifyItemRangeChanged(positionStart + wrapperAdapter.headerViews.size(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (originalAdapter == null)
                return;
            if (wrapperAdapter != originalAdapter)
                wrapperAdapter.notifyItemRangeInserted(positionStart + wrapperAdapter.headerViews.size(), itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (originalAdapter == null)
                return;
            if (wrapperAdapter != originalAdapter)
                wrapperAdapter.notifyItemMoved(fromPosition + wrapperAdapter.headerViews.size(), toPosition + wrapperAdapter.headerViews.size());
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (originalAdapter == null)
                return;
            if (wrapperAdapter != originalAdapter)
                wrapperAdapter.notifyItemRangeRemoved(positionStart + wrapperAdapter.headerViews.size(), itemCount);
            updateEmptyView();
        }
    };

    private void updateEmptyView() {
        if (emptyText == null) {
            return;
        }
        if (!emptyViewAdded) {
            emptyViewAdded = true;
            parentLayout = (ViewGroup) getParent();
            // The empty layout is inserted only when the parent has the id recyclerview_parent. It
            // is appended after the list at match-parent size, and is seen only because the list
            // is set to GONE when empty.
            if (parentLayout.getId() == R.id.recyclerview_parent) {
                emptyLayout = LayoutInflater.from(AppApplication.instance).inflate(R.layout.empty_view, null);
                ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                emptyLayout.setLayoutParams(lp);
                parentLayout.addView(emptyLayout);
                emptyView = emptyLayout;
            }
        }

        if (emptyLayout != null) {
            ImageView emptyImage = ((ImageView) emptyLayout.findViewById(R.id.empty_image));
            TextView emptyTextView = ((TextView) emptyLayout.findViewById(R.id.empty_text));
            SuperTextView emptyButtonView = ((SuperTextView) emptyLayout.findViewById(R.id.empty_btn));
            if (emptyImageResId != 0) emptyImage.setImageResource(emptyImageResId);
            if (StringUtils.isNotBlank(emptyText)) emptyTextView.setText(emptyText);
            // Without button text the button keeps its layout-defined state. Its click listener is
            // replaced on every update and reads emptyClickListener at click time.
            if (StringUtils.isNotBlank(emptyButtonText)) {
                emptyButtonView.setVisibility(View.VISIBLE);
                emptyButtonView.setCenterString(emptyButtonText)
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (emptyClickListener != null) {
                                    emptyClickListener.onEmptyButtonClick();
                                }
                            }
                        });
            }
        }

        if (emptyView != null && getAdapter() != null) {
            // 除去头布局和尾布局后的条目数
            int itemCount = getAdapter().getItemCount();
            if (wrapperAdapter != null && wrapperAdapter.headerViews != null) {
                itemCount -= wrapperAdapter.headerViews.size();
            }
            if (wrapperAdapter != null && wrapperAdapter.footerViews != null) {
                itemCount -= wrapperAdapter.footerViews.size();
            }
            final boolean emptyViewVisible = itemCount == 0;
            emptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
            setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Does nothing until setAdapter has created the wrapper, so headers must be added after
     * setting the adapter.
     */
    public void addHeaderView(View view) {
        if (wrapperAdapter != null) {
            wrapperAdapter.addHeaderView(view);
        }
    }

    public WrapRecyclerView setEmptyButtonText(String text) {
        this.emptyButtonText = text;
        return this;
    }

    public WrapRecyclerView setEmptyText(String text) {
        this.emptyText = text;
        return this;
    }

    private EmptyButtonClickListener emptyClickListener;

    /**
     * Can be set at any time because it is read only when the empty button is clicked.
     */
    public WrapRecyclerView setEmptyClickListener(EmptyButtonClickListener l) {
        this.emptyClickListener = l;
        return this;
    }

    public interface EmptyButtonClickListener {
        void onEmptyButtonClick();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Detach the observer from the previous adapter so it stops relaying that adapter's
        // changes into the new wrapper.
        if (originalAdapter != null) {
            originalAdapter.unregisterAdapterDataObserver(adapterDataObserver);
            originalAdapter = null;
        }

        originalAdapter = adapter;
        // When a separate wrapper is created, RecyclerView attaches only the wrapper, so the
        // original adapter is told about this view here.
        originalAdapter.onAttachedToRecyclerView(this);

        if (adapter instanceof HeaderFooterAdapter) {
            wrapperAdapter = (HeaderFooterAdapter) adapter;
        } else {
            wrapperAdapter = new HeaderFooterAdapter(adapter);
        }
        super.setAdapter(wrapperAdapter);
        originalAdapter.registerAdapterDataObserver(adapterDataObserver);
        wrapperAdapter.attachToRecyclerView(this);
    }

    /**
     * Lets callers refresh the empty state on demand, e.g. after an initial load, since the
     * observer reacts only to change notifications.
     */
    public void setEmptyView(boolean isOnlyQueryServer) {
        updateEmptyView();
    }
}
