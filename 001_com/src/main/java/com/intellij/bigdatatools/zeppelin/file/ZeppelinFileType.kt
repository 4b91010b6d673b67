/*
 * Defines the Zeppelin note file type as a non-binary language file type tied to ZeppelinLanguage
 * with the zpln default extension, plus a VirtualFile check that uses it.
 */
package com.intellij.bigdatatools.zeppelin.file

import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.bigdatatools.zeppelin.language.ZeppelinLanguage
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.vfs.VirtualFile
import icons.BigdatatoolsZeppelinIcons
import javax.swing.Icon

/**
 * A file counts as Zeppelin if its detected type matches or its extension equals zpln; the string
 * comparison is case-sensitive.
 */
fun VirtualFile.isZeppelinFile() = fileType == ZeppelinFileType || extension == ZeppelinFileType.defaultExtension

/**
 * A Zeppelin note file: the note's JSON as the server exports it.
 */
object ZeppelinFileType : LanguageFileType(ZeppelinLanguage) {
  override fun getName(): String = "Zeppelin"

  override fun getDescription(): String = ZepMessagesBundle.message("file.type.description")

  override fun getDefaultExtension(): String = "zpln"

  override fun getIcon(): Icon = BigdatatoolsZeppelinIcons.ZeppelinFile

  override fun isBinary(): Boolean = false
}
