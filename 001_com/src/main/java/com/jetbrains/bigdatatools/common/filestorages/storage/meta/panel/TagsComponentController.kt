/*
 * Loads a file's metadata tags into a tags component on a pooled thread and writes edited tags
 * back in the background. The first load starts when the component is first shown, and revert
 * starts it again. While a load runs, a loading decorator covers the table. It is disposed on the
 * UI thread once tags arrive, or an empty list is shown instead. Disposing the parent cancels the
 * latest load.
 */
package com.jetbrains.bigdatatools.common.filestorages.storage.meta.panel

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.filestorages.storage.MultibucketFileInfo
import com.jetbrains.bigdatatools.common.table.extension.TableLoadingDecorator
import com.jetbrains.bigdatatools.common.ui.components.TagsComponent
import com.jetbrains.bigdatatools.common.ui.onFirstShow
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import com.jetbrains.bigdatatools.util.invokeLater
import com.jetbrains.bigdatatools.common.util.withCatchNotifyError
import com.jetbrains.bigdatatools.common.util.withCatchNullError
import java.util.concurrent.Future
import javax.swing.JComponent

class TagsComponentController(private val fileInfo: MultibucketFileInfo,
                              private val parentDisposable: Disposable) {
  /**
   * Replaced on every update, so the disposal hook cancels only the most recent load.
   */
  private var processFuture: Future<*>? = null
  /**
   * Keeps repeated update calls from registering more than one cancel hook on the parent.
   */
  private var cancelRegistered = false
  private val tagsComponent = TagsComponent(emptyList()).apply {
    // Tags are loaded lazily, when the component is shown for the first time
    component.onFirstShow {
      update()
    }
  }

  fun getComponent(): JComponent = tagsComponent.component

  private fun update() {
    // The decorator and cancel hook attach to parentDisposable, so loading after its disposal is
    // skipped.
    if (Disposer.isDisposed(parentDisposable)) return
    // Clears old rows so stale tags are not shown while loading.
    tagsComponent.tableModel.setItems(arrayListOf())
    val loader = TableLoadingDecorator.installOn(tagsComponent.table, parentDisposable)
    processFuture = ApplicationManager.getApplication().executeOnPooledThread(Runnable {
      val tags = withCatchNullError {
        fileInfo.meta?.tags
      }
      // Null when meta or its tags are null; the table then shows an empty list.
      if (tags == null) {
        invokeLater {
          loader?.let { Disposer.dispose(it) }
          tagsComponent.updateExternally(emptyList())
        }
        return@Runnable
      }
      invokeLater {
        loader?.let { Disposer.dispose(it) }
        tagsComponent.updateExternally(tags)
      }
    })
    if (!cancelRegistered) {
      cancelRegistered = true
      Disposer.register(parentDisposable) { processFuture?.cancel(true) }
    }
  }

  fun isModified(): Boolean = tagsComponent.isModified()

  fun revert() {
    update()
  }

  fun apply() {
    // The value is read here on the calling thread, before the background hand-off.
    val newTags = tagsComponent.getValue()
    executeOnPooledThread {
      withCatchNotifyError {
        // A null meta raises an error inside withCatchNotifyError instead of silently skipping the
        // update.
        fileInfo.meta?.updateTags(newTags) ?: error("Not implemented")
      }
    }
  }
}
