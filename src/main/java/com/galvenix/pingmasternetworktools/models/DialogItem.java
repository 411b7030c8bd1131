/*
 * Pairs display text with an int icon. toString returns the text, and a null icon fails when
 * unboxed.
 */
package com.galvenix.pingmasternetworktools.models;

public class DialogItem {
    public final String text;
    public final int icon;

    public DialogItem(String text, Integer icon) {
        this.text = text;
        this.icon = icon;
    }

    @Override
    public String toString() {
        return text;
    }
}
