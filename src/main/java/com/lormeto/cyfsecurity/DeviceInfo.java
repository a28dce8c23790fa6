/*
 * Gathers device, build, app and security-related facts for the running Android app and turns them
 * into strings and flags. getInfo is the main aggregator: it reads display, battery, locale,
 * settings and Build values, pulls in getAndroidId and adbStatus, and concatenates them in a fixed
 * order, passing most text fields through CYFHashUtils.encode. The other methods each answer one
 * narrower question: app version, a line of command output about the CPU, enabled non-system
 * accessibility services, the app signature, the SIM operator, or biometric and fingerprint
 * readiness. Failures inside getCPUArchitecture and isBiometricEnabledAndEnrolled go to
 * ExceptionReporter.logException, which accumulates stack traces for later inclusion in results.
 */
package com.lormeto.cyfsecurity;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.accessibility.AccessibilityManager;

import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;

import com.lormeto.cyfsecurity.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo{
    /**
     * The String fields are computed once when the class loads, by StringDecoder methods keyed
     * either with a fixed number or with bits of a CYFIntegrityChecker seed; they supply the
     * setting keys, service names, class names, command and log text used by the methods below.
     */
    static String infoDelimiter = StringDecoder.decrypt("", CYFIntegrityChecker.baseSeed >>> 16 & 0xffff ^ 0x6217);
    public static int fingerprintCheckState = 1243;
    static String defaultValue = StringDecoder.decode("", 206);
    static String userAgentSeparator = StringDecoder.unmask("", 386);
    static String userAgentPrefix = StringDecoder.unscramble("", (CYFIntegrityChecker.userAgentSeed & 0xffff) ^ 0x7229);
    static String infoLogMessage = StringDecoder.decrypt("", CYFIntegrityChecker.infoLogSeed >>> 16 & 0xffff ^ 0xa412);
    static String logTag = StringDecoder.decode("", CYFIntegrityChecker.logTagSeed >>> 16 & 0xffff ^ 0xe6a0);
    static String systemSettingKey = StringDecoder.unmask("", 390);
    static String accessibilityService = StringDecoder.unscramble("", CYFIntegrityChecker.accessibilitySeed >>> 16 & 0xffff ^ 0x9bfa);
    static String adbEnabledSetting = StringDecoder.decrypt("", 118);
    static String biometricPermission = StringDecoder.decode("", CYFIntegrityChecker.permissionSeed >>> 16 & 0xffff ^ 0x1c57);
    static String secureAndroidIdKey = StringDecoder.unmask("", 416);
    static String biometricManagerClass = StringDecoder.unscramble("", CYFIntegrityChecker.userAgentSeed >>> 16 & 0xffff ^ 0x68be);
    static String appVersionLogPrefix = StringDecoder.decrypt("", CYFIntegrityChecker.versionLogSeed >>> 16 & 0xffff ^ 0x9b62);
    static String cpuInfoLineFilter = StringDecoder.decode("", 271);
    static String cpuInfoSeparator = StringDecoder.unmask("", CYFIntegrityChecker.baseSeed >>> 16 & 0xffff ^ 0x63f2);
    static String batteryService = StringDecoder.unscramble("", 519);
    static String cpuInfoCommand = StringDecoder.decrypt("", CYFIntegrityChecker.commandSeed >>> 16 & 0xffff ^ 0xc4e7);
    static String androidIdPrefsName = StringDecoder.decode("", 286);
    static String firstPlatformClass = StringDecoder.unmask("", 448);
    static String cpuArchFallback = StringDecoder.unscramble("", 540);
    static String fingerprintService = StringDecoder.decrypt("", CYFIntegrityChecker.fingerprintSeed >>> 16 & 0xffff ^ 0xaa02);
    static String androidIdPrefKey = StringDecoder.decode("", 318);
    static String secondPlatformClass = StringDecoder.unmask("", CYFIntegrityChecker.permissionSeed & 0xffff ^ 0x1fed);
    static String thirdPlatformClass = StringDecoder.unscramble("", 560);
    static String telephonyService = StringDecoder.decrypt("", CYFIntegrityChecker.baseSeed & 0xffff ^ 0x63f4);

    DeviceInfo() {}

    /**
     * Returns the integer stored under the adbEnabledSetting key, or 0 when the setting is absent;
     * at or above the SDK level derived from CYFIntegrityChecker.adbSeed it reads Settings.Global,
     * below that Settings.Secure.
     */
    public static int adbStatus(Context context) throws Exception {
        int adbStatus;
        if (Build.VERSION.SDK_INT >= ((CYFIntegrityChecker.adbSeed >>> 16 & 0xff) ^ 0xc6)){
            adbStatus = Settings.Global.getInt(context.getContentResolver(), adbEnabledSetting, 0);
        }  else {
            adbStatus = Settings.Secure.getInt(context.getContentResolver(), adbEnabledSetting, 0);
        }
        return adbStatus;
    }

    /**
     * At or above the SDK level derived from androidIdSeed it returns the Secure setting named by
     * secureAndroidIdKey; on older levels it falls back to a random UUID kept in private
     * SharedPreferences, so repeated calls on the same install give the same value.
     */
    public static String getAndroidId(Application app){
        String androidId;
        if(Build.VERSION.SDK_INT >= (((CYFIntegrityChecker.androidIdSeed >>> 16) & 0xff) ^ 0xc8))
            androidId = Settings.Secure.getString(app.getContentResolver(), secureAndroidIdKey.intern());
        else{
            SharedPreferences prefs = app.getSharedPreferences(androidIdPrefsName.intern(), Context.MODE_PRIVATE);
            String currentUUID = prefs.getString(androidIdPrefKey.intern(), defaultValue.intern());
            // getString hands back the default argument itself when nothing is stored, so this
            // reference comparison against the same interned default detects the first call;
            // commit writes synchronously, so the new UUID is persisted before it is returned.
            if (currentUUID == defaultValue.intern()) {
                String newUUID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(androidIdPrefKey.intern(), newUUID);
                editor.commit();
                currentUUID = newUUID;
            }
            androidId = currentUUID;
        }
        return androidId;
    }

    /**
     * Joins the prefix with the OS release, manufacturer, model and language code, putting
     * userAgentSeparator between each value that follows the prefix.
     */
    public static String getUserAgent(){
        return  userAgentPrefix+Build.VERSION.RELEASE+userAgentSeparator+Build.MANUFACTURER+
                userAgentSeparator+Build.MODEL+userAgentSeparator+ Locale.getDefault().getLanguage()+"";
    }

    /**
     * Returns versionName and versionCode separated by a space, e.g. name "2.1" and code 35 give
     * "2.1 35"; if the package lookup fails, defaultValue is returned instead, and the result is
     * logged either way.
     */
    public String getAppVersion(Application app) {
        String appVersion = defaultValue;
        final PackageManager packageManager = app.getPackageManager();
        try {
            final PackageInfo packageInfo = packageManager.getPackageInfo( app.getPackageName(), 0);
            appVersion = packageInfo.versionName + " " + packageInfo.versionCode;
        } catch (final PackageManager.NameNotFoundException ignore) {}
        Log.i(logTag,appVersionLogPrefix + appVersion );
        return appVersion;
    }

    /**
     * Runs cpuInfoCommand, waits for it to exit, then scans its output for the first line
     * containing cpuInfoLineFilter and returns the second field of that line split on
     * cpuInfoSeparator. If no line matches, or anything throws, including a matching line without
     * a separator where index 1 is out of range, cpuArchFallback is returned; the finally block
     * destroys the process on every path.
     */
    public String getCPUArchitecture() {
        Process process = null;
        try{
            process = Runtime.getRuntime().exec(cpuInfoCommand);
            process.waitFor();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null){
                if(line.contains(cpuInfoLineFilter)){
                    return line.split(cpuInfoSeparator)[1];
                }
            }
            return cpuArchFallback;
        }catch (Exception e){
            ExceptionReporter.logException(e);
            return cpuArchFallback;
        }finally {
            if (process != null) process.destroy();
        }
    }

    /**
     * Returns the enabled accessibility services of every feedback type whose owning app is
     * neither a system app nor an updated system app, each written as package name followed by
     * service class name and all joined into one string; defaultValue comes back when the manager
     * is unavailable, and an empty list yields an empty string.
     */
    public String getEnabledAccessibilityServiceList(Application app){
        AccessibilityManager accessibilityManager = (AccessibilityManager) app.getSystemService(accessibilityService);
        if(accessibilityManager==null)
            return defaultValue;
        List<AccessibilityServiceInfo> accessibilityServiceList =
                accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        List<String> allServiceList = new ArrayList<>();
        String svcName;
        for (AccessibilityServiceInfo service: accessibilityServiceList) {
            ServiceInfo serviceInfo = service.getResolveInfo().serviceInfo;
            // Only services of user-installed apps, excluding updated system apps
            if((serviceInfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM) == 0) {
                if ((serviceInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                    svcName = serviceInfo.packageName + "" + serviceInfo.name;
                    allServiceList.add(svcName);
                }
            }
        }
        return TextUtils.join("", allServiceList);
    }

    /**
     * Builds one string of device facts: defaultValue, then infoDelimiter, then the values in the
     * fixed order of the concatenation below, so adding or reordering terms changes the layout of
     * the result. A null app returns defaultValue, and an exception from adbStatus propagates to
     * the caller.
     */
    public String getInfo(Application app) throws Exception{
        Log.i(logTag,infoLogMessage);
        if(app==null)
            return defaultValue;
        String deviceInfo = defaultValue;
        DisplayMetrics displayMetrics = app.getResources().getDisplayMetrics();
        int heightPixels = displayMetrics.heightPixels;
        int widthPixels = displayMetrics.widthPixels;
        // The battery service supplies both the charging flag and the remaining capacity as a
        // percentage, stored together as the pair's first and second values.
        BatteryManager batteryManager = (BatteryManager) app.getSystemService(batteryService);
        int batteryPercentage = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        boolean isCharging = batteryManager.isCharging();
        Pair<Boolean,Integer> batteryInfo = new Pair<>(isCharging, batteryPercentage);
        // Orientation is coded 1 for portrait, 2 for landscape and -1 for any other value, such as
        // an undefined orientation.
        int orientation = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 :
                (app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                        2 : -1);
        String language = Locale.getDefault().getLanguage();
        String osVersion = Build.VERSION.RELEASE;
        // True only when the System setting named by systemSettingKey equals exactly 1; an absent
        // setting reads as 0 and gives false.
        boolean systemSettingEnabled = Settings.System.getInt(app.getContentResolver(),
                systemSettingKey, 0) == 1;
        String deviceClass = Build.MODEL;
        String bootloader = Build.BOOTLOADER;
        String hardware = Build.HARDWARE;
        String screenLock = defaultValue;
        String appId = app.getPackageName();
        String fingerprint = defaultValue;
        String deviceID = getAndroidId(app);
        // 1 whenever the configuration reports any keyboard type other than no keys, otherwise 0.
        int pointingDevice =
                app.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS ?
                        0 : 1;
        int devMode = adbStatus(app);
        // The Build values start as defaultValue, and -1 for the SDK level, so if reading them
        // throws, the ones not yet assigned keep these placeholders and the string is still built.
        String buildVersionCodeName = defaultValue;
        String buildVersionIncremental = defaultValue;
        int buildVersionSdkInt = -1;
        String buildManufacturer = defaultValue;
        String buildProduct = defaultValue;
        String buildTags = defaultValue;
        String buildType = defaultValue;
        String buildUser = defaultValue;
        String buildDisplay = defaultValue;
        String buildBoard = defaultValue;
        String buildBrand = defaultValue;
        String buildDevice = defaultValue;
        String buildFingerprint = defaultValue;
        String buildHost = defaultValue;
        String buildId = defaultValue;
        try {
            buildVersionCodeName = Build.VERSION.CODENAME;
            buildVersionIncremental = Build.VERSION.INCREMENTAL;
            buildVersionSdkInt = Build.VERSION.SDK_INT;
            buildManufacturer = Build.MANUFACTURER;
            buildProduct = Build.PRODUCT;
            buildTags = Build.TAGS;
            buildType = Build.TYPE;
            buildUser = Build.USER;
            buildDisplay = Build.DISPLAY;
            buildBoard = Build.BOARD;
            buildBrand = Build.BRAND;
            buildDevice = Build.DEVICE;
            buildFingerprint = Build.FINGERPRINT;
            buildHost = Build.HOST;
            buildId = Build.ID;
        }catch (Exception e){}
        // Most text values go through CYFHashUtils.encode, while the numbers, flags, appId and
        // deviceID are appended unchanged; the charging flag becomes 1 or 0, so a charging device
        // at 80% contributes 1 followed by 80.
        deviceInfo = deviceInfo +
                infoDelimiter + "" + heightPixels +
                "" + widthPixels +
                "" + (batteryInfo.first ? 1 : 0) +
                "" + batteryInfo.second +
                "" + orientation +
                "" + CYFHashUtils.encode(language) +
                "" + CYFHashUtils.encode(osVersion) +
                "" + (systemSettingEnabled ? 1 : 0) +
                "" + CYFHashUtils.encode(deviceClass) +
                "" + CYFHashUtils.encode(bootloader) +
                "" + CYFHashUtils.encode(hardware) +
                "" + CYFHashUtils.encode(screenLock)+
                "" + appId +
                "" + CYFHashUtils.encode(fingerprint) +
                "" + deviceID +
                "" + pointingDevice +
                "" + devMode +
                "" + CYFHashUtils.encode(buildVersionCodeName)+
                "" + CYFHashUtils.encode(buildVersionIncremental)+
                "" + buildVersionSdkInt +
                "" + CYFHashUtils.encode(buildManufacturer)+
                "" + CYFHashUtils.encode(buildProduct)+
                "" + CYFHashUtils.encode(buildTags)+
                "" + CYFHashUtils.encode(buildType)+
                "" + CYFHashUtils.encode(buildUser)+
                "" + CYFHashUtils.encode(buildDisplay)+
                "" + CYFHashUtils.encode(buildBoard)+
                "" + CYFHashUtils.encode(buildBrand)+
                "" + CYFHashUtils.encode(buildDevice)+
                "" + CYFHashUtils.encode(buildFingerprint)+
                "" + CYFHashUtils.encode(buildHost)+
                "" + CYFHashUtils.encode(buildId);
        return deviceInfo;
    }

    /**
     * Probes three class names in order with Class.forName, stopping at the first that loads; a
     * failed lookup is ignored and the next name is tried.
     */
    public String getPlatformType (){
        try {
            Class.forName(firstPlatformClass);
            return "";
        } catch (Exception e) {}
        try {
            Class.forName(secondPlatformClass);
            return "";
        } catch (Exception e) {}
        try {
            Class.forName(thirdPlatformClass);
            return "";
        } catch (Exception e) {}
        return "";
    }

    /**
     * Joins the entries returned by CYFSigUtils.getApplicationSignature for this app's own package
     * into one string.
     */
    public String getSig(Application app){
        return TextUtils.join("",
                CYFSigUtils.getApplicationSignature(app, app.getPackageName()));
    }

    /**
     * Returns the SIM operator name reported by the service named by telephonyService.
     */
    public String getSimOperator(Application app){
        TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(telephonyService);
        return telephonyManager.getSimOperatorName();
    }

    /**
     * True only if the class named by biometricManagerClass loads, the SDK level meets the
     * seed-derived threshold, biometricPermission is granted, and canAuthenticate returns 0, which
     * is BiometricManager.BIOMETRIC_SUCCESS; a missing class or any other exception is reported
     * through ExceptionReporter and the result stays false.
     */
    public boolean isBiometricEnabledAndEnrolled(Context appContext) {
        boolean isEnabledAndAvailable = false;
        try {
            Class.forName(biometricManagerClass);
            if (Build.VERSION.SDK_INT >= ((CYFIntegrityChecker.baseSeed >>> 24) ^ 0x7e)) {
                if(ContextCompat.checkSelfPermission(appContext,
                        biometricPermission) == PackageManager.PERMISSION_GRANTED){
                    BiometricManager biometricManager = BiometricManager.from(appContext);
                    isEnabledAndAvailable = ((biometricManager.canAuthenticate() == 0));
                }
            }
        }catch (Exception e){
            ExceptionReporter.logException(e);
        }
        return isEnabledAndAvailable;
    }

    /**
     * Returns true only when the SDK level meets the seed-derived threshold, biometricPermission
     * is granted, and the fingerprint service exists, detects hardware and has at least one
     * enrolled fingerprint; every other case returns false.
     */
    public boolean isFingerprintAvailableAndEnrolled(Context appContext) {
        if (Build.VERSION.SDK_INT >= ((CYFIntegrityChecker.fingerprintSeed>>>8 & 0xff) ^ 0xb) &&
                ContextCompat.checkSelfPermission( appContext,
                        biometricPermission) == PackageManager.PERMISSION_GRANTED) {
            FingerprintManager fingerprintManager =
                    (FingerprintManager) appContext.getSystemService(fingerprintService);
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected() &&
                    fingerprintManager.hasEnrolledFingerprints()) {
                if ((fingerprintCheckState ^ 1243) != 0) {
                    int state;
                    do {
                        state = fingerprintCheckState;
                    } while (state + 39 != 81);
                    fingerprintCheckState = (state ^ 0x7c7) * 46;
                }
                return true;
            }
        }
        return false;
    }
}
