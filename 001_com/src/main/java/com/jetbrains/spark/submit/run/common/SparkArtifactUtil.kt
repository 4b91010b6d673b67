/*
 * Looks up a project artifact by name and returns null when artifact support is unavailable or the
 * name is not found. getArtifactOut returns that artifact's output path, or null in either of
 * those cases.
 */
package com.jetbrains.spark.submit.run.common

import com.intellij.openapi.project.Project
import com.intellij.packaging.artifacts.Artifact
import com.intellij.packaging.artifacts.ArtifactManager
import com.jetbrains.spark.submit.util.SparkSubmitSupportUtils

object SparkArtifactUtil {

    fun getArtifact(project: Project, artifactName: String): Artifact? {
        if(!SparkSubmitSupportUtils.isArtifactSupported()) {
            return null
        }
        val artifactManager = ArtifactManager.getInstance(project)
        return artifactManager.findArtifact(artifactName)
    }

    fun getArtifactOut(project: Project, artifactName: String): String? {
        return getArtifact(project, artifactName)?.outputPath
    }
}
