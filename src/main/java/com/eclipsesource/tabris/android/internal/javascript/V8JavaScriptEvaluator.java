/*
 * Evaluates a JavaScript expression on the thread of a given Handler and hands the result back to
 * the calling thread. evaluate posts a runnable and blocks on a latch until the runnable finishes,
 * so it must not be called on the handler's own thread. The runnable runs the script through the
 * bridge and triggers a tabris flush. It then stores either a stringified value or an error
 * message in a one-slot array.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import android.os.Handler;

import com.eclipsesource.tabris.android.debug.IJavaScriptEvaluator;
import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ScriptException;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.CountDownLatch;

public class V8JavaScriptEvaluator implements IJavaScriptEvaluator {
  private final V8JavaScriptBridge javaScriptBridge;
  private final Handler handler;

  public V8JavaScriptEvaluator( Handler handler, V8JavaScriptBridge javaScriptBridge ) {
    this.javaScriptBridge = javaScriptBridge;
    this.handler = ParamCheck.notNull( handler, Handler.class );
  }

  @Override
  public Object evaluate( String expression, byte[] signature ) {
    // The one-element array carries the runnable's answer back to this thread. The latch's
    // countDown and await make that write visible here.
    CountDownLatch latch = new CountDownLatch( 1 );
    Object[] result = new Object[] { null };
    handler.post( new EvaluateScriptRunnable( result, latch, expression, signature ) );
    try {
      latch.await();
      return result[ 0 ];
    } catch( InterruptedException e ) {
      // An interrupt keeps the thread's interrupt status and returns a message string in place of
      // the script result.
      Thread.currentThread().interrupt();
      return "Script evaluation failed: " + e.getMessage();
    }
  }

  private class EvaluateScriptRunnable implements Runnable {
    private final Object[] result;
    private final CountDownLatch latch;
    private final String expression;
    private final byte[] signature;

    public EvaluateScriptRunnable( Object[] result,
                                   CountDownLatch latch,
                                   String expression,
                                   byte[] signature ) {
      this.result = result;
      this.latch = latch;
      this.expression = expression;
      this.signature = signature;
    }

    @Override
    public void run() {
      // The latch is counted down in finally, so evaluate stops waiting even when the runnable
      // throws. A null evaluation result leaves in place any error message already stored.
      try {
        Object evalResult = evaluateScript();
        if( evalResult != null ) {
          resultToString( evalResult );
        }
      } catch( Exception exception ) {
        result[ 0 ] = exception.getMessage();
      } finally {
        latch.countDown();
      }
    }

    private Object evaluateScript() {
      Object evalResult = null;
      try {
        evalResult = javaScriptBridge.evaluateScript( expression, signature );
        // After the script has run, a flush is triggered on the global tabris object; its handle
        // is released even if the trigger throws.
        V8Object tabris = javaScriptBridge.getRuntime().getObject( "tabris" );
        try {
          tabris.executeJSFunction( "trigger", "flush" );
        } finally {
          tabris.release();
        }
      } catch( V8ScriptException scriptException ) {
        // Script errors report the JavaScript message, and other failures use the Java exception
        // message; V8Util formats both.
        result[ 0 ] = V8Util.createUncaughtExceptionMessage( scriptException.getJSMessage() );
      } catch( Exception exception ) {
        result[ 0 ] = V8Util.createUncaughtExceptionMessage( exception.getMessage() );
      }
      return evalResult;
    }

    private void resultToString( Object evalResult ) {
      // V8 values are stringified and then released; other values are returned as they are.
      if( evalResult instanceof V8Value ) {
        result[ 0 ] = V8Util.stringify( ( V8Value )evalResult );
        ( ( V8Value )evalResult ).release();
      } else {
        result[ 0 ] = evalResult;
      }
    }
  }

}
