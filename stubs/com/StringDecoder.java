package com;

/** Stand-in for the obfuscator's string runtime: decodes nothing and gives one fixed placeholder for every call. */
public final class StringDecoder {
    public static String decode(byte[] data, String key) {
        return "#";
    }
}
