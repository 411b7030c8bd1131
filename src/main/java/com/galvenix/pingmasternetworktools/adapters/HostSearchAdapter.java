/*
 * Feeds autocomplete suggestions from the database. The filter's performFiltering replaces the
 * contents of results with the matches for the typed text, and getItem and getCount read from that
 * list rather than from ArrayAdapter's own storage. searchKey decides which key searchSuggestions
 * is asked about, with host as the default.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.galvenix.pingmasternetworktools.database.DatabaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//Searches the database and populate the results
public class HostSearchAdapter extends ArrayAdapter<String> implements
        Filterable {

    /**
     * Synchronized because Filter runs performFiltering on a worker thread while getItem and
     * getCount are called on the UI thread.
     */
    private final List<String> results;
    private final HostSearchFilter filter;
    private final DatabaseManager database;

    public static String searchKeyHost = "host";
    public static String searchKeyMacAddress = "mac_address";

    private String searchKey;


    public HostSearchAdapter(Context context, int textViewResourceId) {

        super(context, textViewResourceId);
        results = Collections.synchronizedList(new ArrayList<String>());
        filter = new HostSearchFilter();
        database = DatabaseManager.getInstance(context);
        searchKey = searchKeyHost;
    }

    private void updateResults(final String query) {

        // Clear and refill happen under one lock, so a reader never sees the emptied list between
        // the two steps.
        synchronized (results) {
            results.clear();
            results.addAll(database.searchSuggestions(query, searchKey));
        }
    }

    /**
     * Set search filter to search by MAC Address
     */
    public void setSearchByMacAddress() {

        // Nothing in this adapter switches back to searchKeyHost, so once this is called the
        // adapter keeps searching by MAC address.
        searchKey = searchKeyMacAddress;
    }

    @Override
    public String getItem(int position) {

        synchronized (results) {
            // An out-of-range position yields an empty string instead of an exception, for example
            // when a read comes after a new search has shrunk the list.
            if (results.size() > position) {
                return results.get(position);
            }
            return "";
        }
    }

    @Override
    public int getCount() {

        synchronized (results) {
            return results.size();
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private class HostSearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(final CharSequence constraints) {

            FilterResults filterResults = new FilterResults();

            // A null constraint leaves results as they were and reports a count of 0.
            if (constraints != null) {
                updateResults(constraints.toString());
                filterResults.values = results;
                filterResults.count = results.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(final CharSequence constraints,
                                      final FilterResults filterResults) {

            // Any match refreshes the list; zero matches, including the null-constraint case,
            // invalidate the data set instead.
            if (filterResults != null && filterResults.count > 0) {
                if (filterResults.values != null) {
                    notifyDataSetChanged();
                }
            } else {
                notifyDataSetInvalidated();
            }
        }
    }


}
