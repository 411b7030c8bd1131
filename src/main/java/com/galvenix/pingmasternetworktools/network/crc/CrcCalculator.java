/*
 * Table-driven CRC over a byte array for one parameter set (width, polynomial, initial value,
 * input/output reflection, final XOR). The 256-entry table is built once in the constructor, so
 * one instance can checksum any number of arrays. CrcParams holds the named parameter sets.
 */
package com.galvenix.pingmasternetworktools.network.crc;

public class CrcCalculator {
    private final CrcParams params;
    private final long[] table = new long[256];
    private final long mask;

    public CrcCalculator(CrcParams params) {
        this.params = params;
        this.mask = params.width == 64 ? -1L : (1L << params.width) - 1;
        // The table is built for a register that shifts left (MSB first); reflected inputs are
        // turned around byte by byte in checksum instead.
        long topBit = 1L << (params.width - 1);
        for (int i = 0; i < 256; i++) {
            long crc = ((long) i) << (params.width - 8);
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & topBit) != 0 ? (crc << 1) ^ params.polynomial : crc << 1;
            }
            table[i] = crc & mask;
        }
    }

    public long checksum(byte[] bytes) {
        long crc = params.init & mask;
        for (byte b : bytes) {
            int value = b & 0xFF;
            if (params.reflectIn) {
                value = (int) reflect(value, 8);
            }
            int index = (int) ((crc >>> (params.width - 8)) ^ value) & 0xFF;
            crc = ((crc << 8) ^ table[index]) & mask;
        }
        if (params.reflectOut) {
            crc = reflect(crc, params.width);
        }
        return (crc ^ params.xorOut) & mask;
    }

    private static long reflect(long value, int bits) {
        long result = 0;
        for (int i = 0; i < bits; i++) {
            if ((value & (1L << i)) != 0) {
                result |= 1L << (bits - 1 - i);
            }
        }
        return result;
    }

    /**
     * One CRC algorithm in the usual catalogue form. params16 is CRC-16 (ARC): polynomial 0x8005,
     * start 0, reflected in and out, no final XOR; its check value for "123456789" is 0xBB3D.
     */
    public static class CrcParams {
        public static final CrcParams params16 = new CrcParams(16, 0x8005, 0x0000, true, true, 0x0000);

        final int width;
        final long polynomial;
        final long init;
        final boolean reflectIn;
        final boolean reflectOut;
        final long xorOut;

        public CrcParams(int width, long polynomial, long init, boolean reflectIn, boolean reflectOut, long xorOut) {
            this.width = width;
            this.polynomial = polynomial;
            this.init = init;
            this.reflectIn = reflectIn;
            this.reflectOut = reflectOut;
            this.xorOut = xorOut;
        }
    }
}
