/*
 * Sorts AppTrafficInfo objects by handing each pair to AppTrafficInfo.Comparators.RECEIVED_DESCENDING and
 * returning its result unchanged.
 */
package com.galvenix.pingmasternetworktools.models;

import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

import java.util.Comparator;

// Compares AppTrafficInfo entries through AppTrafficInfo.Comparators
public final class AppTrafficInfoComparator2 implements java.util.Comparator {
    /**
     * A single stateless instance; the private constructor keeps it the only one.
     */
    public static final AppTrafficInfoComparator2 INSTANCE = new AppTrafficInfoComparator2();

    private AppTrafficInfoComparator2() {}

    @Override
    public final int compare(Object obj, Object obj2) {
        return AppTrafficInfo.Comparators.RECEIVED_DESCENDING.compare((AppTrafficInfo) obj, (AppTrafficInfo) obj2);
    }

    @Override
    public Comparator reversed() {
        return Comparator.super.reversed();
    }

    @Override
    public Comparator thenComparing(Function function) {
        return Comparator.super.thenComparing(function);
    }

    @Override
    public Comparator thenComparing(Function function, Comparator comparator) {
        return Comparator.super.thenComparing(function, comparator);
    }

    @Override
    public Comparator thenComparing(Comparator comparator) {
        return Comparator.super.thenComparing(comparator);
    }

    @Override
    public Comparator thenComparingDouble(ToDoubleFunction function) {
        return Comparator.super.thenComparingDouble(function);
    }

    @Override
    public Comparator thenComparingInt(ToIntFunction function) {
        return Comparator.super.thenComparingInt(function);
    }

    @Override
    public Comparator thenComparingLong(ToLongFunction function) {
        return Comparator.super.thenComparingLong(function);
    }
}
