/*
 * Layers string helpers on commons-lang3 StringUtils: a blank check limited to four whitespace
 * characters, null-safe equality, a null-tolerant join, and MD5 hex digests of files, strings and
 * byte arrays that share one hex encoder.
 */
package com.example.threelibrary.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StringUtils extends org.apache.commons.lang3.StringUtils {
    /**
     * Hides the inherited isBlank: only space, tab, carriage return and line feed count as blank,
     * so other whitespace such as a form feed makes the text non-blank.
     */
    public static boolean isBlank(CharSequence cs) {
        if (cs == null || "".equals(cs)) return true;
        for (int i = 0; i < cs.length(); i++) {
            char c = cs.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') return false;
        }
        return true;
    }

    public static boolean isEqual(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return true;
        }
        if (s1 != null && s2 != null) {
            return s1.equals(s2);
        } else {
            return false;
        }
    }

    /**
     * Takes a String, so it overloads the inherited isNotBlank(CharSequence), and it uses the
     * narrower isBlank above.
     */
    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    public static String join(String[] array, String separator) {
        int separatorLength = separator.length();

        if (array.length == 0) {
            return "";
        } else if (array.length == 1) {
            // A lone null becomes an empty string; a lone element is returned as is, with no
            // separator.
            if (array[0] == null) {
                return "";
            }
            return array[0];
        }
        // The first pass sums element lengths and separators to size the buffer exactly: {"a",
        // null, "bc"} with "," gives 1+1+0+1+2 = 5 and the result "a,,bc".
        int len = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null) {
                len += array[i].length();
            }
            if (i < array.length - 1) {
                len += separatorLength;
            }
        }
        StringBuffer list = new StringBuffer(len);

        for (int i = 0; i < array.length; i++) {
            if (array[i] != null) {
                list.append(array[i]);
            }
            if (i < array.length - 1) {
                list.append(separator);
            }
        }
        return list.toString();
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, len = bytes.length; i < len; i++) {
            int number = bytes[i];
            // Maps the signed byte to 0..255, so -1 becomes 255, written "ff".
            if (number < 0) {
                number += 256;
            }

            // Pads to two digits, so 10 becomes "0a".
            if (number < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(number));
        }
        return sb.toString();
    }

    public static String md5OfFile(File file) {
        String value = null;
        // Directories and missing paths give null.
        if (!file.isFile()) {
            return null;
        }
        //使用MD5加密
        MessageDigest digest;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);

            // Feeds the file in 1024-byte chunks, so a file of any size is hashed without being
            // loaded whole.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();

        } catch (Exception e) {
            // Any read or digest failure yields null, the same as a non-file.
            e.printStackTrace();
            return null;
        }
        // Two hex digits a byte, so the digest always gives 32 characters.
        value = bytesToHex(digest.digest());

        return value;
    }

    /**
     * 对字符进行md5
     *
     * @param plainText
     * @return
     */
    public static String md5String(String plainText) {
        String md5 = "";
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.reset();
            // Hashes the UTF-8 bytes; if that encoding is refused, the method returns the empty
            // string it started with.
            mdInst.update(plainText.getBytes("utf-8"));
            byte bt[] = mdInst.digest();
            md5 = bytesToHex(bt);

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * 加密字节数据
     *
     * @param plainBytes
     * @return
     */
    public static String md5Bytes(byte[] plainBytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(plainBytes);
            plainBytes = md.digest();
            return bytesToHex(plainBytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
