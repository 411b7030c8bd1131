/*
 * Shows CommonItem rows and fills them in from the network on background threads, choosing the job
 * from each item's flags and resolve type. An item with more options, type 0 and a pending address
 * gets the address's IP text. An item without more options, type 1 and a pending address is sent
 * an HTTP HEAD request; its description becomes the status line, and each response header is added
 * to the list as a new row. Both jobs clear the address and post to a handler that refreshes the
 * whole list, so each address is fetched once. Taps on a row or its button go to onItemClick.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.pmapputils.DnsLookup;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.pro.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpResolveAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<CommonItem> items;
    private final Context context;

    /**
     * Handler(Callback) delivers messages on the looper of the creating thread, and
     * notifyDataSetChanged is called there.
     */
    private final Handler messageHandler = new Handler(this::onHandlerMessage);

    protected HttpResolveAdapter(Context context, ArrayList<CommonItem> items) {
        this.items = items;
        this.context = context;
    }

    private boolean onHandlerMessage(Message msg) {
        HttpResolveAdapter.this.notifyDataSetChanged();
        return true;
    }

    private void resolveHostAddress(CommonItem item) {
        item.setResolving(true);

        try {
            InetAddress ipAddr = DnsLookup.resolveAddress(item.getResolutionAddress());
            // getHostAddress gives the literal IP text, either dotted IPv4 or IPv6, with no
            // reverse lookup.
            item.setDescription(ipAddr.getHostAddress());
        } catch (UnknownHostException e) {
            item.setDescription("Unknown");
        } finally {
            item.setResolutionAddress(null);
            item.setResolving(false);
            this.messageHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Runs fetchHeaders on the calling thread; binding calls it from a new Thread.
     */
    private void fetchHeadersInBackground(CommonItem item) {
        fetchHeaders(item);
    }

    private void fetchHeaders(CommonItem item) {
        item.setResolving(true);
        HttpURLConnection httpURLConnection = null;
        ArrayList<CommonItem> newRows = new ArrayList<>();
        try {
            URL url = new URL(item.getResolutionAddress());
            // These static setters change the default for every later connection in the process,
            // not just this one; the per-connection setter below turns redirects off for this
            // request as well.
            HttpsURLConnection.setFollowRedirects(false);
            HttpURLConnection.setFollowRedirects(false);
            String appName = context.getString(R.string.app_name);
            String versionName = AndroidUtils.getVersionName(context);

            // The prefix check is case-sensitive, so an uppercase scheme takes the plain cast.
            // Both casts return the same object that openConnection created.
            if (item.getResolutionAddress().startsWith("https://")) {
                httpURLConnection = (HttpsURLConnection) url.openConnection();
            } else {
                httpURLConnection = (HttpURLConnection) url.openConnection();
            }

            // The user agent is the app name and the version name joined by one space.
            httpURLConnection.setRequestProperty("User-Agent", appName + " " + versionName);
            httpURLConnection.setRequestProperty("Connection", "close");
            // HEAD asks only for the status and headers, with no body. With redirects off, a
            // redirect status such as 301 is reported as it is rather than followed.
            httpURLConnection.setRequestMethod("HEAD");
            httpURLConnection.setConnectTimeout(3000);//set timeout to 3 seconds
            httpURLConnection.setReadTimeout(3000);
            httpURLConnection.setInstanceFollowRedirects(false);

            // getResponseCode sends the request. The description becomes the code, a space and the
            // message, for example "200 OK".
            item.setDescription(httpURLConnection.getResponseCode() + " " + httpURLConnection.getResponseMessage());

            if (httpURLConnection.getHeaderFields() != null) {
                Map<String, List<String>> headerFields = httpURLConnection.getHeaderFields();
                // The empty-key check skips the status line, which HttpURLConnection usually lists
                // under a null key, so only named headers become rows.
                for (String key : httpURLConnection.getHeaderFields().keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        List<String> vals = headerFields.get(key);

                        StringBuilder sb = new StringBuilder();

                        // The values of one header are joined with newlines; for example, two
                        // Set-Cookie values a and b give "a\nb". A header whose joined text is
                        // empty adds no row.
                        if (vals != null) {
                            for (int i = 0; i < vals.size(); i++) {
                                sb.append(vals.get(i));
                                if (i != vals.size() - 1) {
                                    sb.append("\n");
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(sb.toString())) {
                            // Header rows are collected here and appended on the handler's thread
                            // to the same list the adapter shows, after the existing rows, and
                            // they appear with the refresh posted in finally.
                            newRows.add(new CommonItem(key, sb.toString()));
                        }
                    }
                }
            }
        }catch (IOException e) {
            item.setDescription("Unknown");
        }   finally {
            // A connection exists only if openConnection was reached; an exception before that
            // leaves the field null.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }

            item.setResolutionAddress(null);
            item.setResolving(false);
            this.messageHandler.post(() -> items.addAll(newRows));
            this.messageHandler.sendEmptyMessage(0);
        }
    }

    public CommonItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HttpResolveViewHolder vh = (HttpResolveViewHolder)holder;
        CommonItem item = this.items.get(position);
        vh.titleView.setText(item.getTitle());
        vh.descriptionView.setText(item.getDescription());
        vh.progressBar.setVisibility(View.GONE);
        vh.moreButton.setVisibility(View.GONE);

        if (item.isMoreOptions()) {
            // An empty address or a non-zero resolve type shows only the button; only type 0 with
            // an address starts the IP lookup.
            if (TextUtils.isEmpty(item.getResolutionAddress()) || item.getResolveType() != 0) {
                vh.moreButton.setVisibility(View.VISIBLE);
                return;
            }

            vh.progressBar.setVisibility(View.VISIBLE);

            if (item.isResolving())
                return;

            item.setResolving(true);
            new Thread(() -> resolveHostAddress(item)).start();
        } else {
            // An item without more options is fetched only when it has an address and resolve type
            // 1; any other such item shows neither spinner nor button.
            if(!TextUtils.isEmpty(item.getResolutionAddress()) && 1 == item.getResolveType()) {
                vh.progressBar.setVisibility(View.VISIBLE);

                // If a header fetch is already running, the spinner stays and no second request is
                // started.
                if (item.isResolving())
                    return;

                item.setResolving(true);
                new Thread(() -> fetchHeadersInBackground(item)).start();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.galvenix.pingmasternetworktools.pro.R.layout.layout_dialog_list_with_loading, parent, false);
        return new HttpResolveViewHolder(view);
    }

    public void onItemClick(int position, View v) {
        throw null;
    }

    public class HttpResolveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleView;
        final ProgressBar progressBar;
        final TextView descriptionView;
        final ImageButton moreButton;

        HttpResolveViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = itemView.findViewById(com.galvenix.pingmasternetworktools.pro.R.id.tvTitle);
            progressBar = itemView.findViewById(com.galvenix.pingmasternetworktools.pro.R.id.pBar);
            descriptionView = itemView.findViewById(com.galvenix.pingmasternetworktools.pro.R.id.tvDescription);
            moreButton = itemView.findViewById(com.galvenix.pingmasternetworktools.pro.R.id.btnMore);
            moreButton.setOnClickListener(this);

            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            onItemClick(getAdapterPosition(), view);
        }
    }
}
