package com.intellij.bigdatatools.zeppelin.controllers.editor

import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor
import com.intellij.openapi.util.Key
import java.util.concurrent.CompletableFuture

/**
 * Whether the note of an editor is loaded: done once its cells are there, failed with the error that kept them away.
 */
object ZeppelinNoteLoadPromise {
  private val KEY = Key.create<CompletableFuture<Unit>>("ZEPPELIN_NOTE_LOADED")

  fun makeLoaded(editor: ZeppelinEditor, error: Throwable?) {
    val promise = editor.getUserData(KEY) ?: CompletableFuture<Unit>().also { editor.putUserData(KEY, it) }
    if (error == null) promise.complete(Unit) else promise.completeExceptionally(error)
  }
}
