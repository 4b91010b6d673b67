package com.jetbrains.bigdatatools.wizard

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.vfs.LocalFileSystem
import java.io.File

/**
 * Writes a new Spark project of one build system into projectDir: the build files of the build system and the sample
 * main class, from the templates under /wizard/spark/ in the plug-in's resources, with ${groupid}, ${artifactid} and
 * ${version} filled in. Failures go to the error handler.
 */
abstract class BuildSystemBasedStructureProvider(protected val projectDir: File, private val errorHandler: (Exception) -> Unit) {
  /** The build system's template files: resource name under /wizard/spark/ to the path in the project. */
  protected abstract val buildFiles: Map<String, String>

  fun copyProjectTemplate(indicator: ProgressIndicator, properties: Map<String, String>) {
    try {
      for ((resource, target) in buildFiles + (SAMPLE_RESOURCE to SAMPLE_PATH)) {
        indicator.text = target
        val template = javaClass.getResource("/wizard/spark/$resource")?.readText() ?: error("No template $resource")
        val file = File(projectDir, target)
        file.parentFile.mkdirs()
        file.writeText(properties.entries.fold(template) { text, (key, value) -> text.replace("\${$key}", value) })
      }
    }
    catch (e: Exception) {
      errorHandler(e)
    }
  }

  fun preImportProject(indicator: ProgressIndicator, properties: Map<String, String>) = copyProjectTemplate(indicator, properties)

  /** Makes the written files known to the IDE. */
  fun linkProject(project: Project, path: String, indicator: ProgressIndicator) {
    LocalFileSystem.getInstance().refreshAndFindFileByIoFile(File(path))?.refresh(false, true)
  }

  fun importProject(module: Module, path: String, indicator: ProgressIndicator) = linkProject(module.project, path, indicator)

  /** Opens the sample main class. */
  fun postImportProject(module: Module, path: String, indicator: ProgressIndicator) {
    val sample = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(File(path, SAMPLE_PATH)) ?: return
    invokeLater { FileEditorManager.getInstance(module.project).openFile(sample, true) }
  }

  companion object {
    private const val SAMPLE_RESOURCE = "SparkApp.java"
    const val SAMPLE_PATH = "src/main/java/SparkApp.java"
  }
}
