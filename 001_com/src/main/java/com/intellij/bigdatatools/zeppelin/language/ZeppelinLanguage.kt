package com.intellij.bigdatatools.zeppelin.language

import com.intellij.lang.Language

/** The language of a Zeppelin note as the notebook editor shows it: its paragraphs, each from its "%" marker line on. */
object ZeppelinLanguage : Language("Zeppelin")
