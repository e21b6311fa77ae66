/*
 * Wraps SharedPreferences files from the application context, keeping one wrapper per file name in
 * a static map. getInstance maps a blank name to "spUtils" and creates the wrapper on first
 * request; getDefault is that call with an empty name and mode 0. Each write takes an isBlock flag
 * choosing commit or apply, and the two-argument put overloads always use apply.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.fenvonix.lib_base.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences 工具类
 */
@SuppressLint("ApplySharedPref")
public final class SpUtils {

    /**
     * Keyed by file name; entries are never removed here, so a wrapper is created once per name
     * and then reused.
     */
    public static final Map<String, SpUtils> instances = new HashMap<>();
    public SharedPreferences preferences;

    public SpUtils(String name, int mode) {
        preferences = Utils.getApp().getSharedPreferences(name, mode);
    }

    public static SpUtils getInstance(String name, int mode) {
        if (isBlank(name))
            name = "spUtils";
        SpUtils inst = instances.get(name);
        if (null == inst) {
            // The second lookup inside the lock stops two threads that both missed the first
            // lookup from creating two wrappers for one name. The mode counts only on first
            // creation; later calls with another mode get the existing wrapper.
            synchronized (SpUtils.class) {
                inst = instances.get(name);
                if (null == inst) {
                    inst = new SpUtils(name, mode);
                    instances.put(name, inst);
                }
            }
        }
        return inst;
    }

    public static boolean isBlank(String cs) {
        int strLen;
        // Null, empty and whitespace-only strings count as blank, e.g. "  " gives true and " a"
        // gives false.
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 清除所有数据，但保留同意协议的状态
     */
    public void preserveAgreement() {
        // The flag is read from and written back to the default store; called on the default
        // wrapper, it is the only value that remains, while on another wrapper that wrapper's file
        // is cleared and the flag stays where it was.
        boolean agree = getDefault().getBoolean("agree_agreement");
        clear(false);
        getDefault().putBoolean("agree_agreement", agree);
    }

    /**
     * 清除所有数据
     */
    public void clear(boolean isBlock) {
        if (isBlock) {
            // commit writes to disk before returning; apply updates memory at once and writes in
            // the background.
            preferences.edit().clear().commit();
        } else {
            preferences.edit().clear().apply();
        }
    }

    /**
     * 写入float数据
     */
    public void putFloat(final String key, final float value, boolean isBlock) {
        if (isBlock) {
            preferences.edit().putFloat(key, value).commit();
        } else {
            preferences.edit().putFloat(key, value).apply();
        }
    }

    /**
     * 写入int类型数据
     */
    public void putInt(final String key, final int value, boolean isBlock) {
        if (isBlock) {
            preferences.edit().putInt(key, value).commit();
        } else {
            preferences.edit().putInt(key, value).apply();
        }
    }
    /**
     * 存入一个长整型数据
     */
    public void putLong(final String key, final long value, boolean isBlock) {
        if (isBlock) {
            preferences.edit().putLong(key, value).commit();
        } else {
            preferences.edit().putLong(key, value).apply();
        }
    }

    /**
     * 存入一个字符串
     */
    public void putString(final String key, final String value, boolean isBlock) {

        if (isBlock) {
            preferences.edit().putString(key, value).commit();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    /**
     * 存入一个布尔值
     */
    public void putBoolean(final String key, final boolean value, boolean isBlock) {
        if (isBlock) {
            preferences.edit().putBoolean(key, value).commit();
        } else {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public static SpUtils getDefault() {
        return getInstance("", 0);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean dftVal) {
        return preferences.getBoolean(key, dftVal);
    }

    public float getFloat(String key) {
        // Missing numeric keys read as -1, missing strings as "" and missing booleans as false
        // unless a default is passed.
        return getFloat(key, -1);
    }

    public float getFloat(String key, float dftVal) {
        return preferences.getFloat(key, dftVal);
    }

    public int getInt(String key) {
        return getInt(key, -1);
    }

    public int getInt(String key, int dftVal) {
        return preferences.getInt(key, dftVal);
    }

    public long getLong(String key) {
        return getLong(key, -1);
    }

    public long getLong(String key, long dftVal) {
        return preferences.getLong(key, dftVal);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String dftVal) {
        return preferences.getString(key, dftVal);
    }

    public void putFloat(final String key, final float value) {
        putFloat(key, value, false);
    }

    public void putInt(final String key, final int value) {
        putInt(key, value, false);
    }

    public void putLong(final String key, final long value) {
        putLong(key, value, false);
    }

    public void putString(final String key, final String value) {
        putString(key, value, false);
    }

    public void putBoolean(final String key, final boolean value) {
        putBoolean(key, value, false);
    }

}
