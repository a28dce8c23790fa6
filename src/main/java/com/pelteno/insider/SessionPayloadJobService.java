/*
 * Sends the last stored session payload from a JobScheduler job. scheduleJob builds a job with a
 * random id, a latency window and a network requirement. When the system runs the job, onStartJob
 * reads the payload from preferences on a new thread and deletes it. It then either hands the
 * payload to SessionRequestSender with a JobFinisher, which ends the job once sending finishes, or
 * ends the job at once when nothing usable is stored or an exception occurs.
 */
package com.pelteno.insider;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.Random;

import org.json.JSONObject;

public class SessionPayloadJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            new Thread(() -> {
                try {
                    SharedPreferences preferences = PreferenceUtils.getPreferences(getApplicationContext(), PreferenceFile.INSIDER.getFileName());
                    // Debug mode is read from the stored preferences, so the logging in this job
                    // follows the saved setting.
                    SdkState.debugMode = preferences.getBoolean(PreferenceKey.DEBUG_MODE.getKey(), false);
                    String storedDataKey = PreferenceKey.STORED_LATEST_SESSION_DATA.getKey();
                    String jsonString = preferences.getString(storedDataKey, null);
                    JSONObject jsonObject = null;

                    // With nothing stored and the SDK frozen, the job ends without touching
                    // preferences.
                    if ((jsonString == null || jsonString.isEmpty()) && Insider.Instance.isSdkFrozen()) {
                        SdkLogger.log(LogMessage.sessionPayloadServiceIsStopped, Log.INFO, "SDK is disabled and no stored data");
                        finishJob(params);
                        return;
                    }

                    // The key is removed before parsing or sending, so a later run will not see
                    // the same payload again, even when it fails to parse. commit writes
                    // synchronously, which is acceptable on this worker thread.
                    preferences.edit().remove(storedDataKey).commit();

                    if (jsonString != null && !jsonString.isEmpty()) {
                        try {
                            jsonObject = new JSONObject(jsonString);
                        } catch (Exception e) {
                            Insider.Instance.putException(e);
                        }
                    }

                    // An empty object, {}, is treated the same as no stored data.
                    if (jsonObject != null && jsonObject.length() > 0) {
                        SdkLogger.log(LogMessage.sessionPayloadServiceIsRunning, Log.INFO);
                        SdkLogger.logJson(LogMessage.sessionStopRequest, Log.INFO, jsonObject);
                        // finishJob is not called here; JobFinisher.onFinished calls it later.
                        new SessionRequestSender(getApplicationContext()).sendWithCallback(jsonObject, new JobFinisher(this, params));
                    } else {
                        SdkLogger.log(LogMessage.sessionPayloadServiceIsRunningButNotFoundStoredData, Log.INFO);
                        finishJob(params);
                    }
                } catch (Exception e) {
                    finishJob(params);
                    Insider.Instance.putException(e);
                }
            }).start();
        } catch (Exception e) {
            finishJob(params);
            Insider.Instance.putException(e);
        }

        // Returning true tells JobScheduler that the work continues asynchronously, and the job
        // stays active until jobFinished is called.
        return true;
    }

    private static JobInfo.Builder createJobInfoBuilder(Context context, long delaySeconds) {
        try {
            // nextInt(9_000_000) yields 0 to 8,999,999, so ids fall from 1,000,000 to 9,999,999.
            // Collisions with another job's id are unlikely but possible.
            int jobId = new Random().nextInt(9_000_000) + 1_000_000;
            ComponentName componentName = new ComponentName(context, SessionPayloadJobService.class);
            // For delaySeconds 30, the job may run no earlier than 30,000 ms and is forced to run
            // by 35,000 ms, a fixed five-second window.
            JobInfo.Builder builder = new JobInfo.Builder(jobId, componentName)
                    .setMinimumLatency(delaySeconds * 1000)
                    .setOverrideDeadline((delaySeconds + 5) * 1000)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

            // setRequiresBatteryNotLow exists only from API 26 (Oreo).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setRequiresBatteryNotLow(false);
            }
            return builder;
        } catch (Exception e) {
            Insider.Instance.putException(e);
            // A null builder tells scheduleJob to skip scheduling.
            return null;
        }
    }

    final void finishJob(JobParameters params) {
        try {
            // Passing false means the job is not rescheduled.
            jobFinished(params, false);
            SdkLogger.log(LogMessage.sessionPayloadServiceIsStopped, Log.INFO);
        } catch (Exception e) {
            Insider.Instance.putException(e);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to retry the job when it stops the job early.
        return false;
    }

    static void scheduleJob(Context context, long delaySeconds) {
        try {
            JobInfo.Builder builder = createJobInfoBuilder(context, delaySeconds);
            if (builder != null) {
                JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
                scheduler.schedule(builder.build());
            }
        } catch (Exception e) {
            Insider.Instance.putException(e);
        }
    }
}
