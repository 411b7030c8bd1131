/*
 * Stateless comparator for AppTrafficInfo objects, shared through one instance. compare casts both
 * arguments and passes them to AppTrafficInfo.Comparators.access$2200, which supplies the
 * ordering. The remaining methods build reversed or chained comparators through the Comparator$_CC
 * helpers, with this comparator as the base.
 */
package com.galvenix.pingmasternetworktools.models;

import j$.util.Comparator$_CC;
import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Comparator;

public final class AppTrafficComparator implements Comparator, j$.util.Comparator {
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
        return AppTrafficInfo.Comparators.access$2200((AppTrafficInfo) o1, (AppTrafficInfo) o2);
    }

    @Override
    public Comparator reversed() {
        return Comparator$_CC.$default$reversed(this);
    }

    /**
     * Chained comparators keep this ordering as the primary key; the added key is consulted only
     * when this comparator returns zero.
     */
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
