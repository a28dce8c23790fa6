/*
 * Ends the owning job service's job once a send reports it has finished. The start, cancel and
 * failure notifications have empty bodies, so only onFinished calls finishJob.
 */
package com.pelteno.insider;

import android.app.job.JobParameters;

class JobFinisher implements JobCallback {
    final SessionPayloadJobService service;
    final JobParameters parameters;

    JobFinisher(SessionPayloadJobService service, JobParameters parameters) {
        this.service = service;
        this.parameters = parameters;
    }

    @Override
    public void onFinished() {
        service.finishJob(parameters);
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onFailed() {
    }
}
