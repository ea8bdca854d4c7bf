/*
 * Computes MD5 digests as lowercase hex, either of a string's UTF-8 bytes or of a file's contents
 * read in 8 KB chunks. Both paths take a fresh MessageDigest from newDigest and format it through
 * toHex. A result is therefore 32 characters, except the "" returned when reading the file fails.
 */
package com.welledor.doctor.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，结果为32位小写十六进制
 */
public class Md5Tool {

    /** 字符串（UTF-8）的MD5 */
    public static String hashKey(String key) {
        MessageDigest digest = newDigest();
        return toHex(digest.digest(key.getBytes(StandardCharsets.UTF_8)));
    }

    /** 文件的MD5，读取失败返回"" */
    public static String getMd5Str(File file) {
        MessageDigest digest = newDigest();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a standard algorithm on Java platforms, so this branch is not expected.
            // Rethrowing it unchecked keeps callers free of a catch block.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte such as -1 into 255, printed as "ff" instead
            // of a sign-extended value; %02x pads 10 to "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
