/*
 * Moves to a structure view element inside a Zeppelin notebook file, but only when the file has a
 * config id that resolves to a driver; otherwise nothing happens.
 */
package com.intellij.bigdatatools.zeppelin.structureview

import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileUtil
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager

object ZeppelinStructureViewUtil {
  fun navigateImpl(anchor: PsiElement, requestFocus: Boolean) {
    val file = PsiUtilCore.getVirtualFile(anchor)
    val zeppelinFile = (file as? NotebookVirtualFile) ?: return
    val id = ZeppelinFileUtil.getConfigId(zeppelinFile)
    val driver = id?.let { DriverManager.getDriverById(anchor.project, it) }
    driver?.let {
      // A whole-file anchor passes -1 instead of a text offset, so no position inside the file is
      // given.
      val offset = if (anchor is PsiFile) {
        -1
      }
      else {
        anchor.textOffset
      }
      OpenFileDescriptor(anchor.project, zeppelinFile, offset).navigate(requestFocus)
    }
  }
}
