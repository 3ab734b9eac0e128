package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * A view that shows a bitmap which the canvas operations draw into. The drawing stays until it is
 * drawn over, and invalidate() shows what was drawn. The bitmap follows the view's size, keeping
 * what was drawn; before the first layout it has the size of the display.
 */
public class GraphicalContext extends View {

  private final Paint paint;
  private final Paint bitmapPaint;
  private Bitmap bitmap;
  /**
   * Both stay null until getCanvas() is first called, and are then always replaced together.
   */
  private Canvas canvas;

  public GraphicalContext( Context context ) {
    super( context );
    paint = new Paint( Paint.ANTI_ALIAS_FLAG );
    bitmapPaint = new Paint( Paint.FILTER_BITMAP_FLAG );
  }

  public Canvas getCanvas() {
    if( canvas == null ) {
      DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
      // Before the first layout the width is 0, so the display size is used instead.
      int width = getWidth() > 0 ? getWidth() : displayMetrics.widthPixels;
      int height = getHeight() > 0 ? getHeight() : displayMetrics.heightPixels;
      createBitmap( width, height );
    }
    return canvas;
  }

  public Paint getPaint() {
    return paint;
  }

  @Override
  protected void onSizeChanged( int width, int height, int oldWidth, int oldHeight ) {
    super.onSizeChanged( width, height, oldWidth, oldHeight );
    // Without a bitmap nothing was drawn and none is made here; zero sizes are skipped because a
    // bitmap cannot be 0 pixels wide or high.
    if( bitmap != null
        && width > 0
        && height > 0
        && ( bitmap.getWidth() != width || bitmap.getHeight() != height ) )
    {
      createBitmap( width, height );
    }
  }

  private void createBitmap( int width, int height ) {
    Bitmap oldBitmap = bitmap;
    Canvas oldCanvas = canvas;
    bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
    canvas = new Canvas( bitmap );
    // What was drawn so far is carried over, anchored at the top left corner, and the transform
    // set by earlier operations stays in force.
    if( oldBitmap != null ) {
      // A shrinking view crops the drawing on the right and bottom edges.
      canvas.drawBitmap( oldBitmap, 0, 0, null );
      canvas.setMatrix( oldCanvas.getMatrix() );
      // Recycled at once to free its pixels; nothing refers to it afterwards.
      oldBitmap.recycle();
    }
  }

  @Override
  protected void onDraw( Canvas viewCanvas ) {
    super.onDraw( viewCanvas );
    if( bitmap != null ) {
      viewCanvas.drawBitmap( bitmap, 0, 0, bitmapPaint );
    }
  }
}
