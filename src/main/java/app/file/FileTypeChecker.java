/*
 * Maps file types, names, paths and Uri strings to one of five groups by looking them up in
 * Constant's extension lists, then turns a group into an icon or a yes/no answer. Every public
 * method goes through groupOf, and names go first through extensionOf. A type that is empty or
 * found in no list falls to OTHER.
 */
package app.file;

import android.text.TextUtils;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.constant.Constant;

import java.util.Locale;

/**
 * The app's file-type rules, on the extension lists in Constant (word, excel, ppt, image).
 * A file type is an extension without the dot, as the server sends it ("docx", "JPG"); case does
 * not matter. Names, paths and Uri strings are judged by the text after their last dot.
 */
public final class FileTypeChecker {

    private FileTypeChecker() {
    }

    /**
     * 是否为图片类型（bmp、gif、jpeg、jpg、png、webp）
     */
    public static boolean isImage(String fileType) {
        return groupOf(fileType) == TypeGroup.IMAGE;
    }

    /**
     * 文件名的扩展名是否为图片，如 "a.png"
     */
    public static boolean isImageFile(String fileName) {
        // 'A.PNG' gives 'PNG', which groupOf lowercases before the lookup.
        return isImage(extensionOf(fileName));
    }

    /**
     * 文件名、路径或 Uri 是否为表格文件，如 "content://.../report.xlsx"
     */
    public static boolean isExcelFile(String path) {
        return groupOf(extensionOf(path)) == TypeGroup.EXCEL;
    }

    /**
     * Icon of the task and folder lists (ic_doc, ic_xls, ic_ppt, ic_jpeg); everything else is
     * printed as a PDF and gets ic_pdf.
     */
    public static int getIconRes(String fileType) {
        switch (groupOf(fileType)) {
            case WORD:
                return R.drawable.ic_doc;
            case EXCEL:
                return R.drawable.ic_xls;
            case PPT:
                return R.drawable.ic_ppt;
            case IMAGE:
                return R.drawable.ic_jpeg;
            default:
                // OTHER lands here, and empty or null input is OTHER.
                return R.drawable.ic_pdf;
        }
    }

    /**
     * Icon of the printed-record list (icon_word_file ...); other types get icon_unknow_file.
     */
    public static int getFileTypeIcon(String fileType) {
        switch (groupOf(fileType)) {
            case WORD:
                return R.drawable.icon_word_file;
            case EXCEL:
                return R.drawable.icon_excel_file;
            case PPT:
                return R.drawable.icon_ppt_file;
            case IMAGE:
                return R.drawable.icon_image_file;
            default:
                return R.drawable.icon_unknow_file;
        }
    }

    private enum TypeGroup {WORD, EXCEL, PPT, IMAGE, OTHER}

    private static TypeGroup groupOf(String fileType) {
        if (TextUtils.isEmpty(fileType)) {
            return TypeGroup.OTHER;
        }
        // Trimmed and lowercased with Locale.ROOT, so ' JPG' matches 'jpg' whatever the device
        // locale; a list entry with capitals would never match.
        String type = fileType.trim().toLowerCase(Locale.ROOT);
        // The lists are checked in this order, so a type that appears in two of them takes the
        // first group.
        if (Constant.wordFileType.contains(type)) {
            return TypeGroup.WORD;
        } else if (Constant.excelFileType.contains(type)) {
            return TypeGroup.EXCEL;
        } else if (Constant.pptFileType.contains(type)) {
            return TypeGroup.PPT;
        } else if (Constant.imageFileType.contains(type)) {
            return TypeGroup.IMAGE;
        }
        return TypeGroup.OTHER;
    }

    /**
     * The text after the last dot of the last path segment, without any query or fragment; ""
     * when there is none.
     */
    private static String extensionOf(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String segment = name;
        int cut = indexOfAny(segment, '?', '#');
        if (cut >= 0) {
            segment = segment.substring(0, cut);
        }
        // Only the text after the last slash is used, so a dot in a folder name, as in
        // 'a.b/readme', is not read as an extension.
        segment = segment.substring(segment.lastIndexOf('/') + 1);
        int dot = segment.lastIndexOf('.');
        // A trailing dot, as in 'file.', gives ''.
        return dot < 0 ? "" : segment.substring(dot + 1);
    }

    /**
     * Returns the first index of either char, or -1 when neither occurs.
     */
    private static int indexOfAny(String s, char a, char b) {
        int i = s.indexOf(a);
        int j = s.indexOf(b);
        if (i < 0) return j;
        if (j < 0) return i;
        return Math.min(i, j);
    }
}
