/*
 * Lets JavaScript load and run a file through a JavaCallback. It fetches the text via NativeBridge
 * and, on a secure J2V8 runtime, a signature, then runs the text through V8Facade. The result is a
 * V8 object with loadError and executeResult. Missing or non-script content yields loadError true
 * without executing. Errors raised while executing are rethrown as RuntimeException after the
 * result object is released.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ScriptCompilationException;
import com.eclipsesource.v8.V8Value;

/**
 * <p>
 * Loads and evaluates a JavaScript file. Returns an object telling whether the file could not be
 * loaded and holding the result of the execution.
 * </p>
 */
public class LoadAndExecuteCallback implements JavaCallback {

  private static final String KEY_LOAD_ERROR = "loadError";
  private static final String KEY_EXECUTE_RESULT = "executeResult";

  private final V8Facade v8;
  private final NativeBridge nativeBridge;

  public LoadAndExecuteCallback(V8Facade v8, NativeBridge nativeBridge) {
    this.v8 = v8;
    this.nativeBridge = nativeBridge;
  }

  @Override
  public Object invoke(V8Object receiver, V8Array parameters) {
    try {
      String uri = parameters.getString(0);
      String prefix = parameters.getString(1);
      String postfix = parameters.getString(2);
      String fileContent = loadFile(uri);
      byte[] signature = loadSignature(uri);
      return executeScript(uri, prefix, postfix, fileContent, signature);
    } finally {
      // The parameter array is released on every path, including when loading or execution throws.
      if (!parameters.isReleased()) {
        parameters.release();
      }
    }
  }

  private Object executeScript(String uri, String prefix, String postfix, String fileContent,
      byte[] signature) {
    Object result;
    V8Object loadAndExecuteResult = createResultObject();
    // loadError starts true and becomes false only once the content counts as JavaScript, so a
    // null file returns {loadError: true} without running anything.
    loadAndExecuteResult.add(KEY_LOAD_ERROR, true);
    try {
      if (isJavaScript(uri, fileContent)) {
        loadAndExecuteResult.add(KEY_LOAD_ERROR, false);
        // A null or empty prefix runs the file as is; otherwise the three-part overload surrounds
        // the content with prefix and postfix.
        if (prefix == null || prefix.isEmpty()) {
          result = v8.executeScript(fileContent, uri, 0, signature);
        } else {
          result = v8.executeScript(prefix, fileContent, postfix, uri, 0, signature);
        }
        if (result instanceof V8Value) {
          // The result object keeps its own reference to the value, so the returned handle can be
          // released; any other result, primitives included, is stored as undefined.
          loadAndExecuteResult.add(KEY_EXECUTE_RESULT, (V8Value) result);
          ((V8Value) result).release();
        } else {
          loadAndExecuteResult.addUndefined(KEY_EXECUTE_RESULT);
        }
      }
      result = loadAndExecuteResult;
    } catch (V8ScriptCompilationException scriptCompilationException) {
      loadAndExecuteResult.release();
      // Compilation errors keep their full toString text, while other exceptions keep only their
      // message.
      throw new RuntimeException(scriptCompilationException.toString());
    } catch (Exception e) {
      loadAndExecuteResult.release();
      throw new RuntimeException(e.getMessage());
    }
    return result;
  }

  V8Object createResultObject() {
    return v8.createV8Object();
  }

  private String loadFile(String uri) {
    String fileContent = null;
    try {
      fileContent = nativeBridge.load(uri);
    } catch (Exception exception) {
      // return null if there is no file content
    }
    return fileContent;
  }

  private byte[] loadSignature(String uri) {
    byte[] signatureBytes = null;
    // Signatures are fetched only on a secure J2V8 runtime; otherwise null is passed and a failed
    // fetch is treated as no signature.
    if (v8.isJ2V8Secure()) {
      try {
        signatureBytes = nativeBridge.loadSignature(uri);
      } catch (Exception e) {
        // return null if there is no signature
      }
    }
    return signatureBytes;
  }

  private boolean isJavaScript(String uri, String fileContent) {
    boolean result = false;
    if (uri != null && fileContent != null) {
      String lowerCaseUri = uri.toLowerCase();
      // .js and .json are accepted in any case. Any other name counts as script unless its content
      // starts with "<", so index.html holding <html> is rejected, while data.txt holding var a =
      // 1 is run.
      if (lowerCaseUri.endsWith(".js") || lowerCaseUri.endsWith(".json")) {
        result = true;
      } else {
        result = !fileContent.startsWith("<");
      }
    }
    return result;
  }
}
