package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported

import com.intellij.bigdatatools.notebooks.core.impl.psi.NotebookTemplateDataElementType
import com.intellij.psi.tree.IElementType

/** The code of a Zeppelin note's paragraphs of one interpreter, the elements of [contentElementType]. */
abstract class ZeppelinTemplateDataElementType(debugName: String, contentElementType: IElementType)
  : NotebookTemplateDataElementType(debugName, contentElementType)
