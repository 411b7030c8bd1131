/*
 * Holds the discovered LAN devices for a RecyclerView, ordered with online devices first and then
 * by IP address. Scan results come in through replaceAll, addDevice or mergeDevice. mergeDevice
 * folds a fresh result into an existing entry matched first by MAC, then by IP. It keeps
 * user-entered details and saves a history record when the online state flips. Binding reads the
 * sorted list by position, and taps and long presses report the row position to onItemClick and
 * onItemLongClick. The stored context is used for display names while binding.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.models.LanInfo;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pmapputils.HostUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

public class LanDevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only store of devices; every read and write goes through it, so its comparator decides
     * the row order.
     */
    private final SortedList<LanInfo> devices;
    private final Context context;

    protected LanDevicesAdapter(Context context) {
        this.context = context;
        context.getString(R.string.your_device);

        devices = new SortedList<>(LanInfo.class, new SortedListAdapterCallback<LanInfo>(this) {

            @Override
            public int compare(LanInfo a, LanInfo b) {
                try {
                    // The arguments are swapped so an online device (true) sorts ahead of an
                    // offline one (false).
                    int onlineFirst = Boolean.compare(b.isOnline(), a.isOnline());
                    if (onlineFirst == 0) {
                        String[] ipAddressPartsA = a.getIpAddress().split("\\.");
                        String ipA = String.format("%3s.%3s.%3s.%3s", ipAddressPartsA[0],
                                ipAddressPartsA[1], ipAddressPartsA[2], ipAddressPartsA[3]);
                        String[] ipAddressPartsB = b.getIpAddress().split("\\.");
                        String ipB = String.format("%3s.%3s.%3s.%3s", ipAddressPartsB[0],
                                ipAddressPartsB[1], ipAddressPartsB[2], ipAddressPartsB[3]);
                        return ipA.compareTo(ipB);
                    }
                    return onlineFirst;
                } catch (Exception ex) {
                    return 0;
                }
            }

            @Override
            public void onInserted(int position, int count) {
                LanDevicesAdapter.this.notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                LanDevicesAdapter.this.notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                LanDevicesAdapter.this.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public boolean areContentsTheSame(LanInfo oldItem, LanInfo newItem) {
                // Two entries count as having the same content when their IP addresses match,
                // ignoring case.
                return oldItem.getIpAddress().equalsIgnoreCase(newItem.getIpAddress());
            }

            @Override
            public boolean areItemsTheSame(LanInfo item1, LanInfo item2) {
                // Two entries count as the same item only when both references point to the same
                // object.
                return item1 == item2;
            }
        });
    }

    /**
     * A null list leaves the device list empty. Each element goes through a(), so the order comes
     * from the comparator, not from the input order.
     */
    public void replaceAll(ArrayList<LanInfo> devices) {
        this.devices.beginBatchedUpdates();
        this.devices.clear();
        if (devices != null) {
            for (LanInfo device : devices) {
                this.devices.add(device);
            }
        }
        this.devices.endBatchedUpdates();
    }

    public void addDevice(LanInfo device) {
        devices.add(device);
    }

    public void clearDevices() {
        devices.clear();
    }

    public LanInfo getDevice(int position) {
        return devices.get(position);
    }

    /**
     * One less than getItemCount, so it returns -1 when there are no devices.
     */
    public int getLastPosition() {
        return devices.size() - 1;
    }

    public void removeDevice(int position) {
        devices.removeItemAt(position);
    }

    /**
     * Each item is taken out, set offline and added back, so the comparator orders it again for
     * its new offline state; notifyDataSetChanged() is called after the loop.
     */
    public void setAllOffline() {
        devices.beginBatchedUpdates();
        ArrayList<LanInfo> items = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            items.add(devices.get(i));
        }
        devices.clear();
        for (LanInfo lanInfo : items) {
            lanInfo.setOnline(false);
            devices.add(lanInfo);
        }
        devices.endBatchedUpdates();
        notifyDataSetChanged();
    }

    /**
     * Returns the existing entry after merging into it. It returns null when neither the MAC nor
     * the IP matches any entry, and then nothing is changed or added. The context parameter is
     * used only to reach the database for history.
     */
    public LanInfo mergeDevice(LanInfo newLanInfo, Context context) {
        // this is first for compare the mac address
        for (int i = 0; i < devices.size(); i++) {
            LanInfo existLanInfo = devices.get(i);
            if (ValidationUtils.isSameMac(existLanInfo.getMacAddress(), newLanInfo.getMacAddress())) {
                // An empty new hostname never wipes a hostname that is already known.
                if (!TextUtils.isEmpty(newLanInfo.getHostname())) {
                    existLanInfo.setHostname(newLanInfo.getHostname());
                }
                existLanInfo.setMacAddress(newLanInfo.getMacAddress());
                existLanInfo.setIpAddress(newLanInfo.getIpAddress());
                existLanInfo.setManufacturer(newLanInfo.getManufacturer());
                existLanInfo.setReachable(newLanInfo.isReachable());
                // Device name, notes and location are filled in only when empty, so user-entered
                // values survive a rescan. The device type is likewise kept once it is marked as
                // edited.
                if (TextUtils.isEmpty(existLanInfo.getDeviceName())) {
                    existLanInfo.setDeviceName(newLanInfo.getDeviceName());
                }
                if (TextUtils.isEmpty(existLanInfo.getNotes())) {
                    existLanInfo.setNotes(newLanInfo.getNotes());
                }
                if (TextUtils.isEmpty(existLanInfo.getWhereLocated())) {
                    existLanInfo.setWhereLocated(newLanInfo.getWhereLocated());
                }
                if (!existLanInfo.isDeviceTypeEdited()) {
                    existLanInfo.setDeviceType(newLanInfo.getDeviceType());
                }
                existLanInfo.setInternalIP(newLanInfo.getInternalIP());
                existLanInfo.setDeviceInANetwork(newLanInfo.getDeviceInANetwork());
                existLanInfo.setThisDevice(newLanInfo.isThisDevice());
                existLanInfo.setBssid(newLanInfo.getBssid());
                existLanInfo.setDeviceTypeEdited(existLanInfo.isDeviceTypeEdited());
                // This parses as (!existing) == new, which is true exactly when the online state
                // changes. Stored offline and new online gives true == true, so history is saved.
                // Both online gives false == true, so nothing is saved.
                boolean saveHistory = !existLanInfo.isOnline() == newLanInfo.isOnline();
                existLanInfo.setOnline(newLanInfo.isOnline());
                if (saveHistory) {
                    existLanInfo.setLastDiscovered(newLanInfo.getLastDiscovered());
                    DatabaseManager.getInstance(context).saveLanDeviceHistory(existLanInfo);
                }
                // updateItemAt lets the list move the entry, since its online state and IP may
                // have changed. The loop returns straight after, so the changed index is never
                // reused.
                devices.updateItemAt(i, existLanInfo);
                return existLanInfo;
            }
        }

        // find the ip address next
        for (int i = 0; i < devices.size(); i++) {
            LanInfo existLanInfo = devices.get(i);
            // String.valueOf turns a null new IP into "null", so this comparison does not throw on
            // it.
            if (String.valueOf(newLanInfo.getIpAddress()).equalsIgnoreCase(existLanInfo.getIpAddress())) {
                if (ValidationUtils.isSameMac(newLanInfo.getMacAddress(), existLanInfo.getMacAddress())) {
                    if (!TextUtils.isEmpty(newLanInfo.getHostname())) {
                        existLanInfo.setHostname(newLanInfo.getHostname());
                    }
                } else if (!ValidationUtils.isSameIgnoreCase(existLanInfo.getHostname(),
                        newLanInfo.getHostname()) && !TextUtils.isEmpty(newLanInfo.getHostname())) {
                    existLanInfo.setHostname(newLanInfo.getHostname());
                }
                // MAC and manufacturer are taken when the hostnames now match and the new MAC is
                // valid, or when the hostnames still differ. Matching hostnames with an invalid
                // new MAC keep the stored MAC.
                if (ValidationUtils.isSameIgnoreCase(existLanInfo.getHostname(),
                        newLanInfo.getHostname()) && ValidationUtils.isValidMac(newLanInfo.getMacAddress())) {
                    existLanInfo.setMacAddress(newLanInfo.getMacAddress());
                    existLanInfo.setManufacturer(newLanInfo.getManufacturer());
                } else if (!ValidationUtils.isSameIgnoreCase(existLanInfo.getHostname(),
                        newLanInfo.getHostname())) {
                    existLanInfo.setMacAddress(newLanInfo.getMacAddress());
                    existLanInfo.setManufacturer(newLanInfo.getManufacturer());
                }
                existLanInfo.setReachable(newLanInfo.isReachable());
                existLanInfo.setIpAddress(newLanInfo.getIpAddress());
                if (TextUtils.isEmpty(existLanInfo.getDeviceName())) {
                    existLanInfo.setDeviceName(newLanInfo.getDeviceName());
                }
                if (TextUtils.isEmpty(existLanInfo.getNotes())) {
                    existLanInfo.setNotes(newLanInfo.getNotes());
                }
                if (TextUtils.isEmpty(existLanInfo.getWhereLocated())) {
                    existLanInfo.setWhereLocated(newLanInfo.getWhereLocated());
                }
                if (!existLanInfo.isDeviceTypeEdited()) {
                    existLanInfo.setDeviceType(newLanInfo.getDeviceType());
                }
                existLanInfo.setInternalIP(newLanInfo.getInternalIP());
                existLanInfo.setDeviceInANetwork(newLanInfo.getDeviceInANetwork());
                existLanInfo.setThisDevice(newLanInfo.isThisDevice());
                existLanInfo.setBssid(newLanInfo.getBssid());
                existLanInfo.setDeviceTypeEdited(existLanInfo.isDeviceTypeEdited());
                boolean saveHistory = !existLanInfo.isOnline() == newLanInfo.isOnline();
                existLanInfo.setOnline(newLanInfo.isOnline());
                if (saveHistory) {
                    existLanInfo.setLastDiscovered(newLanInfo.getLastDiscovered());
                    DatabaseManager.getInstance(context).saveLanDeviceHistory(existLanInfo);
                }
                devices.updateItemAt(i, existLanInfo);
                return existLanInfo;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LanDeviceViewHolder listHolder = (LanDeviceViewHolder) holder;

        // Both icons are hidden first because a recycled holder keeps the state of its previous
        // row. The branches below show them again only where needed.
        listHolder.typeIcon.setVisibility(View.INVISIBLE);
        listHolder.statusIcon.setVisibility(View.INVISIBLE);

        LanInfo device = devices.get(position);
        String ipAddress = String.valueOf(device.getIpAddress());
        int lastIndexOfDot = ipAddress.lastIndexOf(".");
        if (lastIndexOfDot != -1) {
            listHolder.description.setText(AndroidUtils.fromHtml(String.format("%s<b>%s</b>",
                    ipAddress.substring(0, lastIndexOfDot + 1),
                    ipAddress.substring(lastIndexOfDot + 1))));
        } else {
            listHolder.description.setText(ipAddress);
        }

        listHolder.title.setText(device.getDisplayName(context));

        if (device.isThisDevice()) {
            listHolder.typeIcon.setVisibility(View.VISIBLE);
            listHolder.typeIcon.setImageResource(R.drawable.ic_lan_your_device);
        }

        listHolder.deviceTypeIcon.setImageResource(HostUtils.getDeviceIconRes(device.getDeviceType()));

        // When getDeviceInANetwork returns 2, the Wi-Fi drawable is set on typeIcon, overwriting
        // the this-device icon set above if both apply.
        if (device.getDeviceInANetwork() == 2) {
            listHolder.typeIcon.setVisibility(View.VISIBLE);
            listHolder.typeIcon.setImageResource(R.drawable.ic_wifi_tiny);
        }

        if (TextUtils.isEmpty(device.getManufacturerOrMacAddress())) {
            listHolder.vendor.setVisibility(View.GONE);
        } else {
            listHolder.vendor.setVisibility(View.VISIBLE);
            listHolder.vendor.setText(device.getManufacturerOrMacAddress());
        }

        // Offline rows are dimmed to 0.4 alpha and keep the status icon hidden from the reset
        // above.
        if (device.isOnlineForDisplay()) {
            listHolder.statusIcon.setVisibility(View.VISIBLE);
            listHolder.llLan.setAlpha(1);
        } else {
            listHolder.llLan.setAlpha(0.4f);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_lan_item, parent, false);
        return new LanDeviceViewHolder(itemView);
    }

    // Always overridden by the screen that uses this adapter
    public void onItemClick(int adapterPosition, View view) {
        throw null;
    }

    public void onItemLongClick(int adapterPosition, View view) {
    }

    public class LanDeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        final TextView title;
        final TextView description;
        final LinearLayout llLan;
        final TextView vendor;
        final ImageView deviceTypeIcon;
        final ImageView typeIcon;
        final ImageView statusIcon;

        LanDeviceViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            title = view.findViewById(R.id.tvTitle);
            description = view.findViewById(R.id.tvDescription);
            llLan = view.findViewById(R.id.llLan);
            vendor = view.findViewById(R.id.tvVendor);
            deviceTypeIcon = view.findViewById(R.id.ivDeviceType);
            typeIcon = view.findViewById(R.id.ivType);
            statusIcon = view.findViewById(R.id.ivStatus);

            // Rows start dimmed; onBindViewHolder then sets the real alpha on every bind.
            llLan.setAlpha(0.4f);
        }

        @Override
        public void onClick(View view) {
            onItemClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returns true even with the empty default onItemLongClick, so the long press is
            // always consumed.
            onItemLongClick(getAdapterPosition(), view);
            return true;
        }
    }
}
