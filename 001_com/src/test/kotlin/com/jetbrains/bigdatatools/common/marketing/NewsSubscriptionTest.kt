/*
 * Drives the news subscription through a real host window. A helper waits for the startup
 * notification, clicks its Subscribe... button, fills the dialog's only text field and presses
 * Subscribe. One test checks the validation message shown for an invalid address. The other runs
 * only when a hosts-file property is set and loopback port 443 can be bound. It starts
 * UpdatesServer on 443, makes the JVM trust that server's certificate, and checks the form and the
 * consent list the server receives.
 */
package com.jetbrains.bigdatatools.common.marketing

import com.jetbrains.bigdatatools.common.rfs.components
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.stubhost.Launcher
import com.jetbrains.bigdatatools.common.rfs.onEdt
import com.jetbrains.bigdatatools.common.rfs.waitFor
import com.jetbrains.bigdatatools.common.updater.BdtUpdaterSettings
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import servers.updates.UpdatesServer
import java.awt.Window
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Path
import javax.swing.AbstractButton
import javax.swing.JDialog
import javax.swing.JTextField
import javax.swing.SwingUtilities
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/**
 * The news subscription: its startup notification opens the dialog, which refuses an invalid address and sends a valid
 * one to the subscription service stand-in. The service's host names are sent to this machine by the hosts file of the
 * fixed-endpoints surefire execution, which runs the sending test (it binds port 443, so it needs root).
 */
class NewsSubscriptionTest {
  /**
   * Every button in every showing window, gathered through the components helper.
   */
  private fun buttons() = Window.getWindows().filter { it.isShowing }.flatMap { components(it) }.filterIsInstance<AbstractButton>()

  /**
   * The showing dialog with this title, or null until it appears.
   */
  private fun dialog() = Window.getWindows().filterIsInstance<JDialog>().firstOrNull { it.title == "Big Data Tools News" && it.isShowing }

  /** Opens the dialog from the startup notification's action and enters the address; returns the dialog. */
  private fun subscribe(address: String): JDialog {
    // Both waits must pass before the click. The second also requires that showing the
    // notification was recorded in the updater settings.
    waitFor("the subscription notification") { buttons().any { it.text == "Subscribe..." } }
    waitFor("the notification marked as shown") { BdtUpdaterSettings.getInstance().newSubscriptionShown == true }
    // invokeLater rather than a synchronous event-thread call. The click opens a modal dialog,
    // which would block that call until the dialog closed.
    SwingUtilities.invokeLater { buttons().first { it.text == "Subscribe..." }.doClick() }
    waitFor("the subscription dialog") { dialog() != null }
    val dialog = dialog()!!
    onEdt {
      // single() requires the dialog to have exactly one text field.
      components(dialog).filterIsInstance<JTextField>().single().text = address
      components(dialog).filterIsInstance<AbstractButton>().first { it.text == "Subscribe" }.doClick()
    }
    return dialog
  }

  @Test
  fun `the dialog opens from the startup notification and refuses an invalid address`(@TempDir folder: Path, @TempDir config: Path) {
    System.setProperty("idea.config.path", config.toString())
    val window = Launcher.start(folder)
    try {
      // "no address" is not an e-mail address. Subscribe leaves the dialog open with a validation
      // message on the field.
      val dialog = subscribe("no address")
      onEdt {
        assertTrue(dialog.isShowing)
        val email = components(dialog).filterIsInstance<JTextField>().single()
        assertEquals("Enter a valid e-mail address", ComponentValidator.getInstance(email).get().validationInfo?.message)
        // Cancel closes the dialog before the finally block closes the window.
        components(dialog).filterIsInstance<AbstractButton>().first { it.text == "Cancel" }.doClick()
      }
    }
    finally {
      Launcher.onEdt { window.close() }
      Launcher.restart()
    }
  }

  @Test
  fun `a valid address is sent to the subscription service`(@TempDir folder: Path, @TempDir config: Path) {
    assumeTrue(System.getProperty("jdk.net.hosts.file") != null, "runs in the fixed-endpoints execution")
    // Probes loopback port 443 by binding and closing it. If that fails the server could not bind
    // either, so the test is skipped rather than failed.
    assumeTrue(runCatching { ServerSocket(443, 1, InetAddress.getLoopbackAddress()).close() }.isSuccess, "port 443 is taken or needs root")
    // The server keeps its files under folder/server, including the tls-trust.p12 named on the
    // next line.
    val service = UpdatesServer().start(0, folder.resolve("server"), 443)
    // Set before the host starts, so the host's HTTPS requests to the server are checked against
    // this trust store.
    System.setProperty("javax.net.ssl.trustStore", folder.resolve("server/tls-trust.p12").toString())
    System.setProperty("javax.net.ssl.trustStorePassword", UpdatesServer.TLS_PASSWORD)
    System.setProperty("idea.config.path", config.toString())
    val window = Launcher.start(folder)
    try {
      val dialog = subscribe("reader@example.org")
      // The consents arrive after the click returns, so they are polled for. The dialog is
      // expected to be closed once they are in.
      waitFor("the consents") { service.consents.isNotEmpty() }
      assertTrue(!dialog.isShowing)
      assertTrue(service.forms.single().contains("\"email\":\"reader@example.org\""))
      // A single consent record: the address followed by four consent ids, in this order.
      assertEquals(listOf("reader@example.org", "privacy", "mkt.newsletter.common", "mkt.newsletter.nurturing", "mkt.survey.panel"),
                   service.consents.single())
    }
    finally {
      // Stopped first so that port 443 is freed even when an assertion failed.
      service.stop()
      Launcher.onEdt { window.close() }
      Launcher.restart()
    }
  }
}
