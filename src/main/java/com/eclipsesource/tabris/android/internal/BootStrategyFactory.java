package com.eclipsesource.tabris.android.internal;

import android.net.Uri;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.javascript.ConcatenationAbsoluteUriBuilder;
import com.eclipsesource.tabris.android.internal.javascript.Console;
import com.eclipsesource.tabris.android.internal.javascript.JavaScriptApp;
import com.eclipsesource.tabris.android.internal.javascript.JavaScriptBootStrategy;
import com.eclipsesource.tabris.android.internal.javascript.PatchManager;
import com.eclipsesource.tabris.android.internal.javascript.V8JavaScriptBridge;
import com.eclipsesource.tabris.android.internal.toolkit.IAbsoluteUriBuilder;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Builds the boot strategy for the JavaScript app passed in the "javaScriptApp" extra of the
 * creating intent. Paths of the app resolve first in the installed patch, then in the app's local
 * asset roots, then against the app's base URI.
 */
public class BootStrategyFactory {

  private final TabrisActivity activity;

  public BootStrategyFactory(TabrisActivity activity) {
    this.activity = activity;
  }

  /**
   * Throws when the intent holds no app, so the activity closes with that error.
   */
  public IBootStrategy create() {
    JavaScriptApp app = activity.getIntentOfCreate().getParcelableExtra(JavaScriptApp.EXTRA_JAVA_SCRIPT_APP);
    ParamCheck.notNull(app, JavaScriptApp.class);
    // One directory feeds both the URI builder and the PatchManager, so patched files are read
    // from where patches are installed.
    File patchDir = PatchManager.getPatchDir(activity);
    IAbsoluteUriBuilder uriBuilder = createUriBuilder(app, patchDir);
    Console console = new Console(activity);
    // The bridge and the boot strategy share this Console and URI builder.
    V8JavaScriptBridge javaScriptBridge = new V8JavaScriptBridge(activity, console, uriBuilder);
    PatchManager patchManager = new PatchManager(activity, patchDir);
    return new JavaScriptBootStrategy(activity, app, javaScriptBridge, console, patchManager, uriBuilder);
  }

  private IAbsoluteUriBuilder createUriBuilder(JavaScriptApp app, File patchDir) {
    // The patch directory, as a file URI, is the only app data root.
    List<Uri> appDataRootUris = Collections.singletonList(Uri.fromFile(patchDir));
    return new ConcatenationAbsoluteUriBuilder(activity.getAssets(),
        Uri.parse(app.getBaseUri()),
        app.getLocalResourceRootUris(),
        appDataRootUris);
  }
}
