/*
 * Starts the release-notes check once, from the first project opened, and opts out entirely in
 * command-line, headless or unit-test runs by failing construction.
 */
package com.jetbrains.bigdatatools.common.updater

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.extensions.ExtensionNotApplicableException
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import java.util.concurrent.atomic.AtomicBoolean

class WhatsNewActivity : ProjectActivity {
    init {
        val app = ApplicationManager.getApplication()
        if (app.isCommandLine || app.isHeadlessEnvironment || app.isUnitTestMode) {
            throw ExtensionNotApplicableException.create()
        }
    }

    override suspend fun execute(project: Project) {
        // The shared flag lets only the first project through; later projects return even when
        // that first check showed nothing.
        if (ourStarted.getAndSet(true))
            return
        invokeLater {
            WhatsNew.showIfNecessary(project)
        }
    }

    companion object {
        private val ourStarted: AtomicBoolean = AtomicBoolean(false)
    }
}
