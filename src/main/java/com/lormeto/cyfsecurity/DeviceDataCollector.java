/*
 * Holds device attributes in package-visible fields that DataCaptureTask fills in the background,
 * started by captureData or setAll. The getters return whatever has been written so far, which
 * means emptyValue, unknownValue, false or null until the task reaches the matching step. The USB
 * flags come from the current battery-status broadcast, read by readUsbState. getDeviceInfo joins
 * a fixed subset of the fields into one string, and buildNewDeviceInfo turns key/value pairs into
 * another.
 */
package com.lormeto.cyfsecurity;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Pair;

import com.lormeto.cyfsecurity.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DeviceDataCollector
{
    final DeviceInfo infoProvider;

    /**
     * Boxed flags that start as false and stay false when the battery intent is missing or cannot
     * be read. getDeviceInfo appends them as true or false.
     */
    private Boolean usbPowered = false;
    private Boolean usbConnected = false;
    static final String emptyValue = StringDecoder.deobfuscate("", (CYFIntegrityChecker.seedTheta & 0xffff | 0x49a3) -18851 + ( ~CYFIntegrityChecker.seedTheta & 0x49a3));
    static final String architectureKey = StringDecoder.decode("", (CYFIntegrityChecker.seedBeta >>> 16 & 0xffff ^ 0xc665));
    static final String logTag = StringDecoder.decodeAlternate("", (CYFIntegrityChecker.seedIota & 0xffff ^ 0x2879));
    static final String unknownValue = StringDecoder.deobfuscate("", (CYFIntegrityChecker.seedZeta >>> 16 & 0xffff ^ 0xb573));
    static final String errorMessage = StringDecoder.unscramble("", 0xbe);
    static final String usbFlagKey = StringDecoder.deobfuscate("", (CYFIntegrityChecker.seedKappa >>> 16 & 0xffff ^ 0xa39e));
    static final String usbConnectedKey = StringDecoder.unscramble("", 0xe1);
    static final String usbChargingKey = StringDecoder.decodeAlternate("", (CYFIntegrityChecker.seedGamma >>> 16 & 0xffff ^ 0xa0c4));
    static final String batteryChangedAction = StringDecoder.decode("", (CYFIntegrityChecker.seedLambda & 0xffff ^ 0x58e7));


    /**
     * These defaults remain until the task assigns each field. A failed run can leave some of them
     * in place.
     */
    String sensorData = emptyValue;
    String simOperator  = emptyValue;
    String signature  = emptyValue;
    String appVersion = emptyValue;
    String platformType = emptyValue;
    String deviceId = emptyValue;
    String installationDate = emptyValue;
    String timestamp = emptyValue;
    boolean biometricEnabled;
    boolean fingerprintEnrolled;
    /**
     * Starts at the same fallback value that buildNewDeviceInfo returns when it fails.
     */
    String newDeviceInfo = unknownValue;
    /**
     * Stays null until the task reaches its last step, so the getter can return null.
     */
    String accessibilityServices; // Enabled accessibility services

    public DeviceDataCollector()
    {
        infoProvider = new DeviceInfo();
    }

    /**
     * Returns at once, and the results arrive on the new thread later. Only a failure to create or
     * start the thread reaches the caller, wrapped in a RuntimeException.
     */
    public void captureData(final Application application)
    {

        try
        {
            new Thread(
                    new DataCaptureTask(this, application)).start();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    //returns old and new device info aggregated
    public String getDeviceInfo()
    {
        // Appends eight values in a fixed order: simOperator, signature, appVersion, platformType,
        // installationDate, timestamp, usbPowered, usbConnected. sensorData, deviceId and
        // newDeviceInfo are not part of this string.
        StringBuilder builder = new StringBuilder();
        builder.append(simOperator);
        builder.append("");
        builder.append(signature);
        builder.append("");
        builder.append(appVersion);
        builder.append("");
        builder.append(platformType);
        builder.append("");
        builder.append(installationDate);
        builder.append("");
        builder.append(timestamp);
        builder.append("");
        builder.append(usbPowered);
        builder.append("");
        builder.append(usbConnected);
        return builder.toString();
    }

    public String getSensorData()
    {
        return sensorData;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public String getEnabledAccessibilityServiceList()
    {
        return accessibilityServices;
    }

    public boolean isBiometricEnabled()
    {
        return biometricEnabled;
    }

    public boolean isFingerprintAvailableAndEnrolled()
    {
        return fingerprintEnrolled;
    }

    private boolean readUsbFlag(Bundle bundle)
    {
        try
        {
            // Returns false when the key is absent or reading it throws.
            return bundle.getBoolean(usbFlagKey, false);
        }
        catch (Exception e)
        {
        }
        return false;
    }

    private boolean readUsbConnected(Bundle bundle)
    {
        try
        {
            // True only when both extras are true. For example, connected=true with charging=false
            // gives false.
            return bundle.getBoolean(usbConnectedKey, false) && bundle.getBoolean(usbChargingKey, false);
        }
        catch (Exception e)
        {
        }
        return false;

    }

    public void readUsbState(Application application)
    {
        try
        {
            // Registering a null receiver returns the current sticky broadcast without installing
            // a listener. If this call throws, both flags keep their previous values.
            Intent batteryStatusIntent = application.registerReceiver(null, new IntentFilter(batteryChangedAction));

            if (batteryStatusIntent != null && batteryStatusIntent.getExtras() != null)
            {
                Bundle batteryExtras = batteryStatusIntent.getExtras();

                usbPowered = readUsbFlag(batteryExtras);
                usbConnected = readUsbConnected(batteryExtras);
            }
            else
            {
                // With no intent or no extras, both flags are reset to false.
                usbConnected = usbPowered = false;
            }
        }
        catch (Exception e)
        {
        }


    }

    public String getNewDeviceInfo()
    {
        return newDeviceInfo;
    }


    final String buildNewDeviceInfo()
    {
        try
        {
            // Each pair is appended as its key followed by its value. Here the list holds only the
            // CPU architecture entry.
            List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();

            pairs.add(new Pair<String, String>(architectureKey, infoProvider.getCPUArchitecture()));

            StringBuilder sb = new StringBuilder();
            for (Pair<String, String> pair : pairs)
            {
                sb.append(pair.first).append("").append(pair.second);
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            // On any Exception, the error is logged and reported, and the method falls back to
            // unknownValue.
            Log.e(logTag, errorMessage, e);
            ExceptionReporter.logException(e);
        }

        return unknownValue;
    }


    /**
     * Same as captureData, except that a failure to start the thread is swallowed instead of being
     * rethrown.
     */
    public void setAll(Application application)
    {
        try
        {
            captureData(application);
        }
        catch (Exception e)
        {
        }
    }
}
