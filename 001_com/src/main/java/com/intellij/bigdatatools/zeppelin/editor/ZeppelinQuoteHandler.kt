/*
 * Quote handling for the Zeppelin editor: every JavaLikeQuoteHandler and MultiCharQuoteHandler
 * call goes to one ScalaQuoteHandler, by default a new instance.
 */
package com.intellij.bigdatatools.zeppelin.editor

import com.intellij.codeInsight.editorActions.JavaLikeQuoteHandler
import com.intellij.codeInsight.editorActions.MultiCharQuoteHandler
import org.jetbrains.plugins.scala.codeInsight.editorActions.ScalaQuoteHandler

class ZeppelinQuoteHandler(val scalaQuoteHandler: ScalaQuoteHandler = ScalaQuoteHandler()) : JavaLikeQuoteHandler by scalaQuoteHandler, MultiCharQuoteHandler by scalaQuoteHandler
