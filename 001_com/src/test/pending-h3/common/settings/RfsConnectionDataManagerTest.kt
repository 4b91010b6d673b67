package com.jetbrains.bigdatatools.common.settings

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull

class RfsConnectionDataManagerTest {
  class TestConnectionData(var rootPath: String = "/", var timeout: Int = 30) : ConnectionData()

  private val events = mutableListOf<String>()

  private val listener = object : ConnectionSettingsListener {
    override fun onConnectionAdded(project: Project?, newConnectionData: ConnectionData) {
      events += "added ${newConnectionData.name}"
    }

    override fun onConnectionRemoved(project: Project?, removedConnectionData: ConnectionData) {
      events += "removed ${removedConnectionData.name}"
    }

    override fun onConnectionModified(project: Project?, connectionData: ConnectionData, modified: MutableCollection<ModificationKey>) {
      events += "modified ${connectionData.name} ${modified.size}"
    }
  }

  @Test
  fun addModifyRemoveNotifiesAndSurvivesReload() {
    val manager = assertNotNull(RfsConnectionDataManager.getInstance())
    manager.addListener(listener)
    try {
      val conn = TestConnectionData("/data", 45).apply { name = "local" }
      manager.addConnection(null, conn)
      conn.name = "renamed"
      manager.modifyConnection(null, conn, listOf(CommonSettingsKeys.NAME_KEY))

      val global = GlobalConnectionSettings.getInstance()
      val reloaded = GlobalConnectionSettings()
      reloaded.loadState(global.state)
      val restored = reloaded.getConnections().single { it.innerId == conn.innerId } as TestConnectionData
      assertEquals("renamed", restored.name)
      assertEquals("/data", restored.rootPath)
      assertEquals(45, restored.timeout)

      manager.removeConnection(null, conn)
      assertNull(manager.getConnectionById(null, conn.innerId))
      assertEquals(listOf("added local", "modified renamed 1", "removed renamed"), events)
    }
    finally {
      manager.removeListener(listener)
    }
  }
}
