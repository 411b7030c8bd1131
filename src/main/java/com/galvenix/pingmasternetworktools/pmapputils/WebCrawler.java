/*
 * Crawls a site from a starting host. Each new URL goes into a shared WebCrawlInfo as an internal
 * link, external link, image, file, script or import, and is reported to the callback. start runs
 * startCrawl on a new thread. startCrawl normalizes the host, creates a one-thread executor and
 * submits the root page, waiting on the Phaser. Each page schedules every new internal link it
 * finds and arrives on the phaser when it is done. The wait therefore ends only after all
 * scheduled pages have finished, and then shutdownExecutor stops the pool and reports completion.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.models.WebCrawlInfo;
import com.galvenix.pingmasternetworktools.models.WebCrawlLinkResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Phaser;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public class WebCrawler {

    /**
     * Matches a string with no whitespace that ends in a dot and one of the listed extensions.
     * "report.PDF" matches as well as "report.pdf" because of the case-insensitive flags.
     */
    private static final Pattern FILE_PATTERN = Pattern.compile("([^\\s]+(\\.(?i)(pdf|eps|js|apk|doc|docx|rar|jar|zip|css|exe|7z|gz|oar|bin|nth|ppt|pptx|php|lua|bat|c|cpp|swf|wmf|emf))$)",
            Pattern.CASE_INSENSITIVE);

    private static final Pattern IMAGE_PATTERN = Pattern.compile("([^\\s]+(\\.(?i)(jpg|jpeg|png|gif|bmp|webp|svg|ico|tif|tiff))$)",
            Pattern.CASE_INSENSITIVE);

    private final WebCrawlInfo crawlInfo = new WebCrawlInfo();
    /**
     * Starts with no parties. submitRoot and each scheduled internal link register one, and each
     * finished crawlPage arrives once, so the phase advances only when every scheduled page has
     * ended.
     */
    private final Phaser phaser = new Phaser();
    private Thread crawlThread;
    private ExecutorService executor;
    private String baseHost;
    private volatile boolean running;
    private CallbackContract.CrawlCallback<WebCrawlInfo, WebCrawlLinkResult> callback;


    // type: 1 internal link, 2 external link, 3 image, 4 file, 5 script, 6 import
    private boolean addLink(String url, int type) {
        // Checks for duplicates with List.contains, a linear scan on each call. Only a URL new to
        // its type's list is reported and returns true. An unknown type is stored nowhere but is
        // still reported and returns true.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        switch (type) {
            case 1:
                if (crawlInfo.getListInternalLinks().contains(url)) {
                    return false;
                }
                crawlInfo.getListInternalLinks().add(url);
                break;
            case 2:
                if (crawlInfo.getListExternalLinks().contains(url)) {
                    return false;
                }
                crawlInfo.getListExternalLinks().add(url);
                break;
            case 3:
                if (crawlInfo.getListImages().contains(url)) {
                    return false;
                }
                crawlInfo.getListImages().add(url);
                break;
            case 4:
                if (crawlInfo.getListFiles().contains(url)) {
                    return false;
                }
                crawlInfo.getListFiles().add(url);
                break;
            case 5:
                if (crawlInfo.getListScripts().contains(url)) {
                    return false;
                }
                crawlInfo.getListScripts().add(url);
                break;
            case 6:
                if (crawlInfo.getListImports().contains(url)) {
                    return false;
                }
                crawlInfo.getListImports().add(url);
                break;
            default:
                break;
        }
        if (callback != null) {
            callback.onResult(crawlInfo, new WebCrawlLinkResult(url, type));
        }
        return true;
    }

    private boolean isSameHost(String normalized) {
        if (!normalized.startsWith(baseHost)) {
            return false;
        }
        if (normalized.length() == baseHost.length() || baseHost.endsWith("/")) {
            return true;
        }
        char next = normalized.charAt(baseHost.length());
        return next == '/' || next == ':' || next == '?' || next == '#';
    }

    private Runnable createPageTask(final String url) {
        return () -> crawlPage(url);
    }

    private void reset() {
        running = false;
        crawlThread = null;
        notifyFinished();
    }

    private void notifyFinished() {
        if (callback != null) {
            callback.onEmpty();
        }
    }

    /**
     * Runs on the single pool thread, so pages are fetched one at a time in the order they were
     * submitted.
     */
    private void crawlPage(final String page) {

        if (!running) {
            return;
        }

        try {
            Connection connection = Jsoup.connect(page);
            connection.userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
            connection.method(Connection.Method.POST);
            connection.followRedirects(true);

            Element document = connection.get();
            ArrayList<Element> allHrefElements = document.select("a[href]");
            ArrayList<Element> allSrcElements = document.select("[src]");
            ArrayList<Element> allLinkElements = document.select("link[href]");

            // Among elements from the "[src]" selection, only img and script tags are recorded.
            // Any other tag with a src attribute is ignored.
            for (Element element : allSrcElements) {
                if (!running) {
                    break;
                }
                String sourceUrl = element.attr("abs:src");
                if ("img".equalsIgnoreCase(element.tagName())) {
                    addLink(sourceUrl, 3);
                    continue;
                }
                if ("script".equalsIgnoreCase(element.tagName())) {
                    addLink(sourceUrl, 5);
                }
            }

            // Every element from the "link[href]" selection is recorded as type 6, whatever its
            // rel value.
            for (Node element : allLinkElements) {
                if (!running) {
                    break;
                }
                String sourceUrl = ((Element) element).attr("abs:href");
                addLink(sourceUrl, 6);
            }
            for (Node element : allHrefElements) {
                if (!running) {
                    // Returning instead of breaking still runs the finally block, so this page
                    // still arrives on the phaser.
                    return;
                }
                String link = String.valueOf(element.attr("abs:href"));
                // A link counts as internal when its normalized form begins with baseHost. With
                // baseHost "example.com", a link normalizing to "example.com/about" is internal,
                // and one normalizing to "other.org/x" goes to the external list at the end of the
                // loop.
                if (isSameHost(HostUtils.normalizeHost(link))) {
                    // Same-host links that contain '#' are dropped: they are neither crawled nor
                    // listed as external.
                    if (!link.contains("#")) {

                        Matcher fileMatcher = FILE_PATTERN.matcher(link),
                                imageMatcher = IMAGE_PATTERN.matcher(link);
                        if (fileMatcher.find()) {
                            addLink(link, 4);
                            continue;
                        }

                        if (imageMatcher.find()) {
                            addLink(link, 3);
                            continue;
                        }

                        if (TextUtils.isEmpty(link)) {
                            continue;
                        }

                        // Only a link new to the internal list is scheduled, so each page is
                        // crawled once. Registering before submit keeps the phase from advancing
                        // before the child task arrives.
                        if (addLink(link, 1)) {
                            if (!executor.isShutdown()) {
                                phaser.register();
                                executor.submit(createPageTask(link));
                            }
                        }
                    }
                    continue;
                }
                addLink(link, 2);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The arrival happens after an IOException too, so one unreachable page does not leave
            // submitRoot waiting.
            phaser.arrive();
        }
    }

    private void startCrawl(String hostName) {
        running = true;
        baseHost = HostUtils.normalizeHost(hostName);
        if (!hostName.startsWith("http://") && !hostName.startsWith("https://")) {
            if (ValidationUtils.isValidHost(hostName)) {
                hostName = "http://" + baseHost;
            } else {
                hostName = "http://" + hostName;
            }
        }
        executor = Executors.newFixedThreadPool(1);
        // The root goes into the internal list first, so a link back to it is not scheduled again.
        addLink(hostName, 1);
        submitRoot(hostName);
        shutdownExecutor();
    }

    private void shutdownExecutor() {
        if (!executor.isShutdown()) {
            // submitRoot has already returned, so forcing termination only releases any remaining
            // waiters. The pool then gets up to 10 minutes to drain before reset reports
            // completion through onEmpty.
            phaser.forceTermination();
            executor.shutdown();
            try {
                executor.awaitTermination(10, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                reset();
            }
        }
    }


    private void submitRoot(String root) {
        phaser.register();
        int phase = phaser.getPhase();
        executor.submit(createPageTask(root));
        // Blocks the crawl thread until every registered page task has arrived, or until stop
        // forces termination.
        phaser.awaitAdvance(phase);
    }

    boolean isRunning() {
        return running;
    }

    public void start(String hostName, CallbackContract.CrawlCallback<WebCrawlInfo, WebCrawlLinkResult> callback) {
        this.callback = callback;
        crawlThread = new Thread(() -> startCrawl(hostName));
        crawlThread.start();
    }

    void stop() {
        // Clearing running makes queued and running page tasks return early. forceTermination
        // releases the crawl thread waiting in submitRoot.
        running = false;
        phaser.forceTermination();
        if (crawlThread != null) {
            crawlThread.interrupt();
        }
    }
}
