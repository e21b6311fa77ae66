/*
 * Process-wide singleton that keeps device info in persistent key-value storage as JSON and keeps
 * area info only in memory. Each getDeviceInfoBean call re-reads and re-parses the stored JSON, so
 * it reflects the last setDeviceInfoBean even after a restart, while area info is lost when the
 * process ends.
 */
package com.fenvonix.fastprint.manager;

import android.text.TextUtils;

import com.fenvonix.fastprint.bean.response.AreaInfoBean;
import com.fenvonix.fastprint.bean.response.DeviceInfoBean;
import com.fenvonix.lib_base.gson.GsonHelper;

import app.util.SpUtils;

public class DeviceInfoManager {

    private final String DEVICEINFOBEAN_KEY = "DEVICEINFOBEAN_KEY";
    private DeviceInfoBean.DataBean deviceInfoBean;

    public DeviceInfoBean.DataBean getDeviceInfoBean() {

        String json = SpUtils.getDefault().getString(DEVICEINFOBEAN_KEY);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        deviceInfoBean = GsonHelper.parse(json, DeviceInfoBean.DataBean.class);
        return deviceInfoBean;
    }

    public void setDeviceInfoBean(DeviceInfoBean.DataBean deviceInfoBean) {
        if (deviceInfoBean == null) {
            // Null is saved as an empty string, which the getter's isEmpty check turns back into
            // null.
            SpUtils.getDefault().putString(DEVICEINFOBEAN_KEY, "");
        } else {
            SpUtils.getDefault().putString(DEVICEINFOBEAN_KEY, GsonHelper.toJson(deviceInfoBean));
        }

    }

    private static final DeviceInfoManager ourInstance = new DeviceInfoManager();

    public static DeviceInfoManager getInstance() {
        return ourInstance;
    }

    private DeviceInfoManager() {
    }

    private AreaInfoBean areaInfoBean;

    public AreaInfoBean getAreaInfoBean() {
        return areaInfoBean;
    }

    public void setAreaInfoBean(AreaInfoBean areaInfoBean) {
        this.areaInfoBean = areaInfoBean;
    }
}
