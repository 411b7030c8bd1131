/*
 * Shows six link totals from a crawl result on a screen of cards, and turns taps on those cards
 * into tab switches. onCreateView binds the six count labels to fields and makes this fragment the
 * click listener of six cards. showCounts and resetCounts write into those fields, so they need
 * onCreateView to have run first. onClick maps each card id to a fixed index and passes it to
 * openCategory.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvenix.pingmasternetworktools.models.WebCrawlInfo;
import com.galvenix.pingmasternetworktools.pro.R;

public class SiteCrawlerFragment2 extends Fragment implements View.OnClickListener {
    public static SiteCrawlerFragment2 newInstance() {
        return new SiteCrawlerFragment2();
    }

    /**
     * Casts the result of getParentFragment() to SiteCrawlerFragment and calls its showTab with the index. When
     * getParentFragment() gives null, the tap does nothing.
     */
    private void openCategory(int index) {
        SiteCrawlerFragment crawlerFragment = (SiteCrawlerFragment) getParentFragment();
        if (crawlerFragment != null) {
            crawlerFragment.showTab(index);
        }
    }

    /**
     * These labels stay null until onCreateView binds them.
     */
    private TextView internalLinksCount;
    private TextView externalLinksCount;
    private TextView imageLinksCount;
    private TextView fileLinksCount;
    private TextView scriptLinksCount;
    private TextView importLinksCount;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each label gets the size of one WebCrawlInfo list as decimal text, so 12 internal links show
     * as "12". A null info leaves every label as it was.
     */
    void showCounts(WebCrawlInfo webCrawlInfo) {
        if (webCrawlInfo != null) {
            this.internalLinksCount.setText(String.valueOf(webCrawlInfo.getListInternalLinks().size()));
            this.externalLinksCount.setText(String.valueOf(webCrawlInfo.getListExternalLinks().size()));
            this.imageLinksCount.setText(String.valueOf(webCrawlInfo.getListImages().size()));
            this.fileLinksCount.setText(String.valueOf(webCrawlInfo.getListFiles().size()));
            this.scriptLinksCount.setText(String.valueOf(webCrawlInfo.getListScripts().size()));
            this.importLinksCount.setText(String.valueOf(webCrawlInfo.getListImports().size()));
        }
    }

    /**
     * All six labels go back to "0", but only while getView() is non-null; otherwise nothing changes.
     */
    void resetCounts() {
        if (getView() != null) {
            this.internalLinksCount.setText("0");
            this.externalLinksCount.setText("0");
            this.imageLinksCount.setText("0");
            this.fileLinksCount.setText("0");
            this.scriptLinksCount.setText("0");
            this.importLinksCount.setText("0");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Indices are fixed per card: internal 1, external 2, images 3, files 4, scripts 5, imports 6.
     * Index 0 is never sent from here, and clicks from any other id are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cardExternalLinks) {
            openCategory(2);

        } else if (v.getId() == R.id.cardInternalLinks) {
            openCategory(1);

        } else if (v.getId() == R.id.cardImages) {
            openCategory(3);

        } else if (v.getId() == R.id.cardFiles) {
            openCategory(4);

        } else if (v.getId() == R.id.cardScripts) {
            openCategory(5);

        } else if (v.getId() == R.id.cardImports) {
            openCategory(6);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_site_crawler_home, container, false);
        this.internalLinksCount = view.findViewById(R.id.tvCountInternalLinks);
        this.externalLinksCount = view.findViewById(R.id.tvCountExternalLinks);
        this.imageLinksCount = view.findViewById(R.id.tvCountImageLinks);
        this.fileLinksCount = view.findViewById(R.id.tvCountFileLinks);
        this.scriptLinksCount = view.findViewById(R.id.tvCountScriptLinks);
        this.importLinksCount = view.findViewById(R.id.tvCountImportLinks);
        // All six cards share one listener, so onClick must tell them apart by view id.
        view.findViewById(R.id.cardExternalLinks).setOnClickListener(this);
        view.findViewById(R.id.cardInternalLinks).setOnClickListener(this);
        view.findViewById(R.id.cardImages).setOnClickListener(this);
        view.findViewById(R.id.cardFiles).setOnClickListener(this);
        view.findViewById(R.id.cardScripts).setOnClickListener(this);
        view.findViewById(R.id.cardImports).setOnClickListener(this);
        return view;
    }

}
