/*
 * Prints image bytes through the Android print framework as a single-page PDF. The framework calls
 * onLayout first, which stores the page attributes and reports a one-page photo document. onWrite
 * then decodes the bytes, draws the bitmap onto the first page of a PrintedPdfDocument built from
 * those stored attributes, and writes the PDF to the destination. A write therefore depends on an
 * earlier layout call. Every failure is reported both to the print framework and to JavaScript.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.support.annotation.Nullable;

import com.eclipsesource.tabris.android.internal.javascript.JsFunction;
import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Prints an encoded image (any format BitmapFactory decodes) on one page: the image is scaled to
 * fit the printable area of the page, keeping its aspect ratio, and centered. An image that can
 * not be decoded or written is reported to onError.
 */
@TargetApi( Build.VERSION_CODES.KITKAT )
public class ImagePrintDocumentAdapter extends PrintDocumentAdapter {

  private final Activity activity;
  private final String fileName;
  private final ArrayBuffer data;
  private final JsFunction onError;
  /**
   * Set by onLayout and read by onWrite when it builds the PDF document, so it holds the
   * attributes of the latest layout.
   */
  private PrintAttributes attributes;

  public ImagePrintDocumentAdapter( Activity activity, String fileName, @Nullable ArrayBuffer data, JsFunction onError ) {
    this.activity = activity;
    this.fileName = fileName;
    this.data = data;
    this.onError = onError;
  }

  @Override
  public void onLayout( PrintAttributes oldAttributes,
                        PrintAttributes newAttributes,
                        CancellationSignal cancellationSignal,
                        LayoutResultCallback callback,
                        Bundle extras )
  {
    // Stored even when the layout is cancelled, so a later write still uses the most recent
    // attributes.
    attributes = newAttributes;
    if( cancellationSignal.isCanceled() ) {
      callback.onLayoutCancelled();
    } else {
      PrintDocumentInfo info = new PrintDocumentInfo.Builder( fileName )
        .setContentType( PrintDocumentInfo.CONTENT_TYPE_PHOTO )
        .setPageCount( 1 )
        .build();
      // The second argument tells the framework whether the content changed; when the attributes
      // are equal, the earlier output can be reused.
      callback.onLayoutFinished( info, !newAttributes.equals( oldAttributes ) );
    }
  }

  @Override
  public void onWrite( PageRange[] pages,
                       ParcelFileDescriptor destination,
                       CancellationSignal cancellationSignal,
                       WriteResultCallback callback )
  {
    // Null data becomes an empty array, which does not decode to a bitmap, so that case ends in
    // fail.
    byte[] bytes = PdfPrintDocumentAdapter.getBytes( data );
    Bitmap bitmap = BitmapFactory.decodeByteArray( bytes, 0, bytes.length );
    if( bitmap == null ) {
      fail( callback, "Could not decode image " + fileName );
    } else {
      PrintedPdfDocument document = new PrintedPdfDocument( activity, attributes );
      try( FileOutputStream outputStream = new FileOutputStream( destination.getFileDescriptor() ) ) {
        // Index 0 is the document's only page, matching the page count of 1 given in onLayout.
        PdfDocument.Page page = document.startPage( 0 );
        drawCentered( page.getCanvas(), page.getInfo().getContentRect(), bitmap );
        document.finishPage( page );
        document.writeTo( outputStream );
        // The whole document is reported as written, whatever page ranges were requested.
        callback.onWriteFinished( new PageRange[]{ PageRange.ALL_PAGES } );
      } catch( IOException exception ) {
        fail( callback, "Could not print " + fileName + ": " + exception.getMessage() );
      } finally {
        // Runs after try-with-resources has closed the stream, on success and on failure alike, so
        // the document and the bitmap's memory are always released.
        document.close();
        bitmap.recycle();
      }
    }
  }

  private void drawCentered( Canvas canvas, Rect contentRect, Bitmap bitmap ) {
    RectF source = new RectF( 0, 0, bitmap.getWidth(), bitmap.getHeight() );
    RectF target = new RectF( contentRect );
    Matrix matrix = new Matrix();
    // For example, a 1000x500 bitmap in a 600x800 content rect is scaled by 0.6 to 600x300 and
    // shifted 250 down, so it is centered vertically.
    matrix.setRectToRect( source, target, Matrix.ScaleToFit.CENTER );
    // Filtering smooths the bitmap while it is scaled.
    canvas.drawBitmap( bitmap, matrix, new Paint( Paint.FILTER_BITMAP_FLAG ) );
  }

  private void fail( WriteResultCallback callback, String message ) {
    // onError is called without a null check, so a function must be given.
    callback.onWriteFailed( message );
    onError.callAsync( message );
  }
}
