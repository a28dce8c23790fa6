/*
 * Sends the last stored session payload through WorkManager. enqueue submits one shared request
 * under a fixed unique name. That request waits 12 seconds and needs a connected network. doWork
 * reads the stored payload and deletes it, then passes it to SessionRequestSender when it parses
 * to a non-empty object. Each return path reports success, so WorkManager does not retry the work.
 */
package com.pelteno.insider;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SessionPayloadWorker extends Worker {

    public SessionPayloadWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        SdkLogger.log(LogMessage.sessionPayloadWorkerStarted, Log.INFO);
        JSONObject jsonObject = null;
        SharedPreferences preferences = PreferenceUtils.getPreferences(getApplicationContext(), PreferenceFile.INSIDER.getFileName());
        SdkState.debugMode = preferences.getBoolean(PreferenceKey.DEBUG_MODE.getKey(), false);
        String storedDataKey = PreferenceKey.STORED_LATEST_SESSION_DATA.getKey();
        String jsonString = preferences.getString(storedDataKey, null);

        // Only an empty store combined with a frozen SDK ends the work early. If the frozen check
        // throws, execution falls through and still clears the key.
        if (jsonString == null || jsonString.isEmpty()) {
            try {
                if (Insider.Instance.isSdkFrozen()) {
                    SdkLogger.log(LogMessage.sessionPayloadWorkerStopped, Log.INFO, "SDK is disabled and no stored data");
                    return Result.success();
                }
            } catch (Exception e) {
                Insider.Instance.putException(e);
            }
        }

        // The key is removed before parsing, so a later run will not read the same payload again,
        // even when it fails to parse.
        preferences.edit().remove(storedDataKey).commit();

        if (jsonString != null && !jsonString.isEmpty()) {
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (Exception e) {
                Insider.Instance.putException(e);
            }
        }

        if (jsonObject != null && jsonObject.length() != 0) {
            SdkLogger.log(LogMessage.sessionPayloadWorkerSendingData, Log.INFO);
            SdkLogger.logJson(LogMessage.sessionStopRequest, Log.INFO, jsonObject);
            // Nothing waits on a callback here; the stopped message is logged as soon as send
            // returns.
            new SessionRequestSender(getApplicationContext()).send(jsonObject);
            SdkLogger.log(LogMessage.sessionPayloadWorkerStopped, Log.INFO);
        } else {
            SdkLogger.log(LogMessage.sessionPayloadWorkerNothingToSend, Log.INFO);
            SdkLogger.log(LogMessage.sessionPayloadWorkerStopped, Log.INFO);
        }
        return Result.success();
    }

    static void enqueue(Context context) {
        if (context == null) return;
        try {
            // Under KEEP, existing unfinished work with this name is left in place, so repeated
            // enqueue calls do not stack extra requests.
            WorkManager.getInstance(context).enqueueUniqueWork("__session_payload_worker", ExistingWorkPolicy.KEEP, workRequest);
            SdkLogger.log(LogMessage.sessionPayloadWorkerScheduled, Log.INFO);
        } catch (Exception e) {
            Insider.Instance.putException(e);
        }
    }

    /**
     * The empty body does nothing beyond loading and initializing this class on first call.
     */
    static void noOp() {
    }

    private static final Constraints constraints = new Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build();

    /**
     * constraints must stay declared above this field, because static initializers run in text
     * order and a field declared later would still be null here. The request is built once and
     * reused by every enqueue call.
     */
    private static final OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(SessionPayloadWorker.class)
            .setConstraints(constraints)
            .setInitialDelay(12, TimeUnit.SECONDS)
            .build();
}
