/*
 * Job that starts MessageService each time it runs; onStartJob returns false to tell JobScheduler
 * the work is already done, and onStopJob returns false to ask that it not be rescheduled.
 */
package com.talmeno.sdk.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

/**
 * JobScheduler 周期任务：每次运行时确保 MessageService 在运行
 */
@TargetApi(21)
public class KeepAliveService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        startService(new Intent(this, MessageService.class));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
