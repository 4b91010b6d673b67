// Stand-in for the Terminal plug-in of the host, written from this project's calls.
package org.jetbrains.plugins.terminal

import com.intellij.openapi.project.Project

/** Starts the process a terminal tab shows. */
abstract class AbstractTerminalRunner<T : Process>(val project: Project?) {
  abstract fun createProcess(options: ShellStartupOptions): T

  abstract val defaultTabTitle: String
}
