/*
 * Resolves a relative path to an absolute Uri by trying three sources in a fixed order. It first
 * tries the app-data roots, where a candidate counts only if the file exists on disk. It then
 * tries the asset roots, where a candidate counts only if AssetManager can open it, and finally
 * joins the path onto the base Uri. Each candidate is built by appending the encoded path to a
 * root and normalizing it with java.net.URI, so "." and ".." segments collapse before the
 * existence check.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import android.content.res.AssetManager;
import android.net.Uri;

import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.tabris.android.internal.toolkit.IAbsoluteUriBuilder;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.List;

public class ConcatenationAbsoluteUriBuilder implements IAbsoluteUriBuilder {

  private static final String FILE_ANDROID_ASSET = "file:///android_asset/";

  private static final Uri FILE_ANDROID_ASSET_URI = Uri.parse(FILE_ANDROID_ASSET);

  private final AssetManager assetManager;
  private final Uri baseUri;
  private final List<Uri> assetRootUris;
  private final List<Uri> appDataRootUris;

  public ConcatenationAbsoluteUriBuilder(AssetManager assetManager, Uri baseUri,
      List<Uri> assetRootUris, List<Uri> appDataRootUris) {
    this.assetManager = ParamCheck.notNull(assetManager, AssetManager.class);
    this.baseUri = ParamCheck.notNull(baseUri, Uri.class);
    // Either root list may be null; the matching lookup step is then skipped and returns null.
    this.assetRootUris = assetRootUris;
    this.appDataRootUris = appDataRootUris;
  }

  @Override
  public Uri build(String relativePath) {
    // File roots win over asset roots, and both win over joining onto the base Uri, which is used
    // only when no root yields an existing target.
    Uri uri = getUriFromFile(relativePath);
    if (uri == null) {
      uri = getUriFromAsset(relativePath);
      if (uri == null) {
        uri = baseUri.buildUpon().appendEncodedPath(relativePath).build();
        uri = Uri.parse(normalizeFromBaseUri(uri));
      }
    }
    return uri;
  }

  private Uri getUriFromAsset(String relativePath) {
    if (assetRootUris != null) {
      for (int i = 0; i < assetRootUris.size(); i++) {
        Uri localUri = assetRootUris.get(i).buildUpon()
            .appendEncodedPath(relativePath).build();
        String normalizedUri = normalizeUri(localUri.toString()).toString();
        if (appAssetExists(normalizedUri)) {
          return FILE_ANDROID_ASSET_URI.buildUpon().appendEncodedPath(normalizedUri).build();
        }
      }
    }
    return null;
  }

  private Uri getUriFromFile(String relativePath) {
    if (appDataRootUris != null) {
      for (int i = 0; i < appDataRootUris.size(); i++) {
        Uri localUri = appDataRootUris.get(i).buildUpon()
            .appendEncodedPath(relativePath).build();
        // new File(URI) needs an absolute file: URI with no authority, query or fragment,
        // otherwise it throws IllegalArgumentException, which propagates out of build.
        URI uri = normalizeUri(localUri.toString());
        if (fileExists(uri)) {
          return Uri.parse(uri.toString());
        }
      }
    }
    return null;
  }

  /**
   * Existence is tested by opening the asset and closing it at once; any IOException counts as
   * absent.
   */
  boolean appAssetExists(String fileName) {
    boolean assetExists = false;
    try {
      assetManager.open(fileName).close();
      assetExists = true;
    } catch (IOException exception) {
    }
    return assetExists;
  }

  boolean fileExists(URI uri) {
    File file = new File(uri);
    return file.exists();
  }

  private URI normalizeUri(String uri) {
    // URI.create throws IllegalArgumentException for strings with illegal characters, such as
    // unescaped spaces.
    return URI.create(uri).normalize();
  }

  private String normalizeFromBaseUri(Uri uri) {
    String uriString = uri.toString();
    String result;
    if (uriString.startsWith(FILE_ANDROID_ASSET)) {
      uriString = uriString.substring(FILE_ANDROID_ASSET.length(), uriString.length());
      result = FILE_ANDROID_ASSET + normalizeUri(uriString);
    } else {
      result = normalizeUri(uriString).toString();
    }
    return result;
  }
}
