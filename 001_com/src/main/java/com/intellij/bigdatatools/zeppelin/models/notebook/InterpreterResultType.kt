package com.intellij.bigdatatools.zeppelin.models.notebook

import com.intellij.bigdatatools.visualization.inlays.InlayInterpreterResultType

/** The type of a result message of a paragraph, as the server names it ("TEXT", "TABLE", ...): the inlays' own type. */
typealias InterpreterResultType = InlayInterpreterResultType
