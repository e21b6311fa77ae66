// Stand-in for the UpdateAppUtils library's update settings (model.UpdateConfig), not served by any
// registry here: only the setters this app calls.
package model;

/**
 * How an update runs. The stand-in downloads nothing, so only force changes what it does; the
 * download settings are kept as given.
 */
public class UpdateConfig {

    private boolean force;
    private boolean checkWifi;
    private boolean needCheckMd5;
    private boolean showNotification;
    private String apkSavePath;
    private String apkSaveName;

    /** A forced update's dialog cannot be cancelled. */
    public void setForce(boolean force) {
        this.force = force;
    }

    public void setCheckWifi(boolean checkWifi) {
        this.checkWifi = checkWifi;
    }

    public void setNeedCheckMd5(boolean needCheckMd5) {
        this.needCheckMd5 = needCheckMd5;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public void setApkSavePath(String apkSavePath) {
        this.apkSavePath = apkSavePath;
    }

    public void setApkSaveName(String apkSaveName) {
        this.apkSaveName = apkSaveName;
    }

    public boolean isForce() {
        return force;
    }
}
