/*
 * Sends notify events to a target id with a property map, evaluates scripts, exposes the V8 bridge
 * and can be shut down.
 */
package com.eclipsesource.tabris.android;

import com.eclipsesource.tabris.android.internal.javascript.V8JavaScriptBridge;

import java.util.Map;

public interface IMessageSender {

  public Object sendNotify( String targetId, String event, Map<String, Object> properties );

  public void evaluateScript(String script);

  void shutdown();

  V8JavaScriptBridge getJavaScriptBridge();


}
