/*
 * Hands out the colours of a palette in turn, one per new key, and gives a key that was seen
 * before the colour it got the first time, so each access point keeps its colour between scans.
 */
package com.galvenix.pingmasternetworktools.utils;

import java.util.HashMap;
import java.util.Map;

public class RoundRobinAssigner {
    private final int[] colors;
    private final Map<String, Integer> assigned = new HashMap<>();
    private int nextIndex;

    public RoundRobinAssigner(int[] colors) {
        this.colors = colors;
    }

    public int assign(String key) {
        Integer color = assigned.get(key);
        if (color == null) {
            color = colors[nextIndex];
            nextIndex = (nextIndex + 1) % colors.length;
            assigned.put(key, color);
        }
        return color;
    }
}
