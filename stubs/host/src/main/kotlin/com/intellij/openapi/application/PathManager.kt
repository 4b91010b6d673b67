// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.application

import com.intellij.stubhost.Host
import java.nio.file.Path

/** The host's folders: the config folder is the one the settings are kept in (`-Didea.config.path`). */
object PathManager {
  @JvmStatic
  fun getConfigDir(): Path = Host.configDir

  /** The jar (or class folder) the class was loaded from. */
  @JvmStatic
  fun getJarForClass(aClass: Class<*>): Path? =
    aClass.protectionDomain?.codeSource?.location?.let { Path.of(it.toURI()) }
}
