package com.eclipsesource.tabris.android.internal.nativeobject.imagebitmap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * Runs the coroutines of one native object on the main thread, which owns the JS engine. A
 * failing coroutine does not cancel the others; [cancel] stops all of them.
 */
class NativeObjectCoroutineScope : CoroutineScope {

  private val job = SupervisorJob()

  /**
   * Dispatchers.Main needs the Android main dispatcher; all coroutines of the object run there.
   */
  override val coroutineContext: CoroutineContext = Dispatchers.Main + job

  fun cancel() {
    // The job stays cancelled, so coroutines launched in this scope afterwards are cancelled at
    // once.
    job.cancel()
  }
}
