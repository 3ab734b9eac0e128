/*
 * Checks that a LaunchMonitor created by the script reports the URI of a VIEW intent along with
 * its decoded query parameters, and that it reports nothing for a MAIN intent.
 */
package com.eclipsesource.tabris.launchmonitor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.eclipsesource.tabris.android.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LaunchMonitorTest {

  /**
   * Logs the URL and then the query parameters sorted by key as "key:value" pairs joined by
   * commas.
   */
  private static final String SCRIPT = "function main(b) {\n"
      + "  b.create('m', 'com.eclipsesource.tabris.LaunchMonitor', {});\n"
      + "  on('m', 'urlLaunch', function(e) {\n"
      + "    var q = e.queryParameters;\n"
      + "    console.log(e.url + ' ' + Object.keys(q).sort().map(function(k) { return k + ':' + q[k]; }).join());\n"
      + "  });\n"
      + "  console.log('started');\n"
      + "}";

  @Test
  public void urlLaunchCarriesTheLaunchersUriAndItsQueryParameters() {
    // As the expected log shows, a repeated "a" keeps its last value 2. "flag" without "=" and the
    // trailing "&" yield no entries. "c=d=e" splits at the first "=". Escapes decode, so %20 gives
    // a space, %26 gives &, %2B gives + and %25 gives %.
    String uri = "myapp://open/page?a=1&b=x%20y&flag&c=d=e&a=2&q=a%26b&p=1%2B1&pct=100%25&";

    TestApp.start(TestApp.handOver(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), SCRIPT));

    assertEquals(Arrays.asList("LOG started", "LOG " + uri + " a:2,b:x y,c:d=e,p:1+1,pct:100%,q:a&b"), TestApp.console);
    // A launch without data must log only "started".
    TestApp.start(TestApp.handOver(new Intent(Intent.ACTION_MAIN), SCRIPT));
    assertEquals(Collections.singletonList("LOG started"), TestApp.console);
  }
}
