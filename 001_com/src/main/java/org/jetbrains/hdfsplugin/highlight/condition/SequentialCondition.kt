/*
 * Chains path conditions so they run in order and stop being evaluated once one returns anything
 * other than Ok, with combine flattening nested chains.
 */
package org.jetbrains.hdfsplugin.highlight.condition

import com.intellij.openapi.project.Project

// with sequential conditions, only the first warning will be reported
class SequentialCondition(private val conditions: List<PathCondition>) : PathCondition {
  override fun checkPath(path: HdfsPath, project: Project): CheckResult {
    if (conditions.isEmpty()) return Ok
    else return conditions.fold(Ok as CheckResult) { acc, condition ->
      if (acc !is Ok) acc
      else condition.checkPath(path, project)
    }
  }

  override fun toString() = conditions.joinToString(prefix = "sequential(", postfix = ")")

  companion object {
    // Flattens either side that is already sequential, so combining keeps one level of nesting,
    // e.g. combine(sequential(a, b), c) gives sequential(a, b, c).
    fun combine(first: PathCondition, second: PathCondition): SequentialCondition =
      if (first is SequentialCondition && second is SequentialCondition) {
        SequentialCondition(first.conditions + second.conditions)
      } else if (first is SequentialCondition) {
        SequentialCondition(first.conditions + second)
      } else if (second is SequentialCondition) {
        SequentialCondition(listOf(first) + second.conditions)
      } else {
        SequentialCondition(listOf(first, second))
      }
  }
}
