/*
 * Shows one category of links found by a web crawl in a scrolling list, with a heading, a
 * bracketed count and an empty-state panel. Other classes in the package drive it in two ways:
 * showCrawlCategory replaces the whole list, and addLink appends one link at a time. Both refresh
 * the count and swap between list and empty panel. The views are bound in onCreateView and the
 * adapter is built in onActivityCreated, so the update methods do nothing until both have run.
 * Tapping a link parses it as a URL and opens a detail dialog.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.activities.ToolsActivity;
import com.galvenix.pingmasternetworktools.adapters.LinkListAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.dialogs.CommonListWithLinkDialog;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.WebCrawlInfo;
import com.galvenix.pingmasternetworktools.models.WebCrawlLinkResult;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pro.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class SiteCrawlerDetailFragment extends Fragment {
    /**
     * Set from the context in onCreate; if it is null, onActivityCreated skips building the
     * adapter.
     */
    private ToolsActivity activity;
    private LinkListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Kept as a field so scrollIfNearEnd can ask which row is first on screen.
     */
    private LinearLayoutManager layoutManager;
    private TextView typeView, totalView;
    private LinearLayout emptyLayout;
    private TextView emptyView;

    public static SiteCrawlerDetailFragment newInstance() {
        SiteCrawlerDetailFragment fragment = new SiteCrawlerDetailFragment();
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Follows new links only when the user is already near the bottom. For example, with 25 items
     * and row 17 first visible, 25 - 17 = 8 ≤ 10, so it scrolls to row 24; with row 10 first
     * visible, 15 > 10, so the position is left alone.
     */
    private void scrollIfNearEnd(int totalCount) {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int visibleThreshold = 10;
            if ((totalCount - firstVisible) <= visibleThreshold) {
                layoutManager.scrollToPosition(totalCount - 1);
            }
        }
    }

    /**
     * The argument is a string resource id, not text, so the int overload of setText is used.
     */
    private void setTypeTitle(int type) {
        typeView.setText(type);
    }

    /**
     * Writes the count in brackets, e.g. "(12)", and shows the list only when there is at least
     * one item.
     */
    private void updateCount() {
        if (adapter == null) return;
        totalView.setText(String.format("(%s)", adapter.getItemCount()));
        setListVisible(adapter.getItemCount() > 0);
    }

    /**
     * Relies on the list and the empty panel always being in opposite states, which onCreateView
     * sets up. Only the hidden one's visibility is checked before both are flipped.
     */
    private void setListVisible(boolean visible) {
        // Only touch visibility if it actually changed
        if (visible) {
            if (recyclerView.getVisibility() == View.GONE) {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyLayout.getVisibility() == View.GONE) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends one crawl result's link and then refreshes the count, visibility and scroll
     * position.
     */
    void addLink(WebCrawlLinkResult info) {
        if (adapter == null) return;
        adapter.addLink(info.getLink());
        updateCount();
        scrollIfNearEnd(adapter.getItemCount());
    }

    /**
     * Writes a bare "0" without brackets and leaves the adapter contents untouched. The getView
     * check skips the call once the view is gone.
     */
    void clearCount() {
        if (getView() != null) {
            totalView.setText("0");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an activity the adapter stays null, so addLink and showCrawlCategory return
        // early.
        if (activity == null) return;
        adapter = new LinkListAdapter() {
            @Override
            public void onLinkClick(int pos, View v) {
                final ArrayList<CommonItem> details = new ArrayList<>();
                try {
                    // The URL constructor throws MalformedURLException for text it cannot parse.
                    // In that case no rows are shown and no dialog opens.
                    URL wsUrl = new URL(adapter.getLink(pos));
                    details.add(new CommonItem(getString(R.string.text_url), String.valueOf(adapter.getLink(pos))));
                    // The host and IP rows are added only when ValidationUtils does not report the
                    // host as a placeholder value.
                    if (!ValidationUtils.isPlaceholderValue(wsUrl.getHost())) {
                        details.add(new CommonItem(getString(R.string.host), String.valueOf(wsUrl.getHost()), CommonItem.OPTION_TYPE_MORE));
                        // Starts with the "resolving" text and passes the host as an extra
                        // argument. The status row below does the same with "loading" and the full
                        // link.
                        details.add(new CommonItem(getString(R.string.ip_address), getString(R.string.resolving), CommonItem.OPTION_TYPE_MORE, String.valueOf(wsUrl.getHost()), 0));
                    }
                    details.add(new CommonItem(getString(R.string.status), getString(R.string.loading), CommonItem.OPTION_TYPE_NONE, String.valueOf(adapter.getLink(pos)), 1));
                    new CommonListWithLinkDialog(activity, details) {
                        @Override
                        public void onMoreClicked(CommonItem item, View v) {
                            // Hands the row's description, the tapped view and the dialog to the
                            // activity.
                            activity.onDialogPrepared(item.getDescription(), v, getDialog());
                        }
                    }.createDialog();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        };
        // Declares that changes to the items do not change the list's own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        // Sets a short 50 ms add animation, since links may arrive one after another through
        // addLink.
        animator.setAddDuration(50);
        recyclerView.setItemAnimator(animator);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the hosting context is not a ToolsActivity.
        activity = (ToolsActivity) getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_site_crawler_detail, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        typeView = view.findViewById(R.id.tvType);
        totalView = view.findViewById(R.id.tvTotal);
        emptyLayout = view.findViewById(R.id.llEmpty);
        emptyView = view.findViewById(R.id.tvEmpty);
        // This is a generic message; showCrawlCategory replaces it with a message specific to the
        // category.
        emptyView.setText(R.string.lan_list_empty);

        // Always show empty layout by default — list becomes visible when data arrives
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        return view;
    }

    /**
     * Positions 1 to 6 pick which list of the crawl result to show. Any other value keeps the
     * current items, title and empty text, but still refreshes the count and visibility.
     */
    void showCrawlCategory(WebCrawlInfo webCrawlResult, int position, boolean scrollToItem) {
        if (adapter == null || webCrawlResult == null) return;
        switch (position) {
            case 1:
                adapter.replaceLinks(webCrawlResult.getListInternalLinks());
                setTypeTitle(R.string.internal_links);
                emptyView.setText(R.string.no_internal_links);
                break;
            case 2:
                adapter.replaceLinks(webCrawlResult.getListExternalLinks());
                setTypeTitle(R.string.external_links);
                emptyView.setText(R.string.no_external_links);
                break;
            case 3:
                adapter.replaceLinks(webCrawlResult.getListImages());
                setTypeTitle(R.string.images);
                emptyView.setText(R.string.no_images);
                break;
            case 4:
                adapter.replaceLinks(webCrawlResult.getListFiles());
                setTypeTitle(R.string.files);
                emptyView.setText(R.string.no_files);
                break;
            case 5:
                adapter.replaceLinks(webCrawlResult.getListScripts());
                setTypeTitle(R.string.scripts);
                emptyView.setText(R.string.no_scripts);
                break;
            case 6:
                adapter.replaceLinks(webCrawlResult.getListImports());
                setTypeTitle(R.string.imports);
                emptyView.setText(R.string.no_imports);
                break;
            default:
                break;
        }
        totalView.setText(String.format("(%s)", adapter.getItemCount()));
        setListVisible(adapter.getItemCount() > 0);

        // Jumps straight to the last item, unlike scrollIfNearEnd, which only follows when already
        // near the end.
        if (scrollToItem) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
