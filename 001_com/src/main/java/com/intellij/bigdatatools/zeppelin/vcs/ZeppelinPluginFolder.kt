package com.intellij.bigdatatools.zeppelin.vcs

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import java.io.IOException

/** The plug-in's folder in a project (`.zeppelin` in the project's base folder): what it keeps for the project's notes, such as their Python environments. */
object ZeppelinPluginFolder {
  private const val FOLDER_NAME = ".zeppelin"

  fun getOrCreateDir(project: Project): VirtualFile {
    val dir = File(project.basePath ?: throw IOException("The project has no base folder"), FOLDER_NAME)
    if (!dir.isDirectory && !dir.mkdirs()) throw IOException("Cannot create $dir")
    return LocalFileSystem.getInstance().refreshAndFindFileByIoFile(dir) ?: throw IOException("Cannot find $dir")
  }
}
