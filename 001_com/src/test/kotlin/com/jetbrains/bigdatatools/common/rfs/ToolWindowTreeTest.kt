/*
 * Checks that the tool window pane lists a local-folder connection. The test adds a connection
 * holding docs/readme.txt, builds an RfsPane and finds the driver node for that connection. It
 * then polls until the node's children load. Tree model reads go through onEdt, and the finally
 * block removes the connection and closes the project even when an assertion fails.
 */
package com.jetbrains.bigdatatools.common.rfs

import com.intellij.openapi.util.Disposer
import com.intellij.stubhost.HostProjects
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.rfs.projectview.pane.RfsPane
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertNotNull

class ToolWindowTreeTest {
  @Test
  fun paneShowsLocalConnectionTree(@TempDir projectFolder: Path) {
    val folder = LocalFolder("pane")
    folder.file("docs/readme.txt")
    val manager = assertNotNull(RfsConnectionDataManager.getInstance())
    val project = HostProjects.openProject(projectFolder)
    manager.addConnection(null, folder.connection)
    try {
      val pane = onEdt { RfsPane(project) }
      val model = pane.treeModel
      // single fails unless exactly one driver node has this connection's id.
      val mount = onEdt { (0 until model.getChildCount(model.root)).map { model.getChild(model.root, it) } }
        .filterIsInstance<DriverFileRfsTreeNode>().single { it.driver.externalId == folder.connection.innerId }
      // The first request starts loading the folder in the background; the listing arrives through the driver cache
      val deadline = System.currentTimeMillis() + 10_000
      var names = emptyList<String>()
      // Polls every 50 ms for up to 10 s; if nothing arrives, names stays empty and the assertion
      // below fails.
      while (System.currentTimeMillis() < deadline) {
        names = onEdt { (0 until model.getChildCount(mount)).map { model.getChild(mount, it).toString() } }
        if (names.isNotEmpty()) break
        Thread.sleep(50)
      }
      // Only the top-level folder shows, since readme.txt sits inside docs.
      assertEquals(listOf("docs"), names)
      onEdt { Disposer.dispose(pane) }
    }
    finally {
      manager.removeConnection(null, folder.connection)
      HostProjects.closeProject(project, false)
    }
  }
}
