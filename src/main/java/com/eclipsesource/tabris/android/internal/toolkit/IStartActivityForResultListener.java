/*
 * Callback that receives the intent, request code and options bundle of an activity start and
 * returns a boolean.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.content.Intent;
import android.os.Bundle;

public interface IStartActivityForResultListener {

  boolean startActivityForResult( Intent intent, int requestCode, Bundle options );
}
