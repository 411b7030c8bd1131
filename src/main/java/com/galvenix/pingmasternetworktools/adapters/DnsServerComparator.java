/*
 * A single shared comparator for DnsServer objects that hands every comparison to
 * DnsServerAdapter2.access$1800, so the actual ordering rule lives there. It implements both
 * java.util.Comparator and j$.util.Comparator. Each chaining method passes this to the matching
 * Comparator$_CC helper, so reversed and thenComparing build on the same delegated compare.
 */
package com.galvenix.pingmasternetworktools.adapters;

import com.galvenix.pingmasternetworktools.models.DnsServer;

import j$.util.Comparator$_CC;

public final class DnsServerComparator implements java.util.Comparator, j$.util.Comparator {
    /**
     * The only instance; the private constructor stops any other from being made, so callers share
     * this one.
     */
    public static final com.galvenix.pingmasternetworktools.adapters.DnsServerComparator INSTANCE
            = new com.galvenix.pingmasternetworktools.adapters.DnsServerComparator();

    private DnsServerComparator() {
    }

    @Override
    public final int compare(Object obj, Object obj2) {

        {
            // Both arguments are cast to DnsServer first, so passing any other type throws
            // ClassCastException before the delegate is reached.
            return com.galvenix.pingmasternetworktools.adapters.DnsServerAdapter2
                    .access$1800((DnsServer) obj, (DnsServer) obj2);
        }
    }

    @Override // j$.util.Comparator
    public java.util.Comparator reversed() {
        return Comparator$_CC.$default$reversed(this);
    }

    @Override // j$.util.Comparator
    public java.util.Comparator thenComparing(j$.util.function.Function function) {
        return Comparator$_CC.$default$thenComparing(this, function);
    }

    @Override // j$.util.Comparator
    public java.util.Comparator thenComparing(j$.util.function.Function function, java.util.Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, function, comparator);
    }

    @Override // j$.util.Comparator
    public java.util.Comparator thenComparing(java.util.Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, comparator);
    }

    @Override // j$.util.Comparator
    public java.util.Comparator thenComparingDouble(j$.util.function.ToDoubleFunction toDoubleFunction) {
        return Comparator$_CC.$default$thenComparingDouble(this, toDoubleFunction);
    }

    @Override // j$.util.Comparator
    public java.util.Comparator thenComparingInt(j$.util.function.ToIntFunction toIntFunction) {
        return Comparator$_CC.$default$thenComparingInt(this, toIntFunction);
    }

    @Override // j$.util.Comparator
    public java.util.Comparator thenComparingLong(j$.util.function.ToLongFunction toLongFunction) {
        return Comparator$_CC.$default$thenComparingLong(this, toLongFunction);
    }
}
