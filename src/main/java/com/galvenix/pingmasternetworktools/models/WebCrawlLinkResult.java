/*
 * One link found by WebCrawler: its URL and the link type, which matches the crawler's tab index
 * (pages, images, imports and so on).
 */
package com.galvenix.pingmasternetworktools.models;

public class WebCrawlLinkResult {
    private final String link;
    private final int type;

    public WebCrawlLinkResult(String link, int type) {
        this.link = link;
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public int getType() {
        return type;
    }
}
