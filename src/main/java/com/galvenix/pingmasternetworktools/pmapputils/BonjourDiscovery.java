/*
 * Finds services announced over multicast DNS on the local network with JmDNS and reports them
 * grouped by service type. start takes a multicast lock and, on a new thread, loads a table of
 * type titles before creating the JmDNS instance. Each type JmDNS reports gets this object as its
 * service listener, and each added service is resolved, turned into a BonjourInfo and filed under
 * its type. Discovery threads and the main thread share typeServices and bonjourTypes under this
 * object's lock, and each change posts copies to the listener through a Handler.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.galvenix.pingmasternetworktools.models.BonjourInfo;
import com.galvenix.pingmasternetworktools.models.BonjourType;
import com.galvenix.pingmasternetworktools.utils.AppLogger;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.ServiceTypeListener;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

public class BonjourDiscovery implements ServiceListener, ServiceTypeListener {
    /**
     * Assigned by the discovery thread in startDiscovery and cleared by stop on the caller's
     * thread, hence volatile; null until JmDNS.create returns and after stop.
     */
    private volatile JmDNS jmdns = null;
    /**
     * Set by stop so that startDiscovery, if it finishes after an early stop, closes the instance
     * it has just created.
     */
    private volatile boolean stopped;
    private WifiManager.MulticastLock multicastLock;
    private BonjourTypesListener bonjourTypesListener;
    /**
     * Service type to the services found for it, guarded by this object's lock; every list holds
     * at least one entry, since serviceAdded creates and fills a list under one lock and
     * serviceRemoved drops a list once it empties.
     */
    private final HashMap<String, ArrayList<BonjourInfo>> typeServices = new HashMap<>();
    /**
     * Per-type summary rebuilt from typeServices on each change; only copies of it leave the
     * class.
     */
    private final ArrayList<BonjourType> bonjourTypes = new ArrayList<>();
    /**
     * Maps a service type without its domain to a display title; replaced by the table the loader
     * hands to startDiscovery.
     */
    private HashMap<String, String> serviceNamesAndServiceTypes = new HashMap<>();

    /**
     * Receives, on the Handler's thread, copies of the type summaries and of each type's service
     * list after every change.
     */
    public interface BonjourTypesListener {

        void onTypesUpdated(ArrayList<BonjourType> bonjourTypes, HashMap<String, ArrayList<BonjourInfo>> typeServices);
    }


    /**
     * Called on JmDNS threads for each instance of a subscribed type. It asks JmDNS to resolve the
     * instance and then waits on the lookup for its details, outside the lock, so only the list
     * update holds it.
     */
    @Override
    public void serviceAdded(ServiceEvent event) {
        if (null == event || ValidationUtils.isPlaceholderValue(event.getType())) {
            return;
        }
        jmdns.requestServiceInfo(event.getType(), event.getName());
        ServiceInfo serviceInfo = event.getDNS().getServiceInfo(event.getType(), event.getName());
        // A service that does not resolve within the lookup timeout has no info to list.
        if (serviceInfo == null) {
            return;
        }
        BonjourInfo bonjourInfo = getBonjourInfo(serviceInfo);
        // Discovery threads change the lists while the main thread copies them in notifyListener.
        synchronized (this) {
            addTypeToList(event.getType());
            ArrayList<BonjourInfo> listServices = typeServices.get(event.getType());
            if (listServices != null)
                listServices.add(bonjourInfo);
            UpdateTypes();
        }

    }

    /**
     * Removal passes a BonjourInfo that carries only the key, so the match depends on how
     * BonjourInfo defines equality. A type whose last service goes is dropped from typeServices
     * and so leaves the summary, and listeners hear only about removals that actually happened.
     */
    @Override
    public synchronized void serviceRemoved(ServiceEvent event) {
        //unregister and update
        ArrayList<BonjourInfo> listServices = typeServices.get(event.getType());
        if (listServices != null) {
            ServiceInfo serviceInfo = event.getInfo();
            if (serviceInfo != null) {
                BonjourInfo bonjourInfo = new BonjourInfo();
                bonjourInfo.setKey(serviceInfo.getKey());
                if (listServices.remove(bonjourInfo)) {
                    if (listServices.size() == 0) {
                        typeServices.remove(event.getType());
                    }
                    UpdateTypes();
                }
            }
        }

    }

    /**
     * Only logs; serviceAdded fetches the resolved details itself.
     */
    @Override
    public void serviceResolved(ServiceEvent event) {
        AppLogger.log("Ping Master", "Resolve " + event.getInfo());
    }

    @Override
    public void subTypeForServiceTypeAdded(ServiceEvent event) {

    }

    /**
     * JmDNS reports each service type seen on the network here; subscribing this object as that
     * type's service listener is what leads to the serviceAdded and serviceRemoved calls.
     */
    @Override
    public void serviceTypeAdded(ServiceEvent event) {
        if (null == event || ValidationUtils.isPlaceholderValue(event.getType())) {
            return;
        }
        jmdns.addServiceListener(event.getType(), this);
    }

    /**
     * The multicast lock lets Wi-Fi deliver multicast packets to the app; with reference counting
     * off, the one release in stop frees it however often acquire ran. Discovery moves to a new
     * thread because loading the title table and creating JmDNS both block.
     */
    public void start(final Context context, BonjourTypesListener bonjourTypesListener) {
        this.bonjourTypesListener = bonjourTypesListener;
        WifiManager wifiManager = WifiUtils.getWifiManager(context);
        multicastLock = wifiManager.createMulticastLock("PMBonjourlock");
        multicastLock.setReferenceCounted(false);
        multicastLock.acquire();
        new Thread(() -> launchDiscovery(context)).start();
    }

    /**
     * stopped is set first: if JmDNS does not exist yet, startDiscovery sees the flag after
     * creating it and calls stop again. Listeners are removed for each type still in typeServices
     * before the instance is closed and cleared.
     */
    public synchronized void stop() {
        stopped = true;
        if (multicastLock != null)
            multicastLock.release();
        if (jmdns != null) {
            for (String type : typeServices.keySet()) {
                jmdns.removeServiceListener(type, this);
            }
            jmdns.removeServiceTypeListener(this);
            jmdns.unregisterAllServices();
            try {
                jmdns.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            jmdns = null;
        }
    }

    private void addTypeToList(String type) {
        ArrayList<BonjourInfo> listServices = typeServices.get(type);
        if (null == listServices) {
            listServices = new ArrayList<>();
            typeServices.put(type, listServices);
        }
    }

    private BonjourInfo getBonjourInfo(ServiceInfo serviceInfo) {
        BonjourInfo bonjourInfo = new BonjourInfo();
        bonjourInfo.setKey(serviceInfo.getKey());
        if (serviceInfo.getInet4Addresses() != null && serviceInfo.getInet4Addresses().length > 0) {
            InetAddress ipv4Add = serviceInfo.getInet4Addresses()[0];
            bonjourInfo.setIpv4(ipv4Add.getHostAddress());
            bonjourInfo.setHostname(ipv4Add.getHostName());
        }

        if (serviceInfo.getInet6Addresses() != null && serviceInfo.getInet6Addresses().length > 0) {
            InetAddress ipv6Add = serviceInfo.getInet6Addresses()[0];
            bonjourInfo.setIpv6(ipv6Add.getHostAddress());
            if ((ValidationUtils.isPlaceholderValue(bonjourInfo.getHostname()) || bonjourInfo.getHostname().equalsIgnoreCase(bonjourInfo.getIpv4()))
                    && (!ValidationUtils.isPlaceholderValue(ipv6Add.getHostName())) &&
                    (!ipv6Add.getHostName().equalsIgnoreCase(bonjourInfo.getIpv6())))
                bonjourInfo.setHostname(ipv6Add.getHostName());
        }

        bonjourInfo.setFullQualifiedName(serviceInfo.getQualifiedName());
        bonjourInfo.setServiceName(serviceInfo.getName());
        bonjourInfo.setServiceType(serviceInfo.getType());
        bonjourInfo.setPort(serviceInfo.getPort());
        bonjourInfo.setDomain(serviceInfo.getDomain());
        bonjourInfo.setProtocol(serviceInfo.getProtocol());
        bonjourInfo.setApplication(serviceInfo.getApplication());
        bonjourInfo.setInfo(serviceInfo.getNiceTextString());
        if (serviceNamesAndServiceTypes != null) {
            bonjourInfo.setServiceTypeTitle(serviceNamesAndServiceTypes.get(bonjourInfo.getServiceTypeWithoutDomain()));
        }
        return bonjourInfo;
    }

    /**
     * Runs as the loader's callback. On Wi-Fi JmDNS binds to the first IPv4 address from
     * DnsLookup, otherwise to the hotspot address from the system property or its default; with no
     * address JmDNS picks its own interface.
     */
    private void startDiscovery(Context context, HashMap mapServiceNamesAndServiceTypes) {
        serviceNamesAndServiceTypes = mapServiceNamesAndServiceTypes;
        try {
            InetAddress hostInetAddress;
            if (WifiUtils.isWifiEnabled(context))
                hostInetAddress = DnsLookup.getFirstIpv4Address();
            else
                hostInetAddress = InetAddress.getByName(System.getProperty("pm.bonjour.hotspot_address", "192.168.43.1"));
            if (hostInetAddress != null)
                jmdns = JmDNS.create(hostInetAddress, hostInetAddress.getHostName());
            else
                jmdns = JmDNS.create();
            // Added only after jmdns is assigned, since the callbacks it starts call jmdns.
            jmdns.addServiceTypeListener(this);
            // A stop that ran while the service names were loading found no instance to close.
            if (stopped) {
                stop();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void launchDiscovery(Context context) {
        com.galvenix.pingmasternetworktools.pmapputils.DnsServerRepository.getInstance().loadServiceNames(context, serviceTypesRetrieved -> startDiscovery(context, serviceTypesRetrieved));
    }

    /**
     * Bound to the Looper of the thread that builds this object, so notifyListener and the
     * listener run on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * The screens get copies, as discovery threads go on changing the lists.
     */
    private synchronized void notifyListener() {
        HashMap<String, ArrayList<BonjourInfo>> services = new HashMap<>();
        for (String type : typeServices.keySet())
            services.put(type, new ArrayList<>(typeServices.get(type)));
        bonjourTypesListener.onTypesUpdated(new ArrayList<>(bonjourTypes), services);
    }

    /**
     * Both callers hold this object's lock, so typeServices stays steady during the rebuild. Each
     * type's title comes from its first service. The notification is posted, not called, and
     * notifyListener retakes the lock to copy the state current when it runs.
     */
    private void UpdateTypes() {
        if (bonjourTypesListener != null) {
            bonjourTypes.clear();
            for (String type : typeServices.keySet()) {
                BonjourType bonjourType = new BonjourType();
                bonjourType.setType(type);
                ArrayList<BonjourInfo> listServices = typeServices.get(type);
                if (listServices != null && listServices.size() > 0) {
                    bonjourType.setTypeTitle(listServices.get(0).getServiceTypeTitle());
                    bonjourType.setNoOfServices(listServices.size());
                    bonjourType.setListServices(new ArrayList<>(listServices));
                }
                bonjourTypes.add(bonjourType);
            }
            handler.post(() -> notifyListener());
        }

    }
}
