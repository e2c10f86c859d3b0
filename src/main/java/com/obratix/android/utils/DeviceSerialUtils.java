/*
 * Looks for a device serial. It first reads the USB gadget serial file, then tries a list of
 * system properties in order, and caches the first value not made of one repeated character. The
 * method is synchronized, so concurrent calls share one lookup. A null result is not cached, so
 * later calls search again.
 */
package com.obratix.android.utils;

import java.io.File;

public class DeviceSerialUtils
{
  private static String cachedSerial;
  
  public static synchronized String getSerial()
  {
    if (cachedSerial != null) {
      return cachedSerial;
    }
    String serial = SystemPropReader.readFile(new File("/sys/class/android_usb/android0/iSerial"));
    if (hasVariedChars(serial))
    {
      cachedSerial = serial;
      return serial;
    }
    // Properties are tried in this order, and each value is trimmed before the check; the file
    // value is not trimmed.
    String[] props = new String[] { "ro.serialno", "ro.boot.serialno", "", "gsm.baseband.imei", "gsm.sim.imei", "persist.radio.device.imei", "ro.aliyun.clouduuid", "ril.barcode" };
    for (int i = 0; i < props.length; i++)
    {
      String value = SystemPropReader.getProperty(props[i]);
      if ((value != null) && (value.length() != 0))
      {
        String trimmed = value.trim();
        if (hasVariedChars(trimmed))
        {
          cachedSerial = trimmed;
          return trimmed;
        }
      }
    }
    return null;
  }
  
  // Rejects empty values and values made of one repeated character (e.g. "0000")
  private static boolean hasVariedChars(String value)
  {
    if ((value != null) && (value.length() != 0))
    {
      char first = value.charAt(0);
      for (int i = 1; i < value.length(); i++) {
        if (first != value.charAt(i)) {
          return true;
        }
      }
    }
    return false;
  }
}
