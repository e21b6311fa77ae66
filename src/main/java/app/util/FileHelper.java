/*
 * Provides static helpers that URL-decode text, hash a file's bytes to an MD5 hex string, and look
 * up the file path behind a content Uri. decodeUrl trims its input and passes it to
 * decodeUrlBuffer, which does the masking and decoding. Each helper catches its own failures and
 * returns a fallback (null, partly decoded text or an empty string), except md5Hex, which rethrows
 * a missing MD5 algorithm as a RuntimeException.
 */
package app.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件相关操作类
 */
public class FileHelper {

    /**
     * 解码，失败时返回null
     */
    public static String decodeUrl(String encodeStr) {
        // Stays null when encodeStr is null, because trim() then throws and the catch below
        // swallows it.
        String decodeStr = null;
        Log.d("test","待解码："+encodeStr);
        try {
            StringBuffer encodeStrBuf = new StringBuffer(encodeStr.trim());
            decodeStr = decodeUrlBuffer(encodeStrBuf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodeStr;
    }

    /**
     * 获取文件的MD5
     * @param file 文件
     * @return 返回文件的MD5值
     */
    public static String md5Hex(File file) {
        MessageDigest digest = null;
        FileInputStream is = null;
        byte[] buffer = new byte[8192];
        int len;

        try {
            digest = MessageDigest.getInstance("MD5");
            is = new FileInputStream(file);
            while ((len = is.read(buffer)) != -1) {
                // Only the first len bytes of the buffer are valid on each pass.
                digest.update(buffer, 0, len);
            }
            // 获取MD5的16进制字符串
            byte[] bytes = digest.digest();
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte temp : bytes) {
                // Masking gives the unsigned value 0-255, and values below 16 get a leading zero
                // so each byte is two hex digits, e.g. 0x0A becomes "0a", giving 32 characters for
                // MD5's 16 bytes.
                int bt = temp & 0xff;
                if (bt < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(bt));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only after an IOException, so an unreadable file yields an empty string instead
        // of a hash.
        return "";
    }

    /**
     * Uri中获取文件路径
     */
    public static String getPathFromUri(Uri uri, ContentResolver contentResolver) {
        try {
            String path = "";
            //MediaStore.Images.Media.DATA 用于获取存储在 SD 卡上的文件的绝对路径
            String[] proj = new String[]{MediaStore.Images.Media.DATA};
            //通过 Uri 获取到的游标指向了对应的文件
            Cursor cursor = contentResolver.query(uri, proj, null, null, null);
            //然后利用 moveToFirst() 将读取指标移到第一笔数据
            cursor.moveToFirst();
            //取到文件的绝对路径
            path = cursor.getString(cursor.getColumnIndex(proj[0]));
            cursor.close();
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception while querying or reading the row is logged and turns into an empty path.
        return "";
    }

    /**
     * 解码，保留原文中的 % 和 + 后再解码一次
     */
    public static String decodeUrlBuffer(StringBuffer encodeStrBuf) {
        String decodeStr = encodeStrBuf.toString();
        try {
            // Literal % and + are swapped for placeholder tokens so the first decode leaves them
            // alone. Example: "a%2B" becomes "a<percentage>2B", passes the first decode unchanged,
            // is restored to "a%2B" and decodes to "a+".
            StringBuffer maskedBuf = new StringBuffer();
            int len = decodeStr.length();
            for(int index = 0; index < len; index ++){
                char currentChar = decodeStr.charAt(index);
                if ('%' ==  currentChar){
                    maskedBuf.append("<percentage>");
                }else if ('+' ==  currentChar){
                    maskedBuf.append("<plus>");
                }else{
                    maskedBuf.append(currentChar);
                }
            }
            decodeStr = maskedBuf.toString();

            decodeStr = URLDecoder.decode(decodeStr, "utf-8");
            decodeStr = decodeStr.replaceAll("<percentage>", "%");
            decodeStr = decodeStr.replaceAll("<plus>", "+");
            decodeStr = URLDecoder.decode(decodeStr, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If a decode throws, the value from the last completed step is returned, e.g. "100%"
        // fails in the second decode and comes back as "100%".
        return decodeStr;
    }
}
