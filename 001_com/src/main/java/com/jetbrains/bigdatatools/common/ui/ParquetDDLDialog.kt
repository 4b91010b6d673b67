package com.jetbrains.bigdatatools.common.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBScrollPane
import com.jetbrains.bigdatatools.common.rfs.localcache.MetaInfo
import javax.swing.JComponent
import javax.swing.JTextArea

/**
 * Shows a CREATE TABLE statement for a table file, one column a line from the file's schema.
 */
class ParquetDDLDialog(project: Project, private val tableName: String, private val metaInfo: MetaInfo?) : DialogWrapper(project, false) {
  init {
    title = "DDL: $tableName"
    init()
  }

  val ddl: String
    get() = "CREATE TABLE $tableName (\n" + metaInfo?.scheme.orEmpty().joinToString(",\n") { "  ${it.text}" } + "\n)"

  override fun createCenterPanel(): JComponent = JBScrollPane(JTextArea(ddl, 20, 60).apply { isEditable = false })
}
