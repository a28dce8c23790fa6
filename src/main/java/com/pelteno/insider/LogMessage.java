/*
 * Fixed texts for the SDK's debug logging, one sentence per constant, read through getText.
 */
package com.pelteno.insider;

/**
 * Messages the SDK logs in debug mode.
 */
public enum LogMessage {
    /**
     * The session payload constants cover the job's phases, and the worker constants are listed in
     * the order scheduled, started, sending or nothing to send, stopped.
     */
    sessionPayloadServiceIsRunning("Session payload job is running"),
    sessionPayloadServiceIsRunningButNotFoundStoredData("Session payload job is running but found no stored data"),
    sessionPayloadServiceIsStopped("Session payload job is stopped"),
    sessionStopRequest("Session stop request"),
    sessionPayloadWorkerScheduled("Session payload worker is scheduled"),
    sessionPayloadWorkerStarted("Session payload worker is started"),
    sessionPayloadWorkerSendingData("Session payload worker is sending data"),
    sessionPayloadWorkerNothingToSend("Session payload worker has nothing to send"),
    sessionPayloadWorkerStopped("Session payload worker is stopped");

    /**
     * Set once per constant by the constructor; SdkLogger appends a detail after it when one is
     * given.
     */
    private final String text;

    LogMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
