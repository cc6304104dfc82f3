package pickeradapter;

/**
 * Tap on a row of a file picker list; position is the row's index in the adapter's list.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
