/*
 * Returns null when the path is an existing directory holding an .xml file, else the message of
 * the first check that fails.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import java.io.File

import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

internal object ConfigPathValidator : (String) -> String? {
  override fun invoke(text: String): String? {
    val configRoot = File(text)

    return when {
      text.isEmpty() -> HdfsMessagesBundle.message("hdfs.config.path.not.empty")
      configRoot.isFile -> HdfsMessagesBundle.message("hdfs.config.path.should.be.directory")
      configRoot.exists().not() -> HdfsMessagesBundle.message("hdfs.config.path.does.not.exist")
      // Only direct children are scanned, and the match is case-sensitive, so a lone site.XML
      // fails.
      configRoot.listFiles().orEmpty().firstOrNull { it.extension == "xml" } == null -> HdfsMessagesBundle.message(
        "hdfs.config.path.no.xmls.found")
      else -> null
    }
  }
}
