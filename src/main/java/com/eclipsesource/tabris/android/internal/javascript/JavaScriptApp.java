/*
 * Parcelable carrier for a script app, holding its base URI, its files and its local resource root
 * URIs, so it can travel in an Intent extra under EXTRA_JAVA_SCRIPT_APP. Files are kept as two
 * parallel lists, names and contents, and getFiles rebuilds a map from them in insertion order.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.eclipsesource.tabris.android.internal.ParamCheck;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JavaScriptApp implements Parcelable {

  public static final String EXTRA_JAVA_SCRIPT_APP = "javaScriptApp";

  public static final Parcelable.Creator<JavaScriptApp> CREATOR
      = new Parcelable.Creator<JavaScriptApp>() {
    @Override
    public JavaScriptApp createFromParcel(Parcel source) {
      return new JavaScriptApp(source);
    }

    @Override
    public JavaScriptApp[] newArray(int size) {
      return new JavaScriptApp[size];
    }
  };

  private String baseUri;
  /**
   * fileNames and fileContent must stay equally long; entry i of one belongs to entry i of the
   * other.
   */
  private List<String> fileNames;
  private List<String> fileContent;
  private List<Uri> localResourceRootUris;

  public JavaScriptApp(String baseUri) {
    ParamCheck.notNull(baseUri, "base uri");
    this.baseUri = baseUri;
    this.fileNames = new ArrayList<>();
    this.fileContent = new ArrayList<>();
    this.localResourceRootUris = new ArrayList<>();
  }

  /**
   * Reads must follow the write order in writeToParcel: base URI, names, contents, roots. The
   * delegated constructor supplies the empty lists that readList fills.
   */
  private JavaScriptApp(Parcel in) {
    this(in.readString());
    in.readList(fileNames, List.class.getClassLoader());
    in.readList(fileContent, List.class.getClassLoader());
    in.readList(localResourceRootUris, List.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(baseUri);
    dest.writeList(fileNames);
    dest.writeList(fileContent);
    dest.writeList(localResourceRootUris);
  }

  /**
   * Entries are appended in the map's iteration order, and repeated calls keep adding, so the same
   * name can appear more than once.
   */
  public void addFiles(Map<String, String> files) {
    ParamCheck.notNull(files, Map.class);
    for (Map.Entry<String, String> file : files.entrySet()) {
      fileNames.add(file.getKey());
      fileContent.add(file.getValue());
    }
  }

  public Map<String, String> getFiles() {
    LinkedHashMap<String, String> files = new LinkedHashMap<>();
    for (int i = 0; i < fileNames.size(); i++) {
      // If a name occurs twice, the later content replaces the earlier one, while the key keeps
      // its first position in the LinkedHashMap.
      files.put(fileNames.get(i), fileContent.get(i));
    }
    return files;
  }

  public String getBaseUri() {
    return baseUri;
  }

  public List<Uri> getLocalResourceRootUris() {
    // Returns the field itself, so changes made by the caller change this object.
    return localResourceRootUris;
  }

  public void setLocalResourceRootUris(List<Uri> localResourceRootUris) {
    this.localResourceRootUris = localResourceRootUris;
  }

}
