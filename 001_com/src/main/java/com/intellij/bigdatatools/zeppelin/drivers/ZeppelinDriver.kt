/*
 * Presents a Zeppelin server's notes as a remote file tree, with folders taken from the note
 * paths. Listing and status calls fetch the full note list again each time through notes() and
 * filter it by path prefix. A folder therefore exists only while some note lies below it, and
 * creating folders or files directly is turned off. Creating, importing, renaming, trash
 * operations and search go through the api of connectionManager. Each change then calls
 * refreshParent or refreshFiles so that the cached listings of fileInfoManager are reloaded.
 */
package com.intellij.bigdatatools.zeppelin.drivers

import com.intellij.bigdatatools.zeppelin.components.instance.ZeppelinConnectionManager
import com.intellij.bigdatatools.zeppelin.drivers.fileinfo.ZeppelinFileInfo
import com.intellij.bigdatatools.zeppelin.models.connection.WsMessages
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinFullTextSearchResult
import com.intellij.bigdatatools.zeppelin.rfs.node.ZeppelinRfsTreeNode
import com.intellij.bigdatatools.zeppelin.rfs.path.ZeppelinRfsPath
import com.intellij.bigdatatools.zeppelin.settings.RemoteConfig
import com.intellij.bigdatatools.zeppelin.settings.ZeppelinConnectionData
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.util.Processor
import com.jetbrains.bigdatatools.common.connection.ProxyEnableType
import com.jetbrains.bigdatatools.common.connection.tunnel.model.ConnectionSshTunnelDataLegacy
import com.jetbrains.bigdatatools.common.rfs.driver.ConnectedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.DriverBase
import com.jetbrains.bigdatatools.common.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.search.impl.SearchResult
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.common.rfs.tree.node.RfsDriverTreeNodeBuilder
import icons.BigdatatoolsZeppelinIcons
import java.io.OutputStream
import java.util.concurrent.Future
import javax.swing.Icon

/**
 * The notes of a Zeppelin server as a file tree: folders are the parts of the note paths, a note is a file. The note list
 * is read over REST on every listing; changes to notes go through the [connectionManager].
 */
class ZeppelinDriver(override val project: Project?,
                     override val connectionData: ZeppelinConnectionData,
                     val isTest: Boolean = false) : DriverBase() {
  override val root: ZeppelinRfsPath = ZeppelinRfsPath.createRoot()

  override val icon: Icon
    get() = driverIcon

  override val isMkDirSupported: Boolean
    get() = false

  override val isCreateFileSupported: Boolean
    get() = false

  override val isFileStorage: Boolean
    get() = false

  /**
   * Built once from connectionData when the driver is constructed. The credentials are read here,
   * and the ztools flag is forced off when isTest is set.
   */
  val config: RemoteConfig = connectionData.run {
    val user = getCredentials(null)
    RemoteConfig(innerId, name, uri, "", "", "", "", user, anonymous, null, false, proxyEnableType, proxyHost, proxyPort, null,
                 proxyType, ztoolsEnabled && !isTest, ConnectionSshTunnelDataLegacy.DEFAULT, isEnabled, isPerProject)
  }

  val connectionManager: ZeppelinConnectionManager = ZeppelinConnectionManager(project, connectionData, config).also {
    // Registered as a child of the driver, so it is disposed together with the driver.
    Disposer.register(this, it)
  }

  override val treeNodeBuilder: RfsDriverTreeNodeBuilder = object : RfsDriverTreeNodeBuilder() {
    override fun createNode(project: Project, path: RfsPath, driver: Driver): DriverFileRfsTreeNode =
      ZeppelinRfsTreeNode(project, ZeppelinRfsPath.fromRfsPath(path), driver)
  }

  override fun doRefreshConnection(calledByUser: Boolean) {
    connectionManager.refreshConnectionSync()
  }

  /**
   * Always reports the driver as connected, without asking the server.
   */
  override fun doIsAvailable(calledByUser: Boolean): DriverConnectionStatus = ConnectedConnectionStatus

  override fun doGetHomeUri(): String = connectionManager.api.httpUrl

  override fun createRfsPath(path: String): RfsPath = ZeppelinRfsPath.createFromPath(path)

  /** Id and path (as elements) of every note. */
  private fun notes(): List<Pair<String, List<String>>> =
    connectionManager.api.listNotes().map { (id, notePath) -> id to notePath.split("/").filter { it.isNotEmpty() } }

  /** The notes that lie below the folder [folder]. */
  private fun List<Pair<String, List<String>>>.under(folder: RfsPath) =
    filter { it.second.size > folder.size && it.second.subList(0, folder.size) == folder.elements }

  override fun doListStatus(path: RfsPath): List<FileInfo>? {
    val prefix = path.elements
    val under = notes().under(path)
    // A non-root folder with no notes below it does not exist, so the result is null. The root is
    // listed even when it is empty.
    if (under.isEmpty() && !path.isRoot) return null
    // Example with the notes a/b/n1 and a/n2, listed under [a] (prefix size 1). a/b/n1 has 3
    // elements, more than 2, so it adds the folder "b". a/n2 has exactly 2 elements, so it is the
    // note "n2". Folders come first, distinct and sorted, then notes sorted by name.
    val folders = under.filter { it.second.size > prefix.size + 1 }.map { it.second[prefix.size] }.distinct().sorted()
    val notes = under.filter { it.second.size == prefix.size + 1 }.sortedBy { it.second.last() }
    return folders.map { ZeppelinFileInfo(this, ZeppelinRfsPath(prefix + it, true), null) } +
           notes.map { ZeppelinFileInfo(this, ZeppelinRfsPath(it.second, false), it.first) }
  }

  override fun doGetFileStatus(path: RfsPath): FileInfo? {
    val zeppelinPath = ZeppelinRfsPath.fromRfsPath(path)
    // The root always exists, so no note list is fetched for it.
    if (path.isRoot) return ZeppelinFileInfo(this, zeppelinPath, null)
    val all = notes()
    // A file path matches only a note whose elements are exactly equal to it; the result is null
    // when there is none.
    if (path.isFile) return all.firstOrNull { it.second == path.elements }?.let { ZeppelinFileInfo(this, zeppelinPath, it.first) }
    // A directory path exists only while some note lies below it. This is the same test that under
    // applies.
    val isFolder = all.any { it.second.size > path.size && it.second.subList(0, path.size) == path.elements }
    return if (isFolder) ZeppelinFileInfo(this, zeppelinPath, null) else null
  }

  /**
   * Folders cannot exist empty. One appears once a note is created on a path inside it, as with
   * "a/b/note" in CreateAction.
   */
  override fun doMkdir(path: RfsPath) = throw UnsupportedOperationException("Zeppelin folders exist through their notes")

  /**
   * The returned stream buffers every byte. When it is closed, it imports the text as the note at
   * rfsPath.
   */
  override fun doCreateWriteStream(rfsPath: RfsPath, overwrite: Boolean, create: Boolean): OutputStream =
    ZeppelinFileInfo(this, ZeppelinRfsPath.fromRfsPath(rfsPath), null).doGetWriteStream(overwrite)

  /** Ids of the note at [path] or of every note under the folder [path]. */
  fun notesUnder(path: RfsPath): List<String> =
    notes().let { all -> if (path.isFile) all.filter { it.second == path.elements } else all.under(path) }.map { it.first }

  /**
   * Sends the operation over the connection without refreshing anything, so each caller reloads
   * the listings itself.
   */
  fun sendNoteOperation(op: WsMessages, data: Map<String, Any?>) {
    connectionManager.api.sendNoteOperation(op, data)
  }

  /**
   * The listing is refreshed only after the server returns the new note's id, so a folder that the
   * new path creates becomes visible.
   */
  fun createNote(path: ZeppelinRfsPath): String = connectionManager.api.createNote(path.serverPath).also { refreshParent(path) }

  fun importNote(noteJson: String, path: RfsPath): String =
    connectionManager.api.importNote(noteJson, ZeppelinRfsPath.fromRfsPath(path).serverPath).also { refreshParent(path) }

  fun rename(fileInfo: ZeppelinFileInfo, newPath: ZeppelinRfsPath) {
    // A note is renamed by its id and a folder by its server path, because a folder has no id.
    if (fileInfo.noteId != null) sendNoteOperation(WsMessages.NOTE_RENAME, mapOf("id" to fileInfo.noteId, "name" to newPath.serverPath))
    else sendNoteOperation(WsMessages.FOLDER_RENAME, mapOf("id" to fileInfo.path.serverPath, "name" to newPath.serverPath))
    // The parents of both the old and the new location are reloaded.
    refreshParent(fileInfo.path, newPath)
  }

  /**
   * The trash can touch any folder, so the whole tree is refreshed from the root. The refresh
   * happens whether or not the operation succeeded.
   */
  fun emptyTrash(): Boolean = runCatching { sendNoteOperation(WsMessages.EMPTY_TRASH, emptyMap()) }.isSuccess.also { fileInfoManager.refreshFiles(root) }

  fun restoreAllFromTrash(): Boolean = runCatching { sendNoteOperation(WsMessages.RESTORE_ALL, emptyMap()) }.isSuccess.also { fileInfoManager.refreshFiles(root) }

  /**
   * Reloads the nearest folder above each of [paths] that its own folder's listing holds and that still holds notes, so
   * that a folder the change made or emptied shows or goes; a folder above several of them is reloaded once.
   */
  fun refreshParent(vararg paths: RfsPath) {
    // A single note list, fetched once, serves every path.
    val all = notes()
    // isListed reads only the cache. A folder that its parent's cached listing does not hold, or
    // whose parent is not loaded, counts as not listed.
    fun isListed(folder: RfsPath) = fileInfoManager.getCachedChildren(folder.parent ?: root)?.result?.fileInfos?.any { it.path == folder } == true
    fileInfoManager.refreshFiles(*paths.map { path ->
      var folder = path.parent ?: root
      // Example: creating a/b/n, where "a" already held notes but "b" is new. The walk starts at
      // a/b, which is not in a's cached listing, so it goes up to "a". "a" is listed and holds
      // notes, so "a" is reloaded and shows "b". The walk stops at the root at the latest.
      while (!folder.isRoot && !(isListed(folder) && all.under(folder).isNotEmpty())) folder = folder.parent ?: root
      folder
    }.toTypedArray())
  }

  /**
   * The server's full text search: a note whose name or paragraph text holds the query.
   */
  override fun searchInConnection(query: String, batchId: String?, consumer: Processor<SearchResult>): Future<*> =
    ApplicationManager.getApplication().executeOnPooledThread<Boolean> {
      // Any failure becomes an error result, including a hit without an "id" or "name" field (Gson
      // returns null for a missing member). This way the consumer is called exactly once.
      val found = try {
        SearchResult(connectionManager.api.search(query).map {
          val hit = it.asJsonObject
          // The shown name is the part of the note path after the last "/", so "a/b/n" gives "n".
          // The full path is passed as well, and each missing optional field becomes an empty
          // string.
          ZeppelinFullTextSearchResult(hit["id"].asString, hit["name"].asString.substringAfterLast('/'), query, hit["name"].asString,
                                       hit["snippet"]?.asString ?: "", hit["text"]?.asString ?: "", presentableName, externalId,
                                       hit["header"]?.asString ?: "")
        })
      }
      catch (t: Throwable) {
        SearchResult.ofError(t)
      }
      // Runs on the pooled thread, and the value of the returned Future is what the consumer
      // returns.
      consumer.process(found)
    }

  companion object {
    val driverIcon: Icon = BigdatatoolsZeppelinIcons.Zeppelin
  }
}
