/*
 * Drives an OAuthResponseTask through the IDE's built-in HTTP server with the browser-addon OAuth
 * property set. The provider address points at a local port that was bound and freed at once, so
 * nothing answers there. The test reads the task's browse page, then replays the provider's
 * redirect through the server's /oauth2/response endpoint three times: with the task's state, with
 * an unknown state, and with the task's state after disposal. It expects 500, 400 and 410 in that
 * order, and the sign-in callback must never run.
 */
package com.jetbrains.bigdatatools.common.connection.oauth

import com.intellij.openapi.util.Disposer
import org.apache.http.impl.client.BasicCookieStore
import org.jetbrains.ide.BuiltInServerManager
import java.net.ServerSocket
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class OAuthFlowTest {
  private val http = HttpClient.newHttpClient()

  /**
   * Blocking GET that reads the body as a string. Every request in the test goes through it.
   */
  private fun get(url: String): HttpResponse<String> =
    http.send(HttpRequest.newBuilder(URI(url)).build(), HttpResponse.BodyHandlers.ofString())

  @Test
  fun `the OAuth flow starts its loopback server and ends in its error when no provider answers`() {
    // With this property set, the browse page checked below asks for the browser extension.
    System.setProperty("bdt.browser.addon.oauth", "true")
    // Waits for the built-in server to start and takes its port. The response endpoint below is
    // called on this port.
    val port = BuiltInServerManager.getInstance().waitForStart().port
    // Binds any free port and closes it right away, so the provider URL names a local port with no
    // listener.
    val provider = ServerSocket(0).use { it.localPort }
    val redirect = "http://127.0.0.1:$provider/oauth2/idpresponse"
    val signedIn = AtomicBoolean()
    // The authorize URL carries state s1 and the redirect address. The trailing lambda is the
    // sign-in callback and the only place signedIn is set.
    val task = OAuthResponseTask(URI("http://127.0.0.1:$provider/oauth2/authorize?response_type=code&state=s1&redirect_uri=$redirect"),
                                 "oauth-test", port, BasicCookieStore(), null) { signedIn.set(true) }
    // Registers the request part of the task with the service. The browse page and the later
    // responses are looked up there.
    OAuthService.instance!!.addTask(task.requestTask)

    val page = get(task.requestTask.browseUrl)
    assertEquals(200, page.statusCode())
    assertTrue(page.body().contains("Extension required"), page.body())
    assertTrue(task in OAuthService.tasks)

    // The provider's redirect for this state is replayed to collect its cookies: no provider answers.
    assertEquals(500, get("http://127.0.0.1:$port/oauth2/response?url=$redirect?code=c1&state=s1").statusCode())
    // Still false, because the failed replay never reached the callback.
    assertFalse(signedIn.get())
    // Another state matches no task; a disposed task leaves an inactive copy that answers Gone.
    assertEquals(400, get("http://127.0.0.1:$port/oauth2/response?url=$redirect?code=c1&state=s2").statusCode())
    // After disposal the same request that gave 500 above now gives 410.
    Disposer.dispose(task)
    assertEquals(410, get("http://127.0.0.1:$port/oauth2/response?url=$redirect?code=c1&state=s1").statusCode())
  }
}
