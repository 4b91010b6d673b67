/*
 * Runs file operations against local folder connections made by LocalFolder. The operations are
 * connection testing, listing, creating folders and files, rename, move and delete, copying
 * between connections, upload and download, path search, and refreshing the cache. Each test
 * builds its own folders, calls the driver or RfsCopyPasteManager directly, and checks the effect
 * on disk through java.io.File.
 */
package com.jetbrains.bigdatatools.common.rfs

import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.rfs.driver.ConnectedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsCreateFileAction
import com.jetbrains.bigdatatools.common.rfs.search.impl.SearchResult
import com.jetbrains.bigdatatools.common.rfs.settings.RfsConnectionTestingBase
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionError
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionStatus
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionSuccessful
import com.jetbrains.bigdatatools.rfs.settings.local.RfsLocalConnectionData
import com.intellij.openapi.project.ProjectManager
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue

class LocalConnectionJobsTest {
  /**
   * Runs checkConnection against the default project and returns the last status passed to the
   * callback. The status is read right after the call, so the check has to report before
   * checkConnection returns; if it reported nothing, status!! throws.
   */
  private fun test(conn: RfsLocalConnectionData): ConnectionStatus {
    var status: ConnectionStatus? = null
    val disposable = Disposer.newDisposable()
    RfsConnectionTestingBase<RfsLocalConnectionData>(ProjectManager.getInstance().defaultProject, null)
      .checkConnection(conn, { _, s -> status = s }, disposable)
    // The disposable only scopes this one check and is disposed once the status is in.
    Disposer.dispose(disposable)
    return status!!
  }

  @Test
  fun testConnectionReportsSuccessAndMissingFolder() {
    val folder = LocalFolder()
    assertIs<ConnectionSuccessful>(test(folder.connection))
    // A path under the folder that was never created, for which the check reports ConnectionError.
    val missing = RfsLocalConnectionData(File(folder.root, "missing").path)
    assertIs<ConnectionError>(test(missing))
  }

  @Test
  fun browseTree() {
    val folder = LocalFolder()
    folder.file("a/b.txt")
    folder.file("c.txt")
    // The connection must report ConnectedConnectionStatus before any listing is read.
    assertEquals(ConnectedConnectionStatus, folder.driver.refreshConnection(true))
    // Root entries as connection paths, in this order. The folder a comes back as a/, with a
    // trailing slash.
    val top = folder.driver.listStatus(folder.driver.root).resultOrThrow().fileInfos!!.map { it.path.stringRepresentation() }
    assertEquals(listOf("a/", "c.txt"), top)
    // Inside a folder, name gives bare names, so b.txt comes without its parent.
    val inner = folder.driver.listStatus(folder.path("a/")).resultOrThrow().fileInfos!!.map { it.name }
    assertEquals(listOf("b.txt"), inner)
  }

  @Test
  fun createFolderAndFile() {
    val folder = LocalFolder()
    // The first mkdir succeeds. The last line of the test repeats it on the same path, which then
    // fails because the folder exists.
    assertTrue(folder.driver.mkdir(folder.path("new/")).isSuccess)
    // Creates the file through the action's static helper, given the driver and the new file's
    // full path.
    RfsCreateFileAction.createFile(folder.driver, folder.path("new/file.txt"))
    assertTrue(File(folder.root, "new/file.txt").isFile)
    assertTrue(folder.driver.mkdir(folder.path("new/")).isFailure)
  }

  @Test
  fun renameMoveDelete() {
    val folder = LocalFolder()
    folder.file("a.txt", "x")
    // renameAsync returns a task that is run here with a context. The content x moves with the new
    // name.
    folder.info("a.txt").renameAsync(folder.path("b.txt"), false).resultOrThrow().run(context())
    assertEquals("x", File(folder.root, "b.txt").readText())
    folder.driver.mkdir(folder.path("dir/"))
    // copyOne with true moves the file: afterwards it exists only under dir/.
    RfsCopyPasteManager.copyOne(folder.info("b.txt"), folder.driver, folder.path("dir/b.txt"), true, null, emptyMap(), context())
    assertTrue(File(folder.root, "dir/b.txt").isFile)
    assertFalse(File(folder.root, "b.txt").exists())
    // Deleting the folder removes it together with dir/b.txt.
    folder.info("dir/").delete().resultOrThrow()
    assertFalse(File(folder.root, "dir").exists())
  }

  @Test
  fun copyBetweenConnections() {
    val from = LocalFolder("from")
    val to = LocalFolder("to")
    from.file("d/x.txt", "1")
    from.file("d/e/y.txt", "2")
    // Copies folder d, with its nested e/, to the root of the other connection. false keeps the
    // source, as the last assertion shows. The returned list holds the errors and is empty on
    // success.
    val errors = RfsCopyPasteManager.copyMove(null, listOf(from.info("d/")), to.driver, to.driver.root, false, null, emptyMap(), context())
    assertEquals(emptyList(), errors)
    assertEquals("2", File(to.root, "d/e/y.txt").readText())
    assertTrue(File(from.root, "d/x.txt").exists())
  }

  @Test
  fun uploadAndDownload() {
    val folder = LocalFolder()
    val disk = LocalFolder("disk")
    val local = disk.file("up.txt", "up")
    // Uploads a file created in a separate folder into the connection's root.
    RfsCopyPasteManager.uploadFromDisk(null, listOf(local), folder.driver.root, folder.driver)
    assertEquals("up", File(folder.root, "up.txt").readText())
    val target = LocalFolder("download")
    // The download is a copy from this connection into another local connection.
    RfsCopyPasteManager.copyMove(null, listOf(folder.info("up.txt")), target.driver, target.driver.root, false, null, emptyMap(), context())
    assertEquals("up", File(target.root, "up.txt").readText())
  }

  @Test
  fun searchFindsPath() {
    val folder = LocalFolder()
    folder.file("logs/app.log")
    var result: SearchResult? = null
    // The callback keeps the latest result. get waits up to 10 seconds for the search to end.
    // logs/ap is a folder plus a name prefix, which matches logs/app.log.
    folder.driver.searchInConnection("logs/ap", null) { result = it; true }.get(10, TimeUnit.SECONDS)
    assertEquals(listOf("logs/app.log"), result!!.results.map { it.rfsPath.stringRepresentation() })
  }

  @Test
  fun refreshSeesExternalChange() {
    val folder = LocalFolder()
    // This first listing of the root puts an empty listing in the cache.
    assertEquals(0, folder.driver.listStatus(folder.driver.root).resultOrThrow().fileInfos!!.size)
    folder.file("late.txt")
    // The file now exists on disk, but the listing still comes from the cache and shows nothing.
    assertEquals(0, folder.driver.listStatus(folder.driver.root).resultOrThrow().fileInfos!!.size)
    // refreshFiles on the root reloads its listing, after which the new file counts.
    folder.driver.fileInfoManager.refreshFiles(folder.driver.root)
    assertEquals(1, folder.driver.listStatus(folder.driver.root).resultOrThrow().fileInfos!!.size)
  }
}
