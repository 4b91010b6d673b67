package com.intellij.bigdatatools.zeppelin.ztools

import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriverManager
import com.intellij.bigdatatools.zeppelin.settings.ZeppelinConnectionData
import com.intellij.bigdatatools.zeppelin.settings.ZeppelinTestingBase
import com.intellij.bigdatatools.zeppelin.ztools.utils.Ztools
import com.intellij.notification.Notification
import com.intellij.notification.Notifications
import com.intellij.openapi.util.Disposer
import com.intellij.stubhost.ActionUi
import com.intellij.stubhost.HostProjects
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
  fun offerInstallsZtoolsIntoTheSparkSetting() {
    val port = ServerSocket(0).use { it.localPort }
    val server = ZeppelinServer.start(port, Files.createTempDirectory("notes").toFile(), emptyMap())
    val conn = (ConnectionSettingProviderEP.getConnectionFactories().single { it.id == "ZeppelinConnections" }.createBlankData()
      as ZeppelinConnectionData).apply { uri = "localhost:$port"; anonymous = true; ztoolsEnabled = true }
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    val testDisposable = Disposer.newDisposable()
    try {
      val project = HostProjects.openProject(Files.createTempDirectory("ztools"))
      // Test Connection's driver, kept until the settings page closes, makes no offer of its own.
      ZeppelinTestingBase(project, null).checkConnection(conn, { _, _ -> }, testDisposable)
      val driver = ZeppelinDriverManager.getDriver(project, conn.innerId)!!
      driver.refreshConnection(true)
      val title = "ZTools update required on " + driver.config.nameWithAddress
      var offer: Notification? = null
      waitFor("the ZTools offer") { Notifications.Bus.shown.lastOrNull { it.title == title }?.also { offer = it } != null }
      assertEquals(1, Notifications.Bus.shown.count { it.title == title && !it.isExpired })
      val action = offer!!.actions.single()
      assertEquals("Install ZTools 0.0.13 into spark", action.templatePresentation.text)

      ActionUi.perform(action, action.templatePresentation.clone(), "Notification", null, null)
      val api = driver.connectionManager.api
      waitFor("ZTools in the Spark setting") { api.getInterpreterSettings().single { it.id == "spark" }.dependencies.isNotEmpty() }
      assertEquals(Ztools.deps.map { it.groupArtifactVersion },
                   api.getInterpreterSettings().single { it.id == "spark" }.dependencies.map { it.groupArtifactVersion })
      assertTrue(api.repositories.any { it.url == Ztools.repo.url })
      assertTrue(offer!!.isExpired)
      // Once the settings are read again, the Spark setting has the ZTools version the plugin needs.
      waitFor("the Spark setting enabled") {
        driver.connectionManager.getInstanceConnection().ztools.enabledInterpreters.map { it.id } == listOf("spark")
      }
    }
    finally {
      Disposer.dispose(testDisposable)
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
      server.stop()
    }
  }
}
