/*
 * Every method returns its text argument unchanged: the key is never read, null text comes back as
 * null, and no state is kept, so calls with any key and in any order give the same result.
 */
package com.lormeto.cyfsecurity;

/**
 * The SDK keeps its strings hidden and passes them through these methods. No decoding is done here:
 * each method gives back the text it is handed.
 */
public final class StringDecoder {
    /**
     * Private, so the class is used only through its static methods.
     */
    private StringDecoder() {
    }

    /**
     * The other methods have the same body, so switching a caller between them changes nothing.
     */
    public static String decode(String text, int key) {
        return text;
    }

    public static String decrypt(String text, int key) {
        return text;
    }

    public static String unmask(String text, int key) {
        return text;
    }

    public static String unscramble(String text, int key) {
        return text;
    }

    public static String reveal(String text, int key) {
        return text;
    }

    public static String deobfuscate(String text, int key) {
        return text;
    }

    public static String decodeAlternate(String text, int key) {
        return text;
    }

    public static String decodePrimary(String text, int key) {
        return text;
    }

    public static String decodeSecondary(String text, int key) {
        return text;
    }

    public static String decodeTertiary(String text, int key) {
        return text;
    }

    public static String decodeQuaternary(String text, int key) {
        return text;
    }

    public static String decodeFirstScheme(String text, int key) {
        return text;
    }

    public static String decodeSecondScheme(String text, int key) {
        return text;
    }

    public static String decodeThirdScheme(String text, int key) {
        return text;
    }

    public static String decodeFourthScheme(String text, int key) {
        return text;
    }

    public static String decodeA(String text, int key) {
        return text;
    }

    public static String decodeB(String text, int key) {
        return text;
    }

    public static String decodeC(String text, int key) {
        return text;
    }

    public static String decodeD(String text, int key) {
        return text;
    }

    public static String decodeString(String text, int key) {
        return text;
    }

    public static String decodeText(String text, int key) {
        return text;
    }

    public static String decodeLabel(String text, int key) {
        return text;
    }

    public static String decodeValue(String text, int key) {
        return text;
    }

    public static String decodeLiteral(String text, int key) {
        return text;
    }

    public static String decodeMessage(String text, int key) {
        return text;
    }

    public static String decodeName(String text, int key) {
        return text;
    }
}
