/*
 * Prepares the Robolectric host the way a device would be: the manifest's content providers are
 * created (Picasso gets its context from its provider), and the licence-server stand-in
 * (stubs/.../RefusingLicensingService, which always answers "not licensed") is registered as the
 * service that LicenseVerification's bindService reaches.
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

    @SuppressWarnings("unchecked")
    public static void prepare(Application app) throws Exception {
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
