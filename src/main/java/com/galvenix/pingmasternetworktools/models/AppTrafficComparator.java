/*
 * Stateless comparator for AppTrafficInfo objects, shared through one instance. compare casts both
 * arguments and passes them to AppTrafficInfo.Comparators.NAME_ASCENDING, which supplies the
 * ordering. The remaining methods build reversed or chained comparators through the Comparator
 * default methods, with this comparator as the base.
 */
package com.galvenix.pingmasternetworktools.models;

import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

import java.util.Comparator;

public final class AppTrafficComparator implements Comparator {
    /**
     * Single shared instance. The private constructor stops any other instance from being made,
     * and this works because the class holds no state.
     */
    public static final AppTrafficComparator INSTANCE = new AppTrafficComparator();

    private AppTrafficComparator() {
    }

    @Override
    public final int compare(Object o1, Object o2) {
        // Both casts throw ClassCastException if any other type reaches the sort, so only
        // collections of AppTrafficInfo should use this comparator.
        return AppTrafficInfo.Comparators.NAME_ASCENDING.compare((AppTrafficInfo) o1, (AppTrafficInfo) o2);
    }

    @Override
    public Comparator reversed() {
        return Comparator.super.reversed();
    }

    /**
     * Chained comparators keep this ordering as the primary key; the added key is consulted only
     * when this comparator returns zero.
     */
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
