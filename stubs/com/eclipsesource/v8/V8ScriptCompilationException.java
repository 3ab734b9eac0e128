// Stand-in for the JS engine binding, written on Rhino (org.mozilla:rhino) for this project.
package com.eclipsesource.v8;

/**
 * A script that could not be compiled (a syntax error).
 */
public class V8ScriptCompilationException extends V8ScriptException {

  V8ScriptCompilationException(String fileName, int lineNumber, String jsMessage, Throwable cause) {
    super(fileName, lineNumber, jsMessage, cause);
  }
}
