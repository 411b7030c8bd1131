/*
 * Lets a view holder mark itself while it is being dragged or swiped: onItemSelected when the
 * gesture starts and onItemClear when it ends.
 */
package com.galvenix.pingmasternetworktools.adapters;

public interface ItemTouchViewHolder {

    void onItemSelected();

    void onItemClear();
}
