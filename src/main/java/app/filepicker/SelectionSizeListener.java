/*
 * Receives signed byte changes: positive on selection, negative on deselection.
 */
package app.filepicker;

public interface SelectionSizeListener {
    void onSelectionSizeChanged(long size);
}
