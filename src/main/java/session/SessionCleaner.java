/*
 * Sets both beans held by the DeviceInfoManager singleton to null, the device before its area.
 */
package session;

import com.fenvonix.fastprint.manager.DeviceInfoManager;

/**
 * Drops what belongs to the signed-in session: the bound device and its area.
 */
public final class SessionCleaner {

    private SessionCleaner() {
    }

    public static void clear() {
        DeviceInfoManager.getInstance().setDeviceInfoBean(null);
        DeviceInfoManager.getInstance().setAreaInfoBean(null);
    }
}
