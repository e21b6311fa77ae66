/*
 * Offers small string helpers: cutting text to ten characters, taking a file extension from a URL,
 * masking the middle of a phone number, and turning a date-time string into epoch seconds.
 */
package app.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串处理工具类
 */
public class StringUtils {

    public static final Pattern queryPattern = Pattern.compile("\\S*[?]\\S*");

    public static String truncate(String value) {
        if (!TextUtils.isEmpty(value) && value.length() > 10) {
            return value.substring(0, 10);
        }
        return value;
    }

    /**
     * 读取url中文件的扩展名
     *
     * @param url 被解析的 url地址
     * @return 扩展名
     */
    public static String getFileExtension(String url) {
        Matcher matcher = queryPattern.matcher(url);
        String[] arr = url.split("/");
        String suffixName = arr[arr.length - 1];
        if (matcher.find()) {
            // "a/b.png?x=1" gives last segment "b.png?x=1", then "b.png", then "png"; only the
            // text after the first dot is kept, so "a.tar.gz" gives "tar", and a name with no dot
            // throws ArrayIndexOutOfBoundsException.
            return suffixName.split("\\?")[0].split("\\.")[1];
        }else{
            return suffixName.split("\\.")[1];
        }

    }

    /**
     * 遮挡手机号中间4位数字
     */
    public static String maskMiddle(String phoneNum){
        // Four characters around the middle are replaced: 11 characters give start 3 and end 7, so
        // "12345678901" becomes "123****8901".
        int start = phoneNum.length()/2 - 2;
        int end = start + 4;
        return phoneNum.substring(0, start) + "****" + phoneNum.substring(end, phoneNum.length());
    }

    /**
     * 将 yyyy-MM-dd'T'HH:mm:ss 格式的时间转换为秒级时间戳，解析失败时返回0
     */
    public static long parseTimestamp(String value) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date = null;
        try {
            // Parsed in the default time zone; text that does not match leaves date null and the
            // method returns 0.
            date = simpleDateFormat.parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(null == date){
            return 0;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.format(date);
        System.out.println(date);
        System.out.println(date.getTime() / 1000);
        System.out.println(dateFormat.format(date));
        return date.getTime() / 1000;
    }
}
