/*
 * Boots a Tabris app whose UI is driven by a JavaScript bridge. createWidgetToolkit wraps the
 * bridge in one message sender and wires it into the toolkit, image provider and object registry.
 * run then prepares the activity in a set order: drawer key events, the developer console when
 * requested, debug support, operators and patch cleanup. Only after that does it evaluate the app
 * script and start the bridge. Failures in that last step are shown in an error dialog instead of
 * being thrown.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;

import com.eclipsesource.tabris.android.ObjectRegistry;
import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.RemoteObject;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.debug.IDebugSupport;
import com.eclipsesource.tabris.android.internal.IBootStrategy;
import com.eclipsesource.tabris.android.internal.OperatorLoader;
import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.tabris.android.internal.Preferences;
import com.eclipsesource.tabris.android.internal.nativeobject.drawer.TabrisDrawerLayout;
import com.eclipsesource.tabris.android.internal.toolkit.AndroidWidgetToolkit;
import com.eclipsesource.tabris.android.internal.toolkit.DeveloperConsoleView;
import com.eclipsesource.tabris.android.internal.toolkit.IAbsoluteUriBuilder;
import com.eclipsesource.tabris.android.internal.toolkit.IAndroidWidgetToolkit;
import com.eclipsesource.tabris.android.internal.toolkit.ImageProvider;

import java.util.Map;

public class JavaScriptBootStrategy implements IBootStrategy {

  private final TabrisActivity activity;
  private final V8JavaScriptBridge javaScriptBridge;
  private final JavaScriptApp javaScriptApp;
  private final PatchManager patchManager;
  private final IAbsoluteUriBuilder uriBuilder;
  private final Console console;

  public JavaScriptBootStrategy(TabrisActivity activity, JavaScriptApp javaScriptApp,
      V8JavaScriptBridge javaScriptBridge, Console console,
      PatchManager patchManager, IAbsoluteUriBuilder uriBuilder) {
    this.activity = ParamCheck.notNull(activity, TabrisActivity.class);
    this.javaScriptApp = ParamCheck.notNull(javaScriptApp, JavaScriptApp.class);
    this.javaScriptBridge = ParamCheck.notNull(javaScriptBridge, V8JavaScriptBridge.class);
    this.patchManager = ParamCheck.notNull(patchManager, PatchManager.class);
    this.console = ParamCheck.notNull(console, Console.class);
    this.uriBuilder = ParamCheck.notNull(uriBuilder, IAbsoluteUriBuilder.class);
  }

  /**
   * Gives every RemoteObject the registry creates the same message sender, so their notifications
   * reach the bridge.
   */
  private static class MessageSenderRemoteObjectFactory implements ObjectRegistry.RemoteObjectFactory {

    private final JavaScriptMessageSender messageSender;

    public MessageSenderRemoteObjectFactory(JavaScriptMessageSender messageSender) {
      this.messageSender = messageSender;
    }

    @Override
    public RemoteObject create(String id) {
      return new RemoteObject(id, messageSender);
    }
  }

  @Override
  public IAndroidWidgetToolkit createWidgetToolkit() {
    // One sender instance is shared by the toolkit and all remote objects.
    JavaScriptMessageSender messageSender = new JavaScriptMessageSender(javaScriptBridge);
    ImageProvider imageProvider = new ImageProvider(activity, uriBuilder);
    ObjectRegistry.RemoteObjectFactory factory = new MessageSenderRemoteObjectFactory(messageSender);
    ObjectRegistry objectRegistry = new ObjectRegistry(factory);
    return new AndroidWidgetToolkit(activity, messageSender, imageProvider, objectRegistry);
  }

  @Override
  public void run() {
    registerKeyEventListenerOnDrawerLayout();
    enableDeveloperConsole();
    enableDebugSupport();
    initOperators();
    patchManager.deleteOutdatedPatches();
    runJavaScript();
  }

  private void registerKeyEventListenerOnDrawerLayout() {
    // Relies on the activity layout holding a TabrisDrawerLayout with id tabris_drawer_layout.
    TabrisDrawerLayout drawer = activity.findViewById(R.id.tabris_drawer_layout);
    IAndroidWidgetToolkit toolkit = activity.getWidgetToolkit();
    toolkit.addKeyEventListener(drawer);
  }

  private void enableDeveloperConsole() {
    Intent intent = activity.getIntentOfCreate();
    // The console is enabled only when the launching Intent carries devMode=true. It then unlocks
    // the drawer, gives the console the bridge and subscribes it to every Console message. It is
    // pinned open when the stored preference says so.
    if (intent.getBooleanExtra("devMode", false)) {
      TabrisDrawerLayout drawer = activity.findViewById(R.id.tabris_drawer_layout);
      drawer.setDeveloperConsoleLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
      DeveloperConsoleView developerConsole = drawer.getDeveloperConsole();
      developerConsole.setJavaScriptBridge(javaScriptBridge);
      console.addConsoleListener(developerConsole);
      if (Preferences.getPreferences(activity).getBoolean("tabris_android_pin_developer_console", false)) {
        developerConsole.pin(true);
      }
    }
  }

  private void enableDebugSupport() {
    IDebugSupport debugSupport = activity.getDebugSupport();
    // Handler() binds to the Looper of the calling thread and throws if that thread has none.
    debugSupport.setJavaScriptEvaluator(new V8JavaScriptEvaluator(new Handler(), javaScriptBridge));
    debugSupport.setJavaScriptBridge(javaScriptBridge);
    debugSupport.setConsole(console);
  }

  private void initOperators() {
    OperatorLoader operatorLoader = new OperatorLoader(activity, uriBuilder);
    operatorLoader.loadInternalOperators();
    operatorLoader.loadExternalOperators();
  }

  private void runJavaScript() {
    String script = null;
    byte[] signature = null;
    try {
      // getFiles keeps insertion order; an entry ending in .sig.base64 supplies the signature, and
      // every other entry overwrites script. With several script files only the last one is
      // evaluated, and with none the script passed on is null.
      Map<String, String> appFiles = javaScriptApp.getFiles();
      for (Map.Entry<String, String> file : appFiles.entrySet()) {
        if (file.getKey().endsWith(".sig.base64")) {
          signature = loadSignature(file.getValue());
        } else {
          script = file.getValue();
        }
      }
      // start runs only if evaluation succeeded; an exception from either call skips the rest and
      // opens the error dialog.
      javaScriptBridge.evaluateScript(script, signature);
      javaScriptBridge.start();
    } catch (Exception exception) {
      new JavaScriptErrorDialog(activity).show(exception);
    }
  }

  private byte[] loadSignature(String signature) {
    // Null input yields no signature; malformed Base64 makes decode throw
    // IllegalArgumentException, which runJavaScript catches.
    return signature == null ? null : Base64.decode(signature, Base64.DEFAULT);
  }
}
