/*
 * Reads boot files from the app's bundled assets under a base path, and reports that directory as
 * an android_asset file URL for resolving relative resources.
 */
package com.eclipsesource.tabris.js.launcher.utils.loader;

import android.content.res.AssetManager;

import java.io.InputStream;
import java.net.URI;

import okio.BufferedSource;
import okio.Okio;

public class AssetBootLoader extends AbstractBootLoader {

  private final String basePath;
  private final AssetManager assetManager;

  public AssetBootLoader(AssetManager assetManager, String basePath) {
    this.assetManager = assetManager;
    this.basePath = basePath;
  }

  @Override
  protected String loadFile(String file) {
    String result = null;
    try {
      // normalize collapses "." and ".." segments, so base path "./app" with file
      // "node_modules/tabris/boot.js" opens "app/node_modules/tabris/boot.js".
      String fileUri = new URI(basePath + "/" + file).normalize().toString();
      InputStream in = assetManager.open(fileUri);
      try (BufferedSource source = Okio.buffer(Okio.source(in))) {
        result = source.readUtf8();
      }
    } catch (Exception e) {
      // missing or unreadable files yield null
    }
    return result;
  }

  @Override
  public String getBaseUri() {
    return "file:///android_asset/" + basePath;
  }
}
