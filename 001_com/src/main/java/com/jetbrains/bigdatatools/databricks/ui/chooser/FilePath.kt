/*
 * Pairs a FileType with a path. toString joins the scheme and the path, and fromPathWithScheme
 * splits them apart again.
 */
package com.jetbrains.bigdatatools.databricks.ui.chooser

data class FilePath(var type: FileType = FileType.CUSTOM,
                    var path: String = "") {
  override fun toString() = "${type.scheme}$path"
  val asSelectedPath: String
    get() = path

  companion object {
    fun fromPathWithScheme(path: String): FilePath {
      // Blank schemes are skipped, since every string starts with "". Text with no known prefix
      // becomes CUSTOM with the text unchanged.
      val type = FileType.values().firstOrNull { it.scheme.isNotBlank() && path.startsWith(it.scheme) }
      return if (type == null) FilePath(FileType.CUSTOM, path) else FilePath(type, path.subSequence(type.scheme.length, path.length).toString())
    }
  }
}
