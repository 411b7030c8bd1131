/*
 * Fills RecyclerView rows with UPnP devices, showing the friendly name, the manufacturer, an
 * address with its last part in bold, and an icon loaded through Picasso. The icon pixel size is
 * read once in the constructor and reused for every image request. The shared Picasso instance
 * comes from Picasso.get(). Only the row itself listens for taps, which go to onDeviceClick with
 * the tapped view and the value of getAdapterPosition().
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.UPnPDevice;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class UpnpDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<UPnPDevice> devices;
    private final Picasso imageLoader;
    private final int iconSize;

    protected UpnpDeviceAdapter(Context context, ArrayList<UPnPDevice> devices) {
        this.devices = devices;
        // getDimension returns the dimension already converted to pixels as a float; the cast
        // truncates it, so 36.75 px becomes 36.
        iconSize = (int) context.getResources().getDimension(R.dimen.ic_size);
        imageLoader = Picasso.get();
    }

    public void onDeviceClick(int index, View view) {
        throw null;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UpnpDeviceViewHolder deviceHolder = (UpnpDeviceViewHolder) holder;
        UPnPDevice upnpDevice = devices.get(position);

        deviceHolder.friendlyName.setText(String.valueOf(upnpDevice.getFriendlyNameOrNotAvailable()));

        // Visibility is set on every bind because a recycled holder keeps whatever the previous
        // device left.
        deviceHolder.vendor.setVisibility(View.VISIBLE);
        deviceHolder.ipaddress.setVisibility(View.GONE);
        deviceHolder.vendor.setText(String.valueOf(upnpDevice.getManufacturerOrNotAvailable()));

        // Checking isEmpty first keeps lastIndexOf from running on an empty or null address.
        if (!TextUtils.isEmpty(upnpDevice.getIpAddress()) && ValidationUtils.isValidIpv4Address(upnpDevice.getIpAddress())) {
            deviceHolder.ipaddress.setVisibility(View.VISIBLE);
            String ipAddress = upnpDevice.getIpAddress();
            int pos = ipAddress.lastIndexOf(".");
            if (pos != -1) {
                // Show the part after the last dot in bold
                String ipAddressPrefix = ipAddress.substring(0, pos + 1);
                String ipAddressSuffix = ipAddress.substring(pos + 1);
                deviceHolder.ipaddress.setText(AndroidUtils.fromHtml(String.format("%s<b>%s</b>", ipAddressPrefix, ipAddressSuffix)));
            } else {
                // A value with no dot is shown unformatted.
                deviceHolder.ipaddress.setText(ipAddress);
            }
        } else {
            // Here the value from getIpAddress is shown through String.valueOf, without any HTML
            // formatting.
            deviceHolder.ipaddress.setText(String.valueOf(upnpDevice.getIpAddress()));
            deviceHolder.ipaddress.setVisibility(View.VISIBLE);
        }

        // With an icon URL, the request is set up through error, resize and centerCrop, using the fallback drawable
        // and iconSize for both dimensions, before into() starts loading into the ImageView.
        if (!TextUtils.isEmpty(upnpDevice.getIcon())) {
            RequestCreator requestCreator = imageLoader.load(upnpDevice.getIcon());
            requestCreator.error(R.drawable.ic_upnp_server);
            requestCreator.resize(iconSize, iconSize);
            requestCreator.centerCrop();
            requestCreator.into(deviceHolder.icon);
        } else {
            // Without a URL, the default drawable is set directly, which also replaces any image
            // left behind by a previously bound device.
            deviceHolder.icon.setImageResource(R.drawable.ic_upnp_server);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_upnp_devices, parent, false);
        return new UpnpDeviceViewHolder(itemView);
    }

    /**
     * The holder looks up its four row views once, so binding never repeats the findViewById
     * lookups.
     */
    public class UpnpDeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView friendlyName;
        final TextView vendor;
        final TextView ipaddress;
        final ImageView icon;

        UpnpDeviceViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            friendlyName = itemView.findViewById(R.id.tvFriendlyName);
            vendor = itemView.findViewById(R.id.tvManufacturer);
            ipaddress = itemView.findViewById(R.id.tvIpAddress);
            icon = itemView.findViewById(R.id.ivDevice);
        }

        @Override
        public void onClick(View view) {
            onDeviceClick(getAdapterPosition(), view);
        }
    }
}
