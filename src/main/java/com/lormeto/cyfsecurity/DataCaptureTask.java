/*
 * Runs on a worker thread and fills the public fields of a DeviceDataCollector one after another:
 * sensor info, USB state, device id, SIM operator, signature, app version, platform type,
 * timestamps, the built device-info string, then biometric, fingerprint and accessibility data.
 * Each value is written straight onto the owner as soon as it is read, so a getter called while
 * the task is still running returns the collector's defaults for fields not reached yet. A valid
 * device id is also handed to SensorDataCache. The time spent on the middle steps is stored in
 * CYFEventTiming.captureDurationMillis.
 */
package com.lormeto.cyfsecurity;

import android.app.Application;
import android.os.SystemClock;

import com.lormeto.cyfsecurity.util.Log;

class DataCaptureTask implements Runnable
    {
        final Application application;
        final DeviceDataCollector owner;
        /**
         * Each fetched device id is compared with this value, and an id equal to it is not passed
         * to the cache.
         */
        static final String invalidDeviceId = StringDecoder.decode("", -1 - ~(CYFIntegrityChecker.seedMu >>> 16 & 0xffff) ^ 0xa182);
        static final String logTag = StringDecoder.decodeAlternate("", CYFIntegrityChecker.seedEta >>> 16 & 0xffff ^ 0x583f);
        static final String startMessage = StringDecoder.unscramble("", CYFIntegrityChecker.seedNu & 0xffff ^ 0x4feb);
        static final String resultPrefix = StringDecoder.deobfuscate("", CYFIntegrityChecker.seedAlpha >>> 16 & 0xffff ^ 0x407a);
        static final String resultSuffix = StringDecoder.decode("", CYFIntegrityChecker.seedXi & 0xffff ^ 0x71dc);

        DataCaptureTask(final DeviceDataCollector owner, final Application application)
        {
            this.owner      = owner;
            this.application = application;
        }

        @Override
        public void run()
        {
            Log.i(logTag, startMessage);

            // The first Exception from any step stops the run. Fields after that step keep the
            // values they had before.
            try
            {
                owner.sensorData = owner.infoProvider.getInfo(application);
                owner.readUsbState(application);


                // The timer starts after the sensor and USB reads, so those two reads are left out
                // of the measured duration. Uptime is taken from a monotonic clock, so changes to
                // the wall clock cannot distort it.
                final long captureStart = SystemClock.uptimeMillis();

                owner.deviceId = DeviceInfo.getAndroidId(application);

                // The id is passed to the cache only if it is non-null, non-empty and different
                // from invalidDeviceId.
                if (owner.deviceId != null
                        && !owner.deviceId.isEmpty()
                        && !invalidDeviceId.equals(owner.deviceId)
                        && !"".equals(owner.deviceId))
                {
                    // A failure in the cache, including an Error, is swallowed here so that the
                    // remaining fields are still collected.
                    try
                    {
                        SensorDataCache.getInstance().updateDeviceId(owner.deviceId);
                    }
                    catch (Throwable cacheErr)
                    {
                        // Cache update failures are ignored
                    }
                }

                owner.simOperator = owner.infoProvider.getSimOperator(application);
                owner.signature = owner.infoProvider.getSig(application);
                owner.appVersion = owner.infoProvider.getAppVersion(application);
                owner.platformType = owner.infoProvider.getPlatformType();
                owner.timestamp = CYFTimestampUtils.getCurrentTimestamp();
                owner.installationDate = CYFTimestampUtils.installationTimestampDate(application);
                owner.newDeviceInfo = owner.buildNewDeviceInfo();


                // This static value is overwritten by every run. For example, a start at 1000 ms
                // and an end at 1045 ms store 45.
                CYFEventTiming.captureDurationMillis = SystemClock.uptimeMillis() - captureStart;
                owner.biometricEnabled = owner.infoProvider.isBiometricEnabledAndEnrolled(application);
                owner.fingerprintEnrolled = owner.infoProvider.isFingerprintAvailableAndEnrolled(application);

                owner.accessibilityServices = owner.infoProvider.getEnabledAccessibilityServiceList(application);

                // Logs the measured duration between resultPrefix and resultSuffix.
                Log.i(logTag, resultPrefix + CYFEventTiming.captureDurationMillis + resultSuffix);
            }
            catch (Exception e)
            {
                // The exception is reported but not rethrown, so the worker thread ends quietly
                // and the caller of captureData never sees it.
                ExceptionReporter.logException(e);
            }
        }

    }
