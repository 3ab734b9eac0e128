package com.eclipsesource.eclipsecon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.javascript.JavaScriptApp;
import com.eclipsesource.tabris.js.launcher.utils.LoadRequest;
import com.eclipsesource.tabris.js.launcher.utils.loader.AssetBootLoader;
import com.eclipsesource.tabris.js.launcher.utils.loader.DownloadService;
import com.eclipsesource.tabris.js.launcher.utils.view.LoadingIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Starts the JavaScript app in a TabrisActivity: the app bundled in the assets, or the app at the
 * http(s) URL given as the data of the launching intent, which is downloaded first while the
 * loading indicator shows progress and errors.
 */
public class LauncherActivity extends AppCompatActivity {

  /**
   * Request code of the started TabrisActivity; results with any other request code are ignored in
   * onActivityResult.
   */
  private static final int REQUEST_CODE_APP = 1;

  private final BroadcastReceiver downloadResultReceiver = new DownloadResultReceiver();
  private LoadingIndicator loadingIndicator;
  private TextView messageView;
  /**
   * The URL of the app last loaded, null for the bundled app.
   */
  private String appUrl;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_launcher);
    loadingIndicator = findViewById(R.id.launcher_loading_indicator);
    messageView = findViewById(R.id.launcher_message);
    // Registered before loadApp can start a download and unregistered in onDestroy, so the
    // receiver lives exactly as long as the activity.
    LocalBroadcastManager.getInstance(this)
        .registerReceiver(downloadResultReceiver, new IntentFilter(DownloadService.ACTION_RESOURCE_LOADING));
    // Set even when saved state skips the load below, so a later restart without a URL reloads the
    // launching intent's app.
    appUrl = getHttpUrl(getIntent().getData());
    // A launcher created again from its saved state has started its app already.
    if (savedInstanceState == null) {
      loadApp(appUrl);
    }
  }

  /**
   * Null for a null URI or any scheme other than exactly "http" or "https"; null means the bundled
   * app.
   */
  private String getHttpUrl(Uri uri) {
    if (uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
      return uri.toString();
    }
    return null;
  }

  private void loadApp(String url) {
    // A restart URL is checked again, so one with another scheme falls back to the bundled app.
    appUrl = getHttpUrl(url == null ? null : Uri.parse(url));
    // Clears the message of an earlier error result before the next attempt.
    messageView.setText(null);
    if (appUrl == null) {
      startBundledApp();
    } else {
      downloadApp(appUrl);
    }
  }

  private void startBundledApp() {
    // The app's folder in the assets is the folder of its package.json.
    String appFolder = BuildConfig.JS_APP.substring(0, BuildConfig.JS_APP.lastIndexOf('/'));
    AssetBootLoader bootLoader = new AssetBootLoader(getAssets(), appFolder);
    JavaScriptApp javaScriptApp = new JavaScriptApp(bootLoader.getBaseUri());
    javaScriptApp.addFiles(bootLoader.load());
    javaScriptApp.setLocalResourceRootUris(Collections.singletonList(Uri.parse(BuildConfig.LOCAL_RESOURCE_ROOT_URIS)));
    startApp(javaScriptApp);
  }

  /**
   * The downloaded app gets no local resource roots, so the bundled files do not hide its own.
   */
  private void downloadApp(String url) {
    // Empty headers; the empty root list is what keeps bundled files out of the downloaded app.
    LoadRequest loadRequest = new LoadRequest(url, new HashMap<String, String>(), new ArrayList<Uri>());
    Intent intent = new Intent(this, DownloadService.class);
    intent.putExtra(DownloadService.EXTRA_LOAD_REQUEST, loadRequest);
    startService(intent);
    // Only the URL's host name labels the indicator, not its path.
    loadingIndicator.scheduleShowLoading(Uri.parse(url).getHost());
  }

  /**
   * The launcher has no screen of its own, so the back key closes the app instead of restarting it.
   * The launching intent's extras (e.g. devMode, strictSSL) and its data, as launchUri, go on to
   * the app.
   */
  private void startApp(JavaScriptApp javaScriptApp) {
    Intent intent = new Intent(this, TabrisActivity.class);
    // Copied first, so the keys put below replace launching extras of the same name.
    intent.putExtras(getIntent());
    // Always the launching intent's data, even when a restart has since loaded another URL; null
    // when the intent has none.
    intent.putExtra("launchUri", getIntent().getDataString());
    intent.putExtra(JavaScriptApp.EXTRA_JAVA_SCRIPT_APP, javaScriptApp);
    intent.putExtra(TabrisActivity.EXTRA_STANDALONE_APP, true);
    startActivityForResult(intent, REQUEST_CODE_APP);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_CODE_APP) {
      if (resultCode == TabrisActivity.RESULT_CODE_RESTART) {
        // A restart may name the app to load; otherwise the same app loads again.
        String url = data == null ? null : data.getStringExtra(TabrisActivity.RESULT_EXTRA_URL);
        loadApp(url == null ? appUrl : url);
      } else if (resultCode == TabrisActivity.RESULT_CODE_CLOSE) {
        // Closing the app closes the launcher too, so the user does not land on it.
        finish();
      } else if (resultCode == TabrisActivity.RESULT_CODE_ERROR) {
        // The launcher stays open showing the message; nothing is reloaded.
        messageView.setText(data.getStringExtra(TabrisActivity.RESULT_MESSAGE));
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    loadingIndicator.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    loadingIndicator.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadResultReceiver);
  }

  /**
   * A downloaded app is started; a failure is shown by the loading indicator.
   */
  private class DownloadResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Broadcasts on this action without an app extra start nothing here.
      if (intent.hasExtra(DownloadService.EXTRA_JAVA_SCRIPT_APP)) {
        startApp((JavaScriptApp) intent.getParcelableExtra(DownloadService.EXTRA_JAVA_SCRIPT_APP));
      }
    }
  }
}
