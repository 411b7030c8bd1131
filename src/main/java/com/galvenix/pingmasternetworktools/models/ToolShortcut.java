/*
 * Holds one shortcut entry: a text id plus two int values, titleId and icon, stored exactly as
 * given.
 */
package com.galvenix.pingmasternetworktools.models;

public class ToolShortcut {
    private String shortcutId;
    private int titleId;
    private int icon;

    /**
     * Stores the three values as passed; nothing is checked or looked up here.
     */
    public ToolShortcut(String shortcutId, int titleId, int icon) {
        this.shortcutId = shortcutId;
        this.titleId = titleId;
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public String getShortcutId() {
        return shortcutId;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setShortcutId(String shortcutId) {
        this.shortcutId = shortcutId;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }
}
