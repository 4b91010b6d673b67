/*
 * Loads the plugin's icons from classpath resource paths once, as fields of a singleton object, so
 * the UI can share them.
 */
package com.jetbrains.spark.monitoring.icons

import com.intellij.openapi.util.IconLoader

import javax.swing.Icon

object Icons {
    val SPARK_ICON: Icon = IconLoader.getIcon("/com/jetbrains/spark/toolwindow/sparkToolWindow.svg")
    val TASKS_TABLE_ICON: Icon = IconLoader.getIcon("/com/jetbrains/tasksTable.svg")
    val COLLAPSE_ICON: Icon = IconLoader.getIcon("/com/jetbrains/arrowCollapse.svg")
    val EXPAND_ICON: Icon = IconLoader.getIcon("/com/jetbrains/arrowExpand.svg")
}
