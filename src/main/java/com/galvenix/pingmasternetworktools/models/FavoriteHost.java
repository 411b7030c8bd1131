/*
 * One saved host of the favourites list: the text of a suggestions row and that row's id, which
 * DatabaseManager.updateSuggestion and deleteSuggestion take.
 */
package com.galvenix.pingmasternetworktools.models;

public class FavoriteHost {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
