package com.eclipsesource.tabris.android.internal.javascript.resource;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes a Typeface from font file bytes. Android reads fonts only from files, so the bytes go
 * through a temporary file in the cache folder, which is deleted afterwards.
 */
public class TypefaceResourceTypeAdapter implements ResourceTypeAdapter<Typeface> {

  private final Context context;

  public TypefaceResourceTypeAdapter(Context context) {
    this.context = context;
  }

  @Override
  public Typeface adapt(byte[] data) {
    File fontFile = null;
    try {
      // A new, uniquely named file per call, so loads running at the same time do not write to the
      // same file.
      fontFile = File.createTempFile("font", null, context.getCacheDir());
      try (FileOutputStream outputStream = new FileOutputStream(fontFile)) {
        outputStream.write(data);
      }
      return Typeface.createFromFile(fontFile);
    } catch (IOException exception) {
      throw new RuntimeException("Could not create typeface: " + exception.getMessage(), exception);
    } finally {
      if (fontFile != null) {
        // Also runs when writing or createFromFile fails, so no temporary font file is left in the
        // cache.
        fontFile.delete();
      }
    }
  }

}
