package com.priraro.parser.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Decodes the API's order data for the pay SDKs: Base64 of UTF-8 JSON. */
public class DecodeUtils {
    public static String decode(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
