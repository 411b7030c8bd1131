/*
 * One open-source licence entry of the bundled licences JSON list (keys "title", "link",
 * "description"), filled by Gson in OpenSourceLicensesActivity.
 */
package com.galvenix.pingmasternetworktools.models;

public class OSL {
    private String title;
    private String link;
    private String description;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }
}
