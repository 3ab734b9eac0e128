/*
 * Drives the app's networking objects from JavaScript under Robolectric against a local
 * MockWebServer, then checks both what the script was told and what the server received. All four
 * tests start a TabrisActivity with SCRIPT plus a main function. SCRIPT's helpers attach listeners
 * that append one line per event to the global got array, which got() reads back through
 * TestApp.eval and await() polls. The server field is used by the tests through start(), and
 * tearDown shuts it down after each test, while refusedPort supplies a loopback port with no
 * listener.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

  // got collects one line a notified event: "<id> <event> <what it carried>"
  private static final String SCRIPT = "var got = [], buffered;\n"
      + "function bytes(d) { return d instanceof ArrayBuffer ? '[' + [].join.call(new Uint8Array(d)) + ']' : d; }\n"
      + "function log(id, event, show) { on(id, event, function(p) { got.push(id + ' ' + event + ' ' + show(p)); }); }\n"
      + "function request(b, id, params) {\n"
      + "  b.create(id, 'tabris.HttpRequest', {});\n"
      + "  log(id, 'stateChanged', function(p) { return p.state + (p.status ? ' ' + p.status + ' ' + p.statusText + ' '"
      + " + p.headers['X-B'] : '') + (p.response != null ? ' ' + bytes(p.response) : ''); });\n"
      + "  log(id, 'downloadProgress', function(p) { return [p.loaded > 0, p.total, p.lengthComputable]; });\n"
      + "  b.call(id, 'send', params);\n"
      + "}\n";

  /**
   * JUnit builds a new test instance per test method, so every test gets its own unstarted server.
   */
  private final MockWebServer server = new MockWebServer();

  @After
  public void tearDown() throws Exception {
    // Runs even when the test failed, so the bound port is released before the next test.
    server.shutdown();
  }

  private String start() throws Exception {
    // Port 0 lets the system pick a free port. The returned "host:port/" ends in a slash, so
    // callers either append a path ('a' gives /a) or use it as the root.
    server.start(InetAddress.getByName("127.0.0.1"), 0);
    return "127.0.0.1:" + server.getPort() + "/";
  }

  private static int refusedPort() throws Exception {
    // try-with-resources closes the socket before the port is returned, so the port was just free
    // and has no listener; the tests expect connections to it to fail.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      return socket.getLocalPort();
    }
  }

  private static String got(TabrisActivity activity) {
    // Joining with newlines lets a multi-line expected fragment match only events that arrived
    // consecutively and in that order.
    return TestApp.eval(activity, "got.join('\\n')").toString();
  }

  private static void await(TabrisActivity activity, String... lines) throws InterruptedException {
    // The wait ends once every fragment is in the log. The assertions after it then report the
    // whole log and the missing fragment when one never arrived.
    TestApp.await(() -> { for (String line : lines) if (!got(activity).contains(line)) return false; return true; });
    for (String line : lines) assertTrue(got(activity) + "\nlacks: " + line, got(activity).contains(line));
  }

  @Test
  public void webSocketOpensExchangesTextAndBytesAndCloses() throws Exception {
    // Copy-on-write because the dispatcher and the socket listener add entries from server threads
    // while the test thread reads the list.
    List<String> heard = new CopyOnWriteArrayList<>();
    CountDownLatch upgrade = new CountDownLatch(1);
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        heard.add(request.getHeader("Sec-WebSocket-Protocol"));
        // Holding the upgrade lets the sends made in main queue up, so bufferedAmount is non-zero
        // when main reads it.
        upgrade.await(); // the socket is not open before the script has run
        // Echoes text with a "re:" prefix and bytes unchanged, and answers a close with the same
        // code and reason so the client's close completes cleanly.
        return new MockResponse().setHeader("Sec-WebSocket-Protocol", "chat").withWebSocketUpgrade(new WebSocketListener() {
          @Override
          public void onMessage(okhttp3.WebSocket socket, String text) { heard.add(text); socket.send("re:" + text); }
          @Override
          public void onMessage(okhttp3.WebSocket socket, ByteString bytes) { heard.add(bytes.hex()); socket.send(bytes); }
          @Override
          public void onClosing(okhttp3.WebSocket socket, int code, String reason) { heard.add(code + " " + reason); socket.close(code, reason); }
        });
      }
    });
    // 'ws' offers two protocols, and 'no' targets a port nothing listens on. The test expects
    // binaryType to read back as 'arraybuffer' despite the 'blob' set here.
    TabrisActivity activity = TestApp.start(SCRIPT + "function main(b) {\n"
        + "  b.create('ws', 'tabris.WebSocket', {url: 'ws://" + start() + "', protocol: ['chat', 'v2']});\n"
        + "  b.create('no', 'tabris.WebSocket', {url: 'ws://127.0.0.1:" + refusedPort() + "/'});\n"
        + "  b.set('ws', {binaryType: 'blob'});\n"
        + "  log('ws', 'open', function(p) { return p.protocol; });\n"
        + "  log('ws', 'message', function(p) { return bytes(p.data); });\n"
        + "  ['ws', 'no'].forEach(function(id) { log(id, 'close', function(p) { return [p.code, p.reason, p.wasClean]; }); });\n"
        + "  log('no', 'error', function(p) { return p.message != null; });\n"
        + "  b.call('ws', 'send', {data: 'hi'});\n"
        + "  b.call('ws', 'send', {data: new Uint8Array([1, 2])});\n"
        + "  b.call('ws', 'send', {data: new Uint8Array([3]).buffer});\n"
        + "  buffered = b.get('ws', 'bufferedAmount') + ' ' + b.get('ws', 'binaryType');\n"
        + "}").get();
    // Released only after get() returned, that is after main has run.
    upgrade.countDown();

    // Both the Uint8Array and the bare ArrayBuffer come back as arraybuffer data rendered by
    // bytes(). The refused socket reports an error and then close 1006 with an empty reason and
    // wasClean false.
    await(activity, "ws open chat\nws message re:hi\nws message [1,2]\nws message [3]", "no error true\nno close 1006,,false");
    // 5 counts the queued bytes: "hi" is 2, Uint8Array [1, 2] is 2, and the buffer [3] is 1.
    assertEquals("5 arraybuffer", TestApp.eval(activity, "buffered"));
    // Uses the global bridge because main has returned. The server echoes 4000 and "bye", so the
    // close is reported as clean.
    TestApp.eval(activity, "bridge.call('ws', 'close', {code: 4000, reason: 'bye'})");
    await(activity, "ws close 4000,bye,true");
    // The first entry is the whole offered-protocol header "chat, v2", followed by the texts, the
    // hex of each byte message and the close code with its reason.
    assertEquals("[chat, v2, hi, 0102, 03, 4000 bye]", heard.toString());
  }

  @Test
  public void httpRequestSendsAndReportsStatesProgressAndResponse() throws Exception {
    StringBuilder json = new StringBuilder("\"");
    // The body is 30000 x's plus two quotes, which gives the 30002 expected as the progress total.
    // Throttled to 10000 bytes per 500 ms, the download takes over a second.
    for (int i = 0; i < 30000; i++) json.append('x');
    server.enqueue(new MockResponse().setStatus("HTTP/1.1 201 Made").setHeader("X-B", "b")
        .setBody(json.append('"').toString()).throttleBody(10000, 500, TimeUnit.MILLISECONDS));
    TabrisActivity activity = TestApp.start(SCRIPT + "function main(b) {}").get();
    TestApp.eval(activity, "request(bridge, 'r', {url: 'http://" + start() + "a', method: 'POST', headers: {'Content-Type': 'text/x; charset=utf-8',"
        + " 'X-A': 'a'}, data: 'ping', timeout: 4000, responseType: 'json'})");

    await(activity, "r stateChanged loading");
    TestApp.idleFor(600); // progress is told at most every 500 ms
    await(activity, "r stateChanged finished");
    // Takes the first two and last two log lines, and the regex collapses the run of x's into one.
    // The first line shows status 201, status text "Made" and header X-B "b".
    assertEquals("r stateChanged headers 201 Made b|r stateChanged loading|r downloadProgress true,30002,true|r stateChanged finished \"x\"",
        TestApp.eval(activity, "got.slice(0, 2).concat(got.slice(-2)).join('|').replace(/x+/, 'x')"));
    // The recorded POST must carry the path, the custom and content-type headers as given, and the
    // body "ping".
    RecordedRequest request = server.takeRequest();
    assertEquals("POST /a a text/x; charset=utf-8 ping", request.getMethod() + " " + request.getPath() + " "
        + request.getHeader("X-A") + " " + request.getHeader("Content-Type") + " " + request.getBody().readUtf8());
  }

  @Test
  public void httpRequestReadsArrayBuffersOfKnownAndUnknownLengthAndSendsNoBodyWithGet() throws Exception {
    byte[] big = new byte[300000];
    // Values cycle through 0 to 250, so a shifted or truncated copy fails the per-index check in
    // the script.
    for (int i = 0; i < big.length; i++) big[i] = (byte)(i % 251);
    server.setDispatcher(new Dispatcher() { // the two requests may arrive in either order
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        // GET gets 300000 bytes with a known length. Any other method gets 3 bytes sent chunked in
        // pieces of 2, so no length is known.
        return "GET".equals(request.getMethod()) ? new MockResponse().setBody(new Buffer().write(big))
            : new MockResponse().setChunkedBody(new Buffer().write(new byte[] {1, 2, 3}), 2);
      }
    });
    // Left open so each request call appends its own remaining fields and the closing brace.
    String url = "{url: 'http://" + start() + "', responseType: 'arraybuffer', ";
    TabrisActivity activity = TestApp.start(SCRIPT + "function main(b) {\n"
        + "  request(b, 'get', " + url + "data: 'dropped'});\n"
        + "  on('get', 'stateChanged', function(p) {\n"
        + "    var a = new Uint8Array(p.response || 0), right = true;\n"
        + "    for (var i = 0; i < a.length; i++) right = right && a[i] === i % 251;\n"
        + "    got.push('get ' + p.state + ' ' + a.length + ' ' + right);\n"
        + "  });\n"
        + "  request(b, 'put', " + url + "method: 'PUT'});\n"
        + "}").get();

    await(activity, "get finished 300000 true", "put stateChanged finished [1,2,3]");
    // Both recorded bodies must be empty: the GET dropped its data and the PUT had none.
    assertEquals(0, server.takeRequest().getBodySize() + server.takeRequest().getBodySize());
  }

  @Test
  public void httpRequestTellsErrorTimeoutAndAbortApart() throws Exception {
    // The server accepts the connection but never answers, so 'slow' runs into its 300 ms timeout.
    server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
    TabrisActivity activity = TestApp.start(SCRIPT + "function main(b) {\n"
        + "  request(b, 'refused', {url: 'http://127.0.0.1:" + refusedPort() + "/'});\n"
        + "  request(b, 'slow', {url: 'http://" + start() + "', timeout: 300});\n"
        + "  request(b, 'aborted', {url: 'http://127.0.0.1:" + server.getPort() + "/'});\n"
        + "  b.call('aborted', 'abort', {});\n"
        + "}").get();

    // Each request must end in its own state: error for the refused connection, timeout for the
    // silent server and abort for the cancelled request.
    await(activity, "refused stateChanged error", "slow stateChanged timeout", "aborted stateChanged abort");
  }
}
