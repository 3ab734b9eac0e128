package com.eclipsesource.tabris.android.internal.javascript;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.tabris.android.internal.http.OkHttpClientFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Installs patches of the JavaScript app. A patch is a zip archive of app files, with paths
 * relative to the app's root. It is unpacked into the patch folder, which the app's URI builder
 * searches before the app's own files, so the patched files take effect when the app is started
 * again. The folder records the app version it was installed for; at boot a patch of another app
 * version is deleted.
 */
public class PatchManager {

  /**
   * Told on the UI thread about the outcome of a download. On success it gets the text of the
   * patch's "package.json", or "{}" when the patch has none.
   */
  public interface IPatchInstallListener {

    void patchInstalled(String successContent);

    void patchInstallFailed(String error);
  }

  /**
   * Relative to the app's files folder, as getPatchDir resolves it.
   */
  private static final String PATCH_DIR = ".tabris/patch";
  private static final String VERSION_FILE = ".version";
  private static final String PACKAGE_JSON = "package.json";
  /**
   * The staging folder sits beside the patch folder, e.g. ".tabris/patch.download", so renameTo
   * moves it within the same parent.
   */
  private static final String STAGING_SUFFIX = ".download";

  private final TabrisActivity activity;
  private final File patchDir;
  /**
   * Only read on the UI thread, by notifyInstalled and notifyFailed.
   */
  private final List<IPatchInstallListener> listeners;

  public PatchManager(TabrisActivity activity, File patchDir) {
    this.activity = ParamCheck.notNull(activity, TabrisActivity.class);
    this.patchDir = ParamCheck.notNull(patchDir, File.class);
    listeners = new ArrayList<>();
  }

  public static File getPatchDir(Context context) {
    return new File(context.getFilesDir(), PATCH_DIR);
  }

  public void addPatchInstallListener(IPatchInstallListener listener) {
    listeners.add(listener);
  }

  /**
   * Downloads and installs the patch on a background thread; the listeners are told on the UI
   * thread.
   */
  public void downloadPatch(final String url) {
    new Thread(() -> {
      try {
        String content = install(url);
        activity.runOnUiThread(() -> notifyInstalled(content));
      } catch (Exception exception) {
        // Some exceptions carry no message; toString gives at least the class name.
        String error = exception.getMessage() == null ? exception.toString() : exception.getMessage();
        activity.runOnUiThread(() -> notifyFailed(error));
      }
    }, "PatchManager").start();
  }

  /**
   * Deletes the installed patch when it was installed for another app version.
   */
  public void deleteOutdatedPatches() {
    // readText is null when ".version" is missing, so a patch folder without it is deleted too.
    if (patchDir.exists() && !getAppVersion().equals(readText(new File(patchDir, VERSION_FILE)))) {
      deleteRecursively(patchDir);
    }
  }

  private String install(String url) throws IOException {
    File stagingDir = new File(patchDir.getPath() + STAGING_SUFFIX);
    // Clears what an earlier download left behind, so no old entries mix into the new patch.
    deleteRecursively(stagingDir);
    Request request = new Request.Builder().url(url).build();
    try (Response response = OkHttpClientFactory.createClient(activity).newCall(request).execute()) {
      ResponseBody body = response.body();
      // A non-2xx status or a missing body fails the whole install before anything is unpacked.
      if (!response.isSuccessful() || body == null) {
        throw new IOException("Could not download patch from " + url + ": HTTP status " + response.code());
      }
      unzip(body.byteStream(), stagingDir);
    }
    // Written after unzipping, so a ".version" entry in the archive is overwritten with the real
    // app version.
    writeText(new File(stagingDir, VERSION_FILE), getAppVersion());
    // The new patch replaces the old one only once it is complete.
    deleteRecursively(patchDir);
    // The old patch is gone by now; if the rename fails, no patch is installed and the staging
    // folder is cleared by the next download.
    if (!stagingDir.renameTo(patchDir)) {
      throw new IOException("Could not install patch in " + patchDir);
    }
    // Read from the installed folder, so the listeners see the content that will take effect.
    String packageJson = readText(new File(patchDir, PACKAGE_JSON));
    return packageJson == null ? "{}" : packageJson;
  }

  private void unzip(InputStream inputStream, File targetDir) throws IOException {
    // The trailing separator keeps a sibling such as "patch.download2/a" from passing the prefix
    // test below.
    String targetPath = targetDir.getCanonicalPath() + File.separator;
    boolean hasEntries = false;
    try (ZipInputStream zipStream = new ZipInputStream(inputStream)) {
      ZipEntry entry;
      while ((entry = zipStream.getNextEntry()) != null) {
        // Stays false for an archive with no entries, which is rejected after the loop.
        hasEntries = true;
        File file = new File(targetDir, entry.getName());
        // Entries must stay inside the patch folder.
        if (!file.getCanonicalPath().startsWith(targetPath)) {
          throw new IOException("Invalid patch entry " + entry.getName());
        }
        if (entry.isDirectory()) {
          file.mkdirs();
        } else {
          // Archives need not list parent folders as entries of their own, so they are created
          // here.
          file.getParentFile().mkdirs();
          try (OutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the current entry, not of the whole archive.
            while ((count = zipStream.read(buffer)) != -1) {
              outputStream.write(buffer, 0, count);
            }
          }
        }
      }
    }
    if (!hasEntries) {
      throw new IOException("The patch is not a zip archive or is empty");
    }
  }

  private String getAppVersion() {
    try {
      PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
      // E.g. versionCode 12 and versionName "1.2.0" give "12/1.2.0"; a change to either deletes
      // the patch at the next boot.
      return packageInfo.versionCode + "/" + packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException exception) {
      throw new RuntimeException(exception);
    }
  }

  private void notifyInstalled(String content) {
    for (IPatchInstallListener listener : listeners) {
      listener.patchInstalled(content);
    }
  }

  private void notifyFailed(String error) {
    for (IPatchInstallListener listener : listeners) {
      listener.patchInstallFailed(error);
    }
  }

  /**
   * Null when the file does not exist or can not be read.
   */
  private static String readText(File file) {
    if (!file.isFile()) {
      return null;
    }
    try (BufferedSource source = Okio.buffer(Okio.source(file))) {
      return source.readUtf8();
    } catch (IOException exception) {
      return null;
    }
  }

  private static void writeText(File file, String text) throws IOException {
    file.getParentFile().mkdirs();
    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
      sink.writeUtf8(text);
    }
  }

  /**
   * Children go first because a folder must be empty to be deleted. listFiles is null for a plain
   * file or a missing path, so both are handled too.
   */
  private static void deleteRecursively(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        deleteRecursively(child);
      }
    }
    file.delete();
  }
}
