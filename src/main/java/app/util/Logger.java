/*
 * Writes debug and error messages to the Android log, splitting long ones into chunks and
 * prefixing the last chunk with the calling thread, file, line and method. formatMessage reuses
 * one static buffer, and getCallerInfo finds the caller by skipping Logger's own stack frames.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    public static StringBuffer buffer = new StringBuffer();

    /** 日志级别 */
    public static int level = 1;


    public static String formatMessage(String msg) {
        // The buffer is shared by every caller and emptied at the start of each call.
        buffer.delete(0, buffer.length());
        buffer.append(getCallerInfo());
        buffer.append("-");
        buffer.append(msg);
        return buffer.toString();
    }

    /**
     * Debug.
     *
     */
    public static void debug(String tag, String msg) {
        if(level > 2 || TextUtils.isEmpty(msg)) return;
        // With tag "App" each chunk is 1998 characters, so a 4000-character message becomes two
        // plain 1998-character chunks and a final 4-character chunk that alone gets the caller
        // prefix.
        int segmentSize = 2001 - tag.length();
        while (msg.length() > segmentSize) {
            String logContent = msg.substring(0, segmentSize);
            msg = msg.substring(segmentSize);
            // 过长的日志分段输出
            Log.d(tag, logContent);
        }
        Log.d(tag,formatMessage(msg));
    }


    /**
     * Error.
     *
     */
    public static void error(String tag, String msg) {
        if(level > 5 || TextUtils.isEmpty(msg)) return;
        int segmentSize = 2001 - tag.length();
        while (msg.length() > segmentSize) {
            String logContent = msg.substring(0, segmentSize);
            msg = msg.substring(segmentSize);
            // 过长的日志分段输出
            Log.e(tag, logContent);
        }
        Log.e(tag,formatMessage(msg));
    }

    public static String getCallerInfo() {
        StackTraceElement uplevelCaller = null;
        StackTraceElement[] callerList = Thread.currentThread().getStackTrace();
        if (callerList == null) {
            return null;
        }

        // The first frame not native, not in Thread (getStackTrace itself) and not in Logger is
        // the caller; if none qualifies the result is null, which the message shows as "null".
        for (StackTraceElement method : callerList) {
            // 避开本地方法、Thread 和本类方法
            if (method.isNativeMethod()) {
                continue;
            }
            if (method.getClassName().equals(Thread.class.getName())) {
                continue;
            }
            if (method.getClassName().equals(Logger.class.getName())) {
                continue;
            }

            uplevelCaller = method;
            break;
        }
        if(uplevelCaller != null){
            return "[" + Thread.currentThread().getName()+ "(" + Thread.currentThread().getId() + "): "
                    + uplevelCaller.getFileName() + ":" + uplevelCaller.getLineNumber() + " "
                    + uplevelCaller.getMethodName() + "]";
        }else{
            return null;
        }
    }
}
