/*
 * Resolves network and location details for an IP address through a chain of remote lookups, with
 * results cached in DatabaseManager. lookupCurrentIp stores the callback and service in fields and
 * fetches the public IP. It returns a cached entry when one exists; otherwise it calls
 * lookupIpRegistry, which moves on to fallbackExtremeLookup when the answer is incomplete or the
 * request fails. Chain results pass through deliverResult, which saves and then reports them.
 * lookupIp also overwrites the shared fields, so one instance should run one lookup at a time.
 */
package com.galvenix.pingmasternetworktools.api;

import android.content.Context;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.models.IPLookupInfo;
import com.galvenix.pingmasternetworktools.models.geoapi.ExtIPInfo;
import com.galvenix.pingmasternetworktools.models.geoapi.GeoIP;
import com.galvenix.pingmasternetworktools.models.geoapi.IPReg;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.utils.PMRuntime;

import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Chain of IP lookups for multiple API services
 */
public class IpLookup {
    /**
     * Read by the private chain methods, which take no callback or service of their own.
     */
    private IpLookupCallback callback;
    private IpApiService service;

    public interface IpLookupCallback {
        void onResult(IPLookupInfo ipLookupInfo);

        void onError(Throwable throwable);
    }

    public void lookupGeoLocation(final IpApiService service, final IpLookupCallback callback, String ip) {
        // With a null callback or an address that ValidationUtils rejects, nothing is requested
        // and nothing is reported.
        if (callback == null) return;
        if (!ValidationUtils.isValidHost(ip)) return;
        service.getGeoIp(String.format(System.getProperty("pm.geolocation.url", "http://geolocation-db.com/json/%s"), ip)).enqueue(new Callback<GeoIP>() {

            @Override
            public void onResponse(Call<GeoIP> call, Response<GeoIP> response) {
                final GeoIP geoIP = response.body();
                // A missing body or an empty country code ends here without any callback, so
                // callers only hear back on a usable result or through onError.
                if (geoIP == null
                        || TextUtils.isEmpty(geoIP.getCountryCode())) {
                    return;
                }
                callback.onResult(new IPLookupInfo(geoIP));
            }

            @Override
            public void onFailure(Call<GeoIP> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Fetchs current user IP from www.ipify.org, will lookup IPRegistry for details
     */
    public void lookupCurrentIp(Context context, IpApiService service, IpLookupCallback callback) {
        this.callback = callback;
        this.service = service;
        fetchIpFromIpify(context);
    }

    public Call<IPReg> lookupIp(IpApiService service, IpLookupCallback callback, String ip) {
        // The returned Call lets the caller cancel the request. Results from this path are not
        // cached.
        Call<IPReg> call = service.getIpRegistry(String.format(System.getProperty("pm.ipregistry.url", "https://api.ipregistry.co/%s?key=%s"), ip, PMRuntime.getInstance().getIpLookupKeyPro()));
        this.service = service;
        this.callback = callback;
        call.enqueue(new Callback<IPReg>() {
            @Override
            public void onResponse(Call<IPReg> call, Response<IPReg> response) {
                IPReg ipreg = response.body();
                // An incomplete answer is reported through onResult as an IPLookupInfo marked
                // failed. onError is kept for transport failures.
                if (ipreg == null
                        || ipreg.getConnection() == null
                        || TextUtils.isEmpty(ipreg.getConnection().getOrganization())) {
                    IPLookupInfo failedInfo = new IPLookupInfo();
                    failedInfo.setFailed(true);
                    callback.onResult(failedInfo);
                } else {
                    callback.onResult(new IPLookupInfo(ipreg));
                }
            }

            @Override
            public void onFailure(Call<IPReg> call, Throwable t) {
                callback.onError(t);
            }
        });
        return call;
    }

    private void lookupIpRegistry(final Context context, String ip) {
        // ip may be empty after fetchIpFromIpify fails, and the request path then carries no
        // address.
        service.getIpRegistry(String.format(System.getProperty("pm.ipregistry.url", "https://api.ipregistry.co/%s?key=%s"), ip, PMRuntime.getInstance().getIpLookupKeyPro())).enqueue(new Callback<IPReg>() {
            @Override
            public void onResponse(Call<IPReg> call, Response<IPReg> response) {
                IPReg result = response.body();
                // A usable answer needs a location, a connection and a non-empty organization.
                // Anything less, like a network failure, moves on to fallbackExtremeLookup instead
                // of reporting an error.
                if (result == null
                        || result.getLocation() == null
                        || result.getConnection() == null
                        || TextUtils.isEmpty(result.getConnection().getOrganization())) {
                    fallbackExtremeLookup(context);
                } else {
                    deliverResult(context, new IPLookupInfo(result));
                }
            }

            @Override
            public void onFailure(Call<IPReg> call, Throwable t) {
                fallbackExtremeLookup(context);
            }
        });
    }

    private void fetchIpFromIpify(final Context context) {
        service.getIpify(System.getProperty("pm.ipify.url", "https://api.ipify.org/")).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody result = response.body();
                String ip = "";
                try {
                    if (result != null) {
                        ip = result.string();
                    }

                    if (!TextUtils.isEmpty(ip)) {
                        IPLookupInfo lookupInfo = DatabaseManager.getInstance(context).getCachedIpLookup(ip);
                        // A cache hit ends the chain with no network lookup and skips
                        // deliverResult, so the cached entry is not saved again.
                        if (lookupInfo != null) {
                            callback.onResult(lookupInfo); // return result from cache
                            return;
                        }
                    } else {
                        // isEmpty is also true for null, so a null reply becomes an empty string
                        // before it goes into the registry URL.
                        ip = "";
                    }
                } catch (IOException e) {
                    // The IOException is only logged; the chain still continues to
                    // lookupIpRegistry with whatever ip held.
                    e.printStackTrace();
                }
                lookupIpRegistry(context, ip);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                // Even when the public IP cannot be fetched, the chain goes on with an empty
                // address rather than reporting an error.
                lookupIpRegistry(context, "");
            }
        });
    }

    private void fallbackExtremeLookup(final Context context) {
        // The format inserts an empty string, so this request never names an address.
        service.getExtremeIp(String.format(System.getProperty("pm.extremeip.url", "https://extreme-ip-lookup.com/json/%s"), "")).enqueue(new Callback<ExtIPInfo>() {
            @Override
            public void onResponse(Call<ExtIPInfo> call, Response<ExtIPInfo> response) {
                ExtIPInfo result = response.body();
                // With no body, or with an empty ISP, the chain stops here and neither callback
                // method is called.
                if (result != null && !TextUtils.isEmpty(result.getIsp())) {
                    IPLookupInfo ipLookupInfo = new IPLookupInfo(result);
                    deliverResult(context, ipLookupInfo);
                }
            }

            @Override
            public void onFailure(Call<ExtIPInfo> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    private void deliverResult(Context context, IPLookupInfo result) {
        // A result is saved only when context and result are non-null and no entry exists for its
        // IP address, so repeat lookups keep the first stored row. The callback runs in every
        // case, even with a null result.
        if (context != null && result != null) {
            if (!DatabaseManager.getInstance(context).ipLookupExists(result.getIpAddress())) {
                DatabaseManager.getInstance(context).saveIpLookup(result);
            }
        }
        callback.onResult(result);
    }

}
