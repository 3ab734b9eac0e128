package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.support.annotation.Nullable;

import com.eclipsesource.tabris.android.internal.javascript.JsFunction;
import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Prints a PDF document given as bytes: the bytes are written to the print destination as they
 * are. A failed write is reported to onError with its message.
 */
@TargetApi( Build.VERSION_CODES.KITKAT )
public class PdfPrintDocumentAdapter extends PrintDocumentAdapter {

  private final String fileName;
  private final ArrayBuffer data;
  private final JsFunction onError;

  public PdfPrintDocumentAdapter( String fileName, @Nullable ArrayBuffer data, @Nullable JsFunction onError ) {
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
    // A cancelled layout reports nothing about the document.
    if( cancellationSignal.isCanceled() ) {
      callback.onLayoutCancelled();
    } else {
      // The PDF is not parsed, so its page count stays unknown to the print framework.
      PrintDocumentInfo info = new PrintDocumentInfo.Builder( fileName )
        .setContentType( PrintDocumentInfo.CONTENT_TYPE_DOCUMENT )
        .setPageCount( PrintDocumentInfo.PAGE_COUNT_UNKNOWN )
        .build();
      callback.onLayoutFinished( info, !newAttributes.equals( oldAttributes ) );
    }
  }

  @Override
  public void onWrite( PageRange[] pages,
                       ParcelFileDescriptor destination,
                       CancellationSignal cancellationSignal,
                       WriteResultCallback callback )
  {
    try( FileOutputStream outputStream = new FileOutputStream( destination.getFileDescriptor() ) ) {
      // The requested page ranges are ignored. The whole PDF is written and ALL_PAGES is reported.
      // Null data writes an empty file that still counts as finished.
      outputStream.write( getBytes( data ) );
      callback.onWriteFinished( new PageRange[]{ PageRange.ALL_PAGES } );
    } catch( IOException exception ) {
      // The framework is told first. onError is optional here.
      callback.onWriteFailed( exception.getMessage() );
      if( onError != null ) {
        onError.callAsync( "Could not print " + fileName + ": " + exception.getMessage() );
      }
    }
  }

  /**
   * All bytes of the buffer from its start, leaving the buffer's position untouched. No data gives
   * no bytes.
   */
  static byte[] getBytes( @Nullable ArrayBuffer data ) {
    if( data == null ) {
      return new byte[ 0 ];
    }
    // Example: a buffer with limit 10 and position 4 still gives all 10 bytes, and its position
    // stays at 4.
    ByteBuffer buffer = data.getByteBuffer().duplicate();
    buffer.rewind();
    byte[] bytes = new byte[ buffer.remaining() ];
    buffer.get( bytes );
    return bytes;
  }
}
