// Stand-in for the JS engine binding, written on Rhino (org.mozilla:rhino) for this project.
package com.eclipsesource.v8;

/**
 * A JavaScript error that left the script. getJSMessage() is the error as JavaScript prints it
 * (e.g. "TypeError: x is not a function"); getMessage() adds the source name and line.
 */
public class V8ScriptException extends RuntimeException {

  private final String fileName;
  private final int lineNumber;
  private final String jsMessage;

  V8ScriptException(String fileName, int lineNumber, String jsMessage, Throwable cause) {
    super(cause);
    this.fileName = fileName;
    this.lineNumber = lineNumber;
    this.jsMessage = jsMessage;
  }

  public String getJSMessage() {
    return jsMessage;
  }

  @Override
  public String getMessage() {
    return fileName == null ? jsMessage : fileName + ":" + lineNumber + ": " + jsMessage;
  }
}
