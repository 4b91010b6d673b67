/*
 * Root node of the Zeppelin structure view: it shows the file name and icon and never navigates
 * itself. Each call to getChildren builds one child per paragraph by pairing the notebook's cells
 * with their PSI cells in order.
 */
package com.intellij.bigdatatools.zeppelin.structureview

import com.intellij.bigdatatools.notebooks.core.impl.editor.NotebookEditorUtils
import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.zeppelin.controllers.editor.ZeppelinParagraphTitleController
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinNotebook
import com.intellij.bigdatatools.zeppelin.psi.ZeppelinPsiFile
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.navigation.ItemPresentation
import icons.BigdatatoolsZeppelinIcons

class ZeppelinStructureViewRoot(private val psiFile: ZeppelinPsiFile) : StructureViewTreeElement {
  /**
   * There is no location text, and the same icon is passed for both presentation slots.
   */
  private val rootPresentation = SimpleItemPresentation(psiFile.name, null, BigdatatoolsZeppelinIcons.ZeppelinFile, BigdatatoolsZeppelinIcons.ZeppelinFile)

  override fun navigate(requestFocus: Boolean) {}

  override fun getPresentation(): ItemPresentation = rootPresentation

  override fun getValue(): Any = psiFile.name

  override fun canNavigate() = false

  override fun getChildren(): Array<out TreeElement> {
    // A file not backed by a notebook virtual file shows an empty tree.
    val zeppelinFile = psiFile.virtualFile as? NotebookVirtualFile ?: return emptyArray()
    val project = psiFile.project
    val psiCells = NotebookEditorUtils.getPsiCells(project, zeppelinFile)

    val cells = (zeppelinFile.notebook as? ZeppelinNotebook)?.cells
    // zip stops at the shorter list, so 3 cells and 2 PSI cells give 2 children; a notebook that
    // is not a ZeppelinNotebook leaves cells null and the result empty.
    val cellsWithPsi = cells?.zip(psiCells)

    return cellsWithPsi?.map { (cell, psiCell) ->
      val title = "Paragraph " +
                  ZeppelinParagraphTitleController.generateTitle(cell)
      ZeppelinStructureViewCellElement(psiCell, title)
    }?.toTypedArray() ?: emptyArray()
  }

  override fun canNavigateToSource() = false
}
