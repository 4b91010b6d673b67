package com.intellij.bigdatatools.zeppelin.rfs.path

import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath

/**
 * Shorthand for ZeppelinRfsPath.fromRfsPath(this).serverPath, for callers that only need the
 * server-side path string.
 */
fun RfsPath.zeppelinAbsolutePath(): String = ZeppelinRfsPath.fromRfsPath(this).serverPath

/**
 * A note or folder path of a Zeppelin server: the note `/a/b` is the file `a/b`; the trash is the top folder `~Trash`.
 */
class ZeppelinRfsPath(elements: List<String>, isDirectory: Boolean) : RfsPath(elements, isDirectory) {
  /** The path as the server names it: a leading slash, no trailing one. */
  val serverPath: String
    get() = "/" + elements.joinToString("/")

  override val parent: ZeppelinRfsPath?
    get() = if (isRoot) null else ZeppelinRfsPath(elements.dropLast(1), true)

  override fun child(name: String, isDirectory: Boolean): ZeppelinRfsPath = ZeppelinRfsPath(elements + name.split("/"), isDirectory)

  fun isTrash(): Boolean = elements.size == 1 && elements[0] == TRASH_FOLDER

  fun isInTrash(): Boolean = elements.size > 1 && elements[0] == TRASH_FOLDER

  companion object {
    const val TRASH_FOLDER = "~Trash"

    fun fromRfsPath(path: RfsPath): ZeppelinRfsPath = path as? ZeppelinRfsPath ?: ZeppelinRfsPath(path.elements, path.isDirectory)

    fun createFromPath(path: String): ZeppelinRfsPath = ZeppelinRfsPath(path.split("/"), path.endsWith("/"))

    fun createRoot(): ZeppelinRfsPath = ZeppelinRfsPath(emptyList(), true)
  }
}
