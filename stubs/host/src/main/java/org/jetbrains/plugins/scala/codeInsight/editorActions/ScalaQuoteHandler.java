// Stand-in for the IDE host (the Scala plug-in), written from this project's calls.
package org.jetbrains.plugins.scala.codeInsight.editorActions;

import com.intellij.codeInsight.editorActions.JavaLikeQuoteHandler;
import com.intellij.codeInsight.editorActions.MultiCharQuoteHandler;

/** Scala's quotes; a shape, as the host types quotes plainly. */
public class ScalaQuoteHandler implements JavaLikeQuoteHandler, MultiCharQuoteHandler {
}
