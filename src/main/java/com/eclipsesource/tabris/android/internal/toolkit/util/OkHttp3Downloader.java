package com.eclipsesource.tabris.android.internal.toolkit.util;

import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.IOException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Lets Picasso download images with an OkHttp 3 client. The client can be swapped, e.g. when the
 * trusted certificates change; later downloads then use the new client.
 */
public class OkHttp3Downloader implements Downloader {

  /**
   * Volatile so a client set on one thread is seen by downloads running on other threads.
   */
  private volatile OkHttpClient client;

  public OkHttp3Downloader(OkHttpClient client) {
    this.client = client;
  }

  public void setClient(OkHttpClient client) {
    this.client = client;
  }

  /**
   * The network policy maps onto the request's cache control: offline reads only the disk cache,
   * NO_CACHE skips reading it and NO_STORE skips writing it. A response code of 300 or more throws
   * a ResponseException.
   */
  @Override
  public Response load(Uri uri, int networkPolicy) throws IOException {
    Request.Builder builder = new Request.Builder().url(uri.toString());
    // Policy 0 adds no cache control, so the client's usual cache rules apply.
    if (networkPolicy != 0) {
      builder.cacheControl(createCacheControl(networkPolicy));
    }
    okhttp3.Response response = client.newCall(builder.build()).execute();
    int responseCode = response.code();
    if (responseCode >= 300) {
      // Closed before throwing so the connection is released; the status message is still readable
      // afterwards.
      response.close();
      throw new ResponseException(responseCode + " " + response.message(), networkPolicy, responseCode);
    }
    // Tells Picasso whether the bytes came from the disk cache.
    boolean fromCache = response.cacheResponse() != null;
    ResponseBody body = response.body();
    // The body stays open for Picasso to read; its length is -1 when unknown.
    return new Response(body.byteStream(), fromCache, body.contentLength());
  }

  private static CacheControl createCacheControl(int networkPolicy) {
    CacheControl cacheControl;
    if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
      // Answers from the cache only; with nothing cached OkHttp returns a 504 instead of going to
      // the network.
      cacheControl = CacheControl.FORCE_CACHE;
    } else {
      CacheControl.Builder builder = new CacheControl.Builder();
      if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
        builder.noCache();
      }
      if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
        builder.noStore();
      }
      cacheControl = builder.build();
    }
    return cacheControl;
  }

  /**
   * Closes the disk cache of the current client.
   */
  @Override
  public void shutdown() {
    // Only the cache of the client current at shutdown is closed.
    Cache cache = client.cache();
    if (cache != null) {
      try {
        cache.close();
      } catch (IOException ignored) {
        // the cache is given up anyway
      }
    }
  }
}
