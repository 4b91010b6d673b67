package com.intellij.bigdatatools.zeppelin.inote.file

import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.fileTypes.FileType
import icons.BigdatatoolsZeppelinIcons
import javax.swing.Icon

/**
 * The local copy of a note of a notebook service other than Zeppelin (a Databricks workspace notebook as its source),
 * which the notebook editor opens and runs through the service's note executor.
 */
object INoteFileType : FileType {
  override fun getName(): String = "INote"

  override fun getDescription(): String = ZepMessagesBundle.message("inote.file.type.description")

  override fun getDefaultExtension(): String = "inote"

  override fun getIcon(): Icon = BigdatatoolsZeppelinIcons.ZeppelinFile

  override fun isBinary(): Boolean = false
}
