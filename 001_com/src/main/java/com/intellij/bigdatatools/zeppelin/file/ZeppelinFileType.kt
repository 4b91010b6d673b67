package com.intellij.bigdatatools.zeppelin.file

import com.intellij.openapi.vfs.VirtualFile

/**
 * Either check suffices, so a file with the default extension counts even if another type claimed
 * it.
 */
fun VirtualFile.isZeppelinFile() = fileType == ZeppelinFileType || extension == ZeppelinFileType.defaultExtension
