/*
 * Stand-in for the support library's ViewCompat, which GraphView 4.2.2 calls (its support-v4 27.1.1
 * dependency is not served). It passes the call to the platform View.
 */
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
