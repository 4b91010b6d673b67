/*
 * Popup action group for additional COS actions, titled from the message bundle, with its children
 * count threshold set to 1.
 */
package org.com.jetbrains.bigdatatools.tencent.cos.actions

import com.intellij.ide.actions.SmartPopupActionGroup
import org.com.jetbrains.bigdatatools.tencent.cos.utils.TencentCosMessagesBundle

class TencentCosActionGroup : SmartPopupActionGroup() {

  init {
    templatePresentation.text = TencentCosMessagesBundle.message("action.additional.actions.group")
  }

  override fun getChildrenCountThreshold(): Int = 1
}
