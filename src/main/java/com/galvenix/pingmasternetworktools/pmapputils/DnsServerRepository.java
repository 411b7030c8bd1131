/*
 * Loads DNS server lists from CSV files packaged as raw resources and keeps them in one shared
 * instance, so a file is parsed again only while its list is empty. Each load method hands its
 * list to the callback from a finally block, so the callback runs even when reading fails, with
 * whatever rows were read. Only the plain DNS list has an asynchronous entry point and a lock; the
 * propagation and reputation loads run on the caller's thread.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.content.Context;

import com.galvenix.pingmasternetworktools.models.DnsPropagationServer;
import com.galvenix.pingmasternetworktools.models.DnsReputationServer;
import com.galvenix.pingmasternetworktools.models.DnsServer;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.LocalizationManager;

import com.opencsv.CSVReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DnsServerRepository extends VendorPortLookup {

    public interface PropagationServersCallback {
        void onPropagationServersLoaded(List<DnsPropagationServer> propagationServers);
    }
    public interface ReputationServersCallback {
        void onReputationServersLoaded(List<DnsReputationServer> reputationServers);
    }
    public interface DnsServersCallback {
        void onDnsServersLoaded(ArrayList<DnsServer> dnsServers);
    }

    /**
     * Created lazily by getInstance; the cached lists live on it for as long as it is kept.
     */
    private static DnsServerRepository instance;
    private final ArrayList<DnsServer> dnsServers = new ArrayList<>();
    private final ArrayList<DnsPropagationServer> propagationServers = new ArrayList<>();
    private final ArrayList<DnsReputationServer> reputationServers = new ArrayList<>();

    private DnsServerRepository() {
    }

    public static DnsServerRepository getInstance() {
        if (instance == null) {
            instance = new DnsServerRepository();
        }
        return instance;
    }

    /**
     * Builds a new object from fixed addresses on each call, apart from the CSV data.
     */
    public DnsServer getCloudflareServer() {
        DnsServer dnsServer = new DnsServer();
        dnsServer.setServerName("Cloudflare DNS");
        dnsServer.setDns1IPv4("1.1.1.1");
        dnsServer.setDns2IPv4("1.0.0.1");
        dnsServer.setDns1IPv6("2606:4700:4700::1111");
        dnsServer.setDns2IPv6("2606:4700:4700::1001");
        return dnsServer;
    }

    /**
     * An empty list means not loaded yet; once one row is read the list counts as loaded, even if
     * later rows failed.
     */
    boolean hasPropagationServers(){
        return propagationServers.size()>0;
    }
    boolean hasReputationServers() {
        return reputationServers.size()>0;
    }
    boolean hasDnsServers() {
        return dnsServers.size()>0;
    }

    /**
     * Each row needs at least seven columns; a shorter row throws, the outer catch ends the read,
     * and the rows before it stay cached. The callback gets a read-only view of the cached list.
     */
    public void loadPropagationServers(Context context, PropagationServersCallback callback) {
        try {
            if (!hasPropagationServers()) {
                try (CSVReader csvDns = new CSVReader(LocalizationManager.toReader(context.getResources().openRawResource(R.raw.dns_servers_propgation)))) {
                String[] recordDns;
                while ((recordDns = csvDns.readNext()) != null) {
                    DnsPropagationServer dnsPropagationServer = new DnsPropagationServer(
                            recordDns[0],
                            recordDns[1],
                            recordDns[2],
                            recordDns[3],
                            recordDns[4],
                            recordDns[5],
                            recordDns[6]
                    );
                    propagationServers.add(dnsPropagationServer);
                }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (callback != null){
                callback.onPropagationServersLoaded(Collections.unmodifiableList(propagationServers));
            }
        }
    }

    /**
     * Same columns and failure handling as the propagation load, but the callback receives the
     * cached list itself, so any change it makes alters the cache.
     */
    public void loadReputationServers(Context context, ReputationServersCallback callback) {
        try {
            if (!hasReputationServers()) {
                try (CSVReader csvDns = new CSVReader(LocalizationManager.toReader(context.getResources().openRawResource(R.raw.dns_servers_reputation)))) {
                String[] recordDns;
                while ((recordDns = csvDns.readNext()) != null) {
                    DnsReputationServer dnsReputationServer = new DnsReputationServer();
                    dnsReputationServer.setServerName(recordDns[0]);
                    dnsReputationServer.setDns1IPv4(recordDns[1]);
                    dnsReputationServer.setDns2IPv4(recordDns[2]);
                    dnsReputationServer.setDns1IPv6(recordDns[3]);
                    dnsReputationServer.setDns2IPv6(recordDns[4]);
                    dnsReputationServer.setDnsServerWebsiteUrl(recordDns[5]);
                    dnsReputationServer.setDnsDomainName(recordDns[6]);
                    reputationServers.add(dnsReputationServer);
                }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (callback != null){
                callback.onReputationServersLoaded(reputationServers);
            }
        }
    }

    /**
     * Reads five columns per row. The lock lets concurrent async loads parse the file once: a
     * second caller waits, then finds the list filled. The callback runs on the loading thread and
     * gets the cached list itself.
     */
    private void loadDnsServers(Context context, DnsServersCallback callback){
        try {
            // Filled under the lock; the callback runs after it is released.
            synchronized (this) {
            if (!hasDnsServers()) {
                try (CSVReader csvDns = new CSVReader(LocalizationManager.toReader(context.getResources().openRawResource(R.raw.dns_servers)))) {
                String[] recordDns;
                while ((recordDns = csvDns.readNext()) != null) {
                    DnsServer dnsServer = new DnsServer();
                    dnsServer.setServerName(recordDns[0]);
                    dnsServer.setDns1IPv4(recordDns[1]);
                    dnsServer.setDns2IPv4(recordDns[2]);
                    dnsServer.setDns1IPv6(recordDns[3]);
                    dnsServer.setDns2IPv6(recordDns[4]);
                    dnsServers.add(dnsServer);
                }
                }
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (callback != null){
                callback.onDnsServersLoaded(dnsServers);
            }
        }
    }

    /**
     * Each call starts a new thread, so a callback that touches views must switch to the main
     * thread itself.
     */
    public void loadDnsServersAsync(Context context, DnsServersCallback callback) {
        new Thread(() -> loadDnsServers(context, callback)).start();
    }
}
