/*
 * Collects the results of one crawl, sorted into six categories of URLs, plus an error flag. The
 * lists are synchronized wrappers, so several threads can add to them at once, while the entered
 * target is static and shared by every instance.
 */
package com.galvenix.pingmasternetworktools.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebCrawlInfo {
    private static String enteredIpOrHost;
    /**
     * Single calls such as add are synchronized, but iterating any of these lists while others
     * write needs a synchronized block on that list.
     */
    private final List<String> listInternalLinks = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> listExternalLinks = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> listImages = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> listFiles = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> listImports = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> listScripts = Collections.synchronizedList(new ArrayList<String>());
    private boolean isError = false;

    public static String getEnteredIpOrHost() {
        return enteredIpOrHost;
    }

    public static void setEnteredIpOrHost(String enteredIpOrHost) {
        WebCrawlInfo.enteredIpOrHost = enteredIpOrHost;
    }

    public List<String> getListExternalLinks() {
        return listExternalLinks;
    }

    public List<String> getListFiles() {
        return listFiles;
    }

    public List<String> getListImages() {
        return listImages;
    }

    public List<String> getListImports() {
        return listImports;
    }

    public List<String> getListInternalLinks() {
        return listInternalLinks;
    }

    public List<String> getListScripts() {
        return listScripts;
    }

    /**
     * True only when all six lists are empty. The error flag is not consulted, so a failed crawl
     * that found nothing is both empty and in error.
     */
    public boolean isEmpty() {
        return !((listExternalLinks.size() > 0) || (listInternalLinks.size() > 0) || (listFiles.size() > 0) || (listImages.size() > 0) || (listImports.size() > 0) || (listScripts.size() > 0));
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean error) {
        isError = error;
    }

}
