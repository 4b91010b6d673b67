/*
 * Checks that RfsConnectionDataManager tells its listeners about each add, modify and remove, and
 * that connections survive Launcher.restart(). The listener records each call as a line of text,
 * so the test can compare calls in order. After the restart, the project and manager are fetched
 * again and the connections are read back from storage, global and per-project apart.
 */
package com.jetbrains.bigdatatools.common.settings

import com.intellij.openapi.project.Project
import com.intellij.stubhost.HostProjects
import com.intellij.stubhost.Launcher
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class RfsConnectionDataManagerTest {
  /**
   * Its two extra fields have defaults; the restart check reads them back to confirm that
   * non-default values were stored.
   */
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
      // Modification entries carry the count of changed keys, for example "modified renamed 1" for
      // one key.
      events += "modified ${connectionData.name} ${modified.size}"
    }
  }

  @Test
  fun `add modify remove notify listeners and storage survives a restart`(@TempDir folder: Path, @TempDir config: Path) {
    // Set before any project opens, so the settings written here go under the temporary config
    // folder.
    System.setProperty("idea.config.path", config.toString())
    try {
      var project: Project = HostProjects.openProject(folder)
      var manager = assertNotNull(RfsConnectionDataManager.getInstance())
      manager.addListener(listener)
      val global = TestConnectionData("/data", 45).apply { name = "global" }
      val local = TestConnectionData("/project").apply { name = "local"; isPerProject = true }
      manager.addConnection(project, global)
      manager.addConnection(project, local)
      // The name is changed before modifyConnection, so the notification already shows "renamed".
      global.name = "renamed"
      manager.modifyConnection(project, global, listOf(CommonSettingsKeys.NAME_KEY))
      assertEquals(listOf("added global", "added local", "modified renamed 1"), events)

      Launcher.restart()
      project = HostProjects.openProject(folder)
      manager = assertNotNull(RfsConnectionDataManager.getInstance())
      // A null project looks in the global list; the cast succeeds only if the stored type was
      // restored.
      val restored = manager.getConnectionById(null, global.innerId) as TestConnectionData
      assertEquals("renamed", restored.name)
      assertEquals("/data", restored.rootPath)
      assertEquals(45, restored.timeout)
      // The per-project connection is found only when its project is passed.
      assertNull(manager.getConnectionById(null, local.innerId), "a per-project connection stays out of the global list")
      val restoredLocal = assertNotNull(manager.getConnectionById(project, local.innerId))
      assertTrue(restoredLocal.isPerProject)
      assertFalse(restored.isPerProject)

      events.clear()
      manager.addListener(listener)
      // Removing the per-project connection yields just one event.
      manager.removeConnection(project, restoredLocal)
      assertNull(manager.getConnectionById(project, local.innerId))
      assertEquals(listOf("removed local"), events)
      manager.removeListener(listener)
    }
    finally {
      // Runs whether or not the assertions passed.
      Launcher.restart()
    }
  }
}
