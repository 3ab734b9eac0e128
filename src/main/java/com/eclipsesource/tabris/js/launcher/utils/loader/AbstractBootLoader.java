/*
 * Loads the tabris boot script and its optional signature through the subclass's loadFile, which
 * decides where files come from. The minified script is tried before the plain one.
 */
package com.eclipsesource.tabris.js.launcher.utils.loader;

import java.util.LinkedHashMap;
import java.util.Map;

abstract class AbstractBootLoader {

  private final static String SIGNATURE_SUFFIX = ".sig.base64";
  private final static String TABRIS_MODULE_DIR = "node_modules/tabris/";
  private final Map<String, String> bootFiles;

  AbstractBootLoader() {
    // LinkedHashMap keeps insertion order, so boot.min.js is always tried before boot.js.
    bootFiles = new LinkedHashMap<>();
    bootFiles.put("boot.min.js", TABRIS_MODULE_DIR + "boot.min.js");
    bootFiles.put("boot.js", TABRIS_MODULE_DIR + "boot.js");
  }

  public Map<String, String> load() {
    Map<String, String> files = new LinkedHashMap<>();
    for (Map.Entry<String, String> bootFileEntry : bootFiles.entrySet()) {
      String fileContent = loadFile(bootFileEntry.getValue());
      if (fileContent != null) {
        files.put(bootFileEntry.getKey(), fileContent);
        String signature = loadSignature(bootFileEntry.getValue());
        if (signature != null) {
          files.put(bootFileEntry.getKey() + SIGNATURE_SUFFIX, signature);
        }
        // Stops at the first candidate that loads, so the result holds at most one script plus its
        // signature, e.g. boot.min.js and boot.min.js.sig.base64.
        break;
      }
    }
    // A null from loadFile counts as missing; if no candidate loads, this throws rather than
    // returning an empty map.
    if (files.isEmpty()) {
      throw new RuntimeException("Could not connect to server. No 'boot.js' found in '" + TABRIS_MODULE_DIR + "'.");
    }
    return files;
  }

  private String loadSignature(String file) {
    return loadFile(file + SIGNATURE_SUFFIX);
  }

  protected abstract String loadFile(String file);

  public abstract String getBaseUri();
}
