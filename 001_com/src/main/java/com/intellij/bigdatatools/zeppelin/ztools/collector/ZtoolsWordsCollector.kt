package com.intellij.bigdatatools.zeppelin.ztools.collector

import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.lang.Language
import com.intellij.openapi.project.Project

/** Reads the tables a note's code of one language registers for SQL (temporary views, saved tables). */
interface ZtoolsWordsCollector {
  fun collectTableNames(project: Project, file: NotebookVirtualFile): Set<ZtoolsRefSqlTableInfo>

  fun supportsLanguage(language: Language): Boolean
}
