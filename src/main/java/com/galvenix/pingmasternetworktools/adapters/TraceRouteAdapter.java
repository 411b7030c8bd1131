/*
 * Renders a traceroute run in a RecyclerView. Each TraceInfo's getType picks the row form: 0 a
 * hop, 1 a header with target and maximum hops, 2 a summary, 3 an unknown-host message. Header,
 * summary and unknown-host rows read static values from TraceInfo, so they show data for the whole
 * run rather than for their own item. The adapter keeps the caller's list, and refreshTraces
 * redraws it after the caller changes it. Row taps call onTraceClicked with the value of getAdapterPosition() and
 * the row view.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.TraceInfo;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;

import java.util.ArrayList;

public class TraceRouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<TraceInfo> traces;
    /**
     * Kept so binding can load the max-hops string for header rows.
     */
    private final Context context;
    private final String routeToFormat;
    private final String statFormat;
    private final String infoFormat;
    private final String unknownHostFormat;
    private final String noResponseText;
    private final String timeFormat;

    protected TraceRouteAdapter(@NonNull Context context,
                                @NonNull ArrayList<TraceInfo> traceList) {
        traces = traceList;
        this.context = context;
        routeToFormat = context.getString(R.string.trace_route_to);
        statFormat = context.getString(R.string.trace_stat);
        // Picks the summary format by the theme setting: trace_info when it equals "theme_dark"
        // ignoring case, and trace_info_light for any other value.
        if ("theme_dark".equalsIgnoreCase(
                AppSettings.getInstance(context).getAppTheme())) {
            infoFormat = context.getString(R.string.trace_info);
        } else {
            infoFormat = context.getString(R.string.trace_info_light);
        }
        unknownHostFormat = context.getString(R.string.unknown_host_trace);
        noResponseText = context.getString(R.string.no_response);
        timeFormat = context.getString(R.string.time);
    }

    public TraceInfo getTrace(int index) {
        return traces.get(index);
    }

    public void refreshTraces() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return traces.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final TraceRouteViewHolder traceRouteViewHolder = (TraceRouteViewHolder) holder;
        final TraceInfo traceInfo = traces.get(position);
        // Every optional view is hidden first because holders are recycled; each branch then
        // reveals only what its row type needs. descriptionView is never hidden, and a type
        // outside 0 to 3 leaves its old text.
        traceRouteViewHolder.timeView.setVisibility(View.GONE);
        traceRouteViewHolder.hopView.setVisibility(View.GONE);
        traceRouteViewHolder.titleView.setVisibility(View.GONE);
        traceRouteViewHolder.hostNameView.setVisibility(View.GONE);
        traceRouteViewHolder.countryView.setVisibility(View.GONE);
        if (traceInfo.getType() == 0) {
            traceRouteViewHolder.hopView.setVisibility(View.VISIBLE);
            traceRouteViewHolder.hopView.setText(String.valueOf(traceInfo.getTtl()));
            // An empty IP means the hop gave no response: the no-response text appears and time,
            // host and flag stay hidden.
            if (TextUtils.isEmpty(traceInfo.getIp())) {
                traceRouteViewHolder.timeView.setVisibility(View.GONE);
                traceRouteViewHolder.descriptionView.setText(noResponseText);
            } else {
                traceRouteViewHolder.timeView.setVisibility(View.VISIBLE);
                // The flag is shown only when a country code is present.
                if (!TextUtils.isEmpty(traceInfo.getCountryCode())) {
                    traceRouteViewHolder.countryView.setVisibility(View.VISIBLE);
                    traceRouteViewHolder.countryView.setText(AndroidUtils.countryCodeToFlagEmoji(traceInfo.getCountryCode()));
                }
                traceRouteViewHolder.timeView.setText(String.format(timeFormat, traceInfo.getTimeString()));
                traceRouteViewHolder.descriptionView.setText(String.valueOf(traceInfo.getIp()));
                // The host name is shown only when it is non-empty and differs from the IP
                // ignoring case, so a host name equal to its IP is hidden.
                if (!TextUtils.isEmpty(traceInfo.getHostName()) &&
                        !traceInfo.getHostName().equalsIgnoreCase(traceInfo.getIp())) {
                    traceRouteViewHolder.hostNameView.setVisibility(View.VISIBLE);
                    traceRouteViewHolder.hostNameView.setText(traceInfo.getHostName());
                }
            }
        } else if (traceInfo.getType() == 1) {
            // An empty static max-hops value falls back to "30" before formatting.
            final String maxHops = String.format(context.getString(R.string.max_hops_formatted),
                    (TextUtils.isEmpty(TraceInfo.getMaxHops()) ? String.valueOf(30) : TraceInfo.getMaxHops()));
            traceRouteViewHolder.titleView.setVisibility(View.VISIBLE);
            traceRouteViewHolder.titleView.setText(String.format(routeToFormat, TraceInfo.getEnteredIpOrHost()));
            // Html.fromHtml turns <br> into a line break, giving the resolved IP in brackets on
            // one line and the max-hops text below it.
            traceRouteViewHolder.descriptionView.setText(Html.fromHtml(String.format("(%s)<br>" +
                    "%s", TraceInfo.getIpAddress(), maxHops)));

        } else if (traceInfo.getType() == 2) {
            traceRouteViewHolder.titleView.setVisibility(View.VISIBLE);
            traceRouteViewHolder.titleView.setText(String.format(statFormat,
                    TraceInfo.getEnteredIpOrHost()));
            // infoFormat receives total hops and total time, in that order, and is parsed as HTML.
            traceRouteViewHolder.descriptionView.setText(Html.fromHtml(String.format(infoFormat,
                    TraceInfo.getTotalHops(), TraceInfo.getTotalTime())));
        } else if (traceInfo.getType() == 3) {
            // The unknown-host text receives the entered host and is parsed as HTML.
            traceRouteViewHolder.descriptionView.setText(Html.fromHtml(String.format(unknownHostFormat,
                    TraceInfo.getEnteredIpOrHost())));
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_traceroute, parent, false);

        return new TraceRouteViewHolder(itemView);
    }

    public void onTraceClicked(int position, View view) {
        // Handled by subclasses
        throw null;
    }

    public class TraceRouteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView titleView;
        final TextView timeView;
        final TextView hopView;
        final TextView descriptionView;
        final TextView hostNameView;
        final TextView countryView;

        TraceRouteViewHolder(View itemView) {
            super(itemView);
            // Only the whole row listens for taps; there are no child click targets.
            itemView.setOnClickListener(this);

            titleView = itemView.findViewById(R.id.tvTitle);
            timeView = itemView.findViewById(R.id.tvTime);
            hopView = itemView.findViewById(R.id.tvHop);
            descriptionView = itemView.findViewById(R.id.tvDescription);
            hostNameView = itemView.findViewById(R.id.tvHostName);
            countryView = itemView.findViewById(R.id.tvCountry);
        }

        @Override
        public void onClick(View view) {
            onTraceClicked(getAdapterPosition(), view);
        }
    }
}
