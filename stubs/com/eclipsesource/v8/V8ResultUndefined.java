// Stand-in for the JS engine binding, written on Rhino (org.mozilla:rhino) for this project.
package com.eclipsesource.v8;

/**
 * Thrown by a typed getter that meets undefined (or a value of another kind).
 */
public class V8ResultUndefined extends RuntimeException {

  V8ResultUndefined(String message) {
    super(message);
  }
}
