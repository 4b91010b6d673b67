// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala;

import com.intellij.lang.Language;

public final class ScalaLanguage extends Language {
  public static final ScalaLanguage INSTANCE = new ScalaLanguage();

  private ScalaLanguage() {
    super("Scala");
  }
}
