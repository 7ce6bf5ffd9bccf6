/*
 * Reports whether the device runs Android 6.0 (API 23) or newer.
 */
package com.renmeza.qcylibrary.common;

import android.os.Build;

public class VersionUtils {
  public static boolean isAtLeastMarshmallow() {
    return Build.VERSION.SDK_INT >= 23;
  }
}
