/*
 * The same list divider as DividerItemDecoration, under the name some screens use.
 */
package com.galvenix.pingmasternetworktools.custom;

import android.content.Context;

public class ListDividerDecoration extends DividerItemDecoration {

    public ListDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
