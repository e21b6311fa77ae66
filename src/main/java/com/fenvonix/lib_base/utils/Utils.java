/*
 * Looks up the current Application by reflection on the platform's hidden ActivityThread, so code
 * without a Context can still reach one; any reflection failure becomes an IllegalStateException
 * carrying the cause.
 */
package com.fenvonix.lib_base.utils;

import android.annotation.SuppressLint;
import android.app.Application;

/**
 * The running Application, for library code that has no Context at hand.
 */
public final class Utils {

    private Utils() {
    }

    @SuppressLint("PrivateApi")
    public static Application getApp() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application yet", e);
        }
    }
}
