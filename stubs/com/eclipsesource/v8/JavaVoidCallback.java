// Stand-in for the JS engine binding, written on Rhino (org.mozilla:rhino) for this project.
package com.eclipsesource.v8;

/**
 * A Java function callable from JavaScript that returns undefined to the script.
 */
public interface JavaVoidCallback {

  void invoke(V8Object receiver, V8Array parameters);
}
