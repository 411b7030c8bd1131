/*
 * Shows the details for one open port with a close button and, for known ports, a button that
 * opens a matching client. Ports 80 and 443 open a browser view intent, 21 and 990 the FTP client,
 * 22 the secure shell and 23 telnet, each given the host and port. Other ports get no second
 * button. A tap on a row's more button goes to onMoreClicked, which subclasses must override; any
 * other tap copies the description. createDialog stores what show returns so that getDialog can hand
 * it out.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.activities.FTPClientActivity;
import com.galvenix.pingmasternetworktools.activities.SecureShellActivity;
import com.galvenix.pingmasternetworktools.activities.TelnetShellActivity;
import com.galvenix.pingmasternetworktools.adapters.CommonItemAdapter3;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

public class ServiceActionDialog extends BaseDialog {

    /**
     * Null until createDialog runs.
     */
    private AlertDialog dialog;

    private ServiceActionDialog(final Context context, final ArrayList<CommonItem> items,
                               String title, String host, int port, String schemeName) {
        super(context, 0);
        @SuppressLint("InflateParams") View contentView = View.inflate(context,
                R.layout.dialog_detail_list_common, null);
        setView(contentView);

        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);

        TextView tvTitle = contentView.findViewById(R.id.tvTitle);

        if(!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        CommonItemAdapter3 adapter = new CommonItemAdapter3(items) {
            @Override
            public void onMoreClick(int pos, View view) {
                // No per-item check: every more-button tap goes to onMoreClicked. Copying uses the
                // passed Context rather than an activity.
                if (view.getId() == R.id.btnMore) {
                    onMoreClicked(getItem(pos), view);
                } else {
                    AndroidUtils.copyToClipboard(context, getItem(pos).getDescription());
                }
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
        recyclerView.setAdapter(adapter);

        setPositiveButton(context.getString(R.string.close), (dialog, which) -> {
            // doNothing
        });

        // Stays null for unlisted ports, e.g. 8080, so the isEmpty check below skips the extra
        // button.
        String linkName = null;
        if(port == 80 || port == 443) {
            linkName = context.getString(R.string.text_open_browser);
        } else if(port == 21 || port == 990) {
            linkName =context.getString(R.string.ftp_client);
        } else if(port == 22) {
            linkName =context.getString(R.string.secure_shell);
        } else if(port == 23) {
            linkName =context.getString(R.string.text_telnet);
        }

        if(!TextUtils.isEmpty(linkName)) {
            setNegativeButton(linkName, (dialog, which) -> {
                // The port is checked again here with the same groups as the label above, so the
                // button's label and its action always match.
                if(port == 80 || port == 443) {
                    context.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse(schemeName + "://" + host + ":" + port)));
                } else if(port == 21 || port == 990) {
                    Intent ftpClientIntent = new Intent(context, FTPClientActivity.class);
                    ftpClientIntent.putExtra("host_or_ip_address", host);
                    // The port is sent as a String extra, e.g. 990 becomes "990", so the receiving
                    // screen must read it as a string.
                    ftpClientIntent.putExtra("port", String.valueOf(port));
                    context.startActivity(ftpClientIntent);
                } else if(port == 22) {
                    Intent sshIntent = new Intent(context, SecureShellActivity.class);
                    sshIntent.putExtra("host_or_ip_address", host);
                    sshIntent.putExtra("port", String.valueOf(port));
                    context.startActivity(sshIntent);
                } else if(port == 23) {
                    Intent telnetIntent = new Intent(context, TelnetShellActivity.class);
                    telnetIntent.putExtra("host_or_ip_address", host);
                    telnetIntent.putExtra("port", String.valueOf(port));
                    context.startActivity(telnetIntent);
                }
            });
        }
    }

    /**
     * The only non-private constructor; the title is empty, so the title view is hidden.
     */
    protected ServiceActionDialog(final Context context, final ArrayList<CommonItem> items, String host, int port, String schemeName) {
        this(context, items, "", host, port, schemeName);
    }


    public void createDialog() {
        this.dialog = show();
    }

    protected AlertDialog getDialog() {
        return dialog;
    }

    public void onMoreClicked(CommonItem commonItem, View view) {
        // subclasses are expected to override this
        throw new NullPointerException();
    }
}
