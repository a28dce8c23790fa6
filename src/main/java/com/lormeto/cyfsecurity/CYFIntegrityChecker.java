package com.lormeto.cyfsecurity;

import java.util.HashMap;

/**
 * Records the outcome of each SDK stage while the integration-check mode is on (CYFMonitor
 * runIntegrationChecks), for collectTestData. Never throws.
 *
 * The seeds below key the SDK's hidden strings; they are declared without values.
 */
public final class CYFIntegrityChecker {
    public static int accessibilitySeed, actionKeySeed, adbSeed, amberSeed, androidIdSeed, appProcessFileSeed;
    public static int azureSeed, backgroundEventKeySeed, backlogSeed, baseSeed, bmpDscEnabledKeySeed, bmpFetchKeySeed;
    public static int bmpSuccessKeySeed, bronzeSeed, cdmaLabelSeed, cedarSeed, challengeKeySeed, commandSeed;
    public static int computeErrorKeySeed, connectTimeoutSeed, connectionErrorKey, connectivityServiceKey, contextNullKeySeed, contextSeed;
    public static int coralSeed, cprConflictKeySeed, cprFailedLoadKeySeed, cprFetchKeySeed, cprInfoSeed, cprSignalKeySeed;
    public static int cprTokenSeed, cprUpdateSeed, crimsonSeed, defaultValueSeed, dscManagerNullKeySeed, ebonySeed;
    public static int emeraldSeed, encodingSeed, errorLabelSeed, exceptionLimitSeed, fallbackKeySeed, fallbackSeed;
    public static int fingerprintSeed, flagSettingSeed, flowCheckKeySeed, focusErrorKey, goldSeed, gprsLabelSeed;
    public static int hashKeySeed, hsdpaLabelSeed, hspaLabelSeed, indigoSeed, infoLogSeed, initMessageKeySeed;
    public static int inputClassKey, inputClassMaskKey, inputVariationKey, inputVariationMaskKey, intentNullKeySeed, ivorySeed;
    public static int jadeSeed, libraryNameKeySeed, lilacSeed, loadFailureKeySeed, logTagKeySeed, logTagSeed;
    public static int lteLabelSeed, managerNullKeySeed, mapsFileSeed, messageKeySeed, messageSeed, networkLabelSeed;
    public static int networkLogTagKey, newJsDetectionKeySeed, nextChallengeSeed, noDataKeySeed, noPhoneLabelSeed, ochreSeed;
    public static int oliveSeed, partSeed, pathSeed, payloadSeed, pearlSeed, pendingLabelSeed;
    public static int permissionSeed, powSeed, prefKeySeed, putSeed, readTimeoutSeed, receiverErrorKeySeed;
    public static int refreshRetryKeySeed, registerErrorKey, resetMessageSeed, resultLabelSeed, rotationMatrixKeySeed, rubySeed;
    public static int sableSeed, saveSeed, sdkCheckSeed, sdkKeySeed, sdkLevelKeySeed, seedAlpha;
    public static int seedBeta, seedChi, seedDelta, seedEpsilon, seedEta, seedGamma;
    public static int seedIota, seedKappa, seedLambda, seedMu, seedNu, seedOmega;
    public static int seedOmicron, seedPhi, seedPi, seedPsi, seedRho, seedSigma;
    public static int seedTau, seedTheta, seedUpsilon, seedXi, seedZeta, sensorKeySeed;
    public static int sensorReadKeySeed, separatorSeed, shellCommandSeed, silverSeed, slateSeed, statSentinelSeed;
    public static int statusFileSeed, statusPrefixSeed, tagSeed, telecomServiceSeed, telephonyServiceSeed, threadNameSeed;
    public static int tokenKeySeed, tokenLabelSeed, tokenPrefixOrderKeySeed, topazSeed, trapMessageSeed, unregisterErrorKey;
    public static int userAgentSeed, verifyPathSeed, versionLogSeed;

    // Stage slots of the test data
    static final int STAGE_SDK_INIT = 0;
    static final int STAGE_EVENT_LISTENERS = 1;
    static final int STAGE_DEVICE_MOTION = 3;
    static final int STAGE_DEVICE_ORIENTATION = 5;
    static final int STAGE_SENSOR_DATA = 8;
    static final int STAGE_FINAL = 11;
    static final int STAGE_JS_FETCH = 12;
    static final int STAGE_CPR_JS_FETCH = 14;
    static final int STAGE_CCA_ENABLED = 15;
    static final int STAGE_CCA_RESULT = 16;

    private static final CYFIntegrityChecker instance = new CYFIntegrityChecker();
    private final HashMap<Integer, String> results = new HashMap<>();
    private volatile boolean enabled;

    private CYFIntegrityChecker() {
    }

    public static CYFIntegrityChecker getInstance() {
        return instance;
    }

    synchronized void enable(boolean withChallengeAction) {
        enabled = true;
        results.clear();
        record(STAGE_CCA_ENABLED, withChallengeAction);
    }

    synchronized void disable() {
        enabled = false;
        results.clear();
    }

    synchronized HashMap<Integer, String> getResults() {
        return new HashMap<>(results);
    }

    // A failed stage stays failed until the checks are run again.
    synchronized void record(int stage, boolean passed) {
        try {
            if (!enabled || String.valueOf(false).equals(results.get(stage))) {
                return;
            }
            results.put(stage, String.valueOf(passed));
        } catch (Exception ignored) {
        }
    }

    public void checkForSdkInitIntegrity(boolean passed) {
        record(STAGE_SDK_INIT, passed);
    }

    public void checkForEventListenerIntegrity(boolean passed) {
        record(STAGE_EVENT_LISTENERS, passed);
    }

    public void checkForDeviceMotionIntegrity(boolean passed) {
        record(STAGE_DEVICE_MOTION, passed);
    }

    public void checkForDeviceOrientationIntegrity(boolean passed) {
        record(STAGE_DEVICE_ORIENTATION, passed);
    }

    public void checkForSensorDataIntegrity(boolean passed) {
        record(STAGE_SENSOR_DATA, passed);
    }

    public void checkForFinalIntegrity() {
        record(STAGE_SENSOR_DATA, true);
        record(STAGE_FINAL, true);
    }

    public void checkJsFetchIntegrity(boolean passed) {
        record(STAGE_JS_FETCH, passed);
    }

    public void checkCprJsFetchIntegrity(boolean passed) {
        record(STAGE_CPR_JS_FETCH, passed);
    }

    public void checkForChallengeActionIntegrity(boolean passed) {
        record(STAGE_CCA_RESULT, passed);
    }
}
