package com.eclipsesource.tabris.android.internal.toolkit;

import android.net.Uri;

/**
 * Turns a path relative to the app into an absolute Uri.
 */
public interface IAbsoluteUriBuilder {

  /**
   * Implementations decide what the path is resolved against.
   */
  Uri build( String relativePath );

}
