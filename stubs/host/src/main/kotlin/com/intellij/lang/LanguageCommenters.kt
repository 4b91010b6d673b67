// Stand-in for the IDE host, written from this project's calls.
package com.intellij.lang

import com.intellij.stubhost.Host
import com.intellij.stubhost.ServiceContainer

/** The commenter of a language: the one registered in plugin.xml as lang.commenter for it. */
class LanguageCommenters private constructor() {
  fun forLanguage(language: Language): Commenter? =
    Host.plugin.extensions("com.intellij.lang.commenter").filter { it["language"] == language.id }
      .mapNotNull { it.className }
      .firstNotNullOfOrNull { ServiceContainer.instantiate(Class.forName(it, true, javaClass.classLoader), null) as? Commenter }

  companion object {
    @JvmField
    val INSTANCE = LanguageCommenters()
  }
}
