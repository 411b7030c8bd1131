/*
 * Turns input text into strings by running it through MessageDigest instances, codec helpers or
 * checksum classes. Most public methods pass a new digest object to digestToBase64 on each call.
 * The class has no fields, so no state carries from one call to the next. The checksum methods
 * return lowercase hex from Long.toHexString. Every method catches Exception, prints the trace and
 * returns the input unchanged, so a caller cannot tell a failure from an output that equals the
 * input.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import com.galvenix.pingmasternetworktools.network.crc.CrcCalculator;

import j.a.a.a.a.a0;
import j.a.a.a.a.a1;
import j.a.a.a.a.b;
import j.a.a.a.a.b0;
import j.a.a.a.a.b1;
import j.a.a.a.a.c0;
import j.a.a.a.a.c_2;
import j.a.a.a.a.d0;
import j.a.a.a.a.d_2;
import j.a.a.a.a.e0;
import j.a.a.a.a.e_2;
import j.a.a.a.a.f_2;
import j.a.a.a.a.g0;
import j.a.a.a.a.g_2;
import j.a.a.a.a.h0;
import j.a.a.a.a.h_2;
import j.a.a.a.a.i_2;
import j.a.a.a.a.j0;
import j.a.a.a.a.j_2;
import j.a.a.a.a.k;
import j.a.a.a.a.l;
import j.a.a.a.a.n;
import j.a.a.a.a.n0;
import j.a.a.a.a.o;
import j.a.a.a.a.o0;
import j.a.a.a.a.p;
import j.a.a.a.a.p0;
import j.a.a.a.a.q;
import j.a.a.a.a.q0;
import j.a.a.a.a.r;
import j.a.a.a.a.r0;
import j.a.a.a.a.s;
import j.a.a.a.a.s0;
import j.a.a.a.a.t;
import j.a.a.a.a.t0;
import j.a.a.a.a.u;
import j.a.a.a.a.u0;
import j.a.a.a.a.v0;
import j.a.a.a.a.w;
import j.a.a.a.a.w0;
import j.a.a.a.a.x;
import j.a.a.a.a.x0;
import j.a.a.a.a.y;
import j.a.a.a.a.y0;
import j.a.a.a.a.z;
import j.a.a.a.a.z0;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

import org.apache.commons.codec.a.a_2;

public class HashEncoder {

    /**
     * Digests the UTF-8 bytes of text, passes the digest through a_2.d and builds a String from
     * the result with the platform default charset. Any exception is printed and the input comes
     * back as it was, including a null text, which throws at getBytes.
     */
    private String digestToBase64(MessageDigest md, String text) {
        try {
            byte[] messageDigest = md.digest(text.getBytes(StandardCharsets.UTF_8));
            return new String(a_2.d(messageDigest));
        } catch (Exception e) {
            e.printStackTrace();
            return text;
        }
    }

    /**
     * Each hash method differs only in the digest class it builds. A new instance per call means
     * no digest state is shared between calls.
     */
    public String hashA(String text) {
        return digestToBase64(new y(), text);
    }

    public String hashB(String text) {
        return digestToBase64(new z(), text);
    }

    public String hashC(String text) {
        return digestToBase64(new a0(), text);
    }

    public String hashD(String text) {
        return digestToBase64(new b0(), text);
    }

    /**
     * The decode methods share one shape: a codec helper turns text into bytes, those bytes go
     * through a_2.d, and on any exception the original text is returned from after the catch.
     */
    public String base64Decode(String text) {
        try {
            byte[] decodedBytes = org.apache.commons.codec.b.a_2.i(text);
            return new String(a_2.d(decodedBytes));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    public String sha224(String text) {
        try {
            // getInstance throws NoSuchAlgorithmException when no provider offers SHA-224, and the
            // catch then returns the input. Otherwise the digest is 28 bytes and follows the same
            // a_2.d path as digestToBase64.
            MessageDigest md = MessageDigest.getInstance("SHA-224");
            byte[] messageDigest = md.digest(text.getBytes(StandardCharsets.UTF_8));
            return new String(a_2.d(messageDigest));
        } catch (Exception e) {
            e.printStackTrace();
            return text;
        }
    }

    public String base32Decode(String text) {
        try {
            byte[] decodedBytes = org.apache.commons.codec.b.a_2.k(text);
            return new String(a_2.d(decodedBytes));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    public String base16Decode(String text) {
        try {
            byte[] decodedBytes = org.apache.commons.codec.b.a_2.m(text);
            return new String(a_2.d(decodedBytes));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    public String hashI(String text) {
        return digestToBase64(new c0(), text);
    }

    public String hashJ(String text) {
        return digestToBase64(new d0(), text);
    }

    public String hashK(String text) {
        return digestToBase64(new e0(), text);
    }

    /**
     * hashL and hashE1 both build b1, so they return the same string for the same input.
     */
    public String hashL(String text) {
        return digestToBase64(new b1(), text);
    }

    /**
     * Same decode pattern as base64Decode, with the o helper in place of i.
     */
    public String base58Decode(String text) {
        try {
            byte[] decodedBytes = org.apache.commons.codec.b.a_2.o(text);
            return new String(a_2.d(decodedBytes));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    public String hashN(String text) {
        return digestToBase64(new g0(), text);
    }

    public String hashO(String text) {
        return digestToBase64(new h0(), text);
    }

    public String hashP(String text) {
        return digestToBase64(new n0(), text);
    }

    public String hashQ(String text) {
        return digestToBase64(new o0(), text);
    }

    public String hashR(String text) {
        return digestToBase64(new p0(), text);
    }

    public String hashS(String text) {
        return digestToBase64(new q0(), text);
    }

    public String hashT(String text) {
        return digestToBase64(new r0(), text);
    }

    public String hashU(String text) {
        return digestToBase64(new s0(), text);
    }

    public String hashV(String text) {
        return digestToBase64(new t0(), text);
    }

    public String hashW(String text) {
        return digestToBase64(new u0(), text);
    }

    public String hashX(String text) {
        return digestToBase64(new v0(), text);
    }

    public String hashY(String text) {
        return digestToBase64(new w0(), text);
    }

    public String hashZ(String text) {
        return digestToBase64(new x0(), text);
    }

    public String adler32Hex(String text) {
        try {
            // Unlike digestToBase64, getBytes() here uses the platform default charset rather than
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

    public String hashA0(String text) {
        return digestToBase64(new y0(), text);
    }

    public String hashB0(String text) {
        return digestToBase64(new b(), text);
    }

    public String hashB1(String text) {
        return digestToBase64(new z0(), text);
    }

    public String hashC0(String text) {
        return digestToBase64(new c_2(), text);
    }

    public String hashC1(String text) {
        return digestToBase64(new j0(), text);
    }

    public String hashD0(String text) {
        return digestToBase64(new d_2(), text);
    }

    public String hashD1(String text) {
        return digestToBase64(new a1(), text);
    }

    public String hashE(String text) {
        return digestToBase64(new e_2(), text);
    }

    public String hashE1(String text) {
        return digestToBase64(new b1(), text);
    }

    public String hashF(String text) {
        return digestToBase64(new f_2(), text);
    }

    public String hashG(String text) {
        return digestToBase64(new g_2(), text);
    }

    public String hashH(String text) {
        return digestToBase64(new h_2(), text);
    }

    public String hashI0(String text) {
        return digestToBase64(new i_2(), text);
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
     * digestToBase64.
     */
    public String hashL0(String text) {
        return digestToBase64(new j_2(), text);
    }

    public String hashM(String text) {
        return digestToBase64(new k(), text);
    }

    public String hashN0(String text) {
        return digestToBase64(new l(), text);
    }

    public String hashO0(String text) {
        return digestToBase64(new p(), text);
    }

    public String hashP0(String text) {
        return digestToBase64(new n(), text);
    }

    public String hashQ0(String text) {
        return digestToBase64(new o(), text);
    }

    public String hashS0(String text) {
        return digestToBase64(new q(), text);
    }

    public String hashT0(String text) {
        return digestToBase64(new r(), text);
    }

    public String hashU0(String text) {
        return digestToBase64(new s(), text);
    }

    public String hashV0(String text) {
        return digestToBase64(new t(), text);
    }

    public String hashW0(String text) {
        return digestToBase64(new u(), text);
    }

    public String hashX0(String text) {
        return digestToBase64(new w(), text);
    }

    public String hashY0(String text) {
        return digestToBase64(new x(), text);
    }

    public String base85Decode(String text) {
        try {
            // Same decode pattern as base64Decode, using the g helper.
            byte[] decodedBytes = org.apache.commons.codec.b.a_2.g(text);
            return new String(a_2.d(decodedBytes));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }
}
