package com.eclipsesource.tabris.android.internal.toolkit;

/**
 * Receives the results of runtime permission requests.
 */
public interface IRequestPermissionResultListener {

  /**
   * Every listener gets every result and must check requestCode itself.
   */
  void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults );

}
