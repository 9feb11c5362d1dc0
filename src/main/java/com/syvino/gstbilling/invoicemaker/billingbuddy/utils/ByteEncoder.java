package com.syvino.gstbilling.invoicemaker.billingbuddy.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * The app's text codec for the licence token: the UTF-8 bytes of a string framed as
 * "BE1." + URL-safe Base64 + "." + CRC-32 (8 hex digits). decode reads nothing back: its only
 * callers hand it the app's hidden strings, which are not decoded here, so it always throws
 * IllegalArgumentException and a caller that guards it with a catch keeps its earlier value.
 */
public class ByteEncoder {

    private static final String PREFIX = "BE1.";
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    /**
     * For example "abc" gives "BE1.YWJj.352441c2".
     */
    public String encode(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return PREFIX + Base64.encodeToString(bytes, FLAGS) + "." + crcHex(bytes);
    }

    /**
     * Always throws: the app's hidden strings are not decoded here.
     */
    public byte[] decode(String encoded) {
        throw new IllegalArgumentException("the app's hidden strings are not decoded here");
    }

    private static String crcHex(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes, 0, bytes.length);
        return String.format(Locale.ROOT, "%08x", crc.getValue());
    }
}
