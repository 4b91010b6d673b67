package com.intellij.bigdatatools.zeppelin.notebook.interpreter

import com.intellij.bigdatatools.zeppelin.language.ZeppelinLanguage
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.database.sparksql.SparkSqlElementTypes
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.kotlin.KotlinElementTypes
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.markdown.MarkdownElementTypes
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python.ZeppelinPythonElementTypes
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.raw.RawElementTypes
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.scala.SparkElementTypes
import com.intellij.bigdatatools.zeppelin.psi.ZeppelinPsiFile
import com.intellij.lang.Language

/** The interpreters whose paragraphs get element types of their own in a note's PSI, and the languages of their code. */
object ZeppelinInterpreters {
  val types: List<InterpreterTypes> = listOf(SparkElementTypes, SparkSqlElementTypes, ZeppelinPythonElementTypes,
                                             MarkdownElementTypes, KotlinElementTypes, RawElementTypes)

  /** The registered languages of the interpreters' code (an interpreter whose code stays in the note's language adds none). */
  val languages: Set<Language>
    get() = types.map { ZeppelinPsiFile.languageOf(ZeppelinPsiFile.languageName(it.id)) }.filter { it != ZeppelinLanguage }.toSet()
}
