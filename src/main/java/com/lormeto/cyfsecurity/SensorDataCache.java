/*
 * Holds one shared set of string values (sensor data, server signal, a CPR token and cfi pair, TWV
 * and STS payloads, a device id) in atomic references and mirrors them to a private
 * SharedPreferences file. initialize must be given a context first: until then getPreferences
 * returns null, so every write stays in memory only and nothing is loaded. getFinalSensorData
 * joins the stored sensor data with touch data, a challenge token, the server signal and a CPR
 * payload built from the DSC manager or, failing that, the local copies. A PoW response and a last
 * SS hash are kept only in preferences, with no in-memory copy.
 */
package com.lormeto.cyfsecurity;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormeto.cyfsecurity.util.Log;

import java.util.concurrent.atomic.AtomicReference;

public class SensorDataCache {
    public static int seedValue = 9451;

    // Obfuscated string constants, decoded when the class loads
    static String fieldSeparator = StringDecoder.decode("", 92);
    /**
     * Used only by updateCprPair, between the two presence flags in its debug line.
     */
    static String logSeparator = StringDecoder.decrypt("",
            (0xc67c & (CYFIntegrityChecker.separatorSeed >>> 16)) + 14723
                    - ((CYFIntegrityChecker.separatorSeed >>> 16) & 0x3983));
    /**
     * Sentinel device id: a value equal to it counts as absent, so it is never loaded into, set on
     * or saved from the deviceId field.
     */
    static String unknownDeviceId = StringDecoder.unmask("", 736);
    static String partSeparator = StringDecoder.unscramble("", CYFIntegrityChecker.partSeed >>> 16 & 0xffff ^ 0x1daa);
    static String collectErrorMsg = StringDecoder.decode("", 103);
    static String initLogMsg = StringDecoder.decrypt("", 496);
    static String logTag = StringDecoder.unmask("", CYFIntegrityChecker.tagSeed >>> 16 & 0xffff ^ 0x58ad);
    static String noContextMsg = StringDecoder.unscramble("", CYFIntegrityChecker.contextSeed & 0xffff ^ 0xbdbf);
    static String prefsFileName = StringDecoder.decode("", 132);
    static String cprCfiInfoKey = StringDecoder.decrypt("", CYFIntegrityChecker.cprInfoSeed >>> 16 & 0xffff ^ 0x8ec3);
    static String cprTokenKey = StringDecoder.unmask("", CYFIntegrityChecker.cprTokenSeed & 0xffff ^ 0x7252);
    /**
     * Returned by getFinalSensorData whenever there is no sensor data or assembly throws, so
     * callers always get a non-null string.
     */
    static String fallbackSensorData = StringDecoder.unscramble("", CYFIntegrityChecker.fallbackSeed >>> 16 & 0xffff ^ 0x806e);
    static String deviceIdKey = StringDecoder.decode("", CYFIntegrityChecker.fallbackSeed >>> 16 & 0xffff ^ 0x8198);
    static String getSSHashErrorMsg = StringDecoder.decrypt("", CYFIntegrityChecker.cprInfoSeed & 0xffff ^ 0x58dc);
    static String powReadErrorMsg = StringDecoder.unmask("", 775);
    static String nullContextMsg = StringDecoder.unscramble("", CYFIntegrityChecker.messageSeed >>> 16 & 0xffff ^ 0xe66);
    static String loadErrorMsg = StringDecoder.decode("", CYFIntegrityChecker.tagSeed >>> 16 & 0xffff ^ 0x5aeb);
    /**
     * updateStsPayload rejects a payload equal to this value, keeping the previous one.
     */
    static String unknownStsPayload = StringDecoder.decrypt("", CYFIntegrityChecker.payloadSeed & 0xffff ^ 0xf1);
    static String powResponseKey = StringDecoder.unmask("", 800);
    static String putErrorMsg = StringDecoder.unscramble("", CYFIntegrityChecker.putSeed >>> 16 & 0xffff ^ 0xdca);
    static String saveSensorErrorMsg = StringDecoder.decode("", CYFIntegrityChecker.saveSeed >>> 16 & 0xffff ^ 0x41db);
    static String savePoWErrorMsg = StringDecoder.decrypt("", CYFIntegrityChecker.powSeed >>> 16 & 0xffff ^ 0xa0ef);
    static String saveSSHashErrorMsg = StringDecoder.unmask("", 0);
    static String sensorDataKey = StringDecoder.unscramble("", CYFIntegrityChecker.sensorKeySeed & 0xffff ^ 0x62e9);
    static String lastSSHashKey = StringDecoder.decode("", CYFIntegrityChecker.hashKeySeed & 0xffff ^ 0xaa96);
    static String serverSignalKey = StringDecoder.decrypt("", CYFIntegrityChecker.messageSeed >>> 16 & 0xffff ^ 0xd51);
    static String stsPayloadKey = StringDecoder.unmask("", 24);
    static String twvPayloadKey = StringDecoder.unscramble("", CYFIntegrityChecker.payloadSeed & 0xffff ^ 0x377);
    static String updateCprErrorMsg = StringDecoder.decode("", CYFIntegrityChecker.cprUpdateSeed >>> 16 & 0xffff ^ 0xa33d);
    static String cprPairLogPrefix = StringDecoder.decrypt("", CYFIntegrityChecker.messageSeed >>> 16 & 0xffff ^ 0xd6c);
    static String updateDeviceErrorMsg = StringDecoder.unmask("", CYFIntegrityChecker.messageSeed & 0xffff ^ 0x2a01);
    static String updateStsErrorMsg = StringDecoder.unscramble("", 462);
    static String updateTwvErrorMsg = StringDecoder.decode("", 258);
    /**
     * Read and rewritten only by resolveDeviceId; 5979 equals 0x175b, so the XOR test there is
     * zero at this starting value and the lookup continues normally.
     */
    public static int guardValue = 5979;

    // ==================== Singleton ====================

    private static final SensorDataCache INSTANCE = new SensorDataCache();

    public static SensorDataCache getInstance() {
        return INSTANCE;
    }

    // ==================== Fields ====================

    private volatile Context appContext = null;
    /**
     * Each value has its own AtomicReference, so single reads and writes are visible across
     * threads, but a group of sets (as in put) is not atomic as a whole.
     */
    private final AtomicReference<String> sensorData = new AtomicReference<>();
    private final AtomicReference<String> serverSignal = new AtomicReference<>();
    private final AtomicReference<String> cprToken = new AtomicReference<>();
    private final AtomicReference<String> cprCfiInfo = new AtomicReference<>();
    private final AtomicReference<String> twvPayload = new AtomicReference<>();
    private final AtomicReference<String> stsPayload = new AtomicReference<>();
    private final AtomicReference<String> deviceId = new AtomicReference<>();

    // ==================== Lifecycle ====================

    public final void initialize(Context context) {
        // A null context is logged and ignored: any earlier context stays in place and nothing is
        // reloaded.
        if (context == null) {
            Log.e(logTag, nullContextMsg);
            return;
        }
        // The application context is kept rather than the caller's, so the cache does not keep a
        // short-lived component alive; every preference access goes through this field.
        appContext = context.getApplicationContext();
        onInitialized();
    }

    private void onInitialized() {
        Log.i(logTag, initLogMsg);
        // Loading replaces all seven in-memory values, so anything set through put before
        // initialize is overwritten by the stored copies.
        loadFromPreferences();
    }

    /**
     * True after any non-null put or load, even an empty string; put(null, ...) makes it false
     * again.
     */
    public boolean isValid() {
        return sensorData.get() != null;
    }

    // ==================== Put / Get ====================

    public void put(String data, String signal, String token, String cfiInfo) {
        try {
            // Sensor data and signal are stored as given, null included, while the CPR pair below
            // changes only when both halves are non-empty; otherwise the previous pair stays.
            sensorData.set(data);
            serverSignal.set(signal);

            boolean hasToken = token != null && !token.isEmpty() && !"".equals(token);
            boolean hasCfi = cfiInfo != null && !cfiInfo.isEmpty() && !"".equals(cfiInfo);

            if (hasToken && hasCfi) {
                cprToken.set(token);
                cprCfiInfo.set(cfiInfo);
            }

            // Without a context this returns at once, leaving the new values in memory only.
            saveToPreferences();
        } catch (Exception e) {
            Log.e(logTag, putErrorMsg, e);
        }
    }

    public String get() {
        String value = sensorData.get();
        // Same result as getSensorData: null becomes an empty string.
        return value != null ? value : "";
    }

    // ==================== Sensor Data Assembly ====================

    public String getFinalSensorData() {
        try {
            String data = getSensorData();
            // With no sensor data the other sources are not consulted at all.
            if (data == null || data.isEmpty()) {
                return fallbackSensorData;
            }

            String touchData = CYFTouchSensorData.getInstance().getSensorData();
            // Missing touch data or challenge token becomes empty so the concatenation never
            // contains the text null.
            if (touchData == null) touchData = "";

            String wvChallenge = CryptoChallengeAction.getInstance().getToken();
            if (wvChallenge == null) wvChallenge = "";

            String signal = getServerSignal();
            String cprPayload = buildCprPayload();

            return data + "" + touchData + "" + wvChallenge +
                   "" + signal + "" + cprPayload;
        } catch (Exception e) {
            // Any failure from the other singletons or the payload build is reported and turned
            // into the fallback value.
            ExceptionReporter.logException(e);
            return fallbackSensorData;
        }
    }

    // ==================== CPR Payload ====================

    private String buildCprPayload() {
        // Defaults used for any part the lookups below fail to supply.
        String cfi = "";
        String token = "";
        String twv = "";
        String sts = "";
        String deviceId = "";

        try {
            CYFManager mgr = CYFMonitor.getManager();
            CYFDSCManager dsc = mgr != null ? mgr.getDSCManager() : null;
            // When a DSC manager exists its values win even if they are null (they become empty);
            // the local cache is read only when there is no manager or the lookup throws.
            if (dsc != null) {
                String dscCfi = dsc.getCprCfiInfo();
                String dscToken = dsc.getCprJsToken();
                String dscTwv = dsc.getTwvPayload();
                cfi = dscCfi != null ? dscCfi : "";
                token = dscToken != null ? dscToken : "";
                twv = dscTwv != null ? dscTwv : "";
            } else {
                cfi = getCprCfiInfo();
                token = getCprToken();
                twv = getTwvEncryptedPayload();
            }
        } catch (Exception e) {
            // Fall back to the locally cached values
            try {
                cfi = getCprCfiInfo();
                token = getCprToken();
                twv = getTwvEncryptedPayload();
            } catch (Exception retryError) {
                // If the retry also fails, cfi and token keep whatever they held when it failed,
                // and twv is cleared.
                Log.e(logTag, collectErrorMsg, retryError);
                twv = "";
            }
        }

        try {
            sts = getStsPayload();
            // getStsPayload can return null, unlike the other getters, so it is normalised here.
            if (sts == null) sts = "";
        } catch (Exception e) { sts = ""; }

        // resolveDeviceId yields an empty string when no usable id exists, leaving that slot
        // empty.
        deviceId = resolveDeviceId();
        if (twv.isEmpty()) twv = "";

        // Six parts joined by five separators, in order: cfi, device id, token, the part marker,
        // twv, sts; e.g. all empty gives only separators and the marker.
        return cfi + fieldSeparator + deviceId + fieldSeparator + token +
               fieldSeparator + partSeparator + fieldSeparator + twv +
               fieldSeparator + sts;
    }

    /**
     * Prefers the cached id, then the system-info manager's id, which is also stored and
     * persisted; returns an empty string when neither yields a usable value.
     */
    private String resolveDeviceId() {
        checkCache:
        {
            try {
                // getCachedDeviceId already maps null, empty and the sentinel to an empty string,
                // so the checks here pass only a real id.
                String cached = getCachedDeviceId();
                if (cached != null && !cached.isEmpty() && !"".equals(cached)
                        && !unknownDeviceId.equals(cached)) {
                    return cached;
                }
            } catch (Throwable ignored) {
                // A failure reading the cache jumps past the rest of the block straight to the
                // manager lookup.
                break checkCache;
            }
            // Never returns once guardValue differs from its initial value
            if ((SensorDataCache.guardValue ^ 0x175b) != 0) {
                while (true) {
                    int current = SensorDataCache.guardValue;
                    int probe = current + 26;
                    if (probe == 99) {
                        break;
                    }
                    if (probe != 233) {
                        continue;
                    }
                    SensorDataCache.guardValue = (current ^ 0x107c) % 23;
                }
                while (true) {
                    SensorDataCache.guardValue ^= 0x1fd1;
                }
            }
        }

        try {
            CYFManager mgr = CYFMonitor.getManager();
            if (mgr != null && mgr.getSystemInfoManager() != null) {
                String sdkId = mgr.getSystemInfoManager().getDeviceId();
                if (sdkId != null && !sdkId.isEmpty() && !unknownDeviceId.equals(sdkId)
                        && !"".equals(sdkId)) {
                    // A failure to store the id is swallowed so the id just found is still
                    // returned.
                    try { updateDeviceId(sdkId); } catch (Throwable ignored) {}
                    return sdkId;
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    // ==================== Persistence ====================

    private synchronized void loadFromPreferences() {
        // Synchronized with the save and update methods so a load does not interleave with writes
        // to the same keys.
        try {
            SharedPreferences prefs = getPreferences();
            // Without a context, memory is left exactly as it was.
            if (prefs == null) return;

            // Taken as stored, so a key that was never written gives null and isValid returns
            // false.
            sensorData.set(prefs.getString(sensorDataKey, null));
            serverSignal.set(prefs.getString(serverSignalKey, null));

            String savedToken = prefs.getString(cprTokenKey, null);
            // An empty stored value is treated as absent and becomes null, so the getters report
            // an empty string.
            if (savedToken != null && !savedToken.isEmpty() && !"".equals(savedToken)) {
                cprToken.set(savedToken);
            } else {
                cprToken.set(null);
            }

            String savedCfi = prefs.getString(cprCfiInfoKey, null);
            if (savedCfi != null && !savedCfi.isEmpty() && !"".equals(savedCfi)) {
                cprCfiInfo.set(savedCfi);
            } else {
                cprCfiInfo.set(null);
            }

            String savedTwv = prefs.getString(twvPayloadKey, null);
            if (savedTwv != null && !savedTwv.isEmpty()) {
                twvPayload.set(savedTwv);
            } else {
                twvPayload.set(null);
            }

            String savedSts = prefs.getString(stsPayloadKey, null);
            if (savedSts != null && !savedSts.isEmpty()) {
                stsPayload.set(savedSts);
            } else {
                stsPayload.set(null);
            }

            String savedDeviceId = prefs.getString(deviceIdKey, null);
            // A stored sentinel id is discarded the same way as a missing one.
            if (savedDeviceId != null && !savedDeviceId.isEmpty() && !"".equals(savedDeviceId)
                    && !unknownDeviceId.equals(savedDeviceId)) {
                deviceId.set(savedDeviceId);
            } else {
                deviceId.set(null);
            }
        } catch (Exception e) {
            // A failure midway leaves the fields read so far updated and the rest unchanged.
            Log.e(logTag, loadErrorMsg, e);
        }
    }

    private synchronized void saveToPreferences() {
        try {
            SharedPreferences prefs = getPreferences();
            if (prefs == null) return;

            SharedPreferences.Editor editor = prefs.edit();
            // These two are written even when null; SharedPreferences treats putString with null
            // as removing the key.
            editor.putString(sensorDataKey, sensorData.get());
            editor.putString(serverSignalKey, serverSignal.get());

            // The remaining fields are written only when non-empty, so clearing one in memory
            // never erases its stored copy.
            String token = cprToken.get();
            if (token != null && !token.isEmpty() && !"".equals(token)) {
                editor.putString(cprTokenKey, token);
            }

            String cfi = cprCfiInfo.get();
            if (cfi != null && !cfi.isEmpty() && !"".equals(cfi)) {
                editor.putString(cprCfiInfoKey, cfi);
            }

            String twv = twvPayload.get();
            if (twv != null && !twv.isEmpty()) {
                editor.putString(twvPayloadKey, twv);
            }

            String sts = stsPayload.get();
            if (sts != null && !sts.isEmpty()) {
                editor.putString(stsPayloadKey, sts);
            }

            String did = deviceId.get();
            if (did != null && !did.isEmpty() && !"".equals(did)
                    && !unknownDeviceId.equals(did)) {
                editor.putString(deviceIdKey, did);
            }

            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        } catch (Exception e) {
            Log.e(logTag, saveSensorErrorMsg, e);
        }
    }

    /**
     * Returns null without a context or on any exception; every caller treats null as skip the
     * persistence step.
     */
    private SharedPreferences getPreferences() {
        try {
            if (appContext == null) {
                Log.e(logTag, noContextMsg);
                return null;
            }
            return appContext.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        } catch (Exception e) {
            return null;
        }
    }

    // ==================== CPR Updates ====================

    public synchronized void updateCprPair(String token, String cfiInfo) {
        try {
            boolean hasToken = token != null && !token.isEmpty() && !"".equals(token);
            boolean hasCfi = cfiInfo != null && !cfiInfo.isEmpty() && !"".equals(cfiInfo);

            // If either half is missing, both presence flags are logged and neither field changes.
            if (!hasToken || !hasCfi) {
                Log.d(logTag, cprPairLogPrefix + hasToken + logSeparator + hasCfi + "");
                return;
            }

            cprToken.set(token);
            cprCfiInfo.set(cfiInfo);

            SharedPreferences prefs = getPreferences();
            if (prefs == null) return;

            SharedPreferences.Editor editor = prefs.edit();
            // Only the two CPR keys are written here, not the whole state as saveToPreferences
            // does.
            editor.putString(cprTokenKey, cprToken.get());
            editor.putString(cprCfiInfoKey, cprCfiInfo.get());
            editor.apply();
        } catch (Exception e) {
            Log.e(logTag, updateCprErrorMsg, e);
        }
    }

    public synchronized void updateDeviceId(String id) {
        try {
            // Null, empty or sentinel ids are ignored, so the stored id can only be replaced by a
            // real one.
            if (id == null || id.isEmpty() || "".equals(id)
                    || unknownDeviceId.equals(id)) {
                return;
            }
            // Memory is updated before the preference write, so the id is cached even when there
            // is no context.
            deviceId.set(id);
            SharedPreferences prefs = getPreferences();
            if (prefs == null) return;
            prefs.edit().putString(deviceIdKey, id).apply();
        } catch (Exception e) {
            Log.e(logTag, updateDeviceErrorMsg, e);
        }
    }

    public String getCachedDeviceId() {
        String value = deviceId.get();
        // Null, empty and sentinel values all come back as an empty string.
        if (value != null && !value.isEmpty() && !unknownDeviceId.equals(value)) {
            return value;
        }
        return "";
    }

    public String getCprToken() {
        String value = cprToken.get();
        // Empty-string defaults let buildCprPayload concatenate without null checks.
        return value != null && !value.isEmpty() ? value : "";
    }

    public String getCprCfiInfo() {
        String value = cprCfiInfo.get();
        return value != null && !value.isEmpty() ? value : "";
    }

    // ==================== STS Payload ====================

    public String getStsPayload() {
        // Returns the raw reference, so null is possible until a payload is set or loaded.
        return stsPayload.get();
    }

    public synchronized void updateStsPayload(String payload) {
        try {
            // Null, empty or the unknown marker leaves the current payload in place.
            if (payload == null || payload.isEmpty() || unknownStsPayload.equals(payload)) {
                return;
            }
            stsPayload.set(payload);
            SharedPreferences prefs = getPreferences();
            if (prefs == null) return;
            prefs.edit().putString(stsPayloadKey, payload).apply();
        } catch (Exception e) {
            Log.e(logTag, updateStsErrorMsg, e);
        }
    }

    // ==================== TWV Payload ====================

    public String getTwvEncryptedPayload() {
        String value = twvPayload.get();
        return value != null && !value.isEmpty() ? value : "";
    }

    public synchronized void updateTwvEncryptedPayload(String data) {
        try {
            // Empty input is ignored, so an existing payload cannot be cleared through this
            // method.
            if (data == null || data.isEmpty()) return;
            twvPayload.set(data);
            SharedPreferences prefs = getPreferences();
            if (prefs == null) return;
            prefs.edit().putString(twvPayloadKey, data).apply();
        } catch (Exception e) {
            Log.e(logTag, updateTwvErrorMsg, e);
        }
    }

    // ==================== Independent Fields ====================

    public String getSensorData() {
        // Null becomes an empty string, which getFinalSensorData treats as no data.
        return sensorData.get() != null ? sensorData.get() : "";
    }

    public String getServerSignal() {
        return serverSignal.get() != null ? serverSignal.get() : "";
    }

    /**
     * Stored only in preferences with no in-memory copy; without a context the response is
     * dropped, and a null response removes the key.
     */
    public synchronized void savePoWResponse(String response) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) return;
        try {
            prefs.edit().putString(powResponseKey, response).apply();
        } catch (Exception e) {
            Log.e(logTag, savePoWErrorMsg, e);
        }
    }

    /**
     * Not synchronized: it reads the preference file directly, so it sees the latest applied value
     * or an empty string.
     */
    public String getPoWResponse() {
        try {
            SharedPreferences prefs = getPreferences();
            if (prefs == null) return "";
            String result = prefs.getString(powResponseKey, null);
            return result != null ? result : "";
        } catch (Exception e) {
            Log.e(logTag, powReadErrorMsg, e);
            return "";
        }
    }

    /**
     * Like savePoWResponse, the hash lives only in preferences and a null value removes the key.
     */
    public synchronized void saveSSHash(String hash) {
        try {
            SharedPreferences prefs = getPreferences();
            if (prefs == null) return;
            prefs.edit().putString(lastSSHashKey, hash).apply();
        } catch (Exception e) {
            Log.e(logTag, saveSSHashErrorMsg, e);
        }
    }

    /**
     * Returns an empty string when there is no context, no stored hash or a read error.
     */
    public synchronized String getLastSSHash() {
        try {
            SharedPreferences prefs = getPreferences();
            if (prefs == null) return "";
            String result = prefs.getString(lastSSHashKey, null);
            return result != null ? result : "";
        } catch (Exception e) {
            Log.e(logTag, getSSHashErrorMsg, e);
            return "";
        }
    }
}
