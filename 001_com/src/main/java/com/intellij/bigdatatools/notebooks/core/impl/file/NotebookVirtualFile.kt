package com.intellij.bigdatatools.notebooks.core.impl.file

import com.intellij.bigdatatools.notebooks.core.api.nbformat.BasicNotebook
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile

/**
 * The file a notebook editor shows: the [notebook] in memory, opened from [originFile] (the note's file in a remote
 * file tree or on disk).
 */
class NotebookVirtualFile(name: String, val notebook: BasicNotebook, val originFile: VirtualFile, fileType: FileType)
  : LightVirtualFile(name, fileType, "")
