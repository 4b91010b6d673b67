package org.jetbrains.hdfsplugin.highlight.condition

import com.intellij.openapi.project.Project

/**
 * A condition on a path.
 */
interface PathCondition {

    /**
     * Checks whether the given path satisfies this condition.
     *
     * @return [Ok] if the path satisfies this condition. Otherwise an appropriate description of the state is returned, e.g.
     * an error or a warning message.
     */
    fun checkPath(path: HdfsPath, project: Project): CheckResult

    /**
     * Creates a condition that checks this condition and then the other one.
     */
    fun and(condition: PathCondition): SequentialCondition = SequentialCondition.combine(this, condition)

}
