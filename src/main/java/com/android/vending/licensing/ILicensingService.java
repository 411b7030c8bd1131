/*
 * Client side of a licensing binder interface: checkLicense sends a long, a string and a listener binder as
 * transaction 1. asInterface wraps a binder in the Proxy, unless a matching local object already exists
 * in the same process. When the transaction is not handled, the proxy repeats the call on the
 * static default implementation returned by getDefaultImpl, if one is set.
 */
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILicensingService extends IInterface {
    void checkLicense(long value, String text, ILicenseResultListener listener) throws RemoteException;

    public static abstract class Stub extends Binder implements ILicensingService {
        public static ILicensingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.android.vending.licensing.ILicensingService");
            if (queryLocalInterface != null && (queryLocalInterface instanceof ILicensingService)) {
                return (ILicensingService) queryLocalInterface;
            }
            return new Proxy(binder);
        }

        public static ILicensingService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements ILicensingService {
            public static ILicensingService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void checkLicense(long value, String text, ILicenseResultListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.vending.licensing.ILicensingService");
                    data.writeLong(value);
                    data.writeString(text);
                    // A null listener is written as a null binder, so the other side receives no
                    // callback object.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Flag 1 makes the call one-way. A false result from transact means nothing
                    // handled it, and only then is the fallback tried.
                    if (this.mRemote.transact(1, data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().checkLicense(value, text, listener);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
