package com.intellij.bigdatatools.zeppelin.components.containers

import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile

/**
 * What keeps a note's editor joined to a server while it is open; the editor's file holds it under [CONTAINER_KEY].
 */
interface ZeppelinNoteContainer : Disposable {
  val zeppelinEditor: ZeppelinEditor
  val project: Project
  val originVirtualFile: VirtualFile

  companion object {
    val CONTAINER_KEY = Key.create<ZeppelinNoteContainer>("ZEPPELIN_NOTE_CONTAINER")
  }
}
