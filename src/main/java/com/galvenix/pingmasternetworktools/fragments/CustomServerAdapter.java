/*
 * Connects DnsServerAdapter rows to the fragment: a tap opens the server in the edit form, and a
 * long press opens a two-item menu whose actions are carried out by ServerMenuDialog.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.content.Context;

import com.galvenix.pingmasternetworktools.adapters.DnsServerAdapter;
import com.galvenix.pingmasternetworktools.models.DialogItem;
import com.galvenix.pingmasternetworktools.models.DnsServer;
import com.galvenix.pingmasternetworktools.pro.R;

class CustomServerAdapter extends DnsServerAdapter {

    final AddCustomDnsFragment fragment;

    CustomServerAdapter(AddCustomDnsFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int position) {
        DnsServer server = getServer(position);
        fragment.fillForm(server);
    }


    @Override
    public void onItemLongClick(int position) {
        DialogItem deleteDns = new DialogItem(fragment.getString(R.string.delete), R.drawable.ic_delete);
        DialogItem editDns = new DialogItem(fragment.getString(R.string.edit), R.drawable.ic_edit);

        // Edit must stay first and delete second, because ServerMenuDialog acts on indexes 0 and
        // 1.
        DialogItem[] items = { editDns, deleteDns};
        new ServerMenuDialog(CustomServerAdapter.this, fragment.getActivity(), items, position).showDialog();
        super.onItemLongClick(position);
    }

}
