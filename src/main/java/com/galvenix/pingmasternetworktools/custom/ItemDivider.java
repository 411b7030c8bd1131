/*
 * The same list divider as DividerItemDecoration, under the name the Bonjour list uses.
 */
package com.galvenix.pingmasternetworktools.custom;

import android.content.Context;

public class ItemDivider extends DividerItemDecoration {

    public ItemDivider(Context context, int orientation) {
        super(context, orientation);
    }
}
