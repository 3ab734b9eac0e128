package com.eclipsesource.tabris.android.internal.http;

import static org.junit.Assert.assertEquals;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;

import okhttp3.CertificatePinner;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

  // send(id) makes a request whose end lands in got[id]; the app object trusts the PEM in "pem"
  // and answers certificatesReceived with "reject"
  private static final String SCRIPT = "var got = {}, seen = [], reject = false;\n"
      + "function send(id, path) {\n"
      + "  bridge.create(id, 'tabris.HttpRequest', {});\n"
      + "  on(id, 'stateChanged', function(p) { if (!/headers|loading/.test(p.state)) got[id] = p.state + ' ' + p.response; });\n"
      + "  bridge.call(id, 'send', {url: url + (path || '')});\n"
      + "}\n"
      + "function trust() {\n"
      + "  var bytes = new Uint8Array(pem.length);\n"
      + "  for (var i = 0; i < pem.length; i++) bytes[i] = pem.charCodeAt(i);\n"
      + "  bridge.set('app', {trustedCertificates: [bytes.buffer]});\n"
      + "}\n"
      + "function pin(hash) { bridge.set('app', {pinnedCertificates: [{host: '127.0.0.1', hash: hash}]}); }\n"
      + "function main(b) {\n"
      + "  b.create('app', 'tabris.App', {});\n"
      + "  on('app', 'certificatesReceived', function(p) { seen.push(p.host + ' ' + p.hashes); return reject; });\n"
      + "}\n";

  /**
   * A new server per test instance; tearDown shuts it down.
   */
  private final MockWebServer server = new MockWebServer();
  /**
   * Self-signed certificate whose subject alternative name is the loopback address used in the
   * URLs, so the host name can match once the certificate is trusted.
   */
  private final HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
  /**
   * The "sha256/" base64 pin of the certificate, the same form the listener receives in p.hashes,
   * as the assertion on seen[0] relies on.
   */
  private final String pin = CertificatePinner.pin(certificate.certificate());

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  private TabrisActivity start(String scheme, boolean strictSSL) throws Exception {
    // Port 0 lets the system choose a free port, which getPort reads back for the URL.
    server.start(InetAddress.getByName("127.0.0.1"), 0);
    // Real line breaks become \n escapes so the PEM fits in one single-quoted JavaScript string;
    // trust() then turns each character into one byte.
    String pem = certificate.certificatePem().replace("\n", "\\n");
    return TestApp.start(TestApp.intent(SCRIPT + "var url = '" + scheme + "://127.0.0.1:" + server.getPort() + "/', pem = '"
        + pem + "';").putExtra("strictSSL", strictSSL)).get();
  }

  private void useHttps() {
    server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
  }

  private static String send(TabrisActivity activity, String script, String... ids) throws InterruptedException {
    TestApp.eval(activity, script);
    // Builds an expression over every id, e.g. ids "a" and "b" give JSON.stringify([got.a,
    // got.b]); a got entry that is still unset stringifies as null.
    String got = "JSON.stringify([" + String.join(", ", ids).replaceAll("(\\w+)", "got.$1") + "])";
    // Polls until no entry prints as null, so it expects no finished response text to contain
    // "null".
    TestApp.await(() -> !TestApp.eval(activity, got).toString().contains("null"));
    return TestApp.eval(activity, got).toString();
  }

  @Test
  public void requestsOfOwnClientsShareCookiesThroughThePersistentStoreAndTheHttpCache() throws Exception {
    server.enqueue(new MockResponse().setHeader("Set-Cookie", "s=42; Max-Age=60").setBody("in"));
    server.enqueue(new MockResponse().setHeader("Cache-Control", "max-age=60").setBody("kept"));
    server.enqueue(new MockResponse().setBody("fresh"));
    TabrisActivity activity = start("http", true);

    // The login response sets cookie s=42; the page response may be cached for 60 seconds, so
    // 'again' gets "kept" without reaching the server.
    assertEquals("[\"finished in\"]", send(activity, "send('login', 'login')", "login"));
    assertEquals("[\"finished kept\"]", send(activity, "send('page', 'page')", "page"));
    assertEquals("[\"finished kept\"]", send(activity, "send('again', 'page')", "again"));
    // Skips the login request; the next one, the first page request, must carry the stored cookie.
    server.takeRequest();
    assertEquals("s=42", server.takeRequest().getHeader("Cookie"));
    // Only two of the three queued responses were taken, which proves the third answer came from
    // the cache.
    assertEquals(2, server.getRequestCount());
  }

  @Test
  public void httpsTrustsTheAppsCertificatesChecksPinsAndAsksJs() throws Exception {
    useHttps();
    // One queued response for each request that might reach the server.
    for (int i = 0; i < 4; i++) server.enqueue(new MockResponse().setBody("ok"));
    TabrisActivity activity = start("https", true);

    // each request takes the certificates set when it was created
    assertEquals("[\"error undefined\",\"finished ok\",\"error undefined\",\"finished ok\"]", send(activity,
        "send('untrusted'); trust(); send('trusted'); pin('sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA='); send('wrongPin');"
        + " pin('" + pin + "'); send('pinned')", "untrusted", "trusted", "wrongPin", "pinned"));
    // The first listener call reports the host and the pin of the certificate the server presents.
    assertEquals("127.0.0.1 " + pin, TestApp.eval(activity, "seen[0]"));
    // Returning true from the listener makes the request end in an error.
    assertEquals("[\"error undefined\"]", send(activity, "reject = true; send('rejected')", "rejected"));
    // After five requests the listener has been called four times.
    assertEquals("4", TestApp.eval(activity, "String(seen.length)"));
  }

  @Test
  public void withoutStrictSslEveryCertificateIsTrustedAndJsIsLeftOut() throws Exception {
    useHttps();
    server.enqueue(new MockResponse().setBody("ok"));
    TabrisActivity activity = start("https", false);

    // Without strictSSL the self-signed certificate works without trust(), and the listener is
    // never called.
    assertEquals("[\"finished ok\"]", send(activity, "send('selfSigned')", "selfSigned"));
    assertEquals("0", TestApp.eval(activity, "String(seen.length)"));
  }
}
