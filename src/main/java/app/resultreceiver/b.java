/*
 * Parcelable result receiver. When it is written into a parcel it becomes a binder, and the copy
 * created from that parcel holds an IResultReceiver that points back at the original. Results sent
 * through that binder arrive in b_2.L0 and end in a, which subclasses override; the base a does
 * nothing.
 */
package app.resultreceiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint({"BanParcelableUsage"})
public class b implements Parcelable {
    public static final Creator<b> CREATOR = new Creator<b>() {
        public b createFromParcel(Parcel parcel) {
            return new b(parcel);
        }

        public b[] newArray(int size) {
            return new b[size];
        }
    };
    final Handler b = null;
    IResultReceiver c_4;

    class c_2 implements Runnable {
        final int b;
        final Bundle c;

        c_2(int resultCode, Bundle resultData) {
            this.b = resultCode;
            this.c = resultData;
        }

        public void run() {
            b.this.a(this.b, this.c);
        }
    }

    protected void a(int resultCode, Bundle resultData) {
    }

    public int describeContents() {
        return 0;
    }

    b(Parcel parcel) {
        // l turns the read binder into a local stub or a remote proxy; a null binder leaves c_4
        // null.
        this.c_4 = IResultReceiver.a_3.l(parcel.readStrongBinder());
    }

    public void writeToParcel(Parcel parcel, int flags) {
        synchronized (this) {
            if (this.c_4 == null) {
                // Created lazily under the lock, so repeated writes and concurrent writers share
                // one binder object.
                this.c_4 = new b_2();
            }
            parcel.writeStrongBinder(this.c_4.asBinder());
        }
    }

    class b_2 extends IResultReceiver.a_3 {
        b_2() {
        }

        public void L0(int resultCode, Bundle resultData) {
            Handler handler = b.this.b;
            if (handler != null) {
                handler.post(new c_2(resultCode, resultData));
            } else {
                // With no handler, a runs directly on the thread that delivered the transaction.
                b.this.a(resultCode, resultData);
            }
        }
    }
}
