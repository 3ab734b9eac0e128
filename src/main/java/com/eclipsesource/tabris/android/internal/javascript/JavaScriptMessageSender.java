/*
 * Implements IMessageSender by passing each call straight to the V8 bridge: notifications become
 * bridge events, scripts are evaluated without a signature, and shutdown shuts the bridge down.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import com.eclipsesource.tabris.android.IMessageSender;
import com.eclipsesource.tabris.android.internal.ParamCheck;

import java.util.Map;

class JavaScriptMessageSender implements IMessageSender {

  private final V8JavaScriptBridge javaScriptBridge;

  JavaScriptMessageSender(V8JavaScriptBridge javaScriptBridge) {
    this.javaScriptBridge = ParamCheck.notNull(javaScriptBridge, V8JavaScriptBridge.class);
  }

  @Override
  public Object sendNotify(String target, String event, Map<String, Object> properties)
  {
    // Whatever the bridge's notifyEvent returns is handed back unchanged.
    return javaScriptBridge.notifyEvent(target, event, properties);
  }

  @Override
  public V8JavaScriptBridge getJavaScriptBridge() {
    return javaScriptBridge;
  }

  @Override
  public void evaluateScript(String script) {
    // A null signature means the script is evaluated unsigned.
    javaScriptBridge.evaluateScript(script, null);
  }

  @Override
  public void shutdown() {
    javaScriptBridge.shutDown();
  }
}
