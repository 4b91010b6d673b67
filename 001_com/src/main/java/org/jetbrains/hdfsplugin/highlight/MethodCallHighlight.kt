package org.jetbrains.hdfsplugin.highlight

import com.intellij.codeInspection.ProblemsHolder

/**
 * A check of one kind of method call: the problems it finds in the call's arguments go to the holder.
 */
interface MethodCallHighlight<MethodCall> {
  fun processMethodCall(methodCall: MethodCall, problemsHolder: ProblemsHolder, dependentHighlighter: PathDependentHighlighter?)
}
