/*
 * Runs the whole ZTools offer in a launched IDE window against a local ZeppelinServer, using a
 * connection with ztoolsEnabled. After a Test Connection check, it refreshes the project's driver
 * and waits for the offer notification, then checks that exactly one unexpired offer exists, that
 * it has a single action and that its balloon is showing. Performing the action should add the
 * ZTools dependencies to the "spark" setting and the ZTools repository to the server, expire the
 * offer and close its balloon. The finally block releases the disposable, connection, server and
 * window, and restarts the launcher.
 */
package com.intellij.bigdatatools.zeppelin.ztools

import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriverManager
import com.intellij.bigdatatools.zeppelin.settings.ZeppelinConnectionData
import com.intellij.bigdatatools.zeppelin.settings.ZeppelinTestingBase
import com.intellij.bigdatatools.zeppelin.ztools.utils.Ztools
import com.intellij.notification.Notification
import com.intellij.notification.Notifications
import com.intellij.openapi.util.Disposer
import com.intellij.stubhost.ActionUi
import com.intellij.stubhost.Launcher
import com.jetbrains.bigdatatools.common.rfs.components
import com.jetbrains.bigdatatools.common.rfs.onEdt
import org.junit.jupiter.api.io.TempDir
import java.awt.Window
import java.nio.file.Path
import javax.swing.JLabel
import javax.swing.JWindow
import com.jetbrains.bigdatatools.common.rfs.waitFor
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import servers.zeppelin.ZeppelinServer
import java.net.ServerSocket
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The ZTools offer of a Zeppelin connection with the integration on, against the stand-in server's Spark setting. */
class ZtoolsOfferTest {
  @Test
  fun offerInstallsZtoolsIntoTheSparkSetting(@TempDir folder: Path, @TempDir config: Path) {
    // Set before the launcher starts, so the IDE keeps its configuration in this temporary folder.
    System.setProperty("idea.config.path", config.toString())
    val window = Launcher.start(folder)
    // Gets a free port from the OS; the socket is closed before the server binds the port.
    val port = ServerSocket(0).use { it.localPort }
    val server = ZeppelinServer.start(port, Files.createTempDirectory("notes").toFile(), emptyMap())
    val conn = (ConnectionSettingProviderEP.getConnectionFactories().single { it.id == "ZeppelinConnections" }.createBlankData()
      as ZeppelinConnectionData).apply { uri = "localhost:$port"; anonymous = true; ztoolsEnabled = true }
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    val testDisposable = Disposer.newDisposable()
    try {
      // Test Connection's driver, kept until the settings page closes, makes no offer of its own.
      ZeppelinTestingBase(window.project, null).checkConnection(conn, { _, _ -> }, testDisposable)
      val driver = ZeppelinDriverManager.getDriver(window.project, conn.innerId)!!
      // This refresh of the project's own driver is what should produce the offer.
      driver.refreshConnection(true)
      val title = "ZTools update required on " + driver.config.nameWithAddress
      var offer: Notification? = null
      // lastOrNull takes the newest notification with this title, and `also` keeps it for the
      // later checks.
      waitFor("the ZTools offer") { Notifications.Bus.shown.lastOrNull { it.title == title }?.also { offer = it } != null }
      // Exactly one live offer: the Test Connection check above added none.
      assertEquals(1, Notifications.Bus.shown.count { it.title == title && !it.isExpired })
      val action = offer!!.actions.single()
      assertEquals("Install ZTools 0.0.13 into spark", action.templatePresentation.text)
      // Counts showing JWindows that contain a JLabel with the offer's title, read on the EDT.
      fun balloons() = onEdt { Window.getWindows().count { w -> w is JWindow && w.isShowing && components(w).any { it is JLabel && it.text == title } } }
      waitFor("the offer's balloon") { balloons() > 0 }

      // The action is performed from the "Notification" place, as when it is clicked in the
      // balloon.
      ActionUi.perform(action, action.templatePresentation.clone(), "Notification", null, null)
      val api = driver.connectionManager.api
      // Polled because the install finishes after the action returns.
      waitFor("ZTools in the Spark setting") { api.getInterpreterSettings().single { it.id == "spark" }.dependencies.isNotEmpty() }
      // The list comparison also checks the order of the dependencies.
      assertEquals(Ztools.deps.map { it.groupArtifactVersion },
                   api.getInterpreterSettings().single { it.id == "spark" }.dependencies.map { it.groupArtifactVersion })
      assertTrue(api.repositories.any { it.url == Ztools.repo.url })
      assertTrue(offer!!.isExpired)
      // There may be no more open balloons than live offers, so the expired offer's balloon has to
      // close.
      waitFor("the balloons of expired offers closed") { balloons() <= Notifications.Bus.shown.count { it.title == title && !it.isExpired } }
      // Once the settings are read again, the Spark setting has the ZTools version the plugin needs.
      waitFor("the Spark setting enabled") {
        driver.connectionManager.getInstanceConnection().ztools.enabledInterpreters.map { it.id } == listOf("spark")
      }
    }
    finally {
      // Released before the connection is removed, so the Test Connection driver goes first.
      Disposer.dispose(testDisposable)
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
      server.stop()
      Launcher.onEdt { window.close() }
      Launcher.restart()
    }
  }
}
