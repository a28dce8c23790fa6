/*
 * Gathers telephony, build, settings, locale, network and installed-app values from Android
 * services and turns each one into a string, with defaultValue or defaultIpAddress as the
 * fallback. It encodes the values with CYFHashUtils and joins them in a fixed order into two
 * cached strings: an Android-specific one and a common one. The constructor starts a thread that
 * builds the Android string and then the common string. The synchronized public getters return a
 * cache, or build it on the calling thread while its ready flag is false or the cache is null. All
 * labels, permission names, setting keys and service names come from static fields that the static
 * block fills before any instance exists.
 */
package com.lormeto.cyfsecurity;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.webkit.WebSettings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Collects additional device information from Android system services and settings.
 */
public class CYFCommonAdditionalDeviceInfoManager {

    /**
     * Application context, so the instance does not hold an activity. It is used for permission
     * checks, system services, the content resolver for settings, and the package manager.
     */
    private final Context appContext;

    /**
     * Looked up once in the constructor and may be null. Every telephony getter checks it before
     * use and falls back when it is null.
     */
    private final TelephonyManager telephonyManager;

    // flag to indicate if the info was already collected.
    private volatile Boolean androidInfoReady = false;
    /**
     * Volatile, so the background thread's writes are visible to the synchronized getters. Each
     * cache is written before its flag is set. A reader that sees the flag as true also sees the
     * cache written before it. While a flag is still false, a getter builds the string itself.
     */
    private volatile Boolean commonInfoReady = false;

    // deviceInfo cache
    private String androidInfoCache = null;
    /**
     * Null until the first build. Each build replaces the whole string in one assignment, so a
     * reader gets either the old string or the new one.
     */
    private String commonInfoCache = null;

    /**
     * Set in the static block to the class's toString, which is "class " followed by the fully
     * qualified name.
     */
    private final static String classTag;

    // counters checked by the guard blocks
    public static int guardCounterA = 4822;
    /**
     * Both counters are public and mutable. Each guard test compares a counter against these
     * starting values: A through <= 4821 or ^ 0x12d6 (0x12d6 is 4822), and B through > 2716, <=
     * 2716 or ^ 0xa9d (0xa9d is 2717). At these values no guard body is entered. In this class
     * only guard bodies assign the counters, so they keep these values unless code elsewhere
     * writes them.
     */
    public static int guardCounterB = 2717;

    /**
     * These statics start as null and are filled only by initStrings. Every getter's fallback,
     * label, permission check, setting read and service lookup depends on them.
     */
    static String releaseSeparator;
    static String defaultValue;
    static String defaultIpAddress;
    static String EDGE;
    static String GPRS;
    static String HSDPA;
    static String HSPA;
    static String HSUPA;
    static String UMTS;
    static String LTE;
    static String androidVersion;
    static String cdmaPhoneLabel;
    static String gsmPhoneLabel;
    static String noPhoneLabel;
    static String unknownLabel;
    static String sipPhoneLabel;
    static String bluetoothPermission;
    static String phonePermission;
    static String firstFloatSettingKey;
    static String firstFlagSettingKey;
    static String secondFlagSettingKey;
    static String enabledSystemSetting;
    static String telephonyServiceName;
    static String telecomServiceName;
    static String secondFloatSettingKey;
    static String wifiServiceName;

    static {
        // Must run before any instance is built. The userAgentCache initializer copies
        // defaultValue during construction, which always comes after this block.
        initStrings(false);
        classTag = CYFCommonAdditionalDeviceInfoManager.class.toString();
    }

    // decodes the obfuscated string constants
    static void initStrings(boolean ignored) {
        releaseSeparator = StringDecoder.decodeString("", 385);
        // (i | 0x47c7) - 18375 + (~i & 0x47c7) reduces to i ^ 0x47c7, because 18375 is 0x47c7 and
        // (i|k) + (~i&k) - k equals i ^ k. Example with i = 1: (1|0x47c7) is 0x47c7, which cancels
        // the 18375, and (~1 & 0x47c7) is 0x47c6, which equals 1 ^ 0x47c7.
        int i = CYFIntegrityChecker.defaultValueSeed & 0xffff;
        defaultValue = StringDecoder.decodeText("", (i | 0x47c7) - 18375 + (~i & 0x47c7));
        defaultIpAddress = StringDecoder.decodeLabel("", 386);
        // By precedence, >>> binds first, then &, then ^. So this is ((networkLabelSeed >>> 16) &
        // 0xffff) ^ 0xb596: the seed's upper 16 bits XORed with a constant. The seeded lines below
        // follow the same pattern, and those without a shift use the lower 16 bits.
        EDGE = StringDecoder.decodeValue("",
                CYFIntegrityChecker.networkLabelSeed >>> 16 & 0xffff ^ 0xb596);
        GPRS = StringDecoder.decodeString("",
                CYFIntegrityChecker.gprsLabelSeed >>> 16 & 0xffff ^ 0x4097);
        HSDPA = StringDecoder.decodeText("",
                CYFIntegrityChecker.hsdpaLabelSeed >>> 16 & 0xffff ^ 0xe7e9);
        HSPA = StringDecoder.decodeLabel("",
                CYFIntegrityChecker.hspaLabelSeed >>> 16 & 0xffff ^ 0x9249);
        HSUPA = StringDecoder.decodeValue("", 448);
        UMTS = StringDecoder.decodeString("", 408);
        LTE = StringDecoder.decodeText("", CYFIntegrityChecker.lteLabelSeed & 0xffff ^ 0x4ea0);
        androidVersion = StringDecoder.decodeLabel("", 415);
        cdmaPhoneLabel = StringDecoder.decodeValue("", CYFIntegrityChecker.cdmaLabelSeed >>> 16 & 0xffff ^ 0x6209);
        // networkLabelSeed feeds three indices: its lower half for gsmPhoneLabel and its upper
        // half for EDGE and unknownLabel, each with a different XOR constant.
        gsmPhoneLabel = StringDecoder.decodeString("", CYFIntegrityChecker.networkLabelSeed & 0xffff ^ 0x366);
        noPhoneLabel = StringDecoder.decodeText("",
                CYFIntegrityChecker.noPhoneLabelSeed >>> 16 & 0xffff ^ 0xa5ff);
        unknownLabel = StringDecoder.decodeLabel("", CYFIntegrityChecker.networkLabelSeed >>> 16 & 0xffff ^ 0xb58a);
        sipPhoneLabel = StringDecoder.decodeValue("", 476);
        bluetoothPermission = StringDecoder.decodeString("",
                CYFIntegrityChecker.hspaLabelSeed & 0xffff ^ 0x7fa4);
        phonePermission = StringDecoder.decodeText("", 456);
        firstFloatSettingKey = StringDecoder.decodeLabel("", 444);
        firstFlagSettingKey = StringDecoder.decodeValue("", 488);
        secondFlagSettingKey = StringDecoder.decodeString("",
                CYFIntegrityChecker.flagSettingSeed & 0xffff ^ 0x6f87);
        enabledSystemSetting = StringDecoder.decodeText("", 496);
        telephonyServiceName = StringDecoder.decodeLabel("", CYFIntegrityChecker.telephonyServiceSeed & 0xffff ^ 0x3a83);
        telecomServiceName = StringDecoder.decodeValue("", CYFIntegrityChecker.telecomServiceSeed >>> 16 & 0xffff ^ 0xa356);
        secondFloatSettingKey = StringDecoder.decodeString("", 481);
        wifiServiceName = StringDecoder.decodeText("", 528);
    }

    /**
     * Stores the context and the telephony service, then starts the collection thread and returns
     * without waiting. Callers may use the public getters while that thread is still running.
     */
    public CYFCommonAdditionalDeviceInfoManager(Application app) {

        this.appContext = app.getApplicationContext();

        // Initialize cached references to system services
        this.telephonyManager = (TelephonyManager) app.getSystemService(
                telephonyServiceName
        );

        // Start background collection of device info
        startBackgroundCollection();
    }

    /**
     * Starts background thread to collect info without blocking main thread calls.
     *
     */
    private void startBackgroundCollection() {
        try {
            // The thread builds the Android string first and the common string second, so
            // commonInfoReady becomes true only after the whole Android build has returned. The
            // surrounding catch covers only creating or starting the thread. Exceptions inside
            // run() are not caught here; the individual getters catch their own.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // build android device info
                    buildAndroidDeviceInfo(false);
                    // Neither build in this thread takes the instance lock held by the
                    // synchronized getters. A getter on another thread can therefore build at the
                    // same moment, and whichever assignment comes last stays in the cache.
                    androidInfoReady = true;

                    // build common device info
                    buildCommonDeviceInfo();
                    commonInfoReady = true;
                }
            }).start();
        }catch (Exception e){
        }
    }

    /**
     * Returns defaultValue. So does every getNoneValue and getReserved method below; each is
     * called at one fixed position in the concatenation in buildAndroidDeviceInfo.
     */
    private String getNoneValueA(){
        return defaultValue;
    }

    private String getNoneValueC(){
        return defaultValue;
    }

    private String getNoneValueD(){
        return defaultValue;
    }

    private String getNoneValueE(){
        return defaultValue;
    }

    private String getNoneValueF(){
        return defaultValue;
    }

    private String getNoneValueG(){
        return defaultValue;
    }

    private String getNoneValueH(){
        return defaultValue;
    }

    private String getReservedSettingValue(){
        return defaultValue;
    }

    private String getReservedAppValue(){
        return defaultValue;
    }


    // ############ ANDROID SPECIFIC ##############


    @SuppressLint("HardwareIds")
    private void refreshUserAgent() {
        // Any exception from WebSettings.getDefaultUserAgent stores defaultValue.
        // getUserAgent(true) treats a cache equal to defaultValue as not yet fetched, so a later
        // user-driven call tries again.
        try {
            userAgentCache = WebSettings.getDefaultUserAgent(appContext);
        }catch (Exception e){
            userAgentCache = defaultValue;
        }

    }

    /**
     * Gets the user agent.
     * @return user agent or the default value.
     */
    @SuppressLint("HardwareIds")
    private String getUserAgent(Boolean userDriven) {
        try {
            // With userDriven true the call never waits for the fetch. It returns the current
            // cache, which may still be defaultValue, while a new thread fetches the agent and
            // rebuilds the Android string. With false the fetch runs on the calling thread; this
            // is the case for the constructor's background thread.
            if (userDriven) {
                // if the ua value isn't available yet - get it from background thread.
                if (Objects.equals(userAgentCache, defaultValue)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The rebuild below passes false, so getUserAgent calls
                            // refreshUserAgent again on this same thread. The agent is fetched
                            // twice, and no further thread is started. After the rebuild,
                            // getAndroidSpecificDeviceInfo returns the new string, because the
                            // ready flag is already true.
                            refreshUserAgent();

                            // rebuild the android device info with the new user agent.
                            buildAndroidDeviceInfo(false);
                        }
                    }).start();
                }
            } else {
                refreshUserAgent();
            }
        }catch (Exception e){
            // Keep existing value
        }

        // Returns the value as read now. On the user-driven path, the started thread may not have
        // written the new agent yet.
        return userAgentCache;
    }


    // Cache for user agent
    private String userAgentCache = defaultValue;


//    Requires the phone permission.
    private String getNetworkOperatorCode(){

        try {
            // Without the permission, or with a null manager, the method returns defaultValue
            // directly. Unlike several getters below, it has no guard block.
            if (ActivityCompat.checkSelfPermission(appContext, phonePermission) == PackageManager.PERMISSION_GRANTED) {
                if (telephonyManager != null) {
                    String networkOperator = telephonyManager.getNetworkOperator();

                    // getNetworkOperator returns the MCC (three digits) followed by the MNC, or an
                    // empty string when not registered. Strings shorter than three characters fall
                    // back. Joining substring(0,3), "" and substring(3) yields the same characters
                    // as networkOperator.
                    if(networkOperator != null && networkOperator.length()>=3) {
                        return networkOperator.substring(0,3) + "" + networkOperator.substring(3);
                    }
                }
            }

        }catch (Exception e){
            // catching all exceptions
        }

        return defaultValue;
    }

//    Requires the phone permission.
    private String getNetworkCountryIso(){
        try {
            if (ActivityCompat.checkSelfPermission(appContext, phonePermission) == PackageManager.PERMISSION_GRANTED) {
                if (telephonyManager != null) {
                    String iso = telephonyManager.getNetworkCountryIso();

                    // getNetworkCountryIso gives a lowercase ISO 3166-1 alpha-2 code such as "us".
                    // A null or empty code, a missing permission and a null manager all leave the
                    // try and reach the guard below. An exception returns defaultValue at once.
                    if(iso != null && !iso.isEmpty()) {
                        return iso;
                    }
                }
            }
        } catch (Exception e) {
            return defaultValue;
        }

        // guard on the shared counters
        if (guardCounterA <= 4821) {
            if ((guardCounterB ^ 0xa9d) != 0) {
                while (true) {
                    int counterB = guardCounterB;
                    if (counterB + 39 != 45) {
                        continue;
                    }
                    guardCounterB = (counterB ^ 0x1424) % 48 + counterB;
                }
            }
            while (true) {
                int counterA = guardCounterA;
                int i = counterA + 26;
                if (i != 36) {
                    if (i == 217) {
                        break;
                    }
                    if (i == 340) {
                        while (true) {
                            guardCounterA = guardCounterA * 38 % 114;
                        }
                    }
                    if (i != 525) {
                        continue;
                    }
                    guardCounterA = (counterA + counterA) * 26;
                }
                guardCounterA = guardCounterA >> 50 ^ 0xe94;
                break;
            }
            while (true) {
                guardCounterA = (guardCounterA >> 21) % 27;
                if (guardCounterB <= 2716) {
                    while (true) {
                        int counterB = guardCounterB;
                        int i = counterB + 52;
                        if (i != 78) {
                            if (i != 201) {
                                continue;
                            }
                            while (true) {
                                guardCounterB = (guardCounterB % 84 ^ 0x8ae) + counterB;
                            }
                        }
                        guardCounterB = (counterB + counterB) % 77;
                        break;
                    }
                }
                guardCounterA = guardCounterA >> 50 ^ 0xe94;
            }
        }

        return defaultValue;
    }

    // Requires the phone permission.
    private String getNetworkOperatorName(){
        try {
            if (ActivityCompat.checkSelfPermission(appContext, phonePermission) == PackageManager.PERMISSION_GRANTED) {
                if (telephonyManager != null) {
                    String operatorName = telephonyManager.getNetworkOperatorName();

                    // A null or empty operator name is treated like a missing permission: control
                    // continues past the try to the guard and then to defaultValue.
                    if(operatorName != null && !operatorName.isEmpty()) {
                        return operatorName;
                    }
                }
            }
        }catch (Exception e){
            return defaultValue;
        }

        // guard on the shared counters
        if ((guardCounterA ^ 0x12d6) != 0) {
            if (guardCounterB > 2716) {
                while (true) {
                    int counterA = guardCounterA;
                    int i = counterA + 26;
                    scramble: {
                        if (i != 83) {
                            if (i != 140) {
                                if (i != 158) {
                                    if (i != 231) {
                                        continue;
                                    }
                                    break scramble;
                                }
                                guardCounterA = counterA >> 111 ^ 0x107e;
                                if ((guardCounterB ^ 0xa9d) != 0) {
                                    while (true) {
                                        int counterB = guardCounterB;
                                        int j = counterB + 65;
                                        if (j != 35) {
                                            if (j != 205) {
                                                if (j != 360) {
                                                    continue;
                                                }
                                            } else {
                                                guardCounterB = (counterB ^ 0x45a) + counterB;
                                            }
                                            guardCounterB = guardCounterB * 29 >> 81;
                                            continue;
                                        }
                                        guardCounterB = (counterB >> 91) + counterB;
                                    }
                                }
                            }
                            while (true) {
                                guardCounterA >>= 6;
                            }
                        }
                        guardCounterA = (counterA + counterA) * 81;
                    }
                    guardCounterA = guardCounterA >> 86 >> 124;
                    if ((guardCounterB ^ 0xa9d) != 0) {
                        break;
                    }
                }
            }
            while (true) {
                int counterB = guardCounterB;
                int i = counterB + 39;
                if (i != 42) {
                    if (i == 154) {
                        while (true) {
                            guardCounterB = (guardCounterB ^ 0x12e6) * 6270;
                        }
                    }
                    if (i != 269) {
                        continue;
                    }
                    guardCounterB = counterB * 5546;
                }
                while (true) {
                    guardCounterB = (guardCounterB + counterB) % 5;
                }
            }
        }

        return defaultValue;
    }

    /**
     * Gets data network type (requires the phone permission).
     * @return network type or the default value.
     */
    @SuppressLint("MissingPermission")
    private String getDataNetworkType() {
        try {

            // Uses Context.checkSelfPermission directly rather than ActivityCompat. A missing
            // permission or manager skips the switch and reaches the guard below.
            if (telephonyManager != null && appContext.checkSelfPermission(phonePermission) == PackageManager.PERMISSION_GRANTED) {

                int networkType = telephonyManager.getDataNetworkType();

                // Only eight network types have their own label. Every other value, such as
                // NETWORK_TYPE_HSPAP or NETWORK_TYPE_NR, returns unknownLabel, the same as
                // NETWORK_TYPE_UNKNOWN. So unknownLabel covers both unknown and unlisted types,
                // and defaultValue means the value could not be read at all.
                switch (networkType) {

                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return GPRS;

                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return EDGE;

                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return UMTS;

                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return HSDPA;

                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return HSPA;

                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return HSUPA;

                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        return unknownLabel;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return LTE;

                    default:
                        return unknownLabel;

            }

        }

        }catch (Exception e){
            return defaultValue;
        }

        // guard on the shared counters
        if ((guardCounterB ^ 0xa9d) != 0) {
            while (true) {
                int counterB = guardCounterB;
                int i = counterB + 156;
                if (i != 66) {
                    if (i != 245) {
                        if (i != 441) {
                            continue;
                        }
                        guardCounterB = (counterB ^ 0x746) % 60;
                    }
                    while (true) {
                        guardCounterB = (guardCounterB + counterB) % 24;
                    }
                }
                guardCounterB = counterB + counterB >> 48 >> 84;
                break;
            }
        }

        return defaultValue;
    }


    /**
     * Gets phone count (requires the phone permission).
     * @return the device's phone count.
     */
    private String getPhoneCount(){
        try {
            if (telephonyManager != null && appContext.checkSelfPermission(phonePermission) == PackageManager.PERMISSION_GRANTED) {

                // getPhoneCount gives the number of logical modems: for example 1 on a single-SIM
                // phone and 2 on a dual-SIM phone. The number is sent as its decimal string.
                // Failures and a missing permission give defaultValue, with no guard.
                int result = telephonyManager.getPhoneCount();
                return String.valueOf(result);

            }

        }catch (Exception e){

        }

        return defaultValue;
    }

    // Requires the phone permission.
     @SuppressLint("HardwareIds")
    private String getMmsUserAgent(){
        try {
            if (ActivityCompat.checkSelfPermission(appContext, phonePermission) == PackageManager.PERMISSION_GRANTED) {
                if (telephonyManager != null) {
                    String result = telephonyManager.getMmsUserAgent();

                    // A null or empty MMS user agent is treated like a missing permission, falling
                    // through to the guard and then to defaultValue.
                    if(result != null && !result.isEmpty()) {
                        return result;
                    }
                }
            }
        }catch (Exception e){
            return defaultValue;
        }

        // guard on the shared counters
        if (guardCounterA <= 4821) {
            while (true) {
                int counterA = guardCounterA;
                int i = counterA + 26;
                if (i != 43) {
                    if (i != 121) {
                        if (i != 320) {
                            continue;
                        }
                    } else {
                        guardCounterA = (counterA ^ 0x1904) * 25;
                    }
                    guardCounterA = (guardCounterA >> 47) % 75;
                    if ((guardCounterB ^ 0xa9d) != 0) {
                        while (true) {
                            int j = guardCounterB + 26;
                            if (j != 72) {
                                if (j != 152) {
                                    continue;
                                }
                                while (true) {
                                    guardCounterB = (guardCounterB ^ 0x1573) * 50;
                                }
                            }
                            while (true) {
                                guardCounterB = (guardCounterB >> 12) * 88;
                            }
                        }
                    }
                    break;
                }
                guardCounterA = (counterA ^ 0xfd4) * 106 ^ 0xe3a;
                break;
            }
        }

        return defaultValue;
    }


    // Requires the phone permission.
    @SuppressLint("HardwareIds")
    private String getMmsUaProfUrl(){
        try {
            if (ActivityCompat.checkSelfPermission(appContext, phonePermission) == PackageManager.PERMISSION_GRANTED) {
                if (telephonyManager != null) {
                    String result = telephonyManager.getMmsUAProfUrl();

                    // The carrier's MMS user agent profile URL is returned only when it is
                    // non-empty. Otherwise the path is the same as without permission.
                    if(result != null && !result.isEmpty()) {
                        return result;
                    }
                }
            }
        }catch (Exception e){
            return defaultValue;
        }

        // guard on the shared counters
        if ((guardCounterA ^ 0x12d6) != 0) {
            int counterA;
            while (true) {
                counterA = guardCounterA;
                int i = counterA + 26;
                if (i == 37) {
                    break;
                }
                if (i != 98) {
                    if (i != 291) {
                        continue;
                    }
                } else {
                    guardCounterA = counterA % 84 >> 72;
                }
                while (true) {
                    guardCounterA = guardCounterA >> 29 ^ 0x1101;
                }
            }
            guardCounterA = counterA + counterA + counterA;
            if ((guardCounterB ^ 0xa9d) != 0) {
                while (true) {
                    int counterB = guardCounterB;
                    int i = counterB + 26;
                    if (i != 76) {
                        if (i != 81) {
                            continue;
                        }
                        guardCounterB = counterB % 29 * 3906;
                        break;
                    }
                    while (true) {
                        guardCounterB = (guardCounterB + counterB) % 47 % 69;
                    }
                }
            }
        }

        return defaultValue;
    }

    /**
     * Gets phone type (requires the phone permission).
     * @return phone type or the default value.
     */
    @SuppressLint("MissingPermission")
    private String getPhoneType() {
        try {

            if (telephonyManager != null && appContext.checkSelfPermission(phonePermission) == PackageManager.PERMISSION_GRANTED) {

                int phoneType = telephonyManager.getPhoneType();

                // The four known phone types map to their labels, and any other int maps to
                // unknownLabel. Only a missing permission, a null manager or an exception gives
                // defaultValue. This getter has no guard block.
                switch (phoneType) {

                    case TelephonyManager.PHONE_TYPE_CDMA:
                        return cdmaPhoneLabel;

                    case TelephonyManager.PHONE_TYPE_GSM:
                        return gsmPhoneLabel;

                    case TelephonyManager.PHONE_TYPE_NONE:
                        return noPhoneLabel;

                    case TelephonyManager.PHONE_TYPE_SIP:
                        return sipPhoneLabel;

                    default:
                        return unknownLabel;
                }

            }

        }catch (Exception e){
        }

        return defaultValue;
    }


    /**
     * Builds the encoded Android-specific data on the device environment.
     */
    @SuppressLint("HardwareIds")
    private void buildAndroidDeviceInfo(Boolean userDriven) {

        // encode the string values according to the order
        androidInfoCache = (
                CYFHashUtils.encode(getNoneValueC()) + "" +
                CYFHashUtils.encode(getMmsUaProfUrl()) + "" +
                CYFHashUtils.encode(getMmsUserAgent()) + "" +
                CYFHashUtils.encode(getNetworkCountryIso()) + "" +
                CYFHashUtils.encode(getNetworkOperatorCode()) + "" +
                CYFHashUtils.encode(getNetworkOperatorName()) + "" +
                CYFHashUtils.encode(getDataNetworkType()) + "" +
                CYFHashUtils.encode(getPhoneCount()) + "" +
                CYFHashUtils.encode(getPhoneType()) + "" +
                CYFHashUtils.encode(getNoneValueA()) + "" +
                CYFHashUtils.encode(defaultValue) + "" +
                CYFHashUtils.encode(getNoneValueD()) + "" +
                CYFHashUtils.encode(defaultValue) + "" +
                CYFHashUtils.encode(getNoneValueF()) + "" +
                CYFHashUtils.encode(getHearingAidCompat()) + "" +
                CYFHashUtils.encode(getNetworkRoaming()) + "" +
                CYFHashUtils.encode(getSmsCapable()) + "" +
                CYFHashUtils.encode(getTtySupport()) + "" +
                CYFHashUtils.encode(getVoiceCapable()) + "" +
                CYFHashUtils.encode(getWorldPhone()) + "" +
                CYFHashUtils.encode(defaultValue) + "" +
                CYFHashUtils.encode(getRadioVersion()) + "" +
                CYFHashUtils.encode(getSerialNumber()) + "" +
                CYFHashUtils.encode(get32BitAbis()) + "" +
                CYFHashUtils.encode(get64BitAbis()) + "" +
                CYFHashUtils.encode(getBuildTime()) + "" +
                CYFHashUtils.encode(getNoneValueH()) + "" +
                CYFHashUtils.encode(getSecurityPatch()) + "" +
                CYFHashUtils.encode(getFirstFloatSetting()) + "" +
                CYFHashUtils.encode(getFirstFlagSetting()) + "" +
                CYFHashUtils.encode(getSecondFlagSetting()) + "" +
                CYFHashUtils.encode(getSecondFloatSetting()) + "" +
                CYFHashUtils.encode(getNoneValueG()) + "" +
                CYFHashUtils.encode(getSystemSetting()) + "" +
                CYFHashUtils.encode(getNoneValueE()) + "" +
                CYFHashUtils.encode(getReservedSettingValue()) + "" +
                CYFHashUtils.encode(getReservedAppValue()) + "" +
                CYFHashUtils.encode(getInstalledAppsHash())+ ""+
                CYFHashUtils.encode(getUserAgent(userDriven))
        );

        // The concatenation above calls each getter once, in its fixed order, on the current
        // thread. One build therefore runs every telephony, settings and package-manager query in
        // sequence, and reordering the terms changes the string. Setting the flag here means a
        // build started by getAndroidSpecificDeviceInfo also marks the cache ready, so later calls
        // reuse it.
        androidInfoReady = true;
    }


    //############## COMMON COLLECTION ############################

    /**
     * Builds the encoded common information about the device.
     */
    public void buildCommonDeviceInfo()
    {

        // The five encoded values are joined in a fixed order. This method is public and takes no
        // lock, so calling it directly rebuilds and replaces the cache even while
        // getCommonDeviceInfo holds the instance lock.
        commonInfoCache =
                CYFHashUtils.encode(getOsVersionInfo())+ ""+
                CYFHashUtils.encode(getLocale()) + ""+
                CYFHashUtils.encode(getTimeZoneOffset()) + ""+
                CYFHashUtils.encode(getBluetoothName()) + ""+
                CYFHashUtils.encode(getIpAddress());

        // Once set, getCommonDeviceInfo returns this cache without rebuilding until some caller
        // runs this method again.
        commonInfoReady = true;
    }

//    Requires the Bluetooth permission.
     private String getBluetoothName() {
        try{
            if (ContextCompat.checkSelfPermission(appContext, bluetoothPermission) == PackageManager.PERMISSION_GRANTED){
                // getDefaultAdapter returns null on a device without Bluetooth. That case, like a
                // missing permission, continues past the try to the guard and then to
                // defaultValue.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    return adapter.getName();
                }
            }

        } catch (Exception e) {
            return defaultValue;
        }

        // guard on the shared counters
        if ((guardCounterA ^ 0x12d6) != 0) {
            while (true) {
                int counterA = guardCounterA;
                int i = counterA + 52;
                if (i != 34) {
                    if (i != 211) {
                        continue;
                    }
                    guardCounterA = counterA * 56 >> 43 >> 22;
                    if (guardCounterB > 2716) {
                        break;
                    }
                } else {
                    guardCounterA = (counterA ^ 0x10b6) * 117 ^ 0xc97;
                    if (guardCounterB > 2716) {
                        break;
                    }
                }
                int counterB;
                do {
                    counterB = guardCounterB;
                } while (counterB + 52 != 50);
                while (true) {
                    guardCounterB = ((guardCounterB ^ 0xd22) >> 59) + counterB;
                }
            }
        }
        return defaultValue;
    }

    private String getIpAddress() {

        try {
            // A null service, a null connection info or any exception leads to defaultIpAddress
            // rather than defaultValue.
            WifiManager wifimanager = (WifiManager) appContext.getSystemService(wifiServiceName);

            if(wifimanager != null){
                WifiInfo wifiInfo = wifimanager.getConnectionInfo();

                if (wifiInfo != null) {
                    return Formatter.formatIpAddress(wifiInfo.getIpAddress());
                }

            }
        }catch (Exception e){
        }

        return defaultIpAddress;
    }

     private String getLocale() {
        try {
            // Language and country are joined without a separator. English in the United States
            // gives "en" + "US" = "enUS". A locale without a country gives only the language code.
            return Locale.getDefault().getLanguage() + Locale.getDefault().getCountry();
        } catch (Exception e) {
            return defaultValue;
        }

    }


    private String getTimeZoneOffset() {
        try {
            TimeZone timezone = TimeZone.getDefault();
            // getRawOffset is the standard offset in milliseconds, without daylight saving.
            // Dividing by 60000 gives whole minutes, truncated toward zero. UTC+5:30 gives
            // 19800000 / 60000 = 330, and UTC-3:30 gives -12600000 / 60000 = -210.
            return String.valueOf(
                    timezone.getRawOffset()/60000
            );
        } catch (Exception e) {
            return defaultValue;
        }
    }


    // //############## ANDROID COMMON COLLECTION ############################


    private String getRadioVersion() {
        try {
            // Build.getRadioVersion is the baseband version, or null when it is not known. Null
            // falls through to defaultValue.
            if (Build.getRadioVersion() != null) {
                return Build.getRadioVersion();
            }
        }catch (Exception e){
            // Keep the default value
        }

        return defaultValue;
    }

    private String getSecondFloatSetting() {
        try {
            // getFloat with a default of 1.0f returns that default when the key is not set. So an
            // absent key and a stored 1.0 both give "1.0". Other failures become defaultValue.
            return String.valueOf(
                    Settings.Global.getFloat(
                            appContext.getContentResolver(),
                            secondFloatSettingKey,
                            1.0f
                    )
            );
        }catch (Exception e) {
            return defaultValue;
        }
    }

    private String getFirstFloatSetting() {
        try {
            // Read the same way as the second float setting, so an absent key also yields "1.0".
            return String.valueOf(
                    Settings.Global.getFloat(
                            appContext.getContentResolver(),
                            firstFloatSettingKey,
                            1.0f
                    )
            );
        }catch (Exception e) {
            return defaultValue;
        }
    }

    private String getFirstFlagSetting() {
        try {
            // The result is "true" only when the stored int is exactly 1. An absent key (default
            // 0), or a stored 0 or 2, gives "false".
            return String.valueOf(
                    Settings.Global.getInt(
                            appContext.getContentResolver(),
                            firstFlagSettingKey,
                            0
                    )
                    == 1
            );
        }catch (Exception e) {
            return defaultValue;
        }
    }

    private String getSecondFlagSetting() {
        try {
            // Same rule as the first flag: only a stored 1 gives "true".
            return String.valueOf(
                    Settings.Global.getInt(
                            appContext.getContentResolver(),
                            secondFlagSettingKey,
                            0
                    )
                    == 1
            );
        }catch (Exception e) {
            return defaultValue;
        }
    }

    private String getSystemSetting(){
        try {
            // Reads Settings.System, not Settings.Global, and returns the raw integer rather than
            // a true/false test. An absent key gives "0".
            return String.valueOf(
                    Settings.System.getInt(
                            appContext.getContentResolver(),
                            enabledSystemSetting,
                            0
                    )
            );
        }catch (Exception e) {
            return defaultValue;
        }
    }

//    Requires the phone permission.
    private String getTtySupport(){
        try {
            if (ActivityCompat.checkSelfPermission(appContext, phonePermission) == PackageManager.PERMISSION_GRANTED) {
                if (telephonyManager != null) {
                    // + binds before ^. (sdkCheckSeed >>> 24) is 0 to 255, and ORing in 0xffffff00
                    // (-256 as an int) gives that byte minus 256. Adding 256 restores the byte, so
                    // the threshold is (sdkCheckSeed >>> 24) ^ 0x82. Example: a top byte of 0x10
                    // gives -240 + 256 = 16, and 16 ^ 0x82 = 146.
                    if (Build.VERSION.SDK_INT >= (256 + (CYFIntegrityChecker.sdkCheckSeed >>> 24 | 0xffffff00) ^ 0x82)) {
                        // If the telecom service lookup returns null, the call throws
                        // NullPointerException, and the catch below turns it into defaultValue.
                        return String.valueOf(((TelecomManager)
                                appContext.getSystemService(telecomServiceName)).isTtySupported()
                        );
                    }else {
                        return String.valueOf(telephonyManager.isTtyModeSupported());
                    }
                }
            }
        }catch (Exception e){
            return defaultValue;
        }

        // guard on the shared counters
        if (guardCounterA <= 4821) {
            if ((guardCounterB ^ 0xa9d) != 0) {
                while (true) {
                    int counterB = guardCounterB;
                    int i = counterB + 52;
                    if (i != 66) {
                        if (i != 75) {
                            continue;
                        }
                        while (true) {
                            guardCounterB = guardCounterB + counterB + counterB;
                        }
                    }
                    while (true) {
                        guardCounterB = guardCounterB % 57 + counterB;
                    }
                }
            }
            while (true) {
                int counterA = guardCounterA;
                int i = counterA + 39;
                if (i != 91) {
                    if (i != 166) {
                        if (i != 169) {
                            continue;
                        }
                    } else {
                        guardCounterA = counterA % 70 % 69;
                        if ((guardCounterB ^ 0xa9d) != 0) {
                            while (true) {
                                int counterB = guardCounterB;
                                int j = counterB + 91;
                                if (j == 4) {
                                    break;
                                }
                                if (j != 166) {
                                    continue;
                                }
                                guardCounterB = (counterB ^ 0x8d7) + counterB >> 85;
                            }
                            while (true) {
                                guardCounterB = guardCounterB * 120 % 120;
                            }
                        }
                    }
                    guardCounterA = guardCounterA % 22 >> 16;
                    break;
                }
                while (true) {
                    guardCounterA = (guardCounterA ^ 0x1326) + counterA >> 2;
                }
            }
        }

        return defaultValue;
    }

//    Requires the phone permission.
    private String getHearingAidCompat(){
        try {

            if (ActivityCompat.checkSelfPermission(appContext, phonePermission) == PackageManager.PERMISSION_GRANTED) {
                if (telephonyManager != null) {
                    // Returns "true" or "false". A missing permission, a null manager or an
                    // exception gives defaultValue directly, since this getter has no guard.
                    return String.valueOf(telephonyManager.isHearingAidCompatibilitySupported());
                }
            }
        }catch (Exception e){
        }

        return defaultValue;
    }

//    Requires the phone permission.
    private String getNetworkRoaming(){
        try {
            if (ActivityCompat.checkSelfPermission(appContext, phonePermission) == PackageManager.PERMISSION_GRANTED) {
                if (telephonyManager != null) {
                    // String.valueOf gives "true" or "false". A missing permission or a null
                    // manager continues to the guard.
                    return String.valueOf(telephonyManager.isNetworkRoaming());
                }
            }
        }catch (Exception e){
            return defaultValue;
        }

        // guard on the shared counters
        if (guardCounterA <= 4821) {
            while (true) {
                int counterA = guardCounterA;
                int i = counterA + 26;
                if (i != 44) {
                    if (i != 199) {
                        if (i != 345) {
                            continue;
                        }
                        guardCounterA = counterA + counterA ^ 0x1530;
                    }
                    while (true) {
                        guardCounterA = guardCounterA + counterA >> 107;
                    }
                }
                guardCounterA = (counterA ^ 0x8cd) + counterA;
            }
        }

        return defaultValue;
    }

//    Requires the phone permission.
    private String getSmsCapable(){
        try {
            if (ActivityCompat.checkSelfPermission(appContext, phonePermission) == PackageManager.PERMISSION_GRANTED) {
                if (telephonyManager != null) {
                    // Returns "true" or "false" from the telephony service. A missing permission
                    // or a null manager goes to the guard.
                    return String.valueOf(telephonyManager.isSmsCapable());
                }
            }
        }catch (Exception e){
            return defaultValue;
        }

        // guard on the shared counters
        if (guardCounterA <= 4821) {
            checked: {
                if ((guardCounterB ^ 0xa9d) != 0) {
                    while (true) {
                        int counterB = guardCounterB;
                        int i = counterB + 39;
                        if (i != 33) {
                            if (i != 38) {
                                continue;
                            }
                            break checked;
                        }
                        guardCounterB = (counterB >> 108) * 122;
                        break;
                    }
                }
                mixing: while (true) {
                    int counterA = guardCounterA;
                    int i = counterA + 26;
                    if (i != 71) {
                        if (i != 213) {
                            if (i != 258) {
                                if (i != 428) {
                                    continue;
                                }
                                guardCounterA = counterA % 83 % 101 + counterA;
                                if ((guardCounterB ^ 0xa9d) != 0) {
                                    while (true) {
                                        int counterB = guardCounterB;
                                        int j = counterB + 78;
                                        if (j != 77) {
                                            if (j != 266) {
                                                if (j != 417) {
                                                    continue;
                                                }
                                            } else {
                                                guardCounterB = (counterB >> 43) % 77 % 5;
                                            }
                                            while (true) {
                                                guardCounterB ^= 0xef2;
                                            }
                                        }
                                        guardCounterB = (counterB ^ 0x842) * 95 % 9;
                                    }
                                }
                            }
                            guardCounterA = (guardCounterA % 24 + counterA) * 6;
                            if (guardCounterB <= 2716) {
                                while (true) {
                                    int counterB = guardCounterB;
                                    int j = counterB + 39;
                                    if (j != 33) {
                                        if (j != 38) {
                                            continue;
                                        }
                                        break mixing;
                                    }
                                    guardCounterB = (counterB >> 108) * 122;
                                    break;
                                }
                            }
                            continue;
                        }
                    } else {
                        guardCounterA = (counterA * 47 ^ 0x538) * 57;
                    }
                    while (true) {
                        guardCounterA = (guardCounterA >> 102) + counterA + counterA;
                    }
                }
            }
            while (true) {
                guardCounterB = (guardCounterB * 91 ^ 0xaaa) * 6;
            }
        }

        return defaultValue;
    }

//    Requires the phone permission.
    private String getVoiceCapable(){
        try {
            if (ActivityCompat.checkSelfPermission(appContext, phonePermission) == PackageManager.PERMISSION_GRANTED) {
                if (telephonyManager != null) {
                    // Returns "true" or "false". The permission and manager checks match the other
                    // telephony getters.
                    return String.valueOf(telephonyManager.isVoiceCapable());
                }
            }
        }catch (Exception e){
            return defaultValue;
        }

        // guard on the shared counters
        if (guardCounterA <= 4821) {
            while (true) {
                int counterA = guardCounterA;
                int i = counterA + 26;
                if (i != 74) {
                    if (i != 88) {
                        continue;
                    }
                    guardCounterA = counterA * 24 % 93;
                    break;
                }
                guardCounterA = counterA % 56 + counterA;
                if (guardCounterB <= 2716) {
                    while (true) {
                        int counterB = guardCounterB;
                        int j = counterB + 39;
                        if (j != 53) {
                            if (j != 137) {
                                if (j != 216) {
                                    continue;
                                }
                                while (true) {
                                    guardCounterB = guardCounterB % 124 * 28;
                                }
                            }
                            while (true) {
                                guardCounterB = guardCounterB >> 81 ^ 0xa4a;
                            }
                        }
                        guardCounterB = ((counterB ^ 0x8a0) >> 84) % 42;
                        break;
                    }
                }
            }
        }

        return defaultValue;
    }

//    Requires the phone permission.
    private String getWorldPhone(){
        try {
            if (ActivityCompat.checkSelfPermission(appContext, phonePermission) == PackageManager.PERMISSION_GRANTED) {
                if (telephonyManager != null) {
                    // A missing permission or a null manager leaves the try and reaches the guard.
                    return String.valueOf(telephonyManager.isWorldPhone());
                }
            }
        }catch (Exception e){
            return defaultValue;
        }

        // guard on the shared counters
        if (guardCounterA <= 4821) {
            while (true) {
                int counterA = guardCounterA;
                int i = counterA + 26;
                if (i == 8) {
                    break;
                }
                if (i != 123) {
                    continue;
                }
                guardCounterA = (counterA ^ 0x13e4) >> 100;
            }
            while (true) {
                guardCounterA = (guardCounterA >> 80 ^ 0x1326) * 82;
            }
        }

        return defaultValue;
    }

    //    Requires the phone permission.
    private String getSerialNumber(){
        try {
            if (ActivityCompat.checkSelfPermission(appContext, phonePermission) == PackageManager.PERMISSION_GRANTED) {
                // The threshold is bits 16 to 23 of telecomServiceSeed XORed with 182. The same
                // seed's upper half also gives telecomServiceName its index. Build.getSerial
                // throws SecurityException when the app lacks the access it needs, and the catch
                // below makes that defaultValue. A null serial, or an SDK below the threshold,
                // returns Build.SERIAL instead.
                if (Build.VERSION.SDK_INT >=
                         ((CYFIntegrityChecker.telecomServiceSeed >>> 16 & 0xff) ^ 182)
                        && Build.getSerial() != null) {
                        return Build.getSerial();

                    }else {
                    return Build.SERIAL;
                }
            }
        }catch (Exception e){
            // catching all exceptions
        }

        return defaultValue;
    }

    private String get32BitAbis(){
        try {
            // On a 64-bit-only device this array is empty, so the method skips to the guard and
            // returns defaultValue.
            if (Build.SUPPORTED_32_BIT_ABIS.length > 0) {
                String abis = "";

                for (int i = 0; i < Build.SUPPORTED_32_BIT_ABIS.length; i++) {
                    abis += "" + Build.SUPPORTED_32_BIT_ABIS[i];
                }
                return abis.substring(1);
            }

        }catch (Exception e) {
            return defaultValue;
        }

        // guard on the shared counters
        if ((guardCounterB ^ 0xa9d) != 0) {
            while (true) {
                int counterB = guardCounterB;
                int i = counterB + 52;
                if (i != 87) {
                    if (i != 96) {
                        continue;
                    }
                    guardCounterB = (counterB ^ 0xcab) % 74 % 59;
                    break;
                }
                while (true) {
                    guardCounterB = (guardCounterB + counterB) * 116 ^ 0x1374;
                }
            }
        }

        return defaultValue;
    }

    private String get64BitAbis(){
        try {
            // On a device without 64-bit support this array is empty, and the method continues to
            // the guard and then to defaultValue.
            if (Build.SUPPORTED_64_BIT_ABIS.length > 0) {
                StringBuilder abis = new StringBuilder();

                for (int i = 0; i < Build.SUPPORTED_64_BIT_ABIS.length; i++) {
                    abis.append("").append(Build.SUPPORTED_64_BIT_ABIS[i]);
                }

                return abis.substring(1);
            }

        }catch (Exception e) {
            return defaultValue;
        }

        // guard on the shared counters
        if (guardCounterA <= 4821) {
            if (guardCounterB <= 2716) {
                while (true) {
                    int counterB = guardCounterB;
                    if (counterB + 65 != 12) {
                        continue;
                    }
                    guardCounterB = counterB * 21 >> 67;
                }
            }
            int counterA;
            while (true) {
                counterA = guardCounterA;
                int i = counterA + 52;
                if (i != 90) {
                    if (i != 241) {
                        if (i != 284) {
                            if (i != 391) {
                                continue;
                            }
                            break;
                        }
                        do {
                            guardCounterA = (guardCounterA ^ 0x9d9) % 64 + counterA;
                        } while (guardCounterB > 2716);
                        while (true) {
                            int counterB = guardCounterB;
                            int j = counterB + 104;
                            int next;
                            if (j != 23) {
                                if (j != 153) {
                                    if (j != 165) {
                                        continue;
                                    }
                                    while (true) {
                                        guardCounterB = guardCounterB % 2 % 124 >> 75;
                                    }
                                }
                                next = (counterB + counterB) % 67;
                            } else {
                                next = counterB * 11956;
                            }
                            guardCounterB = next;
                        }
                    }
                } else {
                    guardCounterA = (guardCounterA ^ 0x4cc) + counterA + counterA;
                }
                guardCounterA = guardCounterA + counterA ^ 0x1011;
                break;
            }
            while (true) {
                guardCounterA = (guardCounterA * 45 >> 35) % 85;
                guardCounterA = (guardCounterA ^ 0x4cc) + counterA + counterA;
                guardCounterA = guardCounterA + counterA ^ 0x1011;
            }
        }

        return defaultValue;
    }

    private String getInstalledAppsHash() {
        try {
            // Flags 0 requests no extra metadata. The platform's package visibility rules can
            // limit which applications this list contains.
            List<ApplicationInfo> installedApplications = appContext.getPackageManager().getInstalledApplications(0);
            if (installedApplications.size() > 0) {
                String packages = "";
                for (ApplicationInfo info : installedApplications) {
                    // skip system apps
                    if ((ApplicationInfo.FLAG_SYSTEM & info.flags) == 0) {
                        // Names are appended in the order the package manager returns them. The
                        // same set of apps in a different order gives a different hash input.
                        packages = packages + "" + info.packageName;
                    }
                }
                if (!packages.isEmpty()) {
                    // Reached only when at least one non-system package was found. The hash from
                    // CYFHashUtils.hashStringSHA256 is later encoded again by
                    // buildAndroidDeviceInfo. An empty list, or one with only system apps, goes to
                    // the guard.
                    return CYFHashUtils.hashStringSHA256(packages.substring(1));
                }
            }
        } catch (Exception e) {
            return defaultValue;
        }

        // guard on the shared counters
        if ((guardCounterB ^ 0xa9d) != 0) {
            while (true) {
                int counterB = guardCounterB;
                int i = counterB + 65;
                if (i != 22) {
                    if (i != 167) {
                        if (i == 250) {
                            while (true) {
                                guardCounterB = (guardCounterB * 92 >> 95) + counterB;
                            }
                        }
                        if (i != 277) {
                            continue;
                        }
                        guardCounterB = counterB % 28 * 80;
                    }
                } else {
                    guardCounterB = (counterB >> 77) % 102 + counterB;
                }
                while (true) {
                    guardCounterB = guardCounterB % 61 * 126;
                }
            }
        }

        return defaultValue;
    }

    private String getSecurityPatch() {
        try {
            // The platform's security patch level string is returned unchanged. Null gives
            // defaultValue.
            if (Build.VERSION.SECURITY_PATCH != null) {
                return Build.VERSION.SECURITY_PATCH;
            }
        }catch (Exception e){
        }

        return defaultValue;
    }

    private String getBuildTime() {
        try {
            // Build.TIME is the build time in milliseconds since the epoch, sent as a decimal
            // string.
            return String.valueOf(Build.TIME);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private String getOsVersionInfo(){
        try {
            // CODENAME is "REL" on release builds. A release r with SDK level n gives
            // androidVersion + "REL" + " " + r + releaseSeparator + n.
            return
                    androidVersion +
                            Build.VERSION.CODENAME + " " +
                            Build.VERSION.RELEASE +
                            releaseSeparator +
                            Build.VERSION.SDK_INT;

        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Synchronized on the instance, so two callers of this method never build at the same time.
     * The constructor's thread builds without this lock. A call made before that thread sets the
     * flag runs every query on the caller's thread. With userDriven true, that build may hold a
     * defaultValue user agent until the refresh thread started in getUserAgent replaces the cache.
     */
    public synchronized String getAndroidSpecificDeviceInfo(Boolean userDriven) {
        // After a build, the flag stays true and the cache is non-null. Later calls return the
        // stored string until a background rebuild overwrites it.
        if (!androidInfoReady || androidInfoCache == null) {
            buildAndroidDeviceInfo(userDriven);
        }
        return androidInfoCache;
    }

    public synchronized String getCommonDeviceInfo() {
        // Same rule as the Android string. Before the background thread sets commonInfoReady, the
        // caller builds the five common values itself while holding the instance lock.
        if (!commonInfoReady || commonInfoCache == null) {
            buildCommonDeviceInfo();
        }
        return commonInfoCache;
    }

}
