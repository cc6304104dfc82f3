/*
 * Stand-in for the app's native DopenSsl library (com.xiqu.delete2019818), not the real library.
 * It does NOT decode or decrypt anything: both methods return their input bytes unchanged.
 */
package com.xiqu.delete2019818;

public class DopenSsl {
    private DopenSsl() {
    }

    /** Returns data unchanged (no decoding). */
    public static byte[] commenDecodeByAES(String key, byte[] data) {
        return data;
    }

    /** Returns data unchanged (no decryption). */
    public static byte[] decodeByAES(byte[] key, byte[] iv, byte[] data) {
        return data;
    }
}
