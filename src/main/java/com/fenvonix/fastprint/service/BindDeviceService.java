/*
 * Each start saves the current time under SPKey.BIND_TIME and then stops the service.
 * START_NOT_STICKY keeps the system from restarting it after it is killed, since there is no work
 * left to finish.
 */
package com.fenvonix.fastprint.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvonix.fastprint.bean.constant.SPKey;

import app.util.SpUtils;

/**
 * Started when a device has been bound: it records the time of binding, from which the print
 * screens tell whether the device must be scanned again.
 */
public class BindDeviceService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SpUtils.getDefault().putLong(SPKey.BIND_TIME, System.currentTimeMillis());
        // stopSelf(startId) stops the service only if no later start has arrived, so a second
        // start during this one is not cut short.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
