/*
 * Supplies ViewPager pages, one per TraceInfo, showing a hop's number badge, time, IP, flag and
 * host name. instantiateItem inflates the page, adds it to the container and returns that same
 * view as the page key; isViewFromObject matches on identity, and destroyItem removes the view.
 * getItemPosition always answers POSITION_NONE, so every notifyDataSetChanged rebuilds all pages.
 * A tap on a hop page goes through onHopClick to showHopDetails.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.galvenix.pingmasternetworktools.models.TraceInfo;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;

import java.util.ArrayList;

public class HopPagerAdapter extends PagerAdapter {
    private final String noResponseText;
    private final String timeFormat;
    private final LayoutInflater inflater;
    private final int noResponseColor;
    /**
     * Kept by reference, so caller changes show after notifyDataSetChanged, which rebuilds every
     * page.
     */
    private final ArrayList<TraceInfo> traces;

    protected HopPagerAdapter(@NonNull Context context,
                              @NonNull ArrayList<TraceInfo> traceList) {
        noResponseText = context.getString(R.string.no_response);
        timeFormat = context.getString(R.string.time);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        noResponseColor = ThemeAttributes.getInstance().getInvertColor(context);
        traces = traceList;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast relies on the root of layout_hop_view_pager being a LinearLayout; another root
        // type would throw ClassCastException.
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getCount() {
        return traces.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final View itemView = inflater.inflate(R.layout.layout_hop_view_pager, container, false);

        final TraceInfo traceInfo = traces.get(position);
        // Only type 0 pages are filled in and made clickable; other types get the inflated layout
        // as it is, with no listener.
        if (traceInfo.getType() == 0) {
            final TextView hopView = itemView.findViewById(R.id.tvHop);
            final TextView countryView = itemView.findViewById(R.id.tvCountry);
            // Country and host start hidden and are shown below only when their data is present.
            countryView.setVisibility(View.GONE);
            final TextView timeView = itemView.findViewById(R.id.tvTime);
            final TextView ipAddressView = itemView.findViewById(R.id.tvIpAddress);
            final TextView hostView = itemView.findViewById(R.id.tvHost);
            hostView.setVisibility(View.GONE);
            hopView.setText(String.valueOf(traceInfo.getTtl()));
            // The badge background is tinted per hop with getHopColor.
            hopView.setBackgroundTintList(
                    ColorStateList.valueOf(traceInfo.getHopColor()));
            // With no IP the page shows the no-response text and uses noResponseColor for the
            // badge number; otherwise the number is white on the tinted badge.
            if (TextUtils.isEmpty(traceInfo.getIp())) {
                timeView.setVisibility(View.GONE);
                ipAddressView.setText(noResponseText);
                hopView.setTextColor(noResponseColor);
            } else {
                hopView.setTextColor(Color.WHITE);
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(String.format(timeFormat, traceInfo.getTimeString()));
                ipAddressView.setText(String.valueOf(traceInfo.getIp()));
                if (!TextUtils.isEmpty(traceInfo.getCountryCode())) {
                    countryView.setVisibility(View.VISIBLE);
                    countryView.setText(AndroidUtils.countryCodeToFlagEmoji(traceInfo.getCountryCode()));
                }
                // The host name is shown only when it is non-empty and differs from the IP
                // ignoring case.
                if (!TextUtils.isEmpty(traceInfo.getHostName()) &&
                        !traceInfo.getHostName().equalsIgnoreCase(traceInfo.getIp())) {
                    hostView.setVisibility(View.VISIBLE);
                    hostView.setText(traceInfo.getHostName());
                }
            }
            itemView.setOnClickListener(view -> HopPagerAdapter.this.onHopClick(traceInfo, view));
        }

        // The page must be added to the container here, and the same view returned so
        // isViewFromObject can match it.
        container.addView(itemView);
        return itemView;
    }

    private void onHopClick(@NonNull TraceInfo traceInfo, View view) {
        showHopDetails(traceInfo);
    }

    public void showHopDetails(@NonNull TraceInfo traceInfo) {
        // Handled by subclasses
        throw null;
    }

    public TraceInfo getTrace(int index) {
        // Indices at or beyond the size return null instead of throwing; a negative index still
        // reaches get.
        if (index < traces.size()) {
            return traces.get(index);
        }
        return null;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes ViewPager treat every page as gone on each data change, so all pages
        // are destroyed and recreated.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
