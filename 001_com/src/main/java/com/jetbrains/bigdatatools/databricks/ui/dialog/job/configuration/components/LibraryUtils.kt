/*
 * Helpers for the job configuration dialog that turn library picks into Databricks Library
 * objects. choosePathFromUi opens the chooser dialog for one FileType and wraps its answer in a
 * FilePath. getLibrariesByPaths later turns the collected FilePaths into a list of Library values.
 * Files on DBFS or S3 become egg, jar or whl libraries by their extension. For PyPI, Maven and
 * CRAN entries, the path holds JSON that is parsed into the matching library model.
 */
package com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.util.BdtJson
import com.jetbrains.bigdatatools.databricks.model.Library
import com.jetbrains.bigdatatools.databricks.model.MavenLibrary
import com.jetbrains.bigdatatools.databricks.model.PythonPyPiLibrary
import com.jetbrains.bigdatatools.databricks.model.RCranLibrary
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksDriver
import com.jetbrains.bigdatatools.databricks.ui.chooser.ChooseDialogs
import com.jetbrains.bigdatatools.databricks.ui.chooser.FilePath
import com.jetbrains.bigdatatools.databricks.ui.chooser.FileType
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle

object LibraryUtils {

  /**
   * The result is grouped by kind (eggs, jars, whls, then PyPI, Maven and CRAN), not kept in input
   * order. For example, [S3 "b.whl", DBFS "a.jar"] gives the jar first and then the whl. A DBFS or
   * S3 file with any other extension is dropped.
   */
  fun getLibrariesByPaths(paths: List<FilePath>): List<Library> {
    val files = paths.filter { it.type in setOf(FileType.DBFS, FileType.S3) }
    val eggs = files.filter { it.path.endsWith(".egg") }.map { Library(egg = it.toString()) }
    val jars = files.filter { it.path.endsWith(".jar") }.map { Library(jar = it.toString()) }
    val whls = files.filter { it.path.endsWith(".whl") }.map { Library(whl = it.toString()) }
    // parseIfCan returns a nullable value, and a null is stored as is, so a Library can carry a
    // null pypi, maven or cran field.
    val pypis = paths.filter { it.type == FileType.PYPI }.map { Library(pypi = parseIfCan(it, PythonPyPiLibrary::class.java)) }
    val mavens = paths.filter { it.type == FileType.MAVEN }.map { Library(maven = parseIfCan(it, MavenLibrary::class.java)) }
    val crans = paths.filter { it.type == FileType.CRAN }.map { Library(cran = parseIfCan(it, RCranLibrary::class.java)) }
    return eggs + jars + whls + pypis + mavens + crans
  }

  fun choosePathFromUi(project: Project, driver: DatabricksDriver, fileType: FileType, prevSelectedPath: String?): FilePath? {
    return when (fileType) {
      // An uploaded file is tagged DBFS rather than UPLOAD, because the upload dialog works
      // through the DBFS driver.
      FileType.UPLOAD -> {
        ChooseDialogs.showUploadFileDialog(project, driver.dbfsDriver, prevSelectedPath)?.let { FilePath(FileType.DBFS, it) }
      }
      FileType.DBFS -> {
        ChooseDialogs.showDbfsDriverDialog(project, driver.dbfsDriver, prevSelectedPath)?.let { FilePath(fileType, it) }
      }
      FileType.S3 -> {
        ChooseDialogs.showS3DriverDialog(project, prevSelectedPath)?.let { FilePath(fileType, it) }
      }
      FileType.MAVEN -> {
        ChooseDialogs.showMavenDialog(project, prevSelectedPath)?.let { FilePath(fileType, it) }
      }
      FileType.PYPI -> {
        ChooseDialogs.showPyPiDialog(project, prevSelectedPath)?.let { FilePath(fileType, it) }
      }
      FileType.CRAN -> {
        ChooseDialogs.showCranDialog(project, prevSelectedPath)?.let { FilePath(fileType, it) }
      }
      else -> {
        ChooseDialogs.showCustomDialog(DbMessagesBundle.message("dialog.library.selector.title"), project, prevSelectedPath)?.let {
          FilePath(fileType,
                   it)
        }
      }
    }
  }

  /**
   * Reads the FilePath's path string as JSON of the given class.
   */
  private fun <T> parseIfCan(it: FilePath, clazz: Class<T>): T? = BdtJson.fromJsonToClassIfCan(it.path, clazz)
}
