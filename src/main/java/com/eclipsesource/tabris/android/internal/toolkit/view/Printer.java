package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintDocumentAdapter;
import android.print.PrintJobInfo;
import android.support.annotation.Nullable;

import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.tabris.android.internal.javascript.JsFunction;
import com.eclipsesource.tabris.android.internal.operator.TabrisPrintJob;
import com.eclipsesource.tabris.android.internal.operator.TabrisPrintService;

/**
 * Starts print jobs and reports how each ended. The job's state is checked on the main looper
 * until it is final: a completed job calls onResult with "completed", a cancelled one with
 * "cancelled", and a failed one calls onError with a message.
 */
@TargetApi( Build.VERSION_CODES.KITKAT )
public class Printer {

  private static final long STATE_CHECK_INTERVAL = 500;
  private static final String RESULT_COMPLETED = "completed";
  private static final String RESULT_CANCELLED = "cancelled";
  private static final String ERROR_FAILED = "Print job failed";

  private final TabrisPrintService printService;
  private final Handler handler;

  public Printer( TabrisPrintService printService ) {
    this.printService = ParamCheck.notNull( printService, TabrisPrintService.class );
    this.handler = new Handler( Looper.getMainLooper() );
  }

  public void print( String jobName,
                     PrintDocumentAdapter adapter,
                     @Nullable JsFunction onResult,
                     @Nullable JsFunction onError )
  {
    // The job's state is first read right away, on the caller's thread. Later checks run on the
    // main looper.
    TabrisPrintJob printJob = printService.print( jobName, adapter, null );
    checkState( printJob, onResult, onError );
  }

  private void checkState( final TabrisPrintJob printJob,
                           final JsFunction onResult,
                           final JsFunction onError )
  {
    // Only completed, cancelled and failed end the polling. Each ending calls exactly one
    // callback, once.
    switch( printJob.getState() ) {
      case PrintJobInfo.STATE_COMPLETED:
        call( onResult, RESULT_COMPLETED );
        break;
      case PrintJobInfo.STATE_CANCELED:
        call( onResult, RESULT_CANCELLED );
        break;
      case PrintJobInfo.STATE_FAILED:
        // The message is fixed. The job gives no reason here.
        call( onError, ERROR_FAILED );
        break;
      // Polls every 500 ms with no limit, for as long as the job stays in a non-final state.
      default:
        // Created, queued, started or blocked: the job is still going.
        handler.postDelayed( new Runnable() {

          @Override
          public void run() {
            checkState( printJob, onResult, onError );
          }
        }, STATE_CHECK_INTERVAL );
    }
  }

  private void call( JsFunction function, String argument ) {
    // A null callback means that outcome goes unreported.
    if( function != null ) {
      function.callAsync( argument );
    }
  }
}
