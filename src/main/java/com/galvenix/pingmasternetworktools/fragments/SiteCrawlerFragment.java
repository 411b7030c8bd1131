/*
 * Runs a website crawl on a host the user types and shows its results on a two-page pager that
 * cannot be swiped. onInputConfirmed starts or stops the crawl through the shared
 * NetworkToolsManager. Each result is posted through the handler to updateCrawlViews. Page 0
 * (SiteCrawlerFragment2) shows counts per category, and page 1 (SiteCrawlerDetailFragment) lists
 * the one category chosen with showTab. currentTab tracks that choice: 0 means none, and 1–6 mean
 * internal links, external links, images, files, scripts and imports. crawlInfo holds the latest
 * crawl snapshot, which shareResults writes to a text file headed by host.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galvenix.pingmasternetworktools.adapters.TabsPagerAdapter;
import com.galvenix.pingmasternetworktools.custom.ViewPagerDisableSwipe;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.models.WebCrawlInfo;
import com.galvenix.pingmasternetworktools.models.WebCrawlLinkResult;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkToolsManager;
import com.galvenix.pingmasternetworktools.pmapputils.CallbackContract;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

public class SiteCrawlerFragment extends BaseToolFragment {

    /**
     * Paging is disabled in onCreateView, so pages change only through setCurrentItem calls in
     * showTab, resetCrawl and onDataReady.
     */
    private ViewPagerDisableSwipe viewPager;
    /**
     * 0 means no category is open and 1–6 select one. The same numbers are compared with
     * WebCrawlLinkResult.getType() in updateCrawlViews.
     */
    private int currentTab = 0;
    private LinearLayout mainLayout;
    private LinearLayout emptyLayout;
    /**
     * Latest snapshot from the crawl. It is replaced on every result, even when the pages cannot
     * be updated, so share and showTab always read the newest data.
     */
    private WebCrawlInfo crawlInfo;
    /**
     * Holds the looper of the thread that constructs the fragment. Crawl results are posted
     * through it so that view updates run on that thread, one after another.
     */
    private final Handler handler = new Handler();
    /**
     * Set only when a crawl actually starts. It is printed in the header of the shared report.
     */
    private String host;

    /**
     * Called for each crawl result. It refreshes the counts on page 0 every time. It appends the
     * single new link to page 1 only when a category is open and the link's type equals it, so the
     * detail list grows one link at a time instead of being rebuilt. The casts depend on position
     * 0 and 1 of the adapter holding those two fragment types.
     */
    private void updateCrawlViews(WebCrawlInfo result, WebCrawlLinkResult webLink) {
        crawlInfo = result;
        // crawlInfo is stored before this check, so a result that arrives before the adapter
        // exists is not lost for later share or showTab calls.
        if (viewPager.getAdapter() == null || crawlInfo == null) {
            return;
        }
        SiteCrawlerFragment2 crawlFragment = (SiteCrawlerFragment2) viewPager.getAdapter().instantiateItem(viewPager, 0);

        // Update counts
        crawlFragment.showCounts(result);

        // Update current page
        if (currentTab != 0) {
            SiteCrawlerDetailFragment crawlDetailFragment = (SiteCrawlerDetailFragment) viewPager.getAdapter().instantiateItem(viewPager, 1);
            // For example, with currentTab 3 (images), a link of type 1 only changes the counts,
            // while a type 3 link is added to the open list.
            if (webLink != null && currentTab == webLink.getType()) {
                crawlDetailFragment.addLink(webLink);
            }
        }
    }

    /**
     * Clears the counts on both pages before a new crawl. It is reached only through resetCrawl.
     */
    private void refreshPages() {
        if (viewPager.getAdapter() == null) {
            return;
        }
        SiteCrawlerDetailFragment crawlDetailFragment = (SiteCrawlerDetailFragment) viewPager.getAdapter().instantiateItem(viewPager, 1);
        SiteCrawlerFragment2 crawlFragment = (SiteCrawlerFragment2) viewPager.getAdapter().instantiateItem(viewPager, 0);
        crawlDetailFragment.clearCount();
        crawlFragment.resetCounts();
    }

    /**
     * Collapses the app bar, shows the pager, returns to page 0 and then clears both pages. If the
     * pager was on page 1, moving to page 0 fires the page listener, which sets currentTab back to
     * 0.
     */
    private void resetCrawl() {
        activity.collapseAppBar();
        showResultView(true);
        viewPager.setCurrentItem(0);
        crawlInfo = null;
        refreshPages();
    }

    /**
     * Rebuilds the whole detail page for the open category from the snapshot. It passes along
     * whether the crawl is still running and turns share on only if that category has entries.
     * Unlike updateCrawlViews, it redraws the whole list rather than appending one link.
     */
    private void updatePageContent(WebCrawlInfo result) {
        crawlInfo = result;
        if (viewPager.getAdapter() == null || crawlInfo == null) {
            return;
        }

        // Update current page
        if (currentTab != 0) {
            ((SiteCrawlerDetailFragment) viewPager.getAdapter().instantiateItem(viewPager, 1)).showCrawlCategory(result, currentTab, NetworkToolsManager.getInstance().isCrawlRunning());
            // A currentTab outside 1–6 matches no case here and leaves the share state as it was.
            switch (currentTab) {
                case 1:
                    // Internal
                    setShareEnabled(crawlInfo.getListInternalLinks().size() > 0);
                    break;
                case 2:
                    // External
                    setShareEnabled(crawlInfo.getListExternalLinks().size() > 0);
                    break;
                case 3:
                    // Images
                    setShareEnabled(crawlInfo.getListImages().size() > 0);
                    break;
                case 4:
                    // Files
                    setShareEnabled(crawlInfo.getListFiles().size() > 0);
                    break;
                case 5:
                    // Scripts
                    setShareEnabled(crawlInfo.getListScripts().size() > 0);
                    break;
                case 6:
                    // Imports
                    setShareEnabled(crawlInfo.getListImports().size() > 0);
                    break;
            }
        }
    }

    // 0: ready, 1: crawl started, 2: crawl stopped
    private void setActionButton(int state) {
        // State 0 is ready, 1 is crawl started and 2 is crawl stopped. The activity decides how
        // each state looks.
        activity.applyModeState(state, R.string.start, true);
    }

    /**
     * Exactly one of the empty prompt and the pager is visible at any time.
     */
    private void showResultView(boolean show) {
        if (show) {
            emptyLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item, so the selection is consumed even for items not handled
        // here.
        switch (item.getItemId()) {
            case R.id.action_share:
                shareResults();
                break;
            case R.id.action_help:
                DocInfo helpModel = new DocInfo(R.string.site_crawler, R.string.site_crawler_help, R.drawable.ic_menu_web_crawler);
                showToolDetail(helpModel);
                break;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Refuses to share while a crawl runs, and shows a toast when nothing has been collected.
     * Otherwise it builds a plain-text report with a host header, link sections and a footer, and
     * saves it as a file.
     */
    protected void shareResults() {
        if (NetworkToolsManager.getInstance().isCrawlRunning()) {
            activity.showSnackbar(mainLayout, getString(R.string.site_crawler_running));
            return;
        }
        if (crawlInfo == null || crawlInfo.isEmpty()) {
            AndroidUtils.showLongToast(activity, getString(R.string.text_nothing_to_share));
            return;
        }
        String brand = getString(R.string.by_app_name);
        // The localized host label followed by ": ", placed before host in the header.
        String strPortscan = getString(R.string.host) + ": ";
        // Build data string
        StringBuilder allData = new StringBuilder();
        allData.append("\n");
        allData.append("---------------------------------------\n");

        allData.append(strPortscan).append(host);
        allData.append("\n");

        allData.append("---------------------------------------\n\n");

        // Writes the full report when the pager shows page 0 or no category is open. In the full
        // report every category is written, even an empty one with a count of (0). Each section is
        // a title, the count in parentheses, one link per line and a separator line.
        if (viewPager.getCurrentItem() == 0 || currentTab == 0) { // Share all
            allData.append(activity.getString(R.string.internal_links)).append(" (").append(crawlInfo.getListInternalLinks().size()).append(")").append("\n\n");
            for (String link : crawlInfo.getListInternalLinks()) {
                allData.append(link).append("\n");
            }
            allData.append("---------------------------------------\n\n");

            allData.append(activity.getString(R.string.external_links)).append(" (").append(crawlInfo.getListExternalLinks().size()).append(")").append("\n\n");
            for (String link : crawlInfo.getListExternalLinks()) {
                allData.append(link).append("\n");
            }
            allData.append("---------------------------------------\n\n");

            allData.append(activity.getString(R.string.images)).append(" (").append(crawlInfo.getListImages().size()).append(")").append("\n\n");
            for (String link : crawlInfo.getListImages()) {
                allData.append(link).append("\n");
            }
            allData.append("---------------------------------------\n\n");

            allData.append(activity.getString(R.string.files)).append(" (").append(crawlInfo.getListFiles().size()).append(")").append("\n\n");
            for (String link : crawlInfo.getListFiles()) {
                allData.append(link).append("\n");
            }
            allData.append("---------------------------------------\n\n");

            allData.append(activity.getString(R.string.scripts)).append(" (").append(crawlInfo.getListScripts().size()).append(")").append("\n\n");
            for (String link : crawlInfo.getListScripts()) {
                allData.append(link).append("\n");
            }
            allData.append("---------------------------------------\n\n");

            allData.append(activity.getString(R.string.imports)).append(" (").append(crawlInfo.getListImports().size()).append(")").append("\n\n");
            for (String link : crawlInfo.getListImports()) {
                allData.append(link).append("\n");
            }
            allData.append("---------------------------------------\n\n");
        } else { // Share as per category
            // Writes only the open category. For example, tab 2 with 5 external links gives the
            // external links title followed by " (5)" and five lines. An empty category returns at
            // once, so no file is saved.
            switch (currentTab) {
                case 1:
                    // Internal
                    if (crawlInfo.getListInternalLinks().size() == 0) return;
                    allData.append(activity.getString(R.string.internal_links)).append(" (").append(crawlInfo.getListInternalLinks().size()).append(")").append("\n\n");
                    for (String link : crawlInfo.getListInternalLinks()) {
                        allData.append(link).append("\n");
                    }
                    allData.append("---------------------------------------\n\n");
                    break;
                case 2:
                    // External
                    if (crawlInfo.getListExternalLinks().size() == 0) return;
                    allData.append(activity.getString(R.string.external_links)).append(" (").append(crawlInfo.getListExternalLinks().size()).append(")").append("\n\n");
                    for (String link : crawlInfo.getListExternalLinks()) {
                        allData.append(link).append("\n");
                    }
                    allData.append("---------------------------------------\n\n");
                    break;
                case 3:
                    // Images
                    if (crawlInfo.getListImages().size() == 0) return;
                    allData.append(activity.getString(R.string.images)).append(" (").append(crawlInfo.getListImages().size()).append(")").append("\n\n");
                    for (String link : crawlInfo.getListImages()) {
                        allData.append(link).append("\n");
                    }
                    allData.append("---------------------------------------\n\n");
                    break;
                case 4:
                    // Files
                    if (crawlInfo.getListFiles().size() == 0) return;
                    allData.append(activity.getString(R.string.files)).append(" (").append(crawlInfo.getListFiles().size()).append(")").append("\n\n");
                    for (String link : crawlInfo.getListFiles()) {
                        allData.append(link).append("\n");
                    }
                    allData.append("---------------------------------------\n\n");
                    break;
                case 5:
                    // Scripts
                    if (crawlInfo.getListScripts().size() == 0) return;
                    allData.append(activity.getString(R.string.scripts)).append(" (").append(crawlInfo.getListScripts().size()).append(")").append("\n\n");
                    for (String link : crawlInfo.getListScripts()) {
                        allData.append(link).append("\n");
                    }
                    allData.append("---------------------------------------\n\n");
                    break;
                case 6:
                    // Imports
                    if (crawlInfo.getListImports().size() == 0) return;
                    allData.append(activity.getString(R.string.imports)).append(" (").append(crawlInfo.getListImports().size()).append(")").append("\n\n");
                    for (String link : crawlInfo.getListImports()) {
                        allData.append(link).append("\n");
                    }
                    allData.append("---------------------------------------\n\n");
                    break;
            }
        }

        allData.append("\n");
        // brand is a format string filled with the tool name. The app store URL follows it.
        allData.append(String.format(brand, getString(R.string.site_crawler))).append("\n");
        allData.append(AndroidUtils.getAppStoreUrl(activity));
        allData.append("\n\n");

        // The file name is a fixed prefix followed by the current time formatted for a file name.
        AndroidUtils.saveTextFile(activity, allData, "WebCrawlLinksExtract_" + AndroidUtils.formatDateForFileName(System.currentTimeMillis()));
    }

    @Override
    public void onInputConfirmed(String input, EditText inputField) {
        if (NetworkToolsManager.getInstance().isCrawlRunning()) {
            NetworkToolsManager.getInstance().stopCrawl();
            setActionButton(2);
            return;
        }

        if (TextUtils.isEmpty(input)) {
            return;
        }

        if (input.contains(" ")) {
            inputField.setError(getString(R.string.enter_valid_host_ip));
            inputField.requestFocus();
        } else {
            host = input;
            // Reset data
            resetCrawl();
            emptyLayout.setVisibility(View.GONE);
            setActionButton(1);

            // Every callback below does nothing once the fragment or its view is gone, so a crawl
            // that outlives the screen cannot touch released views.
            NetworkToolsManager.getInstance().startWebCrawl(activity, input, new CallbackContract.PairResultListener<WebCrawlInfo, WebCrawlLinkResult>() {
                @Override
                public void onResult(WebCrawlInfo result, WebCrawlLinkResult webLink) {
                    if (isAdded() && isVisible() && result != null) {
                        // An error result only expands the app bar. The snapshot and the pages are
                        // left unchanged.
                        if (result.isError()) {
                            activity.expandAppBar();
                        } else {
                            // Valid results are posted in order through the handler, not applied
                            // inside the callback.
                            handler.post(() -> relayCrawlResult(result, webLink));
                        }
                    }
                }

                @Override
                public void onEmpty() {
                    if (isAdded() && isVisible()) {
                        // onEmpty puts the button back in the ready state. It turns share on only
                        // if some data was collected.
                        setActionButton(0);
                        setShareEnabled(crawlInfo != null && !crawlInfo.isEmpty());
                    }
                }

                @Override
                public void onError(int code, String message) {
                    if (isAdded() && isVisible()) {
                        // Error codes go to handleStatus, which decides what the user is shown.
                        handleStatus(code);
                    }
                }

                private void relayCrawlResult(WebCrawlInfo result, WebCrawlLinkResult webLink) {
                    updateCrawlViews(result, webLink);
                }
            }, activity.isNeedNetworkCheck());
        }
    }

    /**
     * Opens category position (1–6) on page 1 and fills it at once from the current snapshot.
     * Setting currentTab before updatePageContent is required, because that method reads it.
     */
    void showTab(int position) {
        currentTab = position;
        viewPager.setCurrentItem(1);
        updatePageContent(crawlInfo);
    }

    @Override
    public void onDataReady() {
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0, true);
        } else {
            super.onDataReady();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The button starts in the ready state before the activity is told that the content is
        // ready.
        setActionButton(0);
        activity.onContentReady();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setToolbarTitle(R.string.site_crawler);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The settings item is hidden because this tool does not use it.
        menu.findItem(R.id.action_settings).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_site_crawler, container, false);
        emptyLayout = v.findViewById(R.id.llEmpty);
        TextView textViewEmpty = v.findViewById(R.id.tvEmpty);
        mainLayout = v.findViewById(R.id.llMain);
        viewPager = v.findViewById(R.id.viewPager);
        viewPager.setPagingEnabled(false);
        // Back on the first page: no category selected
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            // Landing on page 0 clears the open category and the toolbar subtitle, and passes true
            // to onToolSelected.
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    currentTab = 0;
                    activity.getToolbar().setSubtitle("");
                    activity.onToolSelected(true);
                }
            }
        });
        // Adding the adapter to the pager
        TabsPagerAdapter tabsPagerAdapter = new TabsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(tabsPagerAdapter);
        // The empty prompt is formatted with the upper-cased label of the start action.
        textViewEmpty.setText(String.format(getString(R.string.enter_ip_address), getString(R.string.start).toUpperCase()));
        // The pager stays hidden until the first crawl starts, when resetCrawl shows it.
        showResultView(false);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any crawl still running in the shared manager, so it does not go on after this
        // screen is destroyed.
        NetworkToolsManager.getInstance().stopCrawl();
    }
}
