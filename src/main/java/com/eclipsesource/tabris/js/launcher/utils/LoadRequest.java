/*
 * Passes the download service's load request between Android components as a Parcelable:
 * writeToParcel writes url, headers and resource root uris, and the private Parcel constructor,
 * reached through CREATOR, reads them back.
 */
package com.eclipsesource.tabris.js.launcher.utils;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the download service loads: the app's base URL, the headers sent with every request and the
 * local resource roots handed on to the loaded app.
 */
public class LoadRequest implements Parcelable {

  public static final Parcelable.Creator<LoadRequest> CREATOR
      = new Parcelable.Creator<LoadRequest>() {
    @Override
    public LoadRequest createFromParcel(Parcel source) {
      return new LoadRequest(source);
    }

    @Override
    public LoadRequest[] newArray(int size) {
      return new LoadRequest[size];
    }
  };

  private final String url;
  private final Map<String, String> headers;
  private final List<Uri> localResourceRootUris;

  /**
   * Stores the given map and list as they are, so the getters return these same objects.
   */
  public LoadRequest(String url, Map<String, String> headers, List<Uri> localResourceRootUris) {
    this.url = url;
    this.headers = headers;
    this.localResourceRootUris = localResourceRootUris;
  }

  /**
   * The fields must be read in exactly the order writeToParcel writes them, or each would come
   * from the wrong position.
   */
  private LoadRequest(Parcel in) {
    url = in.readString();
    // A LinkedHashMap keeps the headers in the order readMap delivers them.
    headers = new LinkedHashMap<>();
    in.readMap(headers, LoadRequest.class.getClassLoader());
    localResourceRootUris = new ArrayList<>();
    in.readList(localResourceRootUris, Uri.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    // 0 means the parcel holds no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(url);
    dest.writeMap(headers);
    dest.writeList(localResourceRootUris);
  }

  public String getUrl() {
    return url;
  }

  public Map<String, String> getHeaders() {
    return headers;
  }

  public List<Uri> getLocalResourceRootUris() {
    return localResourceRootUris;
  }
}
