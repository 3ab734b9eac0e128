/*
 * Checks the JS TextEncoder and TextDecoder objects. encodeSync returns bytes directly, while
 * encode and decode answer later through result or error events. Each case compares the exact
 * console lines, so their order also shows that the sync call finishes before any event arrives.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textdecoder;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eclipsesource.tabris.android.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextCodingTest {

  @Test
  public void jsAppEncodesAndDecodesText() {
    TestApp.start("function main(b) {\n"
        + "  b.create('enc', 'tabris.TextEncoder', {});\n"
        + "  b.create('dec', 'tabris.TextDecoder', {});\n"
        + "  on('dec', 'result', function(e) { console.log('decoded ' + e.string); });\n"
        + "  on('enc', 'result', function(e) {\n"
        + "    b.call('dec', 'decode', {data: e.data, encoding: 'utf-16le'});\n"
        + "  });\n"
        + "  console.log('sync ' + new Uint8Array(b.call('enc', 'encodeSync', {text: 'h\u00e9', encoding: 'utf-8'})));\n"
        + "  b.call('enc', 'encode', {text: 'h\u00e9\u20ac', encoding: 'utf-16le'});\n"
        + "}");

    assertEquals(asList("LOG sync 104,195,169", "LOG decoded h\u00e9\u20ac"), TestApp.console);
  }

  @Test
  public void encoderFallsBackToUtf8AndReportsUnknownEncodings() {
    TestApp.start("function main(b) {\n"
        + "  b.create('e', 'tabris.TextEncoder', {});\n"
        + "  on('e', 'result', function(e) { console.log('result ' + new Uint8Array(e.data)); });\n"
        + "  on('e', 'error', function() { console.log('error'); });\n"
        + "  b.call('e', 'encode', {text: '\u00e9'});\n"
        + "  b.call('e', 'encode', {text: 'x', encoding: 'nope'});\n"
        + "  console.log('sync ' + b.call('e', 'encodeSync', {text: 'x', encoding: 'nope'}));\n"
        + "}");

    assertEquals(TestApp.console.toString(), 4, TestApp.console.size());
    assertEquals(asList("LOG result 195,169", "LOG error"), TestApp.console.subList(0, 2));
    assertTrue(TestApp.console.get(2).startsWith("WARN Could not process 'call' for method 'encodeSync"));
    assertEquals("LOG sync undefined", TestApp.console.get(3));
  }

  @Test
  public void decoderStripsBomOnlyForUtfAndReportsBadInput() {
    TestApp.start("function main(b) {\n"
        + "  var bytes = new Uint8Array([0xEF, 0xBB, 0xBF, 0x68, 0x69]);\n"
        + "  ['utf-8', 'UTF-8', 'iso-8859-1', 'nope'].forEach(function(enc, i) {\n"
        + "    b.create('d' + i, 'tabris.TextDecoder', {});\n"
        + "    on('d' + i, 'result', function(e) { console.log(enc + ':' + e.string); });\n"
        + "    on('d' + i, 'error', function() { console.log(enc + ':error'); });\n"
        + "    b.call('d' + i, 'decode', {data: bytes.buffer, encoding: enc});\n"
        + "  });\n"
        + "  b.call('d0', 'decode', {data: new Uint8Array(bytes.buffer, 3, 1), encoding: 'utf-8'});\n"
        + "  b.call('d0', 'decode', {encoding: 'utf-8'});\n"
        + "  b.call('d0', 'decode', {data: 'hi', encoding: 'utf-8'});\n"
        + "}");

    // With 'utf-8' the mark is dropped, but with 'UTF-8' it stays as U+FEFF; ISO-8859-1 turns each
    // of the three mark bytes into its own character, and the unknown 'nope' gives an error.
    assertEquals(asList("LOG utf-8:hi", "LOG UTF-8:\uFEFFhi", "LOG iso-8859-1:\u00EF\u00BB\u00BFhi",
                        "LOG nope:error", "LOG utf-8:h", "LOG utf-8:", "LOG utf-8:error"), TestApp.console);
  }
}
