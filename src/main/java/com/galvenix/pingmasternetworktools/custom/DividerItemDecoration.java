/*
 * The list divider every screen adds to its RecyclerView, built as new DividerItemDecoration(ctx,
 * orientation); it draws the theme's list divider between the rows.
 */
package com.galvenix.pingmasternetworktools.custom;

import android.content.Context;

public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
