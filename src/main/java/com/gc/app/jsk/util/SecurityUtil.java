/*
 * Computes message digests and renders them as lowercase hexadecimal text. String input is encoded
 * as UTF-8 and hashed in one update, while stream input is read through a DigestInputStream; both
 * paths end in toHexString. The file helpers and the content comparison build on these two
 * getMessageDigest overloads. The algorithm name goes straight to MessageDigest.getInstance, where
 * "SHA" means SHA-1. A main method offers the same operations from the command line.
 */
package com.gc.app.jsk.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密验证的相关算法工具类
 * 主要是对 消息 摘要
 */
public class SecurityUtil {

    public SecurityUtil() {
    }

    /**
     * 获取给定字符串的MD5摘要
     *
     * @param message
     * @return
     */
    public static String getMD5Digest(String message) {
        return getMessageDigest("MD5", message);
    }

    /**
     * 获取给定字符串的SHA摘要
     *
     * @param message
     * @return
     */
    public static String getSHADigest(String message) {
        return getMessageDigest("SHA", message);
    }

    /**
     * 获取给定文件的MD5摘要
     *
     * @param fileName
     * @return
     * @throws IOException
     */
    public static String getFileMD5Digest(String fileName) throws IOException {
        return SecurityUtil.getFileDigest("MD5", fileName);
    }

    /**
     * 获取给定文件的消息摘要
     *
     * @param alg      MD5/SHA
     * @param fileName
     * @return
     * @throws IOException
     */
    public static String getFileDigest(String alg, String fileName) throws IOException {
        // A null or empty name yields "" without touching the file system. A name that does not
        // exist makes FileInputStream throw FileNotFoundException.
        if (fileName == null || fileName.length() == 0)
            return "";
        FileInputStream fin = new java.io.FileInputStream(fileName);
        return getMessageDigest(alg, fin);
    }

    /**
     * 判断两个文件的内容是否一致
     *
     * @param f1
     * @param f2
     * @return
     * @throws IOException
     */
    public static boolean hasSameFileContent(String f1, String f2) throws IOException {
        // Equality is judged by the MD5 of both files, so two empty file names compare as equal
        // because both digests are "".
        String md5_f1 = SecurityUtil.getFileDigest("MD5", f1);
        String md5_f2 = SecurityUtil.getFileDigest("MD5", f2);
        return md5_f1.equals(md5_f2);
    }

    /**
     * 获取给定字符串的消息摘要
     *
     * @param alg     指定要使用的算法 MD5/SHA
     * @param message 字符串内容
     * @return
     */
    public static String getMessageDigest(String alg, String message) {
        String str = "";
        byte[] result;
        // A null or empty message returns "" rather than the digest of zero bytes, so the result
        // cannot tell an empty message from an absent one.
        if (message == null || message.length() == 0)
            return "";
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(alg);
        } catch (NoSuchAlgorithmException nsae) {
            // An unknown algorithm name is rethrown unchecked, so callers of the String overload
            // need no checked exception handling.
            throw new IllegalStateException("Invalid algorithm [" + alg
                    + "]: " + nsae.toString());
        }
        try {
            md.update(message.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ue) {
            // The platform default charset is used only if UTF-8 is unsupported.
            md.update(message.getBytes());
        }
        result = md.digest();
        str = toHexString(result);
        return str;
    }

    /**
     * 获取特定输入流的消息摘要Message Digest
     *
     * @param alg 指定要使用的算法 MD5/SHA
     * @param fin 输入文件
     * @return
     * @throws IOException
     */
    public static String getMessageDigest(String alg, java.io.InputStream fin)
            throws IOException {
        String str = null;
        byte[] result;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(alg);
        } catch (NoSuchAlgorithmException nsae) {
            throw new IllegalStateException("Invalid algorithm [" + alg
                    + "]: " + nsae.toString());
        }
        DigestInputStream in = null;
        try {
            in = new DigestInputStream(fin, md);
            // Reading byte by byte to the end of the stream is what feeds every byte into md,
            // because DigestInputStream updates the digest as a side effect of each read.
            while (in.read() != -1) {
            }
        } finally {
            try {
                // Closing the DigestInputStream also closes the wrapped stream, which releases the
                // file opened by getFileDigest.
                in.close();
            } catch (Exception e) {
            }
        }
        result = md.digest();
        str = toHexString(result);
        return str;
    }

    /**
     * 将字节数组转换为字符表示
     *
     * @param bytes
     * @return
     */
    public static String toHexString(byte[] bytes) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns a signed byte such as -1 into 255 before formatting.
            // Example: byte 0x0a gives 0xffffff0a, whose hex "ffffff0a" minus its first six
            // characters is "0a". Byte -1 gives "ffffffff" and so "ff".
            int c = 0xff & bytes[i];
            // 或上0xffffff00确保每个字节固定输出两位十六进制（不足补零）
            result.append(Integer.toHexString(0xffffff00 | c).substring(6));
        }
        return result.toString();
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0 || args[0].equals("-help") || args[0].equals("-?")) {
            System.out.println("Usage: java com.gc.common.security.SecurityUtil [-alg <MD5|SHA>] <message content>|<-file < file>>|-diff <file1> <file2>");
            return;
        }
        String alg = "MD5";
        String file = null;
        String msgtxt = null;
        // Arguments are scanned left to right. -alg and -file consume the next argument when one
        // exists, and -diff ends processing at once. Any other word becomes the message, with
        // later words overwriting earlier ones.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-alg")) {
                if (i < args.length - 1)
                    alg = args[++i];
            } else if (args[i].equals("-file")) {
                if (i < args.length - 1)
                    file = args[++i];
            } else if (args[i].equals("-diff")) {
                // -diff needs two arguments after it. For ["-diff","a","b"], i is 0 and 0 < 1
                // holds, so a and b are compared.
                if (i < args.length - 2)
                    System.out.println("Same content: " + hasSameFileContent(args[i + 1], args[i + 2]));
                else
                    System.out.println("Error format.");
                return;
            } else {
                msgtxt = args[i];
            }
        }
        // A -file option takes precedence over message text. With neither given, msgtxt stays null
        // and the printed digest is "".
        if (file != null) {
            System.out.println(alg + ": " + getFileDigest(alg, file));
        } else {
            System.out.println(alg + ": " + getMessageDigest(alg, msgtxt));
        }
    }
}
