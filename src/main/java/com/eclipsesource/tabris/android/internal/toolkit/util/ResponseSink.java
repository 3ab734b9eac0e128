/*
 * Forwards response bytes to another sink while counting them. Progress is reported as a
 * "downloadProgress" event through the given Handler, no more often than every PROGRESS_INTERVAL
 * units of the WallClock. Each report carries the bytes loaded so far, the total and whether the
 * total is known.
 */
package com.eclipsesource.tabris.android.internal.toolkit.util;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.eclipsesource.tabris.android.internal.toolkit.view.HttpRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

public class ResponseSink extends ForwardingSink {

  public static final int UNKNOWN_CONTENT_LENGTH = -1;
  public static final long PROGRESS_INTERVAL = 500;
  private final Handler handler;
  private final WallClock wallClock;
  private final HttpRequest httpRequest;
  private Long contentLength;
  private Boolean lengthComputable;
  private long loaded;
  private long notifyTime;

  ResponseSink(Sink delegate, long contentLength, HttpRequest httpRequest, Handler handler, WallClock wallClock) {
    super(delegate);
    this.httpRequest = httpRequest;
    this.handler = handler;
    this.wallClock = wallClock;
    // Starting the clock here makes the first report wait a full interval after construction.
    notifyTime = wallClock.getCurrentTime();
    initLength(contentLength);
  }

  private void initLength(long contentLength) {
    // -1 marks a missing length; the report then gives total 0 and lengthComputable false.
    if (contentLength != UNKNOWN_CONTENT_LENGTH) {
      this.contentLength = contentLength;
      lengthComputable = true;
    } else {
      this.contentLength = 0L;
      lengthComputable = false;
    }
  }

  @Override
  public void write(@NonNull Buffer source, long byteCount) throws IOException {
    // Bytes are counted only after the delegate write returns, so a write that throws adds
    // nothing.
    super.write(source, byteCount);
    loaded += byteCount;

    long currentTime = wallClock.getCurrentTime();
    // Example: with notifyTime 1000 and writes at 1300 and 1500, only the second reports, and the
    // next report needs time 2000 or later.
    if (currentTime - notifyTime >= PROGRESS_INTERVAL) {
      notifyTime = currentTime;
      notifyProgress();
    }
  }

  private void notifyProgress() {
    // The values are boxed into the map at this moment, so the posted event keeps this snapshot
    // while later writes run; notifyEvent runs on the handler's thread.
    final Map<String, Object> params = new HashMap<>();
    params.put("loaded", loaded);
    params.put("total", contentLength);
    params.put("lengthComputable", lengthComputable);
    handler.post(() -> httpRequest.notifyEvent("downloadProgress", params));
  }
}
