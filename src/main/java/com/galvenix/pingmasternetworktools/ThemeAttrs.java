/*
 * Fixed lists of resource attribute ids grouped into color, dimension and style arrays; the values
 * are plain ints that nothing here resolves.
 */
package com.galvenix.pingmasternetworktools;

public final class ThemeAttrs {
    /**
     * Each array is in ascending order, and no id appears in more than one array.
     */
    public static final int[] colorAttrs = {2130969268, 2130969272, 2130969282, 2130969285, 2130969287, 2130969288, 2130969293,
            2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969304, 2130969305, 2130969306, 2130969307,
            2130969311, 2130969312, 2130969313, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969324};
    public static final int[] dimenAttrs = {2130969269, 2130969271, 2130969274, 2130969275, 2130969277, 2130969278, 2130969279,
            2130969280, 2130969281, 2130969283, 2130969286, 2130969301, 2130969302, 2130969303, 2130969308, 2130969309,
            2130969310, 2130969322};
    public static final int[] styleAttrs = {2130969299, 2130969321};
}
