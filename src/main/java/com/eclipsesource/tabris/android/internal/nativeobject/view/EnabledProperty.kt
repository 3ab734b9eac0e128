/*
 * Applies the "enabled" boolean, treating null as enabled.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.view.View
import com.eclipsesource.tabris.android.internal.nativeobject.BooleanProperty

object EnabledProperty : BooleanProperty<View>("enabled", {
  isEnabled = it ?: true
})
