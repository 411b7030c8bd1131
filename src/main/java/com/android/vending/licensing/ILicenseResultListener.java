/*
 * Receiving stub for licensing results. The other side calls transaction 1 on this binder, and
 * onTransact reads an int and two strings in that order and passes them to verifyLicense, which subclasses
 * implement. The constructor attaches the descriptor, so queryLocalInterface in the same process
 * returns this object.
 */
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILicenseResultListener extends IInterface {
    void verifyLicense(int code, String data, String extra) throws RemoteException;

    public static abstract class Stub extends Binder implements ILicenseResultListener {
        public Stub() {
            attachInterface(this, "com.android.vending.licensing.ILicenseResultListener");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                // Answers the interface query code with the descriptor; other unknown codes fall
                // through to Binder.
                if (code == 1598968902) {
                    reply.writeString("com.android.vending.licensing.ILicenseResultListener");
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("com.android.vending.licensing.ILicenseResultListener");
            // The read order must match the sender's write order: int first, then the two strings.
            verifyLicense(data.readInt(), data.readString(), data.readString());
            return true;
        }
    }
}
