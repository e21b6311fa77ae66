/*
 * Treats a phone number as valid when it is non-empty and exactly 11 characters long.
 */
package app.util;

import android.text.TextUtils;

/**
 * 电话号码验证
 */
public class PhoneValidator {

    /**
     * 是否是有效的电话号码（非空且长度为11位）
     */
    public static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
         return (phone.length() == 11);
    }
}
