/*
 * Tracks the progress of one copy or move run and settles overwrite conflicts for it. Callers
 * announce each file with startProceedFile and then report that file's byte count through
 * updateBytes; both push the running totals into the optional progress indicator. shouldOverwrite
 * asks overwriteQuestion once per conflict unless an "all" answer is stored. A CANCEL answer sets
 * the same flag that isCanceled reads together with the indicator.
 */
package com.jetbrains.bigdatatools.common.rfs.copypaste.model

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.copypaste.utils.RfsUserConfirmatory
import com.jetbrains.bigdatatools.common.util.SizeUtils

open class RfsCopyMoveContext(val project: Project?,
                              val indicator: ProgressIndicator?,
                              val totalSize: Long = -1,
                              val totalCount: Int = -1) {
  enum class OverwriteChoice { OVERWRITE, SKIP, OVERWRITE_ALL, SKIP_ALL, CANCEL }

  /**
   * Null means ask for each conflict; true or false is the remembered OVERWRITE_ALL or SKIP_ALL
   * answer.
   */
  private var overwriteAll: Boolean? = null
  private var canceledByUser = false

  /**
   * It is a var, so callers can answer conflicts without the dialog.
   */
  var overwriteQuestion: (String) -> OverwriteChoice = { path -> RfsUserConfirmatory.askOverwrite(project, path) }

  var processedBytes: Long = 0
    private set
  var processedFiles: Int = 0
    private set
  /** The count of files left as they were because their overwrite was declined. */
  var skippedFiles: Int = 0
    private set
  /**
   * This is processedBytes as it stood when the current file started, so updateBytes can turn a
   * per-file count into a run total.
   */
  private var currentFileStartBytes: Long = 0
  private var currentFileSize: Long = -1

  val isCanceled: Boolean
    get() = canceledByUser || indicator?.isCanceled == true

  fun cancel() {
    canceledByUser = true
  }

  /**
   * The file counts as processed as soon as it starts, so with totalCount 4 the first file already
   * shows a fraction of 0.25.
   */
  fun startProceedFile(from: String, to: String, size: Long) {
    processedFiles++
    currentFileStartBytes = processedBytes
    currentFileSize = size
    indicator?.text = "$from -> $to"
    updateFraction()
  }

  /**
   * [bytes] is the count of bytes of the current file already processed.
   */
  fun updateBytes(bytes: Long) {
    // Example: 1000 bytes were done before this file and 300 of it are read, so processedBytes
    // becomes 1300. Later calls replace this value rather than add to it.
    processedBytes = currentFileStartBytes + bytes
    indicator?.text2 = SizeUtils.toString(bytes) + if (currentFileSize >= 0) " / " + SizeUtils.toString(currentFileSize) else ""
    updateFraction()
  }

  private fun updateFraction() {
    val indicator = indicator ?: return
    when {
      // Byte progress is used over file count when both are known; for example, 1300 of 5200 bytes
      // gives 0.25.
      totalSize > 0 -> {
        indicator.isIndeterminate = false
        indicator.fraction = (processedBytes.toDouble() / totalSize).coerceIn(0.0, 1.0)
      }
      totalCount > 0 -> {
        indicator.isIndeterminate = false
        indicator.fraction = (processedFiles.toDouble() / totalCount).coerceIn(0.0, 1.0)
      }
    }
  }

  fun shouldOverwrite(path: String): Boolean {
    // A remembered SKIP_ALL still counts each declined file in skippedFiles.
    overwriteAll?.let { if (!it) skippedFiles++; return it }
    return when (overwriteQuestion(path)) {
      OverwriteChoice.OVERWRITE -> true
      OverwriteChoice.SKIP -> {
        skippedFiles++
        false
      }
      OverwriteChoice.OVERWRITE_ALL -> {
        overwriteAll = true
        true
      }
      OverwriteChoice.SKIP_ALL -> {
        overwriteAll = false
        skippedFiles++
        false
      }
      OverwriteChoice.CANCEL -> {
        cancel()
        false
      }
    }
  }
}
