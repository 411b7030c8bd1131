/*
 * HashEncoder against published test vectors: the digest rows (through commons-codec and the
 * BouncyCastle digests, lowercase hex) for "abc" and the checksum rows (CRC-16, CRC-32,
 * Adler-32, unpadded hex) for the usual check string "123456789".
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HashEncoderTest {
    private final HashEncoder encoder = new HashEncoder();

    @Test
    public void digestsOfAbcMatchKnownVectors() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", encoder.md5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", encoder.sha1("abc"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", encoder.sha256("abc"));
        assertEquals("3a985da74fe225b2045c172d6bd390bd855f086e3e9d525b46bfe24511431532", encoder.sha3_256("abc"));
        assertEquals("b751850b1a57168a5693cd924b6b096e08f621827444f70d884f5d0240d2712e"
                + "10e116e9192af3c91a7ec57647e3934057340b4cf408d5a56592f8274eec53f0", encoder.sha3_512("abc"));
        assertEquals("8eb208f7e05d987a9b044a8e98c6b087f15a0bfc", encoder.ripemd160("abc"));
        assertEquals("4e2448a4c6f486bb16b6562c73b4020bf3043e3a731bce721ae1b303d97e6d4c"
                + "7181eebdb6c57e277d0e34957114cbd6c797fc9d95d8b582d225292076d4eef5", encoder.whirlpool("abc"));
        assertEquals("a448017aaf21d8525fc10ae87aa6729d", encoder.md4("abc"));
    }

    @Test
    public void checksumsOfCheckStringMatchKnownVectors() {
        assertEquals("bb3d", encoder.checksumHex("123456789"));
        assertEquals("cbf43926", encoder.crc32Hex("123456789"));
        assertEquals("91e01de", encoder.adler32Hex("123456789"));
    }
}
