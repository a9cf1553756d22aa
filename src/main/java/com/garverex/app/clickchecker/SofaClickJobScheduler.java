/*
 * Posts the pending click count to the server once any network is up. onStartJob hands the work to
 * a new thread and ends it with jobFinished, asking for a retry when sendClicks fails. The count
 * stays in preferences until a report succeeds, so a retried job also sends the clicks added
 * meanwhile.
 */
package com.garverex.app.clickchecker;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import com.garverex.app.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The job that reports the pending banner clicks to the tips server once a network is there.
 */
public class SofaClickJobScheduler extends JobService {
    /**
     * A fixed id, so scheduling again while a job is pending replaces it instead of adding a
     * second.
     */
    static final int JOB_ID = 1;

    public static void scheduleJob(Context context) {
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, SofaClickJobScheduler.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Returning true tells the system the work goes on after return, so jobFinished must end
        // it, with reschedule set when sending failed.
        new Thread(() -> jobFinished(params, !sendClicks())).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // True asks the system to run the job again if it is stopped before jobFinished.
        return true;
    }

    // Posts the pending count and clears it; false when the server did not take it.
    private boolean sendClicks() {
        SharedPreferences prefs = getSharedPreferences(SofaClickChecker.PREFS, MODE_PRIVATE);
        try {
            URL address = new URL(getString(R.string.server_address) + "/clicks");
            HttpURLConnection connection = (HttpURLConnection) address.openConnection();
            connection.setDoOutput(true);
            // setDoOutput makes the request a POST; its body is the count in decimal, such as "2".
            connection.getOutputStream().write(String.valueOf(prefs.getInt(SofaClickChecker.PENDING, 0)).getBytes());
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return false;
        } catch (IOException e) {
            return false;
        }
        prefs.edit().remove(SofaClickChecker.PENDING).commit();
        return true;
    }
}
