/*
 * Keeps one queue of files, shared by all path inspections, whose highlighting must be redone,
 * plus one updater that drains it. Inspections add files through registerFileForUpdate. On each
 * scheduled pass, updatePaths empties the queue and restarts the daemon analyzer for each distinct
 * file. Both queue methods synchronize on the companion, so a file registered during a pass waits
 * for the next one.
 */
package org.jetbrains.hdfsplugin.highlight.inspection.wrongPath

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.PsiFile
import com.intellij.util.Alarm
import com.jetbrains.bigdatatools.common.util.SimpleRfsUpdater
import org.jetbrains.annotations.TestOnly
import org.jetbrains.hdfsplugin.highlight.PathDependentHighlighter

abstract class PathDependentInspection : LocalInspectionTool(), PathDependentHighlighter {
  override fun registerFileForUpdate(file: PsiFile) {
    doRegisterFileForUpdate(file)
  }

  companion object {
    private var refreshRate = 20000

    /**
     * There is a single updater for all subclasses, and setRefreshRate replaces it.
     */
    private var updater: SimpleRfsUpdater = SimpleRfsUpdater(Alarm(ApplicationManager.getApplication()), refreshRate)

    private val filesToUpdate: MutableList<PsiFile> = arrayListOf()

    @TestOnly
    fun setRefreshRate(value: Int) {
      refreshRate = value
      // The old updater is stopped first so its schedule cannot keep running beside the new one.
      updater.stopUpdate()
      updater = SimpleRfsUpdater(Alarm(ApplicationManager.getApplication()), refreshRate)
      scheduleUpdates()
    }

    @Synchronized
    fun updatePaths() {
      // Converting to a set means a file registered three times is restarted only once.
      val files = filesToUpdate.toSet()
      filesToUpdate.clear()

      files.forEach {
        DaemonCodeAnalyzer.getInstance(it.project).restart(it)
      }
    }

    @Synchronized
    fun doRegisterFileForUpdate(file: PsiFile) {
      filesToUpdate.add(file)
    }

    // Periodically re-run highlighting for the files registered since the last pass
    private fun scheduleUpdates() {
      updater.scheduleUpdate {
        updatePaths()
        true
      }
    }

    /**
     * This runs when the companion is initialized, so the schedule starts without any explicit
     * call.
     */
    init {
      scheduleUpdates()
    }
  }
}
