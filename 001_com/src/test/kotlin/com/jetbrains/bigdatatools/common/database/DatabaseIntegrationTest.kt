/*
 * Asks BdtDatabaseUtil for a Spark data source in a freshly opened project while the driver
 * resource is absent. The call must fail with the message "Bdt Driver cannot be found" and leave
 * the project's local data sources empty. The database integration is asserted on first, so the
 * failure cannot come from it being off.
 */
package com.jetbrains.bigdatatools.common.database

import com.intellij.database.dataSource.LocalDataSourceManager
import com.intellij.stubhost.HostProjects
import com.jetbrains.bigdatatools.common.updater.BDTPluginUtil
import java.nio.file.Files
import javax.swing.ImageIcon
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

class DatabaseIntegrationTest {
  @Test
  fun `a Spark data source is refused while the driver resource is absent`() {
    assertTrue(BDTPluginUtil.isDatabaseEnabled())
    val project = HostProjects.openProject(Files.createTempDirectory("database"))
    val failure = assertFailsWith<IllegalStateException> {
      BdtDatabaseUtil.getOrCreateDataSource(project, "spark-1", "Spark", "Big Data Tools Spark", ImageIcon(), "")
    }
    assertEquals("Bdt Driver cannot be found", failure.message)
    // The failed creation registers nothing in the project.
    assertTrue(LocalDataSourceManager.getInstance(project).dataSources.isEmpty())
  }
}
