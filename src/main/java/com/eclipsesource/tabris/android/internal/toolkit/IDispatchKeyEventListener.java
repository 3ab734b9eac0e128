/*
 * Callback that receives a key event during dispatch and answers with a boolean.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.view.KeyEvent;

public interface IDispatchKeyEventListener {

  boolean onDispatchKeyEvent( KeyEvent keyEvent );

}
