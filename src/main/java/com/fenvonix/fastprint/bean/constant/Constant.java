/*
 * Holds folder-name fragments wrapped in the platform file separator, such as "/images/" on
 * Android, ready to append to a base directory path. It also holds four extension lists that sort
 * file names into word-processing, presentation, spreadsheet and image groups. The static block
 * fills the lists once, at class initialization.
 */
package com.fenvonix.fastprint.bean.constant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Constant {

    /**
     * 微信应用id
     */
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * 头像存放文件夹
     */
    public static final String AVATAR = File.separator + "images" + File.separator;
    /**
     * pdf存放文件夹
     */
    public static final String PDF_FOLDER = File.separator + "pdf" + File.separator;
    /**
     * apk存放文件夹
     */
    public static final String APK_FOLDER = File.separator + "apk" + File.separator;
    /**
     * share存放文件夹
     */
    public static final String SHARE_FOLDER = File.separator + "share" + File.separator;

    //wps word 文字文件
    public static List<String> wordFileType = new ArrayList<String>();
    /**
     * Public, static and not final, so these lists are shared by every caller and any code can
     * change or replace them.
     */
    public static List<String> pptFileType = new ArrayList<String>();
    public static List<String> excelFileType = new ArrayList<String>();
    public static List<String> imageFileType = new ArrayList<String>();

    static {
        // Entries are lowercase with no dot, and contains() compares exactly, so "DOCX" or ".docx"
        // will not match.
        wordFileType.add("wps");
        wordFileType.add("wpt");
        wordFileType.add("doc");
        wordFileType.add("docx");
        wordFileType.add("dot");
        pptFileType.add("ppt");
        pptFileType.add("pps");
        pptFileType.add("pptx");
        pptFileType.add("ppsx");
        pptFileType.add("dps");
        pptFileType.add("dpt");
        pptFileType.add("pot");
        excelFileType.add("et");
        excelFileType.add("ett");
        excelFileType.add("xls");
        excelFileType.add("xlsx");
        excelFileType.add("xlt");
        excelFileType.add("prn");
        excelFileType.add("csv");
        imageFileType.add("bmp");
        imageFileType.add("gif");
        imageFileType.add("jpeg");
        imageFileType.add("jpg");
        imageFileType.add("png");
        imageFileType.add("webp");

    }

}
