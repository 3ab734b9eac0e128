package com.eclipsesource.tabris.android.internal.toolkit;

import android.content.Intent;

/**
 * Receives the results of activities started for a result.
 */
public interface IActivityResultListener {

  /**
   * Every listener gets every result and must check requestCode itself.
   */
  void onActivityResult( int requestCode, int resultCode, Intent data );

}
