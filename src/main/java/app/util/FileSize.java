/*
 * Measures a path in bytes, summing files recursively for directories, and converts the total to
 * B, KB, MB or GB with two decimals. getPathSize picks getDirectorySize or getFileLength, then
 * passes the byte count to formatSize. Any failure while measuring leaves the size at 0.
 */
package app.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 获取文件大小类
 */
public class FileSize {

    /**
     * 文件大小格式化
     * @param size 文件大小，单位字节/byte
     * @param type 单位数字：1B；2KB；3MB；4GB
     * @return 返回格式化后的文件大小，单位不支持时返回0
     */
    public static double formatSize(long size, int type) {
        double res = 0;
        // Locale.ROOT keeps the separator a dot so Double.valueOf can parse the text; 1536 bytes
        // with type 2 gives "1.50", i.e. 1.5, and 0 bytes formats as ".00", which parses to 0.0.
        DecimalFormat dec = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        switch (type) {
            case 1:
                res = Double.valueOf(dec.format((double) size)).doubleValue();
                break;
            case 2:
                res = Double.valueOf(dec.format((double) size / 1024)).doubleValue();
                break;
            case 3:
                res = Double.valueOf(dec.format((double) size / (1024 * 1024))).doubleValue();
                break;
            case 4:
                res = Double.valueOf(dec.format((double) size / (1024 * 1024 * 1024))).doubleValue();
                break;
            // Any type outside 1-4 leaves the result at 0.
            default:
                break;
        }

        return res;
    }

    /**
     * 文件地址获取文件大小
     * @param filePath 文件地址
     * @param type 单位数字
     * @return 返回格式化后的文件大小
     */
    public static double getPathSize(String filePath, int type) {
        long size = 0;
        File file = new File(filePath);
        try {
            if (file.isDirectory()) {
                size = getDirectorySize(file);
            } else {
                size = getFileLength(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return formatSize(size, type);
    }

    /**
     * 获取文件大小，文件不存在时会创建该文件并返回0
     * @param file 文件
     * @return 返回文件大小
     */
    public static long getFileLength(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            try {
                // The size is the stream's available() count, and the stream is closed even if
                // that call throws.
                size = fis.available();
            } finally {
                fis.close();
            }
        } else {
            // A missing file is created empty and reported as 0 bytes, so measuring a path can
            // create it.
            file.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /**
     * 获取文件夹的大小
     */
    public static long getDirectorySize(File file) throws Exception {
        long size = 0;
        File flist[] = file.listFiles();
        // listFiles returns null for a directory it cannot read; the exception that follows ends
        // the whole measurement and getPathSize reports 0.
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirectorySize(flist[i]);
            } else {
                size = size + getFileLength(flist[i]);
            }
        }
        return size;
    }
}
