package com.eclipsesource.tabris.android.debug;

/**
 * Evaluates a JavaScript expression for a debugger and returns its result.
 */
public interface IJavaScriptEvaluator {

  /**
   * The signature bytes travel with the expression as the caller passed them.
   */
  Object evaluate(String expression, byte[] signature);

}
