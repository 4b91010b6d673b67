// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.application

import com.intellij.stubhost.Host
import java.nio.file.Path

/** The host's folders: the config folder is the one the settings are kept in (`-Didea.config.path`). */
object PathManager {
  @JvmStatic
  fun getConfigDir(): Path = Host.configDir
}
