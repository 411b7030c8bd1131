/*
 * Turns input text into strings by running it through MessageDigest instances, codec helpers or
 * checksum classes. Most public methods pass a new digest object to digestToHex on each call.
 * The class has no fields, so no state carries from one call to the next. The checksum methods
 * return lowercase hex from Long.toHexString. Every method catches Exception, prints the trace and
 * returns the input unchanged, so a caller cannot tell a failure from an output that equals the
 * input.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import com.galvenix.pingmasternetworktools.network.crc.CrcCalculator;

import org.bouncycastle.jcajce.provider.digest.Blake2b;
import org.bouncycastle.jcajce.provider.digest.Blake2s;
import org.bouncycastle.jcajce.provider.digest.DSTU7564;
import org.bouncycastle.jcajce.provider.digest.GOST3411;
import org.bouncycastle.jcajce.provider.digest.Keccak;
import org.bouncycastle.jcajce.provider.digest.MD2;
import org.bouncycastle.jcajce.provider.digest.MD4;
import org.bouncycastle.jcajce.provider.digest.RIPEMD128;
import org.bouncycastle.jcajce.provider.digest.RIPEMD160;
import org.bouncycastle.jcajce.provider.digest.RIPEMD256;
import org.bouncycastle.jcajce.provider.digest.RIPEMD320;
import org.bouncycastle.jcajce.provider.digest.SHA3;
import org.bouncycastle.jcajce.provider.digest.SHA512;
import org.bouncycastle.jcajce.provider.digest.SM3;
import org.bouncycastle.jcajce.provider.digest.Skein;
import org.bouncycastle.jcajce.provider.digest.Tiger;
import org.bouncycastle.jcajce.provider.digest.Whirlpool;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

import org.apache.commons.codec.binary.Hex;

public class HashEncoder {

    /**
     * Digests the UTF-8 bytes of text, passes the digest through Hex.encodeHex and builds a String from
     * the result with the platform default charset. Any exception is printed and the input comes
     * back as it was, including a null text, which throws at getBytes.
     */
    private String digestToHex(MessageDigest md, String text) {
        try {
            byte[] messageDigest = md.digest(text.getBytes(StandardCharsets.UTF_8));
            return new String(Hex.encodeHex(messageDigest));
        } catch (Exception e) {
            e.printStackTrace();
            return text;
        }
    }

    /**
     * Each hash method differs only in the digest class it builds. A new instance per call means
     * no digest state is shared between calls.
     */
    public String ripemd128(String text) {
        return digestToHex(new RIPEMD128.Digest(), text);
    }

    public String ripemd160(String text) {
        return digestToHex(new RIPEMD160.Digest(), text);
    }

    public String ripemd256(String text) {
        return digestToHex(new RIPEMD256.Digest(), text);
    }

    public String ripemd320(String text) {
        return digestToHex(new RIPEMD320.Digest(), text);
    }

    /**
     * The DigestUtils methods share one shape: DigestUtils digests the text, the digest goes
     * through Hex.encodeHex, and on any exception the original text is returned from after the catch.
     */
    public String sha1(String text) {
        try {
            byte[] digestBytes = org.apache.commons.codec.digest.DigestUtils.sha1(text);
            return new String(Hex.encodeHex(digestBytes));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    public String sha224(String text) {
        try {
            // getInstance throws NoSuchAlgorithmException when no provider offers SHA-224, and the
            // catch then returns the input. Otherwise the digest is 28 bytes and follows the same
            // Hex.encodeHex path as digestToHex.
            MessageDigest md = MessageDigest.getInstance("SHA-224");
            byte[] messageDigest = md.digest(text.getBytes(StandardCharsets.UTF_8));
            return new String(Hex.encodeHex(messageDigest));
        } catch (Exception e) {
            e.printStackTrace();
            return text;
        }
    }

    public String sha256(String text) {
        try {
            byte[] digestBytes = org.apache.commons.codec.digest.DigestUtils.sha256(text);
            return new String(Hex.encodeHex(digestBytes));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    public String sha384(String text) {
        try {
            byte[] digestBytes = org.apache.commons.codec.digest.DigestUtils.sha384(text);
            return new String(Hex.encodeHex(digestBytes));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    public String sha3_224(String text) {
        return digestToHex(new SHA3.Digest224(), text);
    }

    public String sha3_256(String text) {
        return digestToHex(new SHA3.Digest256(), text);
    }

    public String sha3_384(String text) {
        return digestToHex(new SHA3.Digest384(), text);
    }

    public String sha3_512(String text) {
        return digestToHex(new SHA3.Digest512(), text);
    }

    /**
     * Same pattern as sha1, with DigestUtils.sha512.
     */
    public String sha512(String text) {
        try {
            byte[] digestBytes = org.apache.commons.codec.digest.DigestUtils.sha512(text);
            return new String(Hex.encodeHex(digestBytes));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    public String sha512_224(String text) {
        return digestToHex(new SHA512.DigestT224(), text);
    }

    public String sha512_256(String text) {
        return digestToHex(new SHA512.DigestT256(), text);
    }

    public String skein1024_1024(String text) {
        return digestToHex(new Skein.Digest_1024_1024(), text);
    }

    public String skein1024_384(String text) {
        return digestToHex(new Skein.Digest_1024_384(), text);
    }

    public String skein1024_512(String text) {
        return digestToHex(new Skein.Digest_1024_512(), text);
    }

    public String skein256_128(String text) {
        return digestToHex(new Skein.Digest_256_128(), text);
    }

    public String skein256_160(String text) {
        return digestToHex(new Skein.Digest_256_160(), text);
    }

    public String skein256_224(String text) {
        return digestToHex(new Skein.Digest_256_224(), text);
    }

    public String skein256_256(String text) {
        return digestToHex(new Skein.Digest_256_256(), text);
    }

    public String skein512_128(String text) {
        return digestToHex(new Skein.Digest_512_128(), text);
    }

    public String skein512_160(String text) {
        return digestToHex(new Skein.Digest_512_160(), text);
    }

    public String skein512_224(String text) {
        return digestToHex(new Skein.Digest_512_224(), text);
    }

    public String skein512_256(String text) {
        return digestToHex(new Skein.Digest_512_256(), text);
    }

    public String adler32Hex(String text) {
        try {
            // Unlike digestToHex, getBytes() here uses the platform default charset rather than
            // explicit UTF-8.
            byte[] bytes = text.getBytes();
            Adler32 checksum = new Adler32();
            checksum.update(bytes, 0, bytes.length);
            // Long.toHexString gives lowercase hex without leading zeros. An empty input leaves
            // Adler-32 at its start value 1 and returns "1". A value of 0x0a1b2c3d returns
            // "a1b2c3d", which is seven digits.
            return Long.toHexString(checksum.getValue());
        } catch (Exception e) {
            e.printStackTrace();
            return text;
        }
    }

    public String skein512_384(String text) {
        return digestToHex(new Skein.Digest_512_384(), text);
    }

    public String blake2b160(String text) {
        return digestToHex(new Blake2b.Blake2b160(), text);
    }

    public String skein512_512(String text) {
        return digestToHex(new Skein.Digest_512_512(), text);
    }

    public String blake2b256(String text) {
        return digestToHex(new Blake2b.Blake2b256(), text);
    }

    public String sm3(String text) {
        return digestToHex(new SM3.Digest(), text);
    }

    public String blake2b384(String text) {
        return digestToHex(new Blake2b.Blake2b384(), text);
    }

    public String tiger(String text) {
        return digestToHex(new Tiger.Digest(), text);
    }

    public String blake2b512(String text) {
        return digestToHex(new Blake2b.Blake2b512(), text);
    }

    public String whirlpool(String text) {
        return digestToHex(new Whirlpool.Digest(), text);
    }

    public String blake2s128(String text) {
        return digestToHex(new Blake2s.Blake2s128(), text);
    }

    public String blake2s160(String text) {
        return digestToHex(new Blake2s.Blake2s160(), text);
    }

    public String blake2s224(String text) {
        return digestToHex(new Blake2s.Blake2s224(), text);
    }

    public String blake2s256(String text) {
        return digestToHex(new Blake2s.Blake2s256(), text);
    }

    public String checksumHex(String text) {
        try {
            byte[] bytes = text.getBytes();
            // The CRC parameters come from CrcCalculator.CrcParams.params16. The long result is
            // printed in hex without zero padding, so outputs can be shorter than the CRC width.
            CrcCalculator calculator = new CrcCalculator(CrcCalculator.CrcParams.params16);
            long checksum = calculator.checksum(bytes);
            return Long.toHexString(checksum);
        } catch (Exception e) {
            e.printStackTrace();
            return text;
        }
    }

    public String crc32Hex(String text) {
        try {
            byte[] bytes = text.getBytes();
            CRC32 checksum = new CRC32();
            checksum.update(bytes, 0, bytes.length);
            // CRC32.getValue holds the unsigned 32-bit value in a long, so the hex is never
            // negative and has at most eight digits. An empty input gives 0 and returns "0".
            return Long.toHexString(checksum.getValue());
        } catch (Exception e) {
            e.printStackTrace();
            return text;
        }
    }

    /**
     * Like the earlier hash methods, these differ only in the digest class passed to
     * digestToHex.
     */
    public String dstu256(String text) {
        return digestToHex(new DSTU7564.Digest256(), text);
    }

    public String dstu384(String text) {
        return digestToHex(new DSTU7564.Digest384(), text);
    }

    public String dstu512(String text) {
        return digestToHex(new DSTU7564.Digest512(), text);
    }

    public String gost3411(String text) {
        return digestToHex(new GOST3411.Digest(), text);
    }

    public String gost3411_2012_256(String text) {
        return digestToHex(new GOST3411.Digest2012_256(), text);
    }

    public String gost3411_2012_512(String text) {
        return digestToHex(new GOST3411.Digest2012_512(), text);
    }

    public String keccak224(String text) {
        return digestToHex(new Keccak.Digest224(), text);
    }

    public String keccak256(String text) {
        return digestToHex(new Keccak.Digest256(), text);
    }

    public String keccak288(String text) {
        return digestToHex(new Keccak.Digest288(), text);
    }

    public String keccak384(String text) {
        return digestToHex(new Keccak.Digest384(), text);
    }

    public String keccak512(String text) {
        return digestToHex(new Keccak.Digest512(), text);
    }

    public String md2(String text) {
        return digestToHex(new MD2.Digest(), text);
    }

    public String md4(String text) {
        return digestToHex(new MD4.Digest(), text);
    }

    public String md5(String text) {
        try {
            // Same pattern as sha1, using DigestUtils.md5.
            byte[] digestBytes = org.apache.commons.codec.digest.DigestUtils.md5(text);
            return new String(Hex.encodeHex(digestBytes));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }
}
