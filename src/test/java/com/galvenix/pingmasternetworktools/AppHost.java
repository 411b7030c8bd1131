/*
 * Prepares the Robolectric host the way a device would be: the manifest's content providers are
 * created (Picasso gets its context from its provider), Retrofit delivers on the main thread (it
 * picks that platform when it sees the Dalvik VM), and the licence-server stand-in
 * (stubs/.../RefusingLicensingService, which always answers "not licensed") is registered as the
 * service that LicenseVerification's bindService reaches. The outside services the app names are
 * pointed at this machine (a closed port) unless a test points them at its own local peer.
 */
package com.galvenix.pingmasternetworktools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.android.vending.licensing.RefusingLicensingService;

import org.robolectric.Robolectric;

public final class AppHost {
    private AppHost() {
    }

    private static final String[][] LOCAL_SERVICES = {
            {"pm.ipify.url", "http://127.0.0.1:9/"},
            {"pm.ipregistry.url", "http://127.0.0.1:9/%s?key=%s"},
            {"pm.extremeip.url", "http://127.0.0.1:9/%s"},
            {"pm.geolocation.url", "http://127.0.0.1:9/%s"},
            {"pm.favicon.url", "http://127.0.0.1:9/?domain="},
            {"pm.dmarc.resolver", "127.0.0.1"},
            {"pm.internet.check.host", "127.0.0.1"},
            {"pm.lan.subnet", "127.0.0.0/30"},
            {"pm.bonjour.hotspot_address", "127.0.0.1"},
            {"upnp.ssdp.address", "127.0.0.1"},
    };

    @SuppressWarnings("unchecked")
    public static void prepare(Application app) throws Exception {
        for (String[] service : LOCAL_SERVICES) {
            if (System.getProperty(service[0]) == null) {
                System.setProperty(service[0], service[1]);
            }
        }
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        Class.forName("retrofit2.Platform", true, AppHost.class.getClassLoader());
        System.setProperty("java.vm.name", vm);

        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
        Intent intent = new Intent("com.android.vending.licensing.ILicensingService").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", RefusingLicensingService.class.getName()),
                Robolectric.setupService(RefusingLicensingService.class).onBind(intent));
    }
}
