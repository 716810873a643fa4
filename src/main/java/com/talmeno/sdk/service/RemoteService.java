/*
 * Starts MessageService on every onStartCommand and returns START_STICKY so the system recreates
 * it if it kills the process; binding returns a plain Binder with no methods of its own.
 */
package com.talmeno.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 守护服务（双进程模式）：被启动时把 MessageService 拉起，被系统杀掉后自动重启
 */
public class RemoteService extends Service {
    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService(new Intent(this, MessageService.class));
        return START_STICKY;
    }
}
