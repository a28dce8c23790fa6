package com.lormeto.cyfsecurity;

import android.hardware.SensorManager;
import android.util.Pair;

import com.lormeto.cyfsecurity.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats device orientation derived from {@link SensorEvent} readings.
 */
class OrientationFormatter
{
  static final String formatPattern = StringDecoder.decode("",65535 - (~CYFIntegrityChecker.seedAlpha & 0xffff) ^ 0x30ed);
  static final String nullEventMessage = StringDecoder.decodeAlternate("",CYFIntegrityChecker.seedBeta >>> 16 & 0xffff ^ 0xc601);
  static final String rotationFailedMessage = StringDecoder.unscramble("",CYFIntegrityChecker.seedGamma & 0xffff ^ 0x150a);
  static final String parseFailedMessage = StringDecoder.deobfuscate("",CYFIntegrityChecker.seedDelta & 0xffff ^ 0xce21);
  static final String missingDataMessage = StringDecoder.decode("",CYFIntegrityChecker.seedEpsilon & 0xffff ^ 0xe393);
  static final String logTag = StringDecoder.decodeAlternate("",0);
  private static final Locale formatLocale = Locale.US;
  private final DecimalFormat decimalFormat =
      (DecimalFormat) NumberFormat.getNumberInstance(formatLocale);
  /**
   * Applies the decimal pattern used for angular values.
   */
   OrientationFormatter()
  {
    decimalFormat.applyPattern(formatPattern);
  }

  /**
   * Formats the orientation of the given event together with its age.
   *
   * @param sensorData the event holding accelerometer and magnetometer data
   * @param initNow reference time subtracted from the event time
   * @return the formatted values and a number derived from the age and the angles
   */
  public Pair<String, Long> format(SensorEvent sensorData, final long initNow)
      throws Exception
  {
    if (sensorData == null)
    {
      Log.w(logTag, nullEventMessage);
      return new Pair<String, Long>("", 0L);
    }

    // Parse accelerometer and magnetometer readings
    final float[] gravity  = sensorData.getGravity();
    final float[] magnetic = sensorData.getMagnetic();

    if (gravity == null || magnetic == null)
    {
      Log.w(logTag, missingDataMessage);
      return new Pair<String, Long>("", 0L);
    }

    // Turn accelerometer/magnetometer data into orientation
    final float[] matrixR = new float[CYFIntegrityChecker.seedZeta >>> 8 & 0xff ^ 0xb];
    final float[] matrixI = new float[-1 - ~(CYFIntegrityChecker.seedEta >>> 16 & 0xff ^ 0x4c)];

    boolean rotationLoaded = SensorManager.getRotationMatrix(matrixR, matrixI, gravity, magnetic);

    if (rotationLoaded == false)
    {
      Log.w(logTag, rotationFailedMessage);
      return new Pair<String, Long>("", 0L);
    }

    final float[] orientation = new float[3];
    SensorManager.getOrientation(matrixR, orientation);

    // Convert all angular data to degrees
    float azimuth = (float) Math.toDegrees(orientation[0]);
    float pitch   = (float) Math.toDegrees(orientation[1]);
    float roll    = (float) Math.toDegrees(orientation[2]);

    azimuth = (azimuth * -1);
    // Keep the azimuth non-negative
    if (!(azimuth >= 0))
    {
      azimuth += 360.0F;
    }

    final String azimuthFmt = decimalFormat.format(azimuth);
    final String pitchFmt   = decimalFormat.format(-1 * pitch);
    final String rollFmt    = decimalFormat.format(roll);

    long timeVal = sensorData.getTime() - initNow;
    if (timeVal < 0)
    {
      timeVal = 0;
    }

    final StringBuilder sb = new StringBuilder();
    sb.append(timeVal).append("")
        .append(azimuthFmt).append("")
        .append(pitchFmt).append("")
        .append(rollFmt).append("");
    sb.append(sensorData.getTouchFlag()).append("");

    final String formattedEvent = sb.toString();

    long checksum = timeVal;
    try
    {
      checksum += Math.round((Float.parseFloat(azimuthFmt) + Float.parseFloat(pitchFmt) + Float.parseFloat(rollFmt)) * 100.0F);
    }
    catch (NumberFormatException e)
    {
      Log.w(logTag, parseFailedMessage, e);
    }

    return new Pair<String, Long>(formattedEvent, checksum);
  }
}
