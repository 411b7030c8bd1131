/*
 * Shows a scrolling list of help entries, one per tool, and opens a DocumentationFragment for the
 * tapped entry. onCreate sets the layout and toolbar, then configures the RecyclerView with a
 * LinearLayoutManager, a DividerItemDecoration and a DefaultItemAnimator. It attaches an anonymous
 * DocumentationAdapter subclass and only after that calls populateDocList. populateDocList builds
 * a fixed list of DocInfo entries and passes it to the adapter. A tap reads the DocInfo back from
 * the adapter by its position.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.DocumentationAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.dialogs.DocumentationFragment;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

public class ToolsDocumentationActivity extends ToolBaseActivity {
    /**
     * populateDocList dereferences this field, so it must be assigned before populateDocList runs.
     * In onCreate it is set and attached to the RecyclerView before the list is filled; calling
     * populateDocList earlier would throw a NullPointerException.
     */
    private DocumentationAdapter docAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_documentation);
        setupToolbar(getString(R.string.tools_doc));
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        this.docAdapter = new DocumentationAdapter();
        // This anonymous subclass replaces the adapter created just above and is the instance
        // attached to the RecyclerView. Its onDocumentClicked override is the only path by which a
        // row opens documentation.
        this.docAdapter = new DocumentationAdapter() {
            @Override
            public void onDocumentClicked(int position, View itemView) {
                DocumentationFragment docFragment = new DocumentationFragment();
                Bundle args = new Bundle();
                // The DocInfo at the clicked position is stored as a Parcelable under
                // "tool_detail". The position must be a valid index into the list passed to
                // setDocuments. For example, position 0 is the ping entry, because that entry is
                // added first.
                args.putParcelable("tool_detail", getDocument(position));
                docFragment.setArguments(args);
                // The fragment's class name is passed as the string argument, the same naming the
                // tool activities use when they replace fragments.
                docFragment.show(ToolsDocumentationActivity.this.getSupportFragmentManager().beginTransaction(), DocumentationFragment.class.getName());
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The decoration is given this activity as its context and the value 1.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(200L);
        recyclerView.setItemAnimator(itemAnimator);
        // The adapter is attached before populateDocList, so the list is filled into an adapter
        // that is already in use.
        recyclerView.setAdapter(this.docAdapter);
        populateDocList();
    }

    /**
     * Each DocInfo pairs a title string, a help text string and an icon drawable, all as resource
     * ids. Add order is display order, and clicks index into this same order by position. A tool
     * with no entry here gets no documentation row. The list is rebuilt on every call and handed
     * to setDocuments in a single call.
     */
    private void populateDocList() {
        ArrayList<DocInfo> docInfoList = new ArrayList<>();
        docInfoList.add(new DocInfo(R.string.ping, R.string.ping_help, R.drawable.ic_menu_ping));
        docInfoList.add(new DocInfo(R.string.visual_ping, R.string.visual_ping_help, R.drawable.ic_menu_ping_visual));
        docInfoList.add(new DocInfo(R.string.whois, R.string.whois_help, R.drawable.ic_menu_whois));
        docInfoList.add(new DocInfo(R.string.traceroute, R.string.traceroute_help, R.drawable.ic_menu_traceroute));
        docInfoList.add(new DocInfo(R.string.visual_traceroute, R.string.visual_traceroute_help, R.drawable.ic_menu_visual_traceroute));
        docInfoList.add(new DocInfo(R.string.wi_fi_analyzer, R.string.wifi_analyzer_help, R.drawable.ic_menu_wifi_analyzer));
        docInfoList.add(new DocInfo(R.string.lan_scanner, R.string.lan_scanner_help, R.drawable.ic_menu_lan));
        docInfoList.add(new DocInfo(R.string.internet_speed_test, R.string.internet_speed_test_help, R.drawable.ic_menu_speedometer));
        docInfoList.add(new DocInfo(R.string.network_stat, R.string.net_stat_help, R.drawable.ic_menu_net_state));
        docInfoList.add(new DocInfo(R.string.iperf, R.string.iperf_help, R.drawable.ic_menu_iperf));
        docInfoList.add(new DocInfo(R.string.subnet_scanner, R.string.subnet_scanner_help, R.drawable.ic_menu_subnet_scan2));
        docInfoList.add(new DocInfo(R.string.ports_scanner, R.string.port_scanner_help, R.drawable.ic_menu_port_scan));
        docInfoList.add(new DocInfo(R.string.upnp_scanner, R.string.upnp_scanner_help, R.drawable.ic_menu_upnp_final));
        docInfoList.add(new DocInfo(R.string.bonjour_browser, R.string.bonjour_browser_help, R.drawable.ic_menu_bonjour_browser));
        docInfoList.add(new DocInfo(R.string.text_telnet, R.string.telnet_help, R.drawable.ic_menu_telnet));
        docInfoList.add(new DocInfo(R.string.secure_shell, R.string.secure_shell_help, R.drawable.ic_menu_ssh));
        docInfoList.add(new DocInfo(R.string.ftp_client, R.string.ftp_client_help, R.drawable.ic_menu_ftp));
        docInfoList.add(new DocInfo(R.string.ftp_server, R.string.ftp_server_help, R.drawable.ic_menu_ftp_server));
        docInfoList.add(new DocInfo(R.string.dns_changer, R.string.dns_changer_help, R.drawable.ic_menu_dns_changer));
        docInfoList.add(new DocInfo(R.string.site_crawler, R.string.site_crawler_help, R.drawable.ic_menu_web_crawler));
        docInfoList.add(new DocInfo(R.string.dns_lookup, R.string.dns_lookup_help, R.drawable.ic_menu_dns_lookup));
        docInfoList.add(new DocInfo(R.string.dmarc_lookup, R.string.dmarc_lookup_help, R.drawable.ic_dmarc));
        docInfoList.add(new DocInfo(R.string.dns_propagation, R.string.dns_propagation_help, R.drawable.ic_dns_propgation));
        docInfoList.add(new DocInfo(R.string.dns_reputation, R.string.dns_reputation_help, R.drawable.ic_dns_reputation));
        docInfoList.add(new DocInfo(R.string.wake_on_lan, R.string.wake_on_lan_help, R.drawable.ic_menu_wol));
        docInfoList.add(new DocInfo(R.string.mac_lookup, R.string.mac_lookup_help, R.drawable.ic_menu_mac_lookup));
        docInfoList.add(new DocInfo(R.string.ip_lookup, R.string.ip_lookup_help, R.drawable.ic_menu_ip_lookup));
        docInfoList.add(new DocInfo(R.string.host_ip_converter, R.string.ip_host_convert_help, R.drawable.ic_menu_host_convert));
        docInfoList.add(new DocInfo(R.string.ip_calculator, R.string.ip_calculator_help, R.drawable.ic_menu_ip_calc));
        docInfoList.add(new DocInfo(R.string.url_encoder_decoder, R.string.url_encode_decode_help, R.drawable.ic_menu_url_enc));
        docInfoList.add(new DocInfo(R.string.base64_encoder_decoder, R.string.base64_encode_decode_help, R.drawable.ic_menu_base64_enc));
        docInfoList.add(new DocInfo(R.string.hex_encoder_decoder, R.string.hex_encode_decode_help, R.drawable.ic_menu_hex_encode));
        docInfoList.add(new DocInfo(R.string.password_generator, R.string.password_generate_help, R.drawable.ic_password_generator));
        docInfoList.add(new DocInfo(R.string.uuid_generator, R.string.uuid_generate_help, R.drawable.ic_uuid_generator));
        docInfoList.add(new DocInfo(R.string.hash_generator, R.string.hash_generator_help, R.drawable.ic_hash_generator));
        this.docAdapter.setDocuments(docInfoList);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {

    }
}
