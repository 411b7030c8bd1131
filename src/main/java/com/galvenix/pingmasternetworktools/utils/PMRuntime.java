/*
 * Run-time configuration that is not part of the source: the ipregistry API key used by the IP
 * lookup. No key ships with the app; it is read from the system property "ip_lookup_key" and is
 * empty when that is not set, in which case the lookup service rejects the request.
 */
package com.galvenix.pingmasternetworktools.utils;

public class PMRuntime {
    private static PMRuntime instance;

    private PMRuntime() {
    }

    public static synchronized PMRuntime getInstance() {
        if (instance == null) {
            instance = new PMRuntime();
        }
        return instance;
    }

    public String getIpLookupKeyPro() {
        return System.getProperty("ip_lookup_key", "");
    }
}
