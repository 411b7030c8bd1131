/*
 * Stand-in for the licensing server (the Play Store's licensing service), which can't be had here.
 * It always refuses: every check is answered "not licensed" (response code 1), with no signed data.
 * The start command and the tests register it as the service that bindService reaches.
 */
package com.android.vending.licensing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public class RefusingLicensingService extends Service {
    private static final int NOT_LICENSED = 1;

    private final ILicensingService.Stub binder = new ILicensingService.Stub() {
        {
            attachInterface(this, "com.android.vending.licensing.ILicensingService");
        }

        @Override
        public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException {
            listener.verifyLicense(NOT_LICENSED, null, null);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
