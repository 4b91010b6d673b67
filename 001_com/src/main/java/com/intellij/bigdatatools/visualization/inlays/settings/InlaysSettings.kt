package com.intellij.bigdatatools.visualization.inlays.settings

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.project.Project
import java.nio.file.Path
import java.nio.file.Paths

/** Values the output pages remember between uses: the file a table was last exported to. */
class InlaysSettings {
  /** The last export file, or "table.csv" in the project's folder (the user's home without one). */
  fun getTableExportPath(project: Project): Path =
    PropertiesComponent.getInstance().getValue(TABLE_EXPORT_PATH)?.let { Paths.get(it) }
    ?: Paths.get(project.basePath ?: System.getProperty("user.home"), "table.csv")

  fun setTableExportPath(path: String) = PropertiesComponent.getInstance().setValue(TABLE_EXPORT_PATH, path)

  companion object {
    private const val TABLE_EXPORT_PATH = "bdt.inlays.table.export.path"

    val instance: InlaysSettings = InlaysSettings()
  }
}
