/*
 * Drag and swipe contract of a list adapter: the ItemTouchHelper callback that drives a list
 * reports a drag from one position to another and a swiped-away row through it.
 */
package com.galvenix.pingmasternetworktools.adapters;

public interface ItemTouchHelperAdapter {

    /**
     * Called when a dragged row passes over another; returns true when the adapter moved it.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * Called when the row at position was swiped away.
     */
    void onItemDismiss(int position);
}
