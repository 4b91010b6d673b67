// Stand-in for the host's remote SDK plug-in, written from this project's calls.
package com.jetbrains.plugins.remotesdk.console

import com.intellij.openapi.project.Project
import java.nio.charset.Charset

/** The SSH console options of a project: only the charset. */
class SshConsoleOptionsProvider {
  val charset: Charset = Charsets.UTF_8

  companion object {
    private val instance = SshConsoleOptionsProvider()

    @JvmStatic
    fun getInstance(project: Project): SshConsoleOptionsProvider = instance
  }
}
