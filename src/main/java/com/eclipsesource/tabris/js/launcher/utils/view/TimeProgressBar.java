package com.eclipsesource.tabris.js.launcher.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil;
import com.eclipsesource.tabris.js.launcher.utils.R;

public class TimeProgressBar extends View {

  private long startTime = -1;
  private long duration;
  private final Paint barPaint = new Paint();

  public TimeProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    barPaint.setColor(ThemeUtil.getColorValue(context, R.attr.colorAccent));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Before startProgress and after stop no bar is drawn.
    if (startTime < 0) {
      return;
    }
    // Elapsed milliseconds since the adjusted start time.
    long elapsed = System.currentTimeMillis() - startTime;
    float percent = elapsed / (float) duration;
    canvas.drawRect(0, 0, getWidth() * percent, getHeight(), barPaint);
    // Redraws every frame until full; after stop the loop ends.
    if (percent < 1.f) {
      postInvalidate();
    }
  }

  public void startProgress(long startOffset, long duration) {
    startTime = System.currentTimeMillis() - startOffset;
    // Duration includes the offset, so percent starts at offset / (offset + duration), e.g. 1000 /
    // 5000 = 20%.
    this.duration = duration + startOffset;
    postInvalidate();
  }

  public void stop() {
    startTime = -1;
  }
}
