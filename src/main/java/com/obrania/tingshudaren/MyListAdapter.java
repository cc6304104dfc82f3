/*
 * Binds each WorkItem to a row showing its title, its image when one is set, and labels that
 * depend on status. Status 2 shows the draft label and a delete button wired to
 * DeleteClickListener. Status 0 shows the published label and hides the draft label. Any status
 * other than 2 hides the delete button.
 */
package com.obrania.tingshudaren;

import android.view.View;

import java.util.Collection;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import model.WorkItem;

class MyListAdapter extends BaseRecyclerAdapter<WorkItem> {
    /**
     * This activity receives delete requests from the row dialogs and provides thisActivity for
     * image loading.
     */
    final MyListActivity activity;

    MyListAdapter(MyListActivity activity, Collection<WorkItem> datas) {
        super(datas);
        this.activity=activity;
    }

    @Override
    protected int getItemLayoutId(WorkItem countDatas) {
        return R.layout.piece_item_mylist;
    }

    @Override
    protected void convert(RecyclerViewHolder viewHolder, final WorkItem item, int position, int viewType) {
        viewHolder.setText(R.id.remen_title, item.getTitle());
        if (item.getImage()!=null){
            viewHolder.loadImage(R.id.remen_img, item.getImage(), activity.thisActivity);
        }
        if (item.getStatus()==2){
            viewHolder.setText(R.id.caogao,"草稿").setVisibility(View.VISIBLE);
            viewHolder.setText(R.id.del, "删除").setVisibility(View.VISIBLE);
            // The listener captures this row's position, which deleteItem later uses as the index
            // into the activity's items list.
            viewHolder.setText(R.id.del, "删除").setOnClickListener(new DeleteClickListener(this, item, position));
            viewHolder.getView(R.id.yifabu).setVisibility(View.GONE);
        } else {
            // A recycled row of a draft keeps its delete button otherwise.
            viewHolder.getView(R.id.del).setVisibility(View.GONE);
        }
        viewHolder.setText(R.id.alter, "编辑").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // This check runs after the draft branch, so status 0 also overrides the draft label's
        // visibility left over from a recycled row.
        if (item.getStatus()==0){
            viewHolder.setText(R.id.yifabu,"已发布").setVisibility(View.VISIBLE);
            viewHolder.setText(R.id.caogao,"草稿").setVisibility(View.GONE);
        }
    }
}
