/*
 * Binder interface that delivers an int result code and an optional Bundle across processes under
 * one descriptor string. a_3 is the receiving stub: l turns a raw IBinder into either the local
 * stub itself or an a_4 proxy, and onTransact unpacks transaction 1 into L0. a_4 packs L0's
 * arguments in the same order and sends them one-way, so the caller never waits for the receiver.
 */
package app.resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
    void L0(int resultCode, Bundle resultData) throws RemoteException;

    public static abstract class a_3 extends Binder implements IResultReceiver {
        private static final String DESCRIPTOR = "android.support.v4.os.IResultReceiver";

        public a_3() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in this process that already carries the descriptor
         * is returned as is, so calls skip parceling. Any other binder is wrapped in a proxy.
         */
        public static IResultReceiver l(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof IResultReceiver)) {
                return (IResultReceiver) queryLocalInterface;
            }
            return new a_4(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Only code 1 reaches L0. The interface query code is answered with the descriptor, and
         * any other code goes to the Binder default.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code == 1598968902) {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Reads the result code, then a presence flag: nonzero means a Bundle follows, and 0
            // gives a null Bundle.
            L0(data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
            return true;
        }

        private static class a_4 implements IResultReceiver {
            private IBinder a;

            a_4(IBinder binder) {
                this.a = binder;
            }

            public IBinder asBinder() {
                return this.a;
            }

            // Writes the same layout that onTransact reads: code, presence flag, then the bundle
            public void L0(int resultCode, Bundle resultData) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultCode);
                    if (resultData != null) {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // With the one-way flag and a null reply parcel, the call returns once the
                    // transaction is sent, and nothing comes back from L0.
                    this.a.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the obtained parcel goes back to the pool even when
                    // transact throws.
                    data.recycle();
                }
            }
        }
    }
}
