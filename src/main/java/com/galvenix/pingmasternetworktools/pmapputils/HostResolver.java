/*
 * Resolves a host or address on a worker thread and reports related host names, canonical names
 * and IP addresses through the callback. startResolve sets the resolving flag and starts the
 * thread. resolveHost records the scheme-stripped input on IPHostConvert, looks up all addresses
 * and collects them into three sets that remove duplicates. It reports host names as type 1,
 * canonical names as type 2 and addresses as type 3 or 4, then calls onEmpty. The finally block
 * clears the flag when the run is still the current one.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.models.IPHostConvert;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;

public class HostResolver {

    private volatile boolean resolving;
    private volatile Thread worker;

    private void resolveHost(String host, CallbackContract.DmarcCallback callback) {
        try {
            IPHostConvert.setEnteredIpOrHost(HostUtils.stripHttpScheme(host));
            InetAddress[] addressArray = DnsLookup.resolveAllAddresses(HostUtils.stripHttpScheme(host));
            // If stopResolving runs during the lookup, nothing is reported, but onEmpty still
            // fires.
            if (resolving) {
                Set<String> hostNames = new HashSet<>();
                Set<String> canonicalHostNames = new HashSet<>();
                Set<String> ipAddresses = new HashSet<>();
                for (InetAddress singleAddress : addressArray) {
                    if (resolving) {
                        ipAddresses.add(singleAddress.getHostAddress());
                        if (!String.valueOf(singleAddress.getHostName()).equalsIgnoreCase(singleAddress.getHostAddress())) {
                            hostNames.add(singleAddress.getHostName());
                        }
                        if (!TextUtils.isEmpty(singleAddress.getCanonicalHostName())) {
                            // A canonical name is kept only when it is non-empty and differs from
                            // both the host name and the address.
                            if (!String.valueOf(singleAddress.getHostName()).equalsIgnoreCase(singleAddress.getCanonicalHostName())) {
                                if (!String.valueOf(singleAddress.getCanonicalHostName()).equalsIgnoreCase(singleAddress.getHostAddress())) {
                                    canonicalHostNames.add(singleAddress.getCanonicalHostName());
                                }
                            }
                        }
                    } else {
                        // A stop in the middle of the loop ends the run with onEmpty, and the
                        // finally block still clears the flag.
                        callback.onEmpty();
                        return;
                    }
                }
                for (String hostName : hostNames) {
                    IPHostConvert hostConvert = new IPHostConvert();
                    hostConvert.setIpOrHost(hostName);
                    hostConvert.setType(IPHostConvert.TYPE_HOST);
                    callback.onResult(hostConvert);
                }
                for (String canonicalHostName : canonicalHostNames) {
                    IPHostConvert hostConvert = new IPHostConvert();
                    hostConvert.setIpOrHost(canonicalHostName);
                    hostConvert.setType(IPHostConvert.TYPE_CANONICAL_HOST);
                    callback.onResult(hostConvert);
                }
                for (String ipAddress : ipAddresses) {
                    IPHostConvert hostConvert = new IPHostConvert();
                    hostConvert.setIpOrHost(ipAddress);
                    // Type 4 marks strings that ValidationUtils.isValidIpv6Address accepts, and type 3
                    // marks the rest.
                    hostConvert.setType(ValidationUtils.isValidIpv6Address(ipAddress) ? IPHostConvert.TYPE_IPV6 : IPHostConvert.TYPE_IPV4);
                    callback.onResult(hostConvert);
                }
            }
            callback.onEmpty();
        } catch (UnknownHostException e) {
            // The error carries code 5 and the host as it was entered, before the scheme is
            // stripped.
            callback.onError(5, host);
        } finally {
            if (worker == Thread.currentThread()) {
                stopResolving();
            }
        }
    }

    void startResolve(String host, CallbackContract.DmarcCallback<IPHostConvert> callback) {
        resolving = true;
        worker = new Thread(() -> resolveHost(host, callback));
        worker.start();
    }

    boolean isResolving() {
        return resolving;
    }

    void stopResolving() {
        // Interrupts only while a run is active, but clears the flag in every case. The flag is
        // what the checks in resolveHost read.
        if (worker != null && resolving) {
            worker.interrupt();
        }
        resolving = false;
    }
}
