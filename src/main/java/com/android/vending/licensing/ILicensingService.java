/*
 * Client side of a licensing binder interface: g0 sends a long, a string and a listener binder as
 * transaction 1. l wraps a binder in the a_3 proxy, unless a matching local object already exists
 * in the same process. When the transaction is not handled, the proxy repeats the call on the
 * static default implementation returned by q, if one is set.
 */
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILicensingService extends IInterface {
    void g0(long value, String text, ILicenseResultListener listener) throws RemoteException;

    public static abstract class a_2 extends Binder implements ILicensingService {
        public static ILicensingService l(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.android.vending.licensing.ILicensingService");
            if (queryLocalInterface != null && (queryLocalInterface instanceof ILicensingService)) {
                return (ILicensingService) queryLocalInterface;
            }
            return new a_3(binder);
        }

        public static ILicensingService q() {
            return a_3.b;
        }

        private static class a_3 implements ILicensingService {
            public static ILicensingService b;
            private IBinder a;

            a_3(IBinder binder) {
                this.a = binder;
            }

            public IBinder asBinder() {
                return this.a;
            }

            public void g0(long value, String text, ILicenseResultListener listener) throws RemoteException {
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
                    if (this.a.transact(1, data, null, 1) || a_2.q() == null) {
                        return;
                    }
                    a_2.q().g0(value, text, listener);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
