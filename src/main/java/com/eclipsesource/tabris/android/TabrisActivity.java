/*
 * Android activity that hosts the widget toolkit. onCreate copies the launch intent, applies theme
 * and fullscreen settings from its extras, inflates the layout and boots the app through a
 * strategy that creates the toolkit. Lifecycle callbacks, activity and permission results and
 * input events are then forwarded to the toolkit, which may consume them. A failure during startup
 * ends the activity with an error result that carries the message. onDestroy disposes the toolkit,
 * resets debug support and deletes the installed HTTP response cache.
 */
package com.eclipsesource.tabris.android;

import static com.eclipsesource.tabris.android.internal.ParamCheck.notNull;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.eclipsesource.tabris.android.debug.IDebugSupport;
import com.eclipsesource.tabris.android.debug.IDebuggable;
import com.eclipsesource.tabris.android.debug.NoOpDebugSupport;
import com.eclipsesource.tabris.android.internal.BootStrategyFactory;
import com.eclipsesource.tabris.android.internal.IBootStrategy;
import com.eclipsesource.tabris.android.internal.RestartKeyHandler;
import com.eclipsesource.tabris.android.internal.SystemUIChangeListener;
import com.eclipsesource.tabris.android.internal.toolkit.AppState;
import com.eclipsesource.tabris.android.internal.toolkit.IAndroidWidgetToolkit;

import java.io.IOException;

public class TabrisActivity extends AppCompatActivity {

  public static final String RESULT_MESSAGE = "throwableMessage";
  public static final String LOG_TAG = "Tabris";
  public static final String EXTRA_STRICT_SSL = "strictSSL";
  public static final String EXTRA_STANDALONE_APP = "standalone";
  public static final String RESULT_EXTRA_URL = "url";
  /**
   * The result codes are consecutive: error is 2, restart is 3 and close is 4.
   */
  public static final int RESULT_CODE_ERROR = 2;
  public static final int RESULT_CODE_RESTART = RESULT_CODE_ERROR + 1;
  public static final int RESULT_CODE_CLOSE = RESULT_CODE_RESTART + 1;
  public static final String EXTRA_THEME = "theme";
  public static final String EXTRA_SHOW_SYSTEM_BAR = "showSystemBar";
  public static final String EXTRA_DEV_MODE = "devMode";

  private BootStrategyFactory bootStrategyFactory = new BootStrategyFactory(this);
  private RestartKeyHandler restartKeyHandler = new RestartKeyHandler(this, RestartKeyHandler.PRESS_DELAY);
  private IAndroidWidgetToolkit widgetToolkit;
  /**
   * Copy of the launch intent made in onCreate; the theme, standalone and dev-mode extras are read
   * from this copy.
   */
  private Intent createIntent;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    try {
      notNull(getIntent(), Intent.class);
      createIntent = new Intent(getIntent());
      // The theme and window flags are set before super.onCreate and setContentView, so they apply
      // when the view hierarchy is built.
      applyThemeFromIntent();
      applyShowSystemBarFromIntent();
      super.onCreate(savedInstanceState);
      setDebugClient();
      setContentView(R.layout.tabris);
      getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUIChangeListener(this));
      bootApp();
    } catch (Throwable t) {
      closeActivity(t);
    }
  }

  private void applyThemeFromIntent() {
    // A value of 0 means no theme extra was given, and the activity keeps its existing theme.
    int theme = getIntentOfCreate().getIntExtra(EXTRA_THEME, 0);
    if (theme != 0) {
      setTheme(theme);
    }
  }

  private void applyShowSystemBarFromIntent() {
    // The system bar is shown by default; an extra set to false turns on FLAG_FULLSCREEN.
    boolean showSystemBar = getIntentOfCreate().getBooleanExtra(EXTRA_SHOW_SYSTEM_BAR, true);
    if (showSystemBar) {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } else {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }

  private void setDebugClient() {
    if (getApplication() instanceof IDebuggable) {
      ((IDebuggable)getApplication()).setDebugClient(this);
    }
  }

  /**
   * Falls back to a NoOpDebugSupport when the application is not IDebuggable or returns null, so
   * the result is never null.
   */
  public IDebugSupport getDebugSupport() {
    IDebugSupport support = null;
    if (getApplication() instanceof IDebuggable) {
      support = ((IDebuggable)getApplication()).getDebugSupport(this);
    }
    if (support == null) {
      support = new NoOpDebugSupport();
    }
    return support;
  }

  private void bootApp() {
    // The toolkit field is assigned before the strategy runs.
    IBootStrategy bootStrategy = bootStrategyFactory.create();
    widgetToolkit = bootStrategy.createWidgetToolkit();
    bootStrategy.run();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // The lifecycle forwards check for null because widgetToolkit stays null until booting has
    // assigned it.
    if (widgetToolkit != null) {
      widgetToolkit.notifyAppStateChanged(AppState.NEW_INTENT, intent);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (widgetToolkit != null) {
      widgetToolkit.notifyAppStateChanged(AppState.RESUME, null);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (widgetToolkit != null) {
      widgetToolkit.notifyAppStateChanged(AppState.PAUSE, null);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (widgetToolkit != null) {
      widgetToolkit.notifyAppStateChanged(AppState.CONFIGURATION, null);
    }
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    startActivityForResult(intent, requestCode, null);
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
    // The toolkit gets the first chance to handle the launch. The normal Activity launch happens
    // only when there is no toolkit or the toolkit returns false.
    if (widgetToolkit == null || !widgetToolkit.notifyStartActivityForResult(intent, requestCode, options)) {
      startActivityForResultSuper(intent, requestCode, options);
    }
  }

  /**
   * Goes straight to the Activity launch without passing through the toolkit check in the override
   * above.
   */
  public void startActivityForResultSuper(Intent intent, int requestCode, @Nullable Bundle options) {
    super.startActivityForResult(intent, requestCode, options);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Activity results are forwarded to the toolkit alone.
    if (widgetToolkit != null) {
      widgetToolkit.notifyActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (widgetToolkit != null) {
      widgetToolkit.notifyRequestPermissionResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (widgetToolkit != null) {
      widgetToolkit.notifyAppStateChanged(AppState.START, null);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (widgetToolkit != null) {
      widgetToolkit.notifyAppStateChanged(AppState.STOP, null);
    }
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    if (widgetToolkit != null) {
      widgetToolkit.notifyAppStateChanged(AppState.LOW_MEMORY, null);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (widgetToolkit != null) {
      widgetToolkit.notifyAppStateChanged(AppState.DESTROY, null);
      // DESTROY is sent before dispose, so the toolkit still receives that state change.
      widgetToolkit.dispose();
    }
    if (getApplication() instanceof IDebuggable) {
      ((IDebuggable)getApplication()).resetDebugClient(this);
    }
    getDebugSupport().reset();
    // An IOException from deleting the cache is rethrown unchecked.
    clearHttpResponseCache();
  }

  private void clearHttpResponseCache() {
    try {
      HttpResponseCache cache = getHttpResponseCache();
      if (cache != null) {
        cache.delete();
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  HttpResponseCache getHttpResponseCache() {
    return HttpResponseCache.getInstalled();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // The toolkit only observes touch events, and the normal dispatch always runs afterwards.
    getWidgetToolkit().notifyTouchEvent(event);
    return super.dispatchTouchEvent(event);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // The key event reaches the normal dispatch only when the toolkit does not consume it.
    return !getWidgetToolkit().notifyDispatchKeyEvent(event) ? super.dispatchKeyEvent(event) : true;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean consumed = getWidgetToolkit().notifyKeyEvent(event);
    // An unconsumed back press finishes the activity: standalone apps report RESULT_CODE_CLOSE (4)
    // and all others report RESULT_CODE_RESTART (3).
    if (!consumed && keyCode == KeyEvent.KEYCODE_BACK) {
      if (getIntentOfCreate().getBooleanExtra(EXTRA_STANDALONE_APP, false)) {
        setResult(RESULT_CODE_CLOSE);
      } else {
        setResult(RESULT_CODE_RESTART);
      }
      finish();
      consumed = true;
    }
    if (isDebugMode()) {
      // In debug mode the restart key handler sees every key press, even one already consumed, and
      // can mark it consumed.
      consumed |= restartKeyHandler.onKeyDown(keyCode);
    }
    return consumed
        ? true
        : super.onKeyDown(keyCode, event);
  }

  public void closeActivity(Throwable throwable) {
    logError("Experienced fatal error", throwable);
    Intent intent = new Intent();
    intent.putExtra(RESULT_MESSAGE, getMessage(throwable));
    setResult(RESULT_CODE_ERROR, intent);
    // The check keeps finish from being called again when the activity is already finishing.
    if (!isFinishing()) {
      finish();
    }
  }

  private String getMessage(Throwable throwable) {
    String message = throwable.getMessage();
    if (message == null) {
      // Falls back to the exception's class name when it has no message, so the result extra
      // always holds text.
      message = throwable.getClass().getName();
    }
    return message;
  }

  public boolean isDebugMode() {
    // Debug mode holds for a debuggable build, or when the launch intent sets devMode to true.
    return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
        || getIntentOfCreate().getBooleanExtra(EXTRA_DEV_MODE, false);
  }

  public RemoteObject getRemoteObject(String objectId) {
    // A null id gives null without touching the toolkit; any other id needs the toolkit to exist
    // already.
    return objectId == null ? null : widgetToolkit.getObjectRegistry().getRemoteObject(objectId);
  }

  public RemoteObject getRemoteObject(Object object) {
    return object == null ? null : widgetToolkit.getObjectRegistry().getRemoteObjectForObject(object);
  }

  public <T> T getObject(String id, Class<T> type) {
    return widgetToolkit.getObjectRegistry().getObject(id, type);
  }

  public IAndroidWidgetToolkit getWidgetToolkit() {
    return widgetToolkit;
  }

  @VisibleForTesting
  public void setWidgetToolkit(IAndroidWidgetToolkit widgetToolkit) {
    this.widgetToolkit = widgetToolkit;
  }

  public void logError(String message, Throwable throwable) {
    // Messages are logged only in debug mode, and only when they are not null.
    if (isDebugMode() && message != null) {
      Log.e(LOG_TAG, message, throwable);
    }
  }

  public void logDebug(String tag, String message) {
    if (isDebugMode() && message != null) {
      Log.d(tag, message);
    }
  }

  public Intent getIntentOfCreate() {
    return createIntent;
  }

  public ViewGroup getRootLayout() {
    return findViewById(R.id.tabris_drawer_layout);
  }

  @VisibleForTesting
  public void setBootStrategyFactory(BootStrategyFactory bootStrategyFactory) {
    this.bootStrategyFactory = bootStrategyFactory;
  }

  @VisibleForTesting
  public void setRestartKeyHandler(RestartKeyHandler restartKeyHandler) {
    this.restartKeyHandler = restartKeyHandler;
  }

}
