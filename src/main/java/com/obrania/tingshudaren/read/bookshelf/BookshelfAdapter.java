/*
 * The adapter keeps its own list of books, filled only through setData. setData clears the list,
 * copies in the given entries, redraws every row and reports onEmpty when no books remain.
 * onBindViewHolder fills each recycled BookHolder from that list. It also adds two click listeners
 * that look up the holder's position when tapped, so they still match the right book after rows
 * move.
 */
package com.obrania.tingshudaren.read.bookshelf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.R;
import com.example.threelibrary.database.shelf.Book;
import com.example.threelibrary.util.TrStatic;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the bookshelf (layout list_item_book): cover, title and the last chapter read. A tap on
 * the row reports onItemClick; a tap on the cover reports onDetailClick with the cover view, whose
 * transition name is "img_cover" for the shared-element start of the detail screen. setData with
 * no books reports onEmpty.
 */
public class BookshelfAdapter extends RecyclerView.Adapter<BookshelfAdapter.BookHolder> {

    /**
     * setData copies the caller's entries in here, so later changes to the caller's list only show
     * after setData is called again.
     */
    private final List<Book> books = new ArrayList<>();
    /**
     * May stay null; every use checks it first, so rows bind and taps are simply dropped when no
     * listener is set.
     */
    private OnItemActionListener listener;

    public interface OnItemActionListener {
        void onItemClick(Book item, int position);

        void onDetailClick(View view, Book item, int position);

        void onEmpty();
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /** Shows a copy of the given books. */
    public void setData(List<Book> data) {
        books.clear();
        if (data != null) {
            books.addAll(data);
        }
        // The redraw happens before onEmpty, so setData(null) first clears every row and then
        // reports onEmpty.
        notifyDataSetChanged();
        if (books.isEmpty() && listener != null) {
            listener.onEmpty();
        }
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @NonNull
    @Override
    public BookHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_book, parent, false);
        return new BookHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BookHolder holder, int position) {
        final Book book = books.get(position);
        holder.title.setText(book.title);
        holder.chapter.setText(book.chapter);
        TrStatic.loadImageDefault(holder.cover, book.img_url);
        // Every row's cover gets the same name "img_cover"; the row is told apart by the view
        // passed to onDetailClick.
        holder.cover.setTransitionName("img_cover");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time instead of using the bound position, because
                // the row may have moved since binding. When the holder has no adapter position,
                // the tap is ignored.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(books.get(pos), pos);
                }
            }
        });
        // The cover has its own click listener, so it takes the tap itself: a cover tap gives
        // onDetailClick only, not onItemClick as well.
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onDetailClick(v, books.get(pos), pos);
                }
            }
        });
    }

    static class BookHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;
        final TextView chapter;

        BookHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.iv_cover);
            // The ids come from list_item_book; tv_describe holds the chapter line.
            title = view.findViewById(R.id.tv_title);
            chapter = view.findViewById(R.id.tv_describe);
        }
    }
}
