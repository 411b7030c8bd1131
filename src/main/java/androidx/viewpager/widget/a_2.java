/*
 * Base adapter that supplies page objects to a paging container: subclasses create items with h,
 * remove them with a, report the count with d and match views to items with i. Change notices go
 * through j, which first tells the one observer set by p and then every observer registered
 * through k. The ViewGroup overloads c, o and r forward to the deprecated View overloads b, n and
 * q, which do nothing by default.
 */
package androidx.viewpager.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class a_2 {
    private final DataSetObservable a = new DataSetObservable();
    /**
     * The single package-private observer: p replaces it and j reads it, both under this object's
     * lock.
     */
    private DataSetObserver b_3;

    public abstract Object h(ViewGroup container, int position);

    public void c(ViewGroup container) {
        b(container);
    }

    public int e(Object object) {
        return -1;
    }

    public Parcelable m() {
        return null;
    }

    public CharSequence f(int position) {
        return null;
    }

    public float g(int position) {
        return 1.0f;
    }

    /**
     * The private observer is notified before the public ones, so it sees every change first; a
     * null observer is skipped.
     */
    public void j() {
        synchronized (this) {
            DataSetObserver observer = this.b_3;
            if (observer != null) {
                observer.onChanged();
            }
        }
        this.a.notifyChanged();
    }

    public abstract void a(ViewGroup container, int position, Object object);

    public void o(ViewGroup container, int position, Object object) {
        n(container, position, object);
    }

    void p(DataSetObserver observer) {
        synchronized (this) {
            this.b_3 = observer;
        }
    }

    @Deprecated
    public void b(View view) {
    }

    public abstract int d();

    public abstract boolean i(View view, Object object);

    public void k(DataSetObserver observer) {
        this.a.registerObserver(observer);
    }

    public void s(DataSetObserver observer) {
        this.a.unregisterObserver(observer);
    }

    @Deprecated
    public void n(View view, int position, Object object) {
    }

    public void l(Parcelable parcelable, ClassLoader classLoader) {
    }

    public void r(ViewGroup container) {
        q(container);
    }

    @Deprecated
    public void q(View view) {
    }
}
