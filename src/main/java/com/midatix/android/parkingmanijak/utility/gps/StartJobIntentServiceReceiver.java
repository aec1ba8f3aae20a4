/*
 * Turns a broadcast Intent into queued JobIntentService work. createIntent packs a service class
 * name and a job id as extras. onReceive reads them back, loads the class by name, checks that it
 * extends JobIntentService, retargets the same intent to it and enqueues it with the job id. Any
 * missing extra or wrong class throws inside the try, which ends in a logged error with nothing
 * enqueued.
 */
package com.midatix.android.parkingmanijak.utility.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.midatix.android.parkingmanijak.services.GeofenceActionIntentService;

/**
 * Broadcast receiver that starts JobIntentServices.
 */
public class StartJobIntentServiceReceiver extends BroadcastReceiver {

    private static final String TAG = StartJobIntentServiceReceiver.class.getSimpleName();

    private static final String EXTRA_SERVICE_CLASS = "com.midatix.android.parkingmanijak.extra_service_class";

    private static final String EXTRA_JOB_ID = "com.midatix.android.parkingmanijak.extra_job_id";

    /**
     * The service class is fixed to GeofenceActionIntentService and only the job id varies, for
     * example 1001 from GeofenceRegistrar.
     */
    public static Intent createIntent(Context context, int jobId) {

        return new Intent(context, StartJobIntentServiceReceiver.class)
                .putExtra(EXTRA_SERVICE_CLASS, GeofenceActionIntentService.class.getName())
                .putExtra(EXTRA_JOB_ID, jobId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                throw new Exception("No extras found");
            }
            String jobClassName = intent.getStringExtra(EXTRA_SERVICE_CLASS);
            if (jobClassName == null) {
                throw new Exception("No service class found in extras");
            }
            Class serviceBaseClass = JobIntentService.class;
            Class jobClass = Class.forName(jobClassName);
            // isAssignableFrom accepts the base class and any subclass, and forName throws
            // ClassNotFoundException for an unknown name, which the catch also logs.
            if (!serviceBaseClass.isAssignableFrom(jobClass)) {
                throw new Exception("Service class found is not a JobIntentService: " + jobClass.getName());
            }
            // The received intent itself, with whatever extras it carries, is what is handed to
            // the service as the work.
            intent.setClass(context, jobClass);
            if (!extras.containsKey(EXTRA_JOB_ID)) {
                throw new Exception("No job ID found in extras");
            }
            JobIntentService.enqueueWork(context, jobClass, extras.getInt(EXTRA_JOB_ID), intent);

        } catch (Exception e) {
            Log.e(TAG, "Error starting service from receiver: " + e.getMessage());
        }
    }
}
