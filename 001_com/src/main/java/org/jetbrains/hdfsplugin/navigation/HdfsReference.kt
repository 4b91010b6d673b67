/*
 * Links a range inside a string literal to a remote file described by FileInfo. The link resolves
 * to a synthetic PSI element that navigates the big data tool window to that file. rangeInLiteral
 * is the range reported inside the element, while the fake element uses the whole element's text
 * range. The nested provider gives usage-view names and types for these elements only when
 * internal features are enabled.
 */
package org.jetbrains.hdfsplugin.navigation

import com.intellij.openapi.util.TextRange
import com.intellij.psi.ElementDescriptionLocation
import com.intellij.psi.ElementDescriptionProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.SyntheticElement
import com.intellij.psi.impl.FakePsiElement
import com.intellij.usageView.UsageViewShortNameLocation
import com.intellij.usageView.UsageViewTypeLocation
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsPaneOwner
import com.jetbrains.bigdatatools.common.rfs.projectview.toolwindow.BigDataToolWindowController
import com.jetbrains.bigdatatools.rfs.util.RfsUtil
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil

class HdfsReference(val rangeInLiteral: TextRange, element: PsiElement, val fileInfo: FileInfo) : PsiReferenceBase<PsiElement>(element) {

  /**
   * A new fake element is built on each call; nothing is cached.
   */
  override fun resolve(): PsiElement {
    return MyFakePsiElement(element.textRange, fileInfo)
  }

  override fun getRangeInElement(): TextRange {
    return rangeInLiteral
  }

  private inner class MyFakePsiElement(val range: TextRange, val fileInfo: FileInfo) : FakePsiElement(), SyntheticElement {
    override fun getParent(): PsiElement {
      return this@HdfsReference.myElement
    }

    override fun getPresentableText(): String {
      // A driver named "cluster" and external path "/data/a.csv" give "(cluster) /data/a.csv".
      return "(" + fileInfo.driver.presentableName + ") " + fileInfo.externalPath
    }

    override fun getName() = fileInfo.name

    override fun getTextRange(): TextRange = range

    override fun navigate(requestFocus: Boolean) {
      // Does nothing if the tool window controller or its main pane is absent; otherwise selects
      // the file by the driver's external id and the file path.
      getPaneActionOwner()?.let { paneActionOwner ->
        RfsUtil.select(fileInfo.driver.externalId, fileInfo.path, paneActionOwner)
      }
    }

    private fun getPaneActionOwner(): RfsPaneOwner? {
      val rfsPane = BigDataToolWindowController.getInstance(project)?.mainPane ?: return null
      return rfsPane.actionsOwner
    }
  }


  class HdfsReferenceDescriptionProvider : ElementDescriptionProvider {

    override fun getElementDescription(element: PsiElement, location: ElementDescriptionLocation): String? {
      if (!BdIdeRegistryUtil.isInternalFeaturesAvailable())
        return null

      if (element is FakePsiElement) {
        return when {
          // Only fake elements made by HdfsReference are described; the short name joins driver
          // name and path with no separator.
          element !is MyFakePsiElement -> null
          location == UsageViewShortNameLocation.INSTANCE -> element.fileInfo.driver.presentableName + element.fileInfo.path
          location == UsageViewTypeLocation.INSTANCE -> "Remote FS: "
          else -> null
        }
      }
      return null
    }

  }
}
