/*
 * Records one path string found in a PSI element and the driver that recognized it.
 */
package com.jetbrains.bigdatatools.common.rfs.codeanalysis

import com.intellij.psi.PsiElement
import com.jetbrains.bigdatatools.common.rfs.driver.Driver

data class RfsPathOccurrence(val element: PsiElement, val driver: Driver, val path: String)
