/*
 * Static helper that forwards a permission check to ContextCompat, which answers
 * PERMISSION_GRANTED or PERMISSION_DENIED.
 */
package app.permission;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks.
 */
public final class PermissionUtil {

    private PermissionUtil() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
