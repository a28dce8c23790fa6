package com.pelteno.insider;

/**
 * Progress of a send: started, then cancelled or failed where it goes wrong, and finished in every
 * case once the send is over.
 */
public interface JobCallback {
    void onFinished();

    void onStarted();

    void onCancelled();

    void onFailed();
}
