/*
 * Builds a CREATE TABLE text from the frame's columns and shows it read-only in a scroll pane. The
 * text is derived anew each time ddl is read.
 */
package com.intellij.bigdatatools.visualization.inlays.components

import com.intellij.bigdatatools.visualization.utils.VisMessagesBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.common.data.dataframe.columns.DateTimeType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.DateType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.IntegerType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.LongType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.RealType
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.JTextArea

/** Shows a CREATE TABLE statement for the columns of a result table, with the types found in their values. */
class DDLDialog(project: Project, private val dataFrame: DataFrame) : DialogWrapper(project) {
  /**
   * DialogWrapper.init() builds the content by calling createCenterPanel, so the title is set
   * first and init() comes last.
   */
  init {
    title = VisMessagesBundle.message("table.action.ddl")
    init()
  }

  /**
   * Each column gives one line, "  `name` TYPE", with backticks in names doubled. Lines are joined
   * by ",\n" between the header and ")". Columns a (IntegerType) and b (any other type) give
   * "CREATE TABLE result (\n  `a` INT,\n  `b` STRING\n)".
   */
  val ddl: String
    get() = dataFrame.columns.joinToString(",\n", "CREATE TABLE result (\n", "\n)") {
      // Any column type not listed here falls back to STRING.
      val type = when (it.type) {
        IntegerType -> "INT"
        LongType -> "BIGINT"
        RealType -> "DOUBLE"
        DateType -> "DATE"
        DateTimeType -> "TIMESTAMP"
        else -> "STRING"
      }
      "  `${it.name.replace("`", "``")}` $type"
    }

  override fun createCenterPanel(): JComponent =
    JScrollPane(JTextArea(ddl).apply { isEditable = false }).apply { preferredSize = Dimension(400, 200) }
}
