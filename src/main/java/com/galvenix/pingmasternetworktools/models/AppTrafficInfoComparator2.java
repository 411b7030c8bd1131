/*
 * Sorts AppTrafficInfo objects by handing each pair to AppTrafficInfo.Comparators.access$2100 and
 * returning its result unchanged. One object implements both Comparator interfaces, so it fits
 * wherever either type is expected.
 */
package com.galvenix.pingmasternetworktools.models;

import j$.util.Comparator$_CC;
import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Comparator;

// Compares AppTrafficInfo entries through AppTrafficInfo.Comparators
public final class AppTrafficInfoComparator2 implements java.util.Comparator, j$.util.Comparator {
    /**
     * A single stateless instance; the private constructor keeps it the only one.
     */
    public static final AppTrafficInfoComparator2 INSTANCE = new AppTrafficInfoComparator2();

    private AppTrafficInfoComparator2() {}

    @Override
    public final int compare(Object obj, Object obj2) {
        return AppTrafficInfo.Comparators.access$2100((AppTrafficInfo) obj, (AppTrafficInfo) obj2);
    }

    @Override
    public Comparator reversed() {
        return Comparator$_CC.$default$reversed(this);
    }

    @Override
    public Comparator thenComparing(Function function) {
        return Comparator$_CC.$default$thenComparing(this, function);
    }

    @Override
    public Comparator thenComparing(Function function, Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, function, comparator);
    }

    @Override
    public Comparator thenComparing(Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, comparator);
    }

    @Override
    public Comparator thenComparingDouble(ToDoubleFunction function) {
        return Comparator$_CC.$default$thenComparingDouble(this, function);
    }

    @Override
    public Comparator thenComparingInt(ToIntFunction function) {
        return Comparator$_CC.$default$thenComparingInt(this, function);
    }

    @Override
    public Comparator thenComparingLong(ToLongFunction function) {
        return Comparator$_CC.$default$thenComparingLong(this, function);
    }
}
