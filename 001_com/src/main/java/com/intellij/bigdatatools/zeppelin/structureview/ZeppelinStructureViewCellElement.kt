package com.intellij.bigdatatools.zeppelin.structureview

import com.intellij.bigdatatools.notebooks.core.api.psi.PsiCell
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.InterpreterSupportEx
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.navigation.ItemPresentation
import icons.BigdatatoolsZeppelinIcons
import javax.swing.Icon

/**
 * A paragraph of the note in its structure view; navigating puts the caret at the paragraph in the note's editor. Its
 * nodes are those of its code from the interpreter supports that show their structure ([InterpreterSupportEx]).
 */
class ZeppelinStructureViewCellElement(private val psiCell: PsiCell, title: String) : StructureViewTreeElement {
  private val presentation = SimpleItemPresentation(title, null, BigdatatoolsZeppelinIcons.ZeppelinFile, BigdatatoolsZeppelinIcons.ZeppelinFile)

  override fun getValue(): Any = psiCell
  override fun getPresentation(): ItemPresentation = presentation
  override fun getChildren(): Array<TreeElement> = InterpreterSupportEx.createStructureChildren(psiCell).toTypedArray()
  override fun navigate(requestFocus: Boolean) = ZeppelinStructureViewUtil.navigateImpl(psiCell, requestFocus)
  override fun canNavigate() = true
  override fun canNavigateToSource() = true
}

/** A presentation of fixed text and icons ([openIcon] when the node is expanded). */
class SimpleItemPresentation(private val text: String?, private val location: String?, private val icon: Icon?,
                             private val openIcon: Icon?) : ItemPresentation {
  override fun getPresentableText(): String? = text
  override fun getLocationString(): String? = location
  override fun getIcon(open: Boolean): Icon? = if (open) openIcon else icon
}
