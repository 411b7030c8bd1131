/*
 * A single shared comparator for DnsServer objects that orders them by measured time, the same
 * rule DnsServerAdapter2 sorts its list with. It implements java.util.Comparator. Each chaining
 * method hands this to the matching Comparator default, so reversed and thenComparing build on the
 * same compare.
 */
package com.galvenix.pingmasternetworktools.adapters;

import com.galvenix.pingmasternetworktools.models.DnsServer;

import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

public final class DnsServerComparator implements java.util.Comparator {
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
            // ClassCastException before the times are read.
            return Float.compare(((DnsServer) obj).getTime(), ((DnsServer) obj2).getTime());
        }
    }

    @Override
    public java.util.Comparator reversed() {
        return java.util.Comparator.super.reversed();
    }

    @Override
    public java.util.Comparator thenComparing(Function function) {
        return java.util.Comparator.super.thenComparing(function);
    }

    @Override
    public java.util.Comparator thenComparing(Function function, java.util.Comparator comparator) {
        return java.util.Comparator.super.thenComparing(function, comparator);
    }

    @Override
    public java.util.Comparator thenComparing(java.util.Comparator comparator) {
        return java.util.Comparator.super.thenComparing(comparator);
    }

    @Override
    public java.util.Comparator thenComparingDouble(ToDoubleFunction toDoubleFunction) {
        return java.util.Comparator.super.thenComparingDouble(toDoubleFunction);
    }

    @Override
    public java.util.Comparator thenComparingInt(ToIntFunction toIntFunction) {
        return java.util.Comparator.super.thenComparingInt(toIntFunction);
    }

    @Override
    public java.util.Comparator thenComparingLong(ToLongFunction toLongFunction) {
        return java.util.Comparator.super.thenComparingLong(toLongFunction);
    }
}
